/*
 * Parses a folder listing reply into one flat list of FileVO items. Every entry of the dir array
 * comes first, tagged as dir, followed by every entry of the file array, tagged as file. Parsing
 * stops at the first missing required field and keeps what was already added.
 */
package com.neusoft.snap.reponse;

import com.neusoft.nmaf.network.http.Response;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.vo.FileVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryResponse extends Response {
	private static final long serialVersionUID = 1L;
	/**
	 * Stays null until parseJson runs; afterwards it is a list, possibly empty or partial.
	 */
	private List<FileVO> mFileVOList = null;

	@Override
	public void parseJson(JSONObject json) {
		super.parseJson(json);
		mFileVOList = new ArrayList<FileVO>();
		try {
			// A missing dir array throws before anything is added, so the file array is not read
			// either and the list stays empty.
			JSONArray mDirArray = json.getJSONArray("dir");
			for (int i = 0; i < mDirArray.length(); i++) {
					FileVO mFileVO = new FileVO();
					JSONObject mDirJO = (JSONObject) mDirArray.get(i);
					mFileVO.setFileType("dir");
					mFileVO.setFileAmount(mDirJO.getString("fileAmount"));
					mFileVO.setId(mDirJO.getString("id"));
					mFileVO.setName(mDirJO.getString("name"));
					mFileVO.setOrderNumber(mDirJO.getString("orderNumber"));
					mFileVO.setOwner(mDirJO.getString("owner"));
					// creator is read through JsonUtils instead of getString, unlike the required
					// fields around it.
					mFileVO.setCreator(JsonUtils.getString(mDirJO, "creator"));
					mFileVO.setParent(mDirJO.getString("parent"));
					// creatorName is optional; without it the name is left unset.
					if (mDirJO.has("creatorName")) {
						mFileVO.setCreatorName(mDirJO.getString("creatorName"));
					}
					mFileVOList.add(mFileVO);
			}
			
			// Example: two dirs parsed and then a file lacking preview leaves the list with the
			// two dirs plus any complete files before it.
			JSONArray mFileArray = json.getJSONArray("file");
			for (int i = 0; i < mFileArray.length(); i++) {
					FileVO mFileVO = new FileVO();
					JSONObject mFileJO = (JSONObject) mFileArray.get(i);
					mFileVO.setFileType("file");
					mFileVO.setCompressed(mFileJO.getString("compressed"));
					mFileVO.setDescription(mFileJO.getString("description"));
					mFileVO.setId(mFileJO.getString("id"));
					mFileVO.setUid(mFileJO.getString("uid"));
					mFileVO.setName(mFileJO.getString("name"));
					mFileVO.setOwner(mFileJO.getString("owner"));
					mFileVO.setPath(mFileJO.getString("path"));
					mFileVO.setPreview(mFileJO.getString("preview"));
					mFileVO.setPublisherName(mFileJO.getString("publisherName"));
					mFileVO.setSizeInBytes(mFileJO.getString("sizeInBytes"));
					mFileVO.setType(mFileJO.getString("type"));
					mFileVO.setUid(mFileJO.getString("uid"));
					mFileVO.setUploadTime(mFileJO.getString("uploadTime"));
					mFileVO.setIsImage(mFileJO.getString("isImage"));
					mFileVOList.add(mFileVO);
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public List<FileVO> getmFileVOs() {
		return mFileVOList;
	}

	public void setmFileVOs(List<FileVO> mFileVOList) {
		this.mFileVOList = mFileVOList;
	}
	
}

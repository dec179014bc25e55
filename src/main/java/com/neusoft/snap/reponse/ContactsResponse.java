/*
 * Parses the colleague list into ContactsInfoVO items. Each item gets a sort letter from the
 * pinyin of the name and an avatar URL built from the user id. While reading, it also rebuilds a
 * stored userId-to-userName table through PrefsHelper.
 */
package com.neusoft.snap.reponse;

import com.neusoft.nmaf.contact.CommonUtils;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.network.http.Response;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.PinyinUtils;
import com.neusoft.snap.utils.mention.PrefsHelper;
import com.neusoft.snap.vo.ContactsInfoVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactsResponse extends Response {
	private static final long serialVersionUID = 1L;
	private List<ContactsInfoVO> mContactsInfos = null;

	@Override
	public void parseJson(JSONObject json) {
		super.parseJson(json);
		mContactsInfos = new ArrayList<ContactsInfoVO>();
		try {
			JSONArray mArray = json.getJSONObject("result").getJSONArray("colleagues");
			// The stored names are cleared only once result.colleagues has been found, so a reply
			// without it leaves the old table in place.
			PrefsHelper.clearAll();
			for (int i = 0; i < mArray.length(); i++) {
					ContactsInfoVO mContactsInfoVO = new ContactsInfoVO();
					JSONObject mJO = (JSONObject) mArray.get(i);
					
					String userId = JsonUtils.getString(mJO, "userId");
					mContactsInfoVO.setUserId(userId);
					String userName = JsonUtils.getString(mJO, "userName");
					// The name is stored before the later fields are read, so the table can hold a
					// colleague whose parsing failed after this point.
					PrefsHelper.putString(userId,userName);
					mContactsInfoVO.setUserName(userName);
					String userNameSort = "";
					if (CommonUtils.isNotBlank(userName)) {
						// Example: a name whose pinyin begins with w gives W; a blank name keeps
						// the empty string, which fails the A-Z test and becomes #.
						userNameSort = PinyinUtils.toPinyin(userName).substring(0, 1).toUpperCase();
					}
					if (userNameSort.matches("[A-Z]")) {
						mContactsInfoVO.setSortLetters(userNameSort.toUpperCase());
					} else {
						mContactsInfoVO.setSortLetters("#");
					}
					mContactsInfoVO.setRelation(JsonUtils.getString(mJO, "relation"));
					mContactsInfoVO.setPos(JsonUtils.getString(mJO, "pos"));
					mContactsInfoVO.setMobilephone(JsonUtils.getString(mJO, "mobilephone"));
					mContactsInfoVO.setGender(JsonUtils.getString(mJO, "gender"));
					mContactsInfoVO.setEmail(JsonUtils.getString(mJO, "email"));
					mContactsInfoVO.setDeptInfos(JsonUtils.getString(mJO, "deptInfos"));
					
					// The avatar URL is derived from userId alone, not from the reply.
					mContactsInfoVO.setAvatarUrl(ImUrls.getMiddleAvatarUrl(userId));
					mContactsInfos.add(mContactsInfoVO);
					
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public List<ContactsInfoVO> getContactsInfoVOs() {
		return mContactsInfos;
	}

}

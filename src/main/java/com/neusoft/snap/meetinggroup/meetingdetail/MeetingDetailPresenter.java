/*
 * Drives the meeting detail page. loadDetail checks the network, creates the file and image
 * adapters once and hands them to the view, then asks MeetingDetailRemoteSource for the detail of
 * one discussion. The source's callbacks toggle the loading indicator, report errors and, on
 * success, fill the adapters and pass the body to showMeetingDetail. Each callback returns early
 * once the view is detached. onDestroy cancels the pending request and releases both adapters, so
 * a later loadDetail would create new ones.
 */
package com.neusoft.snap.meetinggroup.meetingdetail;

import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.network.http.RequestHandle;
import com.neusoft.snap.meetinggroup.MeetingDetailView;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.StringResources;

class MeetingDetailPresenter extends BasePresenter<MeetingDetailView> {

    /**
     * Handle of the latest fetch, kept so onDestroy can cancel it. Each loadDetail overwrites it.
     */
    private RequestHandle request;

    private MeetingDetailSource dataSource;

    /**
     * 文件Adapter
     */
    private MeetingDetailFileAdapter fileAdapter;
    /**
     * 图片Adapter
     */
    private MeetingDetailAdapter imageAdapter;


    public MeetingDetailPresenter() {
        dataSource = new MeetingDetailRemoteSource();
    }

    public void onBackClick() {
        getView().closePage();
    }

    /**
     * showLoading is forwarded unchanged to the view's showLoading and hideLoading. Without a
     * network, the view gets the error and onLoadFinished at once and no request is made.
     */
    public void loadDetail(String threadId, final boolean showLoading) {
        if (!NetworkUtils.isNetworkAvailable()) {
            getView().showError(StringResources.getString(R.string.network_error));
            getView().onLoadFinished();
            return;
        }

        // The adapters are created on the first call only and reused by later reloads, so the view
        // receives each adapter just once.
        if (fileAdapter == null) {
            fileAdapter = new MeetingDetailFileAdapter(getView().getHostActivity());
            getView().showFileAdapter(fileAdapter);
        }
        if (imageAdapter == null) {
            imageAdapter = new MeetingDetailAdapter(getView().getHostActivity());
            getView().showImageAdapter(imageAdapter);
        }

        if (dataSource != null) {
            request = dataSource.fetchDetail(threadId, new MeetingDetailSource.DetailCallback() {
                @Override
                public void onStart() {
                    if (!isViewAttached()) {
                        return;
                    }
                    if (getView() != null) {
                        getView().showLoading(showLoading);
                    }
                }

                @Override
                public void onFinish() {
                    if (!isViewAttached()) {
                        return;
                    }
                    if (getView() != null) {
                        getView().hideLoading(showLoading);
                        getView().onLoadFinished();
                    }
                }

                @Override
                public void onError(String e) {
                    if (!isViewAttached()) {
                        return;
                    }
                    if (getView() != null) {
                        getView().hideLoading(showLoading);
                        getView().showError(e);
                    }
                }

                @Override
                public void onDetailLoaded(MeetingDetailInfo detailInfo) {
                    if (!isViewAttached()) {
                        return;
                    }

                    // A list is pushed only when it has entries. An empty file or image list
                    // leaves that adapter holding whatever an earlier load gave it.
                    if (detailInfo != null && detailInfo.getBodyParameter() != null) {

                        if (fileAdapter != null) {
                            MeetingDetailFile detailFile = detailInfo.getBodyParameter().getFiles();
                            if (detailFile != null && detailFile.getFiles().size() > 0) {
                                fileAdapter.setFiles(detailFile.getFiles());
                            }
                        }
                        MeetingDetailImage detailImage = detailInfo.getBodyParameter().getImages();
                        if (imageAdapter != null
                                && detailImage != null
                                && detailImage.getImages() != null
                                && detailImage.getImages().size() > 0) {
                            imageAdapter.setImageInfos(detailImage.getImages());
                        }

                        if (getView() != null) {
                            if (detailInfo.getBodyParameter() != null) {
                                getView().showMeetingDetail(detailInfo.getBodyParameter());
                            }
                        }
                    }
                }
            });
        }

    }

    @Override
    public void onDestroy() {

        if (request != null) {
            request.cancel(true);
            request = null;
        }

        // Releasing clears each adapter's data and context. Nulling the fields makes the next
        // loadDetail build fresh adapters and hand them to the view again.
        if (fileAdapter != null) {
            fileAdapter.release();
            fileAdapter = null;
        }

        if (imageAdapter != null) {
            imageAdapter.release();
            imageAdapter = null;
        }
    }
}

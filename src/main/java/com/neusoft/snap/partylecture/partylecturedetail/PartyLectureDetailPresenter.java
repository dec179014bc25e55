/*
 * Drives the lecture detail screen. On the first load it lazily creates the file and thumbnail
 * adapters and hands them to the view. It then issues the detail or confirm request through the
 * model and turns the model's callbacks into view updates. Every callback first checks that the
 * view is still attached, so replies arriving after the screen is gone are dropped. The latest
 * request handle and both adapters are kept in fields so onDestroy can cancel and release them.
 */
package com.neusoft.snap.partylecture.partylecturedetail;

import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.network.http.RequestHandle;
import com.neusoft.snap.partylecture.view.PartyLectureDetailView;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.StringResources;

/**
 * 主题党详情Presenter
 */

class PartyLectureDetailPresenter extends BasePresenter<PartyLectureDetailView> {
    /** 文件列表的适配器 */
    private PartyLectureDetailFileAdapter fileAdapter;
    /** 缩略图 */
    private PartyLectureDetailImageAdapter imageAdapter;

    /** 数据model */
    private PartyLectureDetailModel model;
    /** 当前请求 */
    private RequestHandle request;

    /**
     * 构造函数.
     */
    public PartyLectureDetailPresenter() {
        // This is the only assignment of model; it is not reassigned or cleared anywhere in this
        // class.
        model = new PartyLectureDetailModelImpl();
    }

    /**
     * 关闭页面
     */
    public void closeView() {
        getView().closeView();
    }

    /**
     * 加载详情
     * @param isRefresh    是否下拉刷新
     */
    public void loadDetail(String discussionId, final boolean isRefresh) {
        // 判断网络是否连接
        if (!NetworkUtils.isNetworkAvailable()) {
            // The presenter checks connectivity itself so it can also call
            // onDetailRequestFinished, which the model's no-network path would not reach.
            getView().showMessage(StringResources.getString(R.string.network_error));
            getView().onDetailRequestFinished();
            // Returning here means the adapters are not created until a load runs with a network.
            return;
        }

        // Adapters are built once and reused by refreshes. onDestroy nulls them, so a later load
        // would build new ones.
        if (null == fileAdapter) {
            fileAdapter = new PartyLectureDetailFileAdapter(getView().getActivity());
            // 设置adapter
            getView().setFileAdapter(fileAdapter);
        }

        if (null == imageAdapter) {
            imageAdapter = new PartyLectureDetailImageAdapter(getView().getActivity());
            getView().setImageAdapter(imageAdapter);
        }

        // The returned handle replaces request, so only the latest detail or confirm call can be
        // cancelled in onDestroy.
        if (null != model) {
            // 调用请求接口
            request = model.getDetail(discussionId, new PartyLectureDetailModel.DetailCallback() {
                @Override
                public void onStart() {
                    if (!isViewAttached()) {
                        return;
                    }
                    if (null != getView()) {
                        // isRefresh is passed through so the view can tell a pull refresh from a
                        // first load.
                        getView().onLoadStart(isRefresh);
                    }
                }

                @Override
                public void onFinish() {
                    if (!isViewAttached()) {
                        return;
                    }
                    if (null != getView()) {
                        // On an error path, onError has already called onLoadFinish; when finish
                        // follows, it runs a second time, so the view must tolerate repeated
                        // calls.
                        getView().onLoadFinish(isRefresh);

                        getView().onDetailRequestFinished();
                    }
                }

                @Override
                public void onError(String errMsg) {
                    if (!isViewAttached()) {
                        return;
                    }
                    if (null != getView()) {
                        getView().onLoadFinish(isRefresh);

                        // 显示错误消息
                        getView().showMessage(errMsg);
                    }
                }

                @Override
                public void onSuccess(PartyLectureDetailInfo info) {
                    if (!isViewAttached()) {
                        return;
                    }
                    // When the body parameter is missing nothing is updated and the screen keeps
                    // what it showed before.
                    if (null != info && null != info.getBodyParameter()) {
                        // 设置文件列表的items
                        if (null != fileAdapter) {
                            PartyLectureDetailFile partyLectureDetailFile = info.getBodyParameter().getFiles();
                            // An empty file list leaves the adapter's earlier items in place. For
                            // example, a refresh returning zero files still shows the files from
                            // the prior load.
                            if (partyLectureDetailFile != null && partyLectureDetailFile.getFiles().size() > 0) {
                                fileAdapter.updateItems(partyLectureDetailFile.getFiles());
                            }
                        }

                        // 设置缩略图列表的items
                        PartyLectureDetailImage partyLectureDetailImage = info.getBodyParameter().getImages();
                        if (null != imageAdapter && partyLectureDetailImage != null) {
                            // Thumbnails are applied only when the image list is non-null and
                            // non-empty; otherwise earlier thumbnails stay.
                            if(partyLectureDetailImage.getImages() != null && partyLectureDetailImage.getImages().size() > 0) {
                                imageAdapter.updateItems(partyLectureDetailImage.getImages());
                            }
                        }
                        // 设置抬头
                        if(getView() != null && info != null && info.getBodyParameter() != null) {
                            // The header is shown last, after both adapters have received their
                            // items.
                            getView().showDetail(info.getBodyParameter());
                        }

                    }
                }
            });
        }
    }

    /**
     * 一键提交
     */
    public void confirmCourse(String courseId) {
        // There is no connectivity check here; the model's own check reports through onError
        // without onStart or onFinish.
        if (null != model) {
            // 调用请求接口
            request = model.confirmCourse(courseId, new PartyLectureDetailModel.DetailCallback() {
                @Override
                public void onStart() {
                    if (!isViewAttached()) {
                        return;
                    }
                    if (null != getView()) {
                        // Always false, so confirmation uses the non-refresh loading state.
                        getView().onLoadStart(false);
                    }
                }

                @Override
                public void onFinish() {
                    if (!isViewAttached()) {
                        return;
                    }
                    if (null != getView()) {
                        getView().onLoadFinish(false);
                    }
                }

                @Override
                public void onError(String errMsg) {
                    if (!isViewAttached()) {
                        return;
                    }
                    if (null != getView()) {
                        getView().onLoadFinish(false);
                        getView().showMessage(errMsg);
                    }
                }

                @Override
                public void onSuccess(PartyLectureDetailInfo info) {
                    if (!isViewAttached()) {
                        return;
                    }

                    // The success text comes from a fixed resource; the null info passed by the
                    // model is not used.
                    getView().showMessage(StringResources.getString(R.string.party_lecture_detail_confirm_success));
                    getView().onConfirmSuccess();
                }

            });
        }
    }

    @Override
    public void onDestroy() {
        // 取消业务的请求
        if (null != request) {
            // Only the latest handle is cancelled, since each new request overwrites the field.
            request.cancel(true);
            request = null;
        }
        // 释放adapter
        if (null != fileAdapter) {
            // Once an adapter is nulled, a late detail reply skips it through the null checks in
            // onSuccess.
            fileAdapter.release();
            fileAdapter = null;
        }

        if (null != imageAdapter) {
            imageAdapter.release();
            imageAdapter = null;
        }

    }

}

/*
 * Connects the detail view to the repository. loadDetail and submitComment start requests and turn
 * the repository callbacks into view calls for loading, toasts, ending the refresh and showing
 * data. The file and image adapters are created on the first load that passes the network check
 * and are given to the view once. The latest request handle is kept so destroy can cancel it
 * before releasing both adapters. Each callback checks isViewAttached first, because a response
 * can arrive after the view has gone.
 */
package com.neusoft.snap.partylecture.partlecturereportdetail;

import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.network.http.RequestHandle;
import com.neusoft.snap.partylecture.contract.PartyLectureReportDetailView;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.StringResources;

public class PartyLectureReportDetailPresenter extends BasePresenter<PartyLectureReportDetailView> {
    private PartyLectureReportDetailRepository repository;
    /**
     * Holds only the most recently started request, so destroy cancels only that one.
     */
    private RequestHandle request;

    private PartyLectureReportDetailImageAdapter imageAdapter;
    private PartyLectureReportDetailFileAdapter fileAdapter;

    public PartyLectureReportDetailPresenter() {
        this.repository = new PartyLectureReportDetailRepositoryImpl();
    }


    @Override
    public void destroy() {
        // cancel(true) is called on the pending request before the adapters' lists and contexts
        // are cleared.
        if (request != null) {
            request.cancel(true);
            request = null;
        }
        if (fileAdapter != null) {
            fileAdapter.release();
            fileAdapter = null;
        }
        if (imageAdapter != null) {
            imageAdapter.release();
            imageAdapter = null;
        }
    }

    public void goBack() {
        if (!isViewAttached()) {
            return;
        }
        if (getView() != null) {
            getView().goBack();
        }
    }

    /**
     * 获取报告详情
     */
    public void loadDetail(String id, final boolean isRefreshing) {
        // Without a network the refresh header is closed here too, so a pull does not keep
        // spinning. The repository repeats the same check.
        if (!NetworkUtils.isNetworkAvailable()) {
            getView().showToast(StringResources.getString(R.string.network_error));
            getView().finishRefresh();
            return;
        }
        // Adapters are created only when null, so a refresh reuses the instances already set on
        // the lists.
        if (null == fileAdapter) {
            fileAdapter = new PartyLectureReportDetailFileAdapter(getView().getHostActivity());
            getView().setFileAdapter(fileAdapter);
        }
        if(null == imageAdapter){
            imageAdapter = new PartyLectureReportDetailImageAdapter((getView().getHostActivity()));
            getView().setImageAdapter(imageAdapter);
        }

        if (repository != null) {
            // request can be null when the repository finds no network, because it then returns
            // null after calling onError.
            request = repository.getReportDetail(id, new PartyLectureReportDetailRepository.Callback() {
                @Override
                public void onStart() {
                    if (!isViewAttached()) {
                        return;
                    }
                    if (getView() != null) {
                        // isRefreshing comes from the enclosing call and decides whether the view
                        // shows its own loader.
                        getView().setLoadingVisible(isRefreshing);
                    }
                }

                @Override
                public void onFinish() {
                    if (!isViewAttached()) {
                        return;
                    }
                    if (getView() != null) {
                        getView().setLoadingHidden(isRefreshing);
                        // finishRefresh runs at the end of every load, whether it succeeded or
                        // failed.
                        getView().finishRefresh();
                    }
                }

                @Override
                public void onError(String message) {
                    if (!isViewAttached()) {
                        return;
                    }
                    if (getView() != null) {
                        getView().setLoadingHidden(isRefreshing);
                        getView().showToast(message);
                    }
                }

                @Override
                public void onSuccess(PartyLectureReportDetailBodyInfo info) {
                    if (!isViewAttached()) {
                        return;
                    }
                    // A null body is ignored here; RepositoryImpl already reports a null parse
                    // result as an error.
                    if (info != null) {
                        getView().showReportDetail(info);
                    }
                }
            });
        }
    }

    /**
     * 提交点评
     *
     * @param id
     * @param comment
     */
    public void submitComment(String id, String comment){
        // Always passes false for refreshing, so the full loader shows while the comment is
        // posted.
        if (null != repository){
            request = repository.submitComment(id, comment, new PartyLectureReportDetailRepository.Callback() {
                @Override
                public void onStart() {
                    if (!isViewAttached()) {
                        return;
                    }
                    if (getView() != null) {
                        getView().setLoadingVisible(false);
                    }
                }

                @Override
                public void onFinish() {
                    if (!isViewAttached()) {
                        return;
                    }
                    if (getView() != null) {
                        getView().setLoadingHidden(false);
                    }
                }

                @Override
                public void onError(String message) {
                    if (!isViewAttached()) {
                        return;
                    }
                    if (getView() != null) {
                        getView().setLoadingHidden(false);
                        getView().showToast(message);
                    }
                }

                @Override
                public void onSuccess(PartyLectureReportDetailBodyInfo info) {
                }
            });
        }
    }
}

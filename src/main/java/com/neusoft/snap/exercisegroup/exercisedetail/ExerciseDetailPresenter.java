/*
 * Drives the exercise detail screen and owns the model, the file and image adapters, and the
 * handle of the latest request. loadDetail creates both adapters on first use and hands them to
 * the view, then fetches the detail and fills the view and adapters from the callback.
 * finishExercise posts the end request and, on success, asks the view to reload the detail. Every
 * callback checks isViewAttached first, so results that arrive after the view detaches are
 * dropped. destroy cancels the stored request and releases both adapters.
 */
package com.neusoft.snap.exercisegroup.exercisedetail;

import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.network.http.RequestHandle;
import com.neusoft.snap.exercisegroup.ExerciseGroupContract;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.StringResources;

/**
 * 集团操演详情页面的数据处理逻辑控制类
 */
public class ExerciseDetailPresenter extends BasePresenter<ExerciseGroupContract.ExerciseDetailView> {

    private ExerciseDetailModel model;

    private ExerciseDetailFileAdapter filesAdapter; // 群附件信息列表使用的Adapter
    private ExerciseDetailImageAdapter imagesAdapter; // 群图片列表使用的Adapter
    /**
     * Holds only the latest request. loadDetail and finishExercise both overwrite it, so release
     * cancels just the most recent one.
     */
    private RequestHandle request;

    /**
     * model is assigned only here, so the model null checks in loadDetail and finishExercise
     * always pass for presenters built by this constructor.
     */
    public ExerciseDetailPresenter() {
        super();
        model = new ExerciseDetailModelImpl();
    }

    @Override
    public void destroy() {
        // Cancels the request that was started last; after an offline call the handle is null,
        // because the model returns null in that case.
        if (request != null) {
            request.cancel(true);
            request = null;
        }

        // The adapters are released and set to null, so a later loadDetail on this presenter
        // builds new ones and hands them to the view again.
        if (filesAdapter != null) {
            filesAdapter.release();
            filesAdapter = null;
        }

        if (imagesAdapter != null) {
            imagesAdapter.release();
            imagesAdapter = null;
        }
    }

    public void onBackClicked() {

        if (!isViewAttached()) {
            return;
        }

        if (getView() != null) {
            getView().goBack();
        }
    }

    public void loadDetail(String activityId, final boolean showProgress) {

        // The network is checked here as well as in the model so that onLoadComplete still runs
        // when offline; the model's offline branch only calls onError.
        if (!NetworkUtils.isNetworkAvailable()) {
            getView().showError(StringResources.getString(R.string.network_error));
            getView().onLoadComplete();
            return;
        }

        // Each adapter is created once and attached to the view before the first fetch, so later
        // loads only replace their data.
        if (filesAdapter == null) {
            filesAdapter = new ExerciseDetailFileAdapter(getView().getViewActivity());
            getView().showFileAdapter(filesAdapter);
        }

        if (imagesAdapter == null) {
            imagesAdapter = new ExerciseDetailImageAdapter(getView().getViewActivity());
            getView().showImageAdapter(imagesAdapter);
        }

        if (model != null) {
            request = model.fetchDetail(activityId, new ExerciseDetailModel.Callback() {
                @Override
                public void onStart() {

                    if (!isViewAttached()){
                        return;
                    }

                    if (getView() != null) {
                        getView().showProgress(showProgress);
                    }
                }

                @Override
                public void onFinish() {

                    if (!isViewAttached()){
                        return;
                    }

                    if (getView() != null) {
                        getView().hideProgress(showProgress);
                        // onLoadComplete is issued only from this finish callback and from the
                        // offline branch above.
                        getView().onLoadComplete();
                    }
                }

                @Override
                public void onError(String msg) {

                    if (!isViewAttached()){
                        return;
                    }

                    if (getView() != null) {
                        // Progress is hidden here too, because an error can arrive without a
                        // matching onFinish, as on the model's offline path, which skips onStart.
                        getView().hideProgress(showProgress);
                        getView().showError(msg);
                    }
                }

                @Override
                public void onDetailLoaded(ExerciseDetailBodyInfo detailInfo) {

                    if (!isViewAttached()){
                        return;
                    }

                    // A null detail leaves the view and both adapters unchanged.
                    if (detailInfo != null) {
                        getView().showDetail(detailInfo);

                        if (filesAdapter != null) {
                            ExerciseDetailFiles files = detailInfo.getFiles();
                            // An empty file list is skipped rather than set, so files from an
                            // earlier load stay in the adapter.
                            if (files != null && files.getFiles().size() > 0) {
                                filesAdapter.setFiles(files.getFiles());
                            }

                        }

                        ExerciseDetailImage images = detailInfo.getImages();
                        // Images follow the same rule: only a non-null, non-empty list replaces
                        // what the adapter holds.
                        if (imagesAdapter != null && images != null && images.getFiles() != null && images.getFiles().size() > 0) {
                            imagesAdapter.setImages(images.getFiles());
                        }
                    }

                }
            });
        }
    }

    /**
     * Ends the exercise. On success the view shows the finished message through showError and
     * then reloads the detail.
     */
    public void finishExercise(String activityId, String teamId) {

        // There is no network check here; when offline, the model calls onError and returns null,
        // which is stored in request.
        if (model != null) {
            request = model.finishExercise(activityId, teamId, new ExerciseDetailModel.Callback() {
                @Override
                public void onStart() {

                    if (!isViewAttached()){
                        return;
                    }

                    if (getView() != null) {
                        // This call always passes false to showProgress and hideProgress, whatever
                        // flag the detail load used.
                        getView().showProgress(false);
                    }
                }

                @Override
                public void onFinish() {

                    if (!isViewAttached()){
                        return;
                    }

                    if (getView() != null) {
                        getView().hideProgress(false);
                    }
                }

                @Override
                public void onError(String msg) {

                    if (!isViewAttached()){
                        return;
                    }

                    if (getView() != null) {
                        getView().hideProgress(false);
                        getView().showError(msg);
                    }
                }

                // Reached only on success, and finishExercise always passes null, so detailInfo is
                // not read here.
                @Override
                public void onDetailLoaded(ExerciseDetailBodyInfo detailInfo) {

                    if (!isViewAttached()){
                        return;
                    }

                    getView().showError(StringResources.getString(R.string.exercise_detail_confirm_success));
                    // The reload runs after the success message, so the screen fetches the detail
                    // again once the server reports that the exercise has ended; onLoadComplete is
                    // not called on this path.
                    getView().reloadDetail();
                }
            });
        }
    }
}

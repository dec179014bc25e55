/*
 * Validates the fields of a new exercise and sends it through ExerciseGroupModel, reporting to the
 * attached ShowMessageView. publishExercise checks time, place and theme in that order, shows
 * progress and keeps the returned RequestHandle. The callback hides progress and then either
 * broadcasts a PublishExerciseSuccess UIEvent and closes the page, or shows the error. destroy
 * cancels the kept request.
 */
package com.neusoft.snap.exercisegroup.publishexercise;

import android.text.TextUtils;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.RequestHandle;
import com.neusoft.snap.exercisegroup.ExerciseGroupContract;
import com.neusoft.snap.exercisegroup.ExerciseGroupModel;
import com.neusoft.snap.exercisegroup.ExerciseGroupModelImpl;
import com.neusoft.snap.utils.StringResources;

public class ExercisePublishPresenter extends com.neusoft.androidlib.mvp.BasePresenter<ExerciseGroupContract.ShowMessageView> {

    private ExerciseGroupModel exerciseService;

    private RequestHandle publishRequest;

    public ExercisePublishPresenter() {
        exerciseService = new ExerciseGroupModelImpl();
    }

    /**
     * 取消网络请求
     */
    @Override
    public void destroy() {
        if (publishRequest != null) {
            publishRequest.cancel(true);
        }
    }

    /**
     * 发布演练
     */
    public void publishExercise(String teamId, String time, String place, String theme, String processField) {

        // With no view attached, nothing is validated or sent.
        if (!isViewAttached()) {
            return;
        }
        // Only the first empty field is reported, by filling the shared empty-field template with
        // that field's name; for example, an empty time and an empty place report only the time.
        // teamId and processField are not checked.
        if (TextUtils.isEmpty(time)) {
            getView().showError(String.format(StringResources.getString(R.string.exercise_publish_empty_tip),StringResources.getString(R.string.exercise_time)));
            return;
        }
        if (TextUtils.isEmpty(place)) {
            getView().showError(String.format(StringResources.getString(R.string.exercise_publish_empty_tip),StringResources.getString(R.string.exercise_place)));
            return;
        }
        if (TextUtils.isEmpty(theme)) {
            getView().showError(String.format(StringResources.getString(R.string.exercise_publish_empty_tip),StringResources.getString(R.string.exercise_theme)));
            return;
        }
        getView().showProgress(false);
        // The handle is kept so destroy can abort it; destroy does nothing before the
        // first publish.
        publishRequest = exerciseService.publishActivity(teamId, time, place, theme, processField, new ExerciseGroupModel.PublishActivityCallback() {
            @Override
            public void onPublishSuccess(String message) {
                // The view may have detached while the request ran, in which case the result is
                // dropped. The UIEvent is broadcast only when a view is still attached.
                if (!isViewAttached()) {
                    return;
                }
                // fire event
                UIEvent event = new UIEvent(UIEventType.PublishExerciseSuccess);
                UIEventManager.getInstance().broadcast(event);

                getView().hideProgress(false);
                // The success text goes through showError, which only toasts it; closePage then
                // finishes the page.
                getView().showError(StringResources.getString(R.string.exercise_publish_success));
                getView().closePage(message);
            }

            @Override
            public void onPublishFailure(String error) {
                if (!isViewAttached()) {
                    return;
                }
                getView().hideProgress(false);
                getView().showError(error);
            }
        });
    }
}

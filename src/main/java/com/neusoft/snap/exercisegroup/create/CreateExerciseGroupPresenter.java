/*
 * Checks the group name, lets the user pick members, then creates the group through
 * ExerciseGroupModel. Each step runs in a callback from the step before it. isViewAttached is
 * checked again in every callback because the view may be gone by the time member selection or the
 * create call returns.
 */
package com.neusoft.snap.exercisegroup.create;

import android.app.Activity;
import android.text.TextUtils;

import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.contact.ContactHelper;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.snap.activities.im.ContactSelectCallback;
import com.neusoft.snap.activities.im.SelectMembersActivity;
import com.neusoft.snap.activities.im.SelectMembersHelper;
import com.neusoft.snap.exercisegroup.ExerciseGroupContract;
import com.neusoft.snap.exercisegroup.ExerciseGroupModel;
import com.neusoft.snap.exercisegroup.ExerciseGroupModelImpl;
import com.neusoft.snap.utils.StringResources;
import com.neusoft.snap.vo.SelectBaseVO;

import java.util.List;

/**
 * 创作 训练小组 Presenter
 */
public class CreateExerciseGroupPresenter extends BasePresenter<ExerciseGroupContract.CreateExerciseGroupView> {

    @Override
    public void onDestroy() {
    }

    /**
     * An empty name produces an error and no member picker opens. The activity trims the name, so
     * spaces alone count as empty. The error text is exercise_publish_empty_tip formatted with the
     * group-name label. The intro may be empty.
     */
    public void createExerciseGroup(final String groupName, final String groupIntro) {
        if (!isViewAttached()) return;

        if (TextUtils.isEmpty(groupName)) {
            getView().showError(String.format(StringResources.getString(R.string.exercise_publish_empty_tip),
                    StringResources.getString(R.string.exercise_create_group_name)));
            return;
        }

        ContactHelper.openSelectMembers(getView().getContext(), null, null,
                StringResources.getString(R.string.exercise_create_group_title), new ContactSelectCallback() {
                    @Override
                    public void onSelected(List<SelectBaseVO> selectList, List<Activity> currentActivities) {
                        if (!isViewAttached()) return;
                        getView().showLoadingState(false);
                        // The selected contacts are joined into one id string for the model; the
                        // picker's activities stay open until creation succeeds.
                        String memberIds = ContactHelper.joinTargetIds(selectList);
                        model.createGroup(groupName, groupIntro, memberIds, new ExerciseGroupModel.CreateGroupCallback() {
                            @Override
                            public void onCreateSuccess(ExercoseGroupInfo exercoseGroupInfo) {
                                //发送创建成功事件
                                UIEvent event = new UIEvent(UIEventType.CreateExerciseGroupSuccess);
                                // The success event is broadcast and the picker activities are
                                // closed before the attached check, so both happen even if this
                                // view is gone.
                                UIEventManager.getInstance().broadcast(event);

                                SelectMembersHelper.finishAllActivities();
                                // saveInProgress is reset on both success and failure, so the
                                // member picker is never left marked as busy after a create
                                // attempt.
                                SelectMembersActivity.saveInProgress = false;

                                if (!isViewAttached()) return;
                                getView().hideLoadingState(false);
                                getView().showGroupCreated(exercoseGroupInfo);
                            }

                            @Override
                            public void onCreateFailure(String error) {
                                SelectMembersActivity.saveInProgress = false;

                                if (!isViewAttached()) return;
                                getView().hideLoadingState(false);
                                getView().showError(error);
                            }
                        });
                    }
                });
    }

    /**
     * Each presenter creates its own model instance.
     */
    private ExerciseGroupModel model = new ExerciseGroupModelImpl();
}

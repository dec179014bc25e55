/*
 * Declares the network operations for exercise groups: creating a group and publishing an activity
 * for a team. Each returns a RequestHandle for the request it starts and reports the outcome only
 * through its callback's success or failure method.
 */
package com.neusoft.snap.exercisegroup;

import com.neusoft.nmaf.network.http.RequestHandle;
import com.neusoft.snap.exercisegroup.create.ExercoseGroupInfo;

/**
 * describe about 组队数据逻辑
 */
public interface ExerciseGroupModel {

    interface CreateGroupCallback {
        void onCreateSuccess(ExercoseGroupInfo response);

        void onCreateFailure(String message);
    }

    interface PublishActivityCallback {
        /**
         * In ExerciseGroupModelImpl the string passed here is the activityId field of the server
         * reply.
         */
        void onPublishSuccess(String activity);

        void onPublishFailure(String message);
    }

    //创建对组
    RequestHandle createGroup(String teamName,
                                     String teamIntro, String members, CreateGroupCallback callback);

    //发起活动
    RequestHandle publishActivity(String teamId, String beginTime,
                                         String activityPlace, String activityName, String activityIntro, PublishActivityCallback callback);
}

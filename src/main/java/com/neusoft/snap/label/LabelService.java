/*
 * Defines the label operations the screens call, with one callback interface per operation. Each
 * request takes the user's url token and answers asynchronously: results arrive through onLoaded
 * or onSuccess, and failures through onError with a message the screens show directly.
 * syncLabelData has no callback because its outcome only updates local profile state.
 */
package com.neusoft.snap.label;

import java.util.List;

/**
 * 标签service
 */
public interface LabelService {

    void fetchAllTopics(String token, TopicListCallback callback);

    void saveTopics(String token, String topicIds,TopicSaveCallback callback);

    void createTopicsByName(String token, String topicNames,TopicCreateCallback callback);

    void fetchMyTopics(String token, MyTopicsCallback callback);

    void fetchSkillLabels(String token, String labelName,SkillLabelCallback callback);

    void fetchLikedLabels(String token, LikedLabelsCallback callback);

    void syncLabelData(String token);

    interface TopicListCallback {
        void onLoaded(List<TopicVO> topics);

        void onError(String errorInfo);
    }

    interface TopicSaveCallback {
        void onSuccess();

        void onError(String errorInfo);
    }


    interface TopicCreateCallback {
        void onSuccess();

        void onError(String errorInfo);
    }

    interface MyTopicsCallback {
        void onLoaded(List<TopicVO> topics);

        void onError(String errorInfo);
    }

    interface SkillLabelCallback {
        /**
         * keyword echoes the search text so results can be highlighted against the query that
         * produced them.
         */
        void onLoaded(List<SkillLabelVO> skillLabels,String keyword);

        void onError(String errorInfo);
    }

    interface LikedLabelsCallback {
        void onLoaded(List<LabelLikedVO> labels);

        void onError(String errorInfo);
    }

}

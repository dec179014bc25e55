/*
 * Contract for the contact data source: requestContacts fetches users or experts for a message id,
 * reports start, finish, error and results through ContactsCallback, and returns a request handle.
 */
package com.neusoft.snap.aisearch.contacts;

import com.neusoft.nmaf.network.http.RequestHandle;
import com.neusoft.snap.vo.ContactsInfoVO;

import java.util.List;

public interface ContactsModel {

    RequestHandle requestContacts(String msgId, boolean isExpert, ContactsCallback callback);

    interface ContactsCallback {

        void onStart();

        void onFinish();

        void onError(String errorMsg);

        void onSuccess(List<ContactsInfoVO> contacts);
    }
}

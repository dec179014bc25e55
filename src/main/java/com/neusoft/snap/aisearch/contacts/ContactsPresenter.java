/*
 * Presenter for the multiple-contacts screen. init reads the message id, creates the adapter and
 * starts a load through the remote model; the load's callbacks toggle the loading indicator and
 * fill the adapter. A row click first asks AiSearchHelper whether the contact is visible and opens
 * the detail screen only if it is. Every asynchronous callback returns early once the view is
 * detached. onDestroy releases the adapter and cancels the pending request.
 */
package com.neusoft.snap.aisearch.contacts;

import android.content.Intent;

import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.network.http.RequestHandle;
import com.neusoft.snap.aisearch.AiSearchHelper;
import com.neusoft.snap.contact.contactinfo.ContactDetailInfoActivity;
import com.neusoft.snap.utils.StringResources;
import com.neusoft.snap.vo.ContactsInfoVO;

import java.util.List;

public class ContactsPresenter extends BasePresenter<ContactsView> {

    private ContactsModel model;
    private ContactsAdapter adapter;

    private RequestHandle request;
    private String msgId;

    public ContactsPresenter() {
        this.model = new ContactsRemoteModel();
    }

    @Override
    public void onDestroy() {
        // After this the adapter field is null; the load callbacks only reach it while the view is
        // attached.
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
        if (request != null) {
            // request is null when the model found no network, hence the check.
            request.cancel(true);
        }
    }

    public void goBack() {
        getView().goBack();
    }

    /**
     * 数据初始化操作
     */
    public void init(Intent intent, boolean isExpert) {
        // msgId must be set before loadContacts, which sends it as the "msgId" parameter.
        msgId = intent.getStringExtra("msgId");
        adapter = new ContactsAdapter(getView().getHostActivity());
        getView().setAdapter(adapter);
        loadContacts(isExpert);
    }

    /**
     * 获取多个联系人或者专家
     */
    public void loadContacts(boolean isExpert) {
        // Only the latest handle is kept. A second call overwrites it, so onDestroy cancels just
        // the newest request.
        request = model.requestContacts(msgId, isExpert, new ContactsModel.ContactsCallback() {
            @Override
            public void onStart() {
                if (!isViewAttached()) return;
                getView().showLoading(false);
            }

            @Override
            public void onFinish() {
                if (!isViewAttached()) return;
                getView().hideLoading(false);
            }

            @Override
            public void onError(String errorMsg) {
                if (!isViewAttached()) return;
                getView().hideLoading(false);
                getView().showToast(errorMsg);
            }

            @Override
            public void onSuccess(List<ContactsInfoVO> contacts) {
                if (!isViewAttached()) return;
                getView().hideLoading(false);
                // The adapter copies the rows into its own list and notifies the ListView.
                adapter.setContacts(contacts);
            }
        });
    }

    /**
     * 打开联系人详情
     */
    public void openContactDetail(int position) {
        // The position indexes the adapter's list directly, the same list the ListView draws.
        String userId = adapter.getContacts().get(position).getUserId();
        Intent intent = new Intent(getView().getHostActivity(), ContactDetailInfoActivity.class);
        intent.putExtra("userId", userId);
        getView().getHostActivity().startActivity(intent);
    }

    /**
     * 检查权限，然后打开
     */
    public void checkPermissionThenOpen(final int position) {
        // The user id is read when the row is clicked. The position is captured so that the same
        // row opens once the server answers.
        AiSearchHelper.checkContactPermission(adapter.getContacts().get(position).getUserId(), new AiSearchHelper.AiSearchCallback() {
            @Override
            public void onResult(boolean result) {
                if (!isViewAttached()) return;
                if (result) {
                    openContactDetail(position);
                } else {
                    getView().showToast(getView().getHostActivity().getString(R.string.ai_contact_permission_denied));
                }
            }

            @Override
            public void onFailure() {
                if (!isViewAttached()) return;
                getView().showToast(StringResources.getString(R.string.request_error));
            }
        });
    }
}

/*
 * Main settings screen: one inner holder binds every row, handles their clicks and owns the
 * dialogs and cache logic. Clicks open the sub-screens (notification, privacy, fingerprint unlock,
 * language, change password), run an update check, start logout after a confirm dialog, or offer
 * to clear the cache. Cache size is the combined size of the external and internal cache
 * directories. It is computed on a background thread on the first resume and posted back to the UI
 * thread. onDestroy dismisses the logout dialog before the fragment goes away.
 */
package com.neusoft.snap.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.libuicustom.ConfirmDialog;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafBaseFragment;
import com.neusoft.nmaf.contact.ContactHelper;
import com.neusoft.nmaf.contact.FileUtils;
import com.neusoft.nmaf.contact.UpdateChecker;
import com.neusoft.nmaf.im.ImLoginManager;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.activities.account.ChangePasswordActivity;
import com.neusoft.snap.db.dao.ContactDao;
import com.neusoft.snap.db.dao.GroupDao;
import com.neusoft.snap.security.screenlock.config.UserSecureFragment;
import com.neusoft.snap.setting.multilanguage.MultiLanguageActivity;
import com.neusoft.snap.utils.CommonUtils;
import com.neusoft.snap.utils.SnapUtils;
import com.neusoft.snap.utils.StringResources;
import com.neusoft.snap.utils.ToastUtils;

import java.io.File;

public class SettingFragment extends NmafBaseFragment {

    /**
     * Created with the fragment; bindViews must run in onCreateView before onResume calls
     * loadCacheSize, which writes to cacheSizeText.
     */
    final SettingViewHolder holder = new SettingViewHolder();
    private ContactDao contactDao;
    private Activity activity;
    private GroupDao groupDao;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored from onAttach and used by the cache helpers, toasts and dialogs; the cast assumes
        // the host context is an Activity.
        activity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_setting, container, false);
        holder.bindViews(fragmentView);
        contactDao = new ContactDao(SnapApplication.appContext);
        groupDao = new GroupDao(getActivity());
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called on every resume, but the holder computes the size only once.
        holder.loadCacheSize();
    }

    private void logout() {
        // The loading indicator is shown first; what happens after logout is left to
        // ImLoginManager.
        showLoading();
        ImLoginManager.getInstance().requestLogout(getActivity());
    }

    @Override
    public void onDestroy() {
        // Dismissed before super.onDestroy so a showing logout dialog is not left on the window of
        // a destroyed activity.
        holder.dismissDialog();
        super.onDestroy();
    }

    /**
     * Inner, not static, so the click handlers can call fragment methods such as logout,
     * showLoading and getActivity.
     */
    private class SettingViewHolder implements View.OnClickListener {
        private RelativeLayout changePasswordRow;
        ConfirmDialog logoutDialog;
        SnapTitleBar titleBar;
        View logoutRow;
        View msgNotifyRow;
        View privacyRow;
        TextView versionText;
        View updateRow;
        // 指纹解锁设置
        View fingerPrintRow;
        // 多语言设置
        View languageRow;
        View rootView;
        View clearCacheRow;
        TextView cacheSizeText;
        /**
         * 是否需要显示缓存大小
         */
        boolean firstResume = true;

        /**
         * Built lazily and then reused; dismissDialog clears it so the next call builds a new one.
         */
        ConfirmDialog getLogoutDialog() {
            if (logoutDialog == null) {
                logoutDialog = new ConfirmDialog(getActivity());
                logoutDialog.setMessage(R.string.confirm_logout);
                logoutDialog.setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logout();
                    }
                });
            }
            return logoutDialog;
        }

        public void bindViews(View fragmentView) {
            this.rootView = fragmentView;
            titleBar = (SnapTitleBar) fragmentView.findViewById(R.id.title_bar);
            titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
            logoutRow = fragmentView.findViewById(R.id.logout);
            logoutRow.setOnClickListener(this);
            msgNotifyRow = fragmentView.findViewById(R.id.row_msgNotify);
            msgNotifyRow.setOnClickListener(this);
            privacyRow = fragmentView.findViewById(R.id.row_privacy_setting);
            privacyRow.setOnClickListener(this);
            updateRow = fragmentView.findViewById(R.id.row_updateApp);
            updateRow.setOnClickListener(this);
            fingerPrintRow = fragmentView.findViewById(R.id.row_finger_print_setting);
            fingerPrintRow.setOnClickListener(this);
            versionText =
                    (TextView) fragmentView.findViewById(R.id.tv_app_current_version);
            // The version name is put into a format string resource rather than shown on its own.
            versionText.setText(getString(R.string.app_current_version,
                    SnapUtils.getAppVersionName(getActivity())));
            languageRow = fragmentView.findViewById(R.id.row_multi_language_setting);
            languageRow.setOnClickListener(this);
            changePasswordRow = (RelativeLayout) fragmentView.findViewById(R.id.change_password_layout);
            changePasswordRow.setOnClickListener(this);
            clearCacheRow = fragmentView.findViewById(R.id.setting_clear_cache_layout);
            cacheSizeText = (TextView) fragmentView.findViewById(R.id.cache_size);
            // Only the row gets the listener; the size label itself is not clickable.
            clearCacheRow.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            int id = v.getId();
            if (id == R.id.logout) {
                getLogoutDialog().show();

            } else if (id == R.id.row_msgNotify) {
                ContactHelper.openCommonFragment(getActivity(), NotificationSettingFragment.class, null);

            } else if (id == R.id.row_privacy_setting) {
                ContactHelper.openCommonFragment(getActivity(), PrivacyFragment.class, null);

            } else if (id == R.id.row_updateApp) {
                // 检查更新
                final UpdateChecker updateChecker = new UpdateChecker(getActivity());
                // onStart disables the row and onFinish enables it again, so repeated taps cannot
                // start another check while one is running.
                updateChecker.requestUpdate(false, new UpdateChecker.UpdateCallback() {
                    @Override
                    public void onStart() {
                        showLoading();
                        updateRow.setEnabled(false);
                    }

                    @Override
                    public void onUpdateAvailable(String newVersion, String newfileName,
                                                  String url, String description, boolean isCompulsory) {
                        // The data passed to onUpdateAvailable goes to runUpdateAction, except
                        // newfileName, which is not used.
                        updateChecker.runUpdateAction(newVersion, url, false, description, isCompulsory);
                    }

                    @Override
                    public void onNoUpdate() {
                        String noneService = StringResources.getString(R.string.soft_no_need_update);
                        // The app name is put into the "no update needed" message.
                        noneService = String.format(noneService, CommonUtils.getAppName(SnapApplication.appContext));
                        ToastUtils.showToastOnUiThread(getActivity(), noneService);
                    }

                    @Override
                    public void onError() {
                        ToastUtils.showToastRes(getActivity(), R.string.soft_update_error);
                    }

                    @Override
                    public void onFinish() {
                        hideLoading();
                        updateRow.setEnabled(true);
                    }
                }, false);
            } else if (id == R.id.row_finger_print_setting) { //指纹解锁设置
                ContactHelper.openCommonFragment(getActivity(), UserSecureFragment.class, null);
            } else if (id == R.id.row_multi_language_setting) { // 多语言设置
                Intent intent = new Intent();
                intent.setClass(getActivity(), MultiLanguageActivity.class);
                getActivity().startActivity(intent);
            } else if (id == R.id.setting_clear_cache_layout) { // 清除缓存
                // Computed again here, on the UI thread, so the dialog shows the current size
                // rather than the value from the first resume.
                String cacheSize = calculateCacheSize();
                // An empty string is how calculateCacheSize reports nothing to clear, so a toast
                // is shown instead of a dialog.
                if (TextUtils.isEmpty(cacheSize)) {
                    Toast.makeText(activity, R.string.cache_null, Toast.LENGTH_SHORT).show();
                } else {
                    showClearCacheDialog(cacheSize);
                }
            } else if (id == R.id.change_password_layout) {
                Intent intent = new Intent(activity, ChangePasswordActivity.class);
                startActivity(intent);
            }

        }

        public void loadCacheSize() {
            if (firstResume) {
                // Walking the cache directories happens off the UI thread; the result is posted
                // back with runOnUiThread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final String cacheSize = calculateCacheSize();
                        // Skips the UI update when no activity was ever attached.
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    cacheSizeText.setText(cacheSize);
                                }
                            });
                        }

                    }
                }).start();
            }
            // Set to false after the first call whether or not a thread was started.
            firstResume = false;
        }

        public void dismissDialog() {
            if (logoutDialog != null) {
                if (logoutDialog.isShowing()) {
                    logoutDialog.dismiss();
                }
                logoutDialog = null;
            }
        }

        private String calculateCacheSize() {
            // Sizes the directories from getCacheDirs and formats the total as readable text.
            long cacheSize = FileUtils.totalSize(getCacheDirs());
            String size = com.neusoft.nmaf.contact.CommonUtils.formatFileSize(cacheSize);
            // If the formatted total equals the cache_size resource string it counts as empty and
            // "" is returned; any other text is returned as it is.
            return TextUtils.equals(size, StringResources.getString(R.string.cache_size)) ? "" : size;
        }

        private File[] getCacheDirs() {
            if (activity != null) {
                try {
                    // External cache directory first, then internal; an empty array comes back
                    // when there is no activity or the lookup throws.
                    return new File[]{activity.getExternalCacheDir(), activity.getCacheDir()};
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return new File[0];
        }

        private void clearCache() {
            // Deletion runs on its own thread and nothing waits for it or reports back from it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    FileUtils.deleteFiles(getCacheDirs());
                }
            }).start();
        }

        public void showClearCacheDialog(String cacheSize) {
            final ConfirmDialog dialog = new ConfirmDialog(activity);
            // The confirm_clear_cache text is parsed as HTML, with the size filled in.
            dialog.setMessage(Html.fromHtml(getResources().getString(R.string
                    .confirm_clear_cache, cacheSize)));
            dialog.setTitle(R.string.clear_cache_2);
            dialog.setOkText(getResources().getString(R.string.clear_cache_2));
            dialog.setOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    clearCache();
                    Toast.makeText(activity, R.string.clear_cache_finished, Toast
                            .LENGTH_SHORT).show();
                    // The label is set to blank here and not recomputed later, because
                    // loadCacheSize only works on the first resume.
                    cacheSizeText.setText("");
                }
            });
            dialog.show();
        }
    }


}

/*
 * Edits the name of one online-disk file or folder, passed in as the fileVO extra. The edit box
 * starts with the current name. The finish button sends the trimmed text to
 * OnlineDiskModelImpl.renameFile, and on success it broadcasts through PanManager and closes the
 * screen.
 */
package com.neusoft.snap.activities.onlinedisk;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.PanManager;
import com.neusoft.snap.onlinedisk.model.OnlineDiskApi;
import com.neusoft.snap.onlinedisk.model.OnlineDiskModelImpl;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.vo.FileVO;

/**
 * 网盘文件（夹）重命名
 */
public class RenameFileActivity extends NmafFragmentActivity implements View.OnClickListener {
    private EditText nameEdit;
    private FileVO file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rename_file);
        file = (FileVO) getIntent().getSerializableExtra("fileVO");
        nameEdit = (EditText) findViewById(R.id.foldername);
        nameEdit.setText(file.getName());
        findViewById(R.id.goBack).setOnClickListener(this);
        findViewById(R.id.button_clear).setOnClickListener(this);
        findViewById(R.id.finishbtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The text is read and trimmed on every click, including back and clear. Example: "
        // report  " becomes "report", while text of only spaces trims to empty and is rejected
        // below.
        String name = nameEdit.getText().toString().trim();
        if (v.getId() == R.id.goBack) {
            finish();
        } else if (v.getId() == R.id.button_clear) {
            nameEdit.setText("");
        } else if (TextUtils.isEmpty(name)) {
            ToastUtils.showToastRes(this, R.string.online_disl_dir_name);
        } else {
            // This is the same disk-type rule as in MultiFileActivity: only an exact group pan
            // type match selects the group disk.
            String diskType = PanManager.groupPanType.equals(getIntent().getStringExtra(PanManager.panTypeKey)) ? "onlineDiskGroup" : "onlineDiskPersonal";
            new OnlineDiskModelImpl().renameFile(diskType, file, name, new OnlineDiskApi.SimpleCallback() {
                @Override
                public void onSuccess() {
                    PanManager.broadcastRenameFileSuccess();
                    finish();
                }

                @Override
                public void onFailure(String msg) {
                    // On failure the screen stays open and keeps the typed name.
                    ToastUtils.showToastOnUiThread(RenameFileActivity.this, msg);
                }
            });
        }
    }
}

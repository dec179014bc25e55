/*
 * A bottom dialog with camera, album and cancel rows, each starting the matching system activity
 * through the host activity. Results therefore reach the activity first, which must pass them to
 * onActivityResult here. Camera picks and single album picks go through picked(). When cropping is
 * on, picked() launches the crop activity into a new file and reports only after REQUEST_CROP
 * returns. Multiple album picks are never cropped. cameraFile and cropFile hold the output files
 * between launch and result, so this same instance must receive the result, and notifyPicked drops
 * null paths and calls nothing when no listener is set.
 */
package com.neusoft.snap.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.contact.FileUtils;
import com.neusoft.snap.config.AppConfig;
import com.neusoft.snap.utils.IntentUtils;
import com.neusoft.snap.utils.UriPathUtils;

import java.io.File;

/**
 * Bottom sheet offering "take photo" / "choose from album". The host activity forwards onActivityResult here;
 * each chosen picture (optionally cropped to the image size) is handed to PhotoPickerListener.onPhotoSelected.
 */
public class PhotoPickerDialog extends DialogFragment {
    /**
     * The host activity starts these requests itself, so its onActivityResult sees exactly these
     * codes and must forward them here.
     */
    public static final int REQUEST_CAMERA = 0x3a01, REQUEST_ALBUM = 0x3a02, REQUEST_CROP = 0x3a03;

    public interface PhotoPickerListener {
        void onPhotoSelected(String path);
    }

    private PhotoPickerListener listener;
    /**
     * By default cropping is on, single selection is used, maxCount is 1 and the crop output is
     * 640 by 640.
     */
    private boolean cropEnabled = true, multiSelect;
    private int maxCount = 1, width = 640, height = 640;
    private File cameraFile, cropFile;

    public void setListener(PhotoPickerListener listener) {
        this.listener = listener;
    }

    public void setCrop(boolean cropEnabled) {
        this.cropEnabled = cropEnabled;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        addRow(root, R.string.photo_picker_camera, new View.OnClickListener() {
            public void onClick(View v) {
                // A timestamped name gives each capture its own file. The field keeps that file
                // because the camera result is read from it, not from the returned intent.
                cameraFile = new File(AppConfig.getPhotoDir(), System.currentTimeMillis() + ".jpg");
                IntentUtils.takePhoto(getActivity(), cameraFile, REQUEST_CAMERA);
            }
        });
        addRow(root, R.string.photo_picker_album, new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                // Multiple selection is asked for only when multiSelect is on and maxCount is
                // above 1. For example, multiSelect with maxCount 1 still asks for a single
                // picture.
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiSelect && maxCount > 1);
                getActivity().startActivityForResult(intent, REQUEST_ALBUM);
            }
        });
        addRow(root, R.string.cancel, new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        dialog.setContentView(root);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    private void addRow(LinearLayout root, int text, View.OnClickListener l) {
        TextView row = new TextView(getActivity());
        // Converts 14 dp to pixels, for example 42 px at density 3.0.
        int pad = (int) (14 * getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.setGravity(Gravity.CENTER);
        row.setText(text);
        row.setOnClickListener(l);
        root.addView(row);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, and cameraFile and cropFile keep whatever they
        // held before.
        if (resultCode != Activity.RESULT_OK) return;
        // The exists() check skips a camera result that left no file behind.
        if (requestCode == REQUEST_CAMERA && cameraFile != null && cameraFile.exists()) {
            picked(cameraFile.getAbsolutePath());
        } else if (requestCode == REQUEST_ALBUM && data != null) {
            // ClipData means several pictures were chosen. Each is reported directly without
            // cropping, and at most maxCount of them: with 5 picked and maxCount 3, only items 0
            // to 2 are reported.
            if (data.getClipData() != null) {
                for (int i = 0; i < data.getClipData().getItemCount() && i < maxCount; i++) {
                    notifyPicked(UriPathUtils.getPath(getActivity(), data.getClipData().getItemAt(i).getUri()));
                }
            } else if (data.getData() != null) {
                // A single album pick goes through picked(), so it can be cropped just like a
                // camera photo.
                picked(UriPathUtils.getPath(getActivity(), data.getData()));
            }
        } else if (requestCode == REQUEST_CROP && cropFile != null && cropFile.exists()) {
            // The cropped file is reported in place of the source picture.
            notifyPicked(cropFile.getAbsolutePath());
        }
    }

    private void picked(String path) {
        // A null path, from a URI that could not be resolved, still reaches notifyPicked, which
        // drops it.
        if (path == null || !cropEnabled) {
            notifyPicked(path);
            return;
        }
        cropFile = new File(AppConfig.getPhotoDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent("com.android.camera.action.CROP");
        // The source is passed as a URI from FileUtils with a read grant, so the external crop app
        // is allowed to open it.
        intent.setDataAndType(FileUtils.getUriForFile(getActivity(), new File(path)), "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        // Aspect ratio and output size both come from width and height. With the defaults this
        // gives a square crop written at 640 by 640.
        intent.putExtra("aspectX", width);
        intent.putExtra("aspectY", height);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        // The crop app writes its output to cropFile, which the REQUEST_CROP branch then checks
        // and reports.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
        try {
            getActivity().startActivityForResult(intent, REQUEST_CROP);
        } catch (Exception e) {
            notifyPicked(path);
        }
    }

    private void notifyPicked(String path) {
        if (path != null && listener != null) listener.onPhotoSelected(path);
    }
}

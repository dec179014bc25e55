// Stand-in for the yongchun image selector: a plain screen listing the image files in the device's
// Pictures folder; OK returns the checked paths (at most maxSelectNum, one in single mode) as the
// Serializable ArrayList<String> "outputList" to request code 66.
package com.yongchun.library.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ImageSelectorActivity extends Activity {
    public static final int REQUEST_IMAGE = 66;
    public static final String REQUEST_OUTPUT = "outputList";
    public static final int MODE_MULTIPLE = 1;
    public static final int MODE_SINGLE = 2;

    private final List<File> images = new ArrayList<>();
    private ListView listView;
    private int maxSelectNum;

    /**
     * Only maxSelectNum and mode reach the screen; showCamera, enablePreview, enableCompress and
     * enableCrop are ignored, while the library honours them with a camera entry, preview,
     * compression and cropping.
     */
    public static void start(Activity activity, int maxSelectNum, int mode, boolean showCamera,
                             boolean enablePreview, boolean enableCompress, boolean enableCrop) {
        Intent intent = new Intent(activity, ImageSelectorActivity.class);
        intent.putExtra("maxSelectNum", maxSelectNum);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent, REQUEST_IMAGE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean single = getIntent().getIntExtra("mode", MODE_MULTIPLE) == MODE_SINGLE;
        maxSelectNum = single ? 1 : Math.max(1, getIntent().getIntExtra("maxSelectNum", 9));
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        Collections.sort(images, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        List<String> names = new ArrayList<>();
        for (File f : images) names.add(f.getName());

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(this);
        listView.setChoiceMode(single ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, single ? android.R.layout.simple_list_item_single_choice
                : android.R.layout.simple_list_item_multiple_choice, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listView.getCheckedItemCount() > maxSelectNum) listView.setItemChecked(position, false);
            }
        });
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> paths = new ArrayList<>();
                SparseBooleanArray checked = listView.getCheckedItemPositions();
                for (int i = 0; i < images.size(); i++) {
                    if (checked.get(i)) paths.add(images.get(i).getAbsolutePath());
                }
                setResult(RESULT_OK, new Intent().putExtra(REQUEST_OUTPUT, paths));
                finish();
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(ok);
        setContentView(root);
    }

    private void collect(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) {
                collect(f);
            } else if (Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp")
                    .contains(f.getName().substring(f.getName().lastIndexOf('.') + 1).toLowerCase())) {
                images.add(f);
            }
        }
    }
}

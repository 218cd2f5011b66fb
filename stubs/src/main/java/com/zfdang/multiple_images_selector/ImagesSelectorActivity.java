/*
 * Stand-in for com.zfdang:multiple-images-selector, which the package registry does not serve.
 * Only what the app uses: the extras selector_max_image_number, selector_min_image_size (bytes)
 * and selector_show_camera (this stand-in has no camera entry), and the result: the picked image
 * paths as ArrayList<String> under "selector_results" with RESULT_OK.
 * It lists the image files in the public Pictures and DCIM folders and in the MediaStore, newest
 * first, as checkable rows.
 */
package com.zfdang.multiple_images_selector;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Shows each image as a text row with its file path in one flat list, unlike the library's
 * thumbnail grid with a folder chooser; the picked paths come back in list order, and picking past
 * the maximum unchecks that row again with a toast.
 */
public class ImagesSelectorActivity extends AppCompatActivity {

    private final List<String> images = new ArrayList<>();
    private int maxNumber;
    private long minSize;
    private ListView listView;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        maxNumber = getIntent().getIntExtra("selector_max_image_number", 9);
        minSize = getIntent().getIntExtra("selector_min_image_size", 0);
        findImages();

        titleView = new TextView(this);
        titleView.setPadding(32, 32, 32, 32);
        titleView.setTextSize(18);
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, images));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (listView.getCheckedItemCount() > maxNumber) {
                listView.setItemChecked(position, false);
                Toast.makeText(this, "最多只能選擇 " + maxNumber + " 張", Toast.LENGTH_SHORT).show();
            }
            showTitle();
        });
        Button doneButton = new Button(this);
        doneButton.setText("確定");
        doneButton.setOnClickListener(v -> {
            ArrayList<String> results = new ArrayList<>();
            for (int i = 0; i < images.size(); i++) {
                if (listView.isItemChecked(i)) {
                    results.add(images.get(i));
                }
            }
            Intent data = new Intent();
            data.putStringArrayListExtra("selector_results", results);
            setResult(RESULT_OK, data);
            finish();
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(titleView);
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(doneButton);
        setContentView(layout);
        showTitle();
    }

    private void showTitle() {
        titleView.setText(images.isEmpty() ? "沒有圖片" : "選擇圖片 " + listView.getCheckedItemCount() + "/" + maxNumber);
    }

    private void findImages() {
        Set<String> paths = new LinkedHashSet<>();
        addImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), paths);
        addImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), paths);
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).length() >= minSize) {
                    paths.add(path);
                }
            }
        } catch (RuntimeException e) {
            // no media store or no permission: the folders above are still listed
        }
        images.addAll(paths);
        Collections.sort(images, (a, b) -> Long.compare(new File(b).lastModified(), new File(a).lastModified()));
    }

    private void addImages(File dir, Set<String> paths) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                addImages(file, paths);
            } else if (file.length() >= minSize && (name.endsWith(".jpg") || name.endsWith(".jpeg")
                    || name.endsWith(".png") || name.endsWith(".bmp") || name.endsWith(".gif") || name.endsWith(".webp"))) {
                paths.add(file.getAbsolutePath());
            }
        }
    }
}

// Stand-in for the media picker screen: lists the photos (and videos, if allowed) in the device's pictures folder;
// tapping one returns it. Pick-one only; the multi-select and duration options are not applied.
package vn.tungdx.mediapicker.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;

public class MediaPickerActivity extends Activity {
    private static final List<String> PHOTOS = Arrays.asList("jpg", "jpeg", "png", "gif", "webp", "bmp");
    private static final List<String> VIDEOS = Arrays.asList("mp4", "3gp", "webm", "mkv");

    public static void open(Fragment fragment, int requestCode, MediaOptions options) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), MediaPickerActivity.class)
                .putExtra("photos", options.canSelectPhoto()).putExtra("videos", options.canSelectVideo()), requestCode);
    }

    public static List<MediaItem> getMediaItemSelected(Intent data) {
        if (data == null || data.getStringArrayListExtra("picked") == null) return null;
        List<MediaItem> items = new ArrayList<>();
        for (String uri : data.getStringArrayListExtra("picked")) items.add(new MediaItem(Uri.parse(uri)));
        return items;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<File> files = new ArrayList<>();
        File[] all = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        for (File file : all == null ? new File[0] : all) {
            if (kind(file) != null) files.add(file);
        }
        List<String> names = new ArrayList<>();
        for (File file : files) names.add(file.getName());
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = files.get(position);
                ArrayList<String> picked = new ArrayList<>();
                picked.add(Uri.fromFile(file).buildUpon().fragment(kind(file)).build().toString());
                setResult(RESULT_OK, new Intent().putStringArrayListExtra("picked", picked));
                finish();
            }
        });
        setContentView(list);
    }

    private String kind(File file) {
        String name = file.getName().toLowerCase();
        String extension = name.substring(name.lastIndexOf('.') + 1);
        if (PHOTOS.contains(extension) && getIntent().getBooleanExtra("photos", true)) return "image";
        if (VIDEOS.contains(extension) && getIntent().getBooleanExtra("videos", false)) return "video";
        return null;
    }
}

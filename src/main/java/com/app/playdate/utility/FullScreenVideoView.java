/*
 * Plays one video full screen from a URL given in the launching intent. Playback starts once the
 * player reports it is prepared, and tapping the video closes the screen.
 */
package com.app.playdate.utility;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.app.playdate.R;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;

public class FullScreenVideoView extends AppCompatActivity implements View.OnClickListener  ,OnPreparedListener{

    String url;
    boolean isVideo;

    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_full_screen_video_view);
        initView();
    }

    public void initView() {

        videoView = findViewById(R.id.videoview);
        videoView.setOnPreparedListener(this);
        videoView.setOnClickListener(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle !=null) {

            // The URI is set only when the "isVideo" extra is true. Otherwise nothing is loaded
            // and nothing plays.
            isVideo=bundle.getBoolean("isVideo");
            url=bundle.getString("URL");

            if (isVideo) {
                videoView.setVisibility(View.VISIBLE);
                videoView.setVideoURI(Uri.parse(url));
                Log.d("dvvvv", "initView: "+url);
            }

        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.videoview:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPrepared() {
        videoView.start();
    }
}

/*
 * Full-screen player for a video shipped in the app's assets. The video name comes from the launch
 * extras or from saved state. The MediaPlayer is created in onCreate but only gets a source once
 * the SurfaceView's surface exists; at that point it is prepared synchronously, resized to fit and
 * started. Losing the surface resets the player, a tap anywhere or the end of playback closes the
 * screen, and onDestroy releases the player.
 */
package com.bridemex.drivingtest;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.bridemex.drivingtest.v.ContentRepository;
import com.bridemex.motorcycleusafreemium.R;

import java.io.IOException;

public class VideoPlayerActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {

    View rootView;
    SurfaceView surfaceView;
    MediaPlayer mediaPlayer;

    String videoName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.video_player);

        // Saved state takes priority over the intent, and both use the key "VideoName" written in
        // onSaveInstanceState.
        Bundle bundle = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
        videoName = bundle.getString("VideoName");

        surfaceView = (SurfaceView) findViewById(R.id.video_view);
        rootView = findViewById(R.id.root_view);

        rootView.setOnClickListener(this);

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                finish();
            }
        });

        SurfaceHolder holder = surfaceView.getHolder();
        // Playback begins in surfaceCreated, not here, because the player needs a display surface
        // first.
        holder.addCallback(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("VideoName", videoName);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mediaPlayer.release();
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mediaPlayer.setDisplay(holder);

        // The player keeps its own copy of the descriptor, so afd is closed once it is handed over.
        try (AssetFileDescriptor afd = getAssets().openFd(ContentRepository.getVideoAssetPath(videoName))) {
            long offset = afd.getStartOffset();
            long length = afd.getLength();
            mediaPlayer.setDataSource(afd.getFileDescriptor(), offset, length);
            // prepare blocks until the video size is known, which fitVideoToSurface reads next.
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }

        fitVideoToSurface();
        mediaPlayer.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Back to idle, so surfaceCreated can set the source again when the surface returns.
        mediaPlayer.reset();
    }

    /**
     * Scales the video uniformly to the largest size that fits the root view. Example: a 1280x720
     * video in a 1080x1920 root gives a scale of min(0.84375, 2.667) = 0.84375, so the surface
     * becomes 1080x607 after truncation.
     */
    void fitVideoToSurface() {
        if (surfaceView != null && mediaPlayer != null) {

            int w = rootView.getWidth();
            int h = rootView.getHeight();

            float vW = mediaPlayer.getVideoWidth();
            float vH = mediaPlayer.getVideoHeight();

            float scale = Math.min(w / vW, h / vH);

            ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
            params.width = (int) (scale * vW);
            params.height = (int) (scale * vH);
            surfaceView.setLayoutParams(params);
        }
    }

    @Override
    public void onClick(View view) {
        // Any tap on the root view plays the click sound and closes the player.
        SoundPlayer.playSound(R.raw.click, VideoPlayerActivity.this);
        finish();
    }
}

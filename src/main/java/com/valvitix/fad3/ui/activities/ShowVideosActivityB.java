/*
 * Plays a main recording and an optional second one together, then reports how playback ended.
 * onCreate reads the extras, picks the main file and the second path, and starts the VideoView.
 * When a second path exists, the TextureView listener builds a muted MediaPlayer on that surface.
 * Whichever of the two players is ready later starts the other. closedNormally, which the OK
 * button and the main video's completion set, decides in onPause which result goes back.
 */
package com.valvitix.fad3.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.valvitix.fad3.R;
import com.valvitix.fad3.utils.Utils;

import java.io.File;

/**
 * Plays back the videos of the signing flow. "Path" "1" is the signature: the face video
 * firma.mp4 and, below it, the recording of the signature pad preCrop.mp4.mp4 when it exists.
 * "Path" "2" is the voice video firmavoz.mp4. A non-empty "Path2" replaces the second video, and a
 * numeric "width" is the width in px of the main video.
 *
 * OK or the end of the video returns RESULT_OK with "result" "2"; any other pause (a turn of the
 * screen aside) returns "0", which closes the caller too, and finishes.
 */
public class ShowVideosActivityB extends AppCompatActivity implements TextureView.SurfaceTextureListener {

    private static final String TAG = "ShowVideosActivityB";

    private VideoView videoPlay;
    private TextureView video2;
    private RelativeLayout contVideo;
    private TextView ok;
    private ImageView imageView;
    private MediaPlayer mMediaPlayer;
    private String path2;
    /**
     * 0 means no width limit; only a positive "width" extra narrows the main video.
     */
    private int widthx = 0;
    /**
     * Set just before finish; onPause reads it to send "2" instead of closing with "0".
     */
    private boolean closedNormally = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_videos_b);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Sets the music stream volume to index 20; flag 0 shows no volume panel.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 20, 0);

        imageView = findViewById(R.id.imageView);
        imageView.setImageBitmap(Utils.fileToBitmap("axa.png", this));
        videoPlay = findViewById(R.id.videoPlay);
        video2 = findViewById(R.id.video2);
        contVideo = findViewById(R.id.contVideo);
        ok = findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must be set before finish, because the onPause that finish triggers picks the
                // result from it.
                closedNormally = true;
                stopVideos();
                finish();
            }
        });

        String width = getIntent().getStringExtra("width");
        if (width != null) {
            try {
                // trim lets " 600 " parse; non-numeric text leaves widthx 0, which means no limit.
                widthx = Integer.parseInt(width.trim());
            } catch (NumberFormatException e) {
                widthx = 0;
            }
        }

        String main;
        // Cleared first so that, for "Path" "2", only a non-empty "Path2" can add a second video.
        path2 = null;
        if ("2".equals(getIntent().getStringExtra("Path"))) {
            main = Utils.getPath("firmavoz.mp4", this);
        } else {
            main = Utils.getPath("firma.mp4", this);
            String screen = Utils.getPath("preCrop.mp4.mp4", this);
            // The pad recording is used only when the file exists; otherwise path2 stays null and
            // contVideo is hidden.
            if (new File(screen).exists()) {
                path2 = screen;
            }
        }
        String extraPath2 = getIntent().getStringExtra("Path2");
        if (extraPath2 != null && !extraPath2.isEmpty()) {
            path2 = extraPath2;
        }
        initVideoView(main);
    }

    private void initVideoView(String path) {
        videoPlay.setKeepScreenOn(true);
        videoPlay.setVideoPath(path);
        videoPlay.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                fitVideo(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
                videoPlay.start();
                // mMediaPlayer is non-null here only if its surface was ready and prepared first;
                // otherwise onSurfaceTextureAvailable starts it once it sees the main video
                // playing.
                if (mMediaPlayer != null) {
                    mMediaPlayer.start();
                }
            }
        });
        videoPlay.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // The end of the main video ends the screen even if the second one is still
                // playing; stopVideos releases that one.
                closedNormally = true;
                stopVideos();
                finish();
            }
        });
        if (path2 != null) {
            video2.setSurfaceTextureListener(this);
        } else {
            contVideo.setVisibility(View.GONE);
        }
    }

    /**
     * Fits the main video to the width of the screen, or to "width" when it is narrower, keeping
     * its proportions.
     */
    private void fitVideo(int videoWidth, int videoHeight) {
        // An unknown size of 0 leaves the layout as it is and avoids dividing by zero below.
        if (videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        int width = getResources().getDisplayMetrics().widthPixels;
        if (widthx > 0 && widthx < width) {
            width = widthx;
        }
        ViewGroup.LayoutParams lp = videoPlay.getLayoutParams();
        lp.width = width;
        // Example: screen 1080 px, widthx 720, video 1280x720 gives width 720 and height
        // 720*720/1280 = 405; integer division drops any fraction.
        lp.height = width * videoHeight / videoWidth;
        videoPlay.setLayoutParams(lp);
    }

    private void stopVideos() {
        if (mMediaPlayer != null) {
            // The field is nulled after release so that onPrepared and later stopVideos calls skip
            // the dead player.
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (videoPlay != null) {
            videoPlay.stopPlayback();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Intent returnIntent = new Intent();
        // An OK or completion close is already finishing, so only the result is set here.
        if (closedNormally) {
            returnIntent.putExtra("result", "2");
            setResult(RESULT_OK, returnIntent);
        } else if (!isChangingConfigurations()) {
            returnIntent.putExtra("result", "0");
            setResult(RESULT_OK, returnIntent);
            stopVideos();
            finish();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        try {
            mMediaPlayer = new MediaPlayer();
            // prepare below is synchronous, so the video size can be read right after it.
            mMediaPlayer.setDataSource(path2);
            mMediaPlayer.setSurface(new Surface(surface));
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // The face video carries the sound.
            mMediaPlayer.setVolume(0f, 0f);
            mMediaPlayer.prepare();
            int videoWidth = mMediaPlayer.getVideoWidth();
            int videoHeight = mMediaPlayer.getVideoHeight();
            // Fits inside the surface, by width first and by height if too tall. Example: surface
            // 540x300, video 720x1280 gives height 960 > 300, so height 300 and width 300*720/1280
            // = 168.
            if (videoWidth > 0 && videoHeight > 0) {
                ViewGroup.LayoutParams lp = video2.getLayoutParams();
                lp.width = width;
                lp.height = width * videoHeight / videoWidth;
                if (lp.height > height) {
                    lp.height = height;
                    lp.width = height * videoWidth / videoHeight;
                }
                video2.setLayoutParams(lp);
            }
            // If the main video is not playing yet, its onPrepared starts this player instead.
            if (videoPlay.isPlaying()) {
                mMediaPlayer.start();
            }
        } catch (Exception e) {
            // Any failure drops only the second player, and the main video plays alone.
            Log.e(TAG, "Second video: " + e.getMessage());
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}

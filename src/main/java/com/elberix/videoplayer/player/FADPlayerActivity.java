/*
 * Plays one video in a VideoView and, when a second path is given, another video on a TextureView
 * through its own MediaPlayer. The intent extras path and path2 feed initUI, which looks up the
 * views, wires listeners and calls initVideoView. onPrepared fits the first view to the screen and
 * starts both players together. A playback error before any start hands the file to
 * VideoUtils.convertVideo, and this activity, as its OnConvertListener, reloads the converted .mp4
 * on success. Closing by the ok button or by completion can delete that converted copy and sets
 * result "2"; any other pause sets "0".
 */
package com.elberix.videoplayer.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.elberix.videoplayer.R;
import com.elberix.videoplayer.listener.OnConvertListener;
import com.elberix.videoplayer.utils.VideoUtils;

import java.io.File;

public class FADPlayerActivity extends AppCompatActivity implements TextureView.SurfaceTextureListener, OnConvertListener {
    private VideoView videoPlay;
    private String path;
    private String path2;
    private TextView ok;
    private Activity context;
    /**
     * Set true just before a deliberate close, so onPause can tell it from leaving the screen.
     */
    private boolean closedNormally = false;
    private MediaController mediaController;
    private OnConvertListener onConvertListener;
    String pathVideo2 = "";
    private String videoName = "";

    RelativeLayout contVideo;
    private ImageView imageView;
    private MediaPlayer mMediaPlayer;
    private TextureView mPreview;
    private RelativeLayout rHeader;
    private int videoWidth;
    private int videoHeight;
    private int reintentos;
    private MediaMetadataRetriever mediaMetadataRetriever;
    private boolean hasError = false;
    /**
     * Static, so it is shared by all instances. It is true between onResume and onPause, and the
     * conversion callbacks check it before touching the views.
     */
    private static boolean isActive = false;
    /**
     * True while a conversion runs. It blocks a second conversion and keeps onPrepared from
     * starting playback in the meantime.
     */
    private boolean isConverting = false;
    /**
     * Holds path with ".mov" swapped for ".mp4"; it is set by each initVideoView and read by
     * finishActivity.
     */
    private String tempPath;
    /**
     * Once true, errors no longer start a conversion, and a second player prepared later starts at
     * once.
     */
    private boolean playbackStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        getSupportActionBar().hide();
        reintentos = 0;
        context = this;
        // The activity is its own conversion listener, so onSuccess and onFailure below receive
        // the result.
        onConvertListener = this;
        VideoUtils.configProgressBar(context);
        initUI();
    }

    private void initUI() {
        imageView = findViewById(R.id.imageView);
        contVideo = findViewById(R.id.contVideo);
        // Read again on every initUI, including after a configuration change, so path returns to
        // the intent value before initVideoView looks for a converted copy.
        path = getIntent().getStringExtra("path");
        path2 = getIntent().getStringExtra("path2");
        videoPlay = findViewById(R.id.videoPlay);
        mPreview = findViewById(R.id.video2);
        rHeader = findViewById(R.id.rHeader);
        AudioManager audioManager =  (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Sets the music stream to the fixed index 20 each time the UI is built; flags 0 shows no
        // volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 20, 0);
        ok = findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set first, so the onPause that follows finishing reports "2".
                closedNormally = true;
                stopVideoPlay();
                finishActivity();
            }
        });

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        initVideoView();
    }

    private void stopVideoPlay(){
        // Reset then release, and null the field so a later call, such as the one in onDestroy,
        // skips this branch.
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (videoPlay != null) {
            videoPlay.stopPlayback();
            videoPlay = null;
        }
    }

    private void initVideoView() {
        videoPlay.setKeepScreenOn(true);
        // Prefer an already converted .mp4 copy of a .mov video
        tempPath = path.replace(".mov", ".mp4");
        // Example: "clip.mov" gives "clip.mp4". If that file exists it is played and path follows
        // it. String.replace swaps every ".mov" in the string, not only the extension.
        File file = new File(tempPath);
        if (file.exists()) {
            path = tempPath;
            videoPlay.setVideoPath(tempPath);
        }else {
            videoPlay.setVideoPath(path);
        }

        videoPlay.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                // Returning true marks the error as handled, so VideoView shows no error dialog
                // and does not call the completion listener.
                onErrorAction();
                return true;
            }
        });

        videoPlay.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Fewer than two tracks in a non-mp4 file: treat as unplayable and convert
                if (mediaPlayer.getTrackInfo() != null) {
                    if (mediaPlayer.getTrackInfo().length < 2) {
                        if (path.indexOf(".mp4") == -1) {
                            onErrorAction();
                            return;
                        }
                    }
                }
                // Example: a 1920x1080 video gives 1.78. On a 1080x2000 area (ratio 0.54) it is
                // wider, so the view becomes 1080 wide and 1080 / 1.78 = 607 high. A taller video
                // fills the height instead.
                float videoRatio = mediaPlayer.getVideoWidth() / (float) mediaPlayer.getVideoHeight();

                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
                final int screenWidth = metrics.widthPixels;
                // The header's measured height is taken off, so the video fits in the space below
                // it.
                final int screenHeight = metrics.heightPixels - rHeader.getMeasuredHeight();
                final float screenRatio = screenWidth / (float) screenHeight;

                ViewGroup.LayoutParams lp = videoPlay.getLayoutParams();
                if (videoRatio > screenRatio) {
                    lp.width = screenWidth;
                    lp.height = (int) (screenWidth / videoRatio);
                } else {
                    lp.width = (int) (videoRatio * screenHeight);
                    lp.height = screenHeight;
                }
                videoPlay.setLayoutParams(lp);

                if (!isConverting) {
                    playbackStarted = true;
                    videoPlay.start();
                    // The second video starts here, together with the first, if its surface was
                    // already ready; else onSurfaceTextureAvailable starts it.
                    if (path2 != null && mMediaPlayer != null) {
                        mMediaPlayer.start();
                    }
                }
            }
        });

        videoPlay.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Marked as a deliberate close, so onPause returns "2" and finishActivity can
                // remove the converted copy.
                closedNormally = true;
                stopVideoPlay();
                finishActivity();
            }
        });
        // The second player is built only once the TextureView's surface exists, in
        // onSurfaceTextureAvailable. Without path2 its container is hidden.
        if (path2 != null) {
            pathVideo2 = path2;
            mPreview.setSurfaceTextureListener(this);
        } else {
            contVideo.setVisibility(View.GONE);
        }
    }

    private void onErrorAction() {
        // Errors after playback began, or during a running conversion, start nothing here.
        if (!isConverting && !playbackStarted) {
            isConverting = true;
            VideoUtils.showDialog();
            VideoUtils.convertVideo(path, context, onConvertListener);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
        VideoUtils.hideSystemUI(this);
    }

    @Override
    public void onSuccess() {
        // Cleared before reloading, so the new onPrepared is allowed to start playback.
        isConverting = false;
        VideoUtils.hideDialog();
        if (isActive) {
            VideoUtils.hideSystemUI(context);
            // Playback is rebuilt on the .mp4 copy; initVideoView finds it on disk and registers
            // the listeners again.
            path = path.replace(".mov", ".mp4");
            initVideoView();
        }
    }

    @Override
    public void onFailure() {
        // Only clears the flag and the dialog; no video is reloaded.
        isConverting = false;
        VideoUtils.hideDialog();
        if (isActive) {
            VideoUtils.hideSystemUI(context);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isActive = false;
        VideoUtils.hideDialog();
        // closedNormally is set only by the ok button or by playback completing, and those return "2". Any
        // other pause returns "0" and closes the player.
        if (closedNormally) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("result","2");
            setResult(RESULT_OK,returnIntent);
        } else {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("result","0");
            setResult(RESULT_OK,returnIntent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases any player still held when the activity ends without a deliberate close.
        stopVideoPlay();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Runs on the UI thread and prepares synchronously. On a failure the player is released,
        // and the second view then shows no video. A new surface (after a rotation) replaces the
        // player of the old one.
        Surface s = new Surface(surface);
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
            }
            mMediaPlayer = new MediaPlayer();
            // initVideoView sets pathVideo2 before it registers this listener, so here it holds
            // path2.
            mMediaPlayer.setDataSource(pathVideo2);
            mMediaPlayer.setSurface(s);
            // The player keeps its own reference to the surface.
            s.release();
            // prepare blocks until the source is ready, so the video size read next is valid.
            mMediaPlayer.prepare();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            videoWidth = mMediaPlayer.getVideoWidth();
            videoHeight = mMediaPlayer.getVideoHeight();
            checkOrientation();
            // If the first video already started in onPrepared, this one starts now; otherwise
            // onPrepared starts it.
            if (playbackStarted) {
                mMediaPlayer.start();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            releaseVideo2();
        } catch (SecurityException e) {
            e.printStackTrace();
            releaseVideo2();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            releaseVideo2();
        } catch (Exception e) {
            e.printStackTrace();
            releaseVideo2();
        }
    }

    /**
     * Releases and clears the second player after a failed setup, so onPrepared and stopVideoPlay
     * skip it.
     */
    private void releaseVideo2() {
        mMediaPlayer.release();
        mMediaPlayer = null;
    }

    private void finishActivity() {
        // tempPath is the converted copy. When path has no ".mov", it is the played file itself,
        // which stays.
        if (!hasError && !tempPath.equals(getIntent().getStringExtra("path"))) {
            File file = new File(tempPath);
            if (file.exists()) {
                file.delete();
            }
        }
        context.finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-inflating replaces every view, so initUI looks them up again and rebuilds the first
        // video from the intent path; the new TextureView then reports its surface again.
        setContentView(R.layout.activity_video_player);
        initUI();
        if (pathVideo2 != null && pathVideo2.length() > 0) {
            // Re-fits the second view with the size kept from the last prepared second video.
            checkOrientation();
        }
    }

    private void checkOrientation() {
        // Same fitting as in onPrepared, but over the full screen height with no header taken off.
        // Example: a 1280x720 video on a 1080x2340 screen gives width 1080 and height 607.
        float videoRatio = videoWidth / (float) videoHeight;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        final int screenWidth = metrics.widthPixels;
        final int screenHeight = metrics.heightPixels;
        final float screenRatio = screenWidth / (float) screenHeight;

        ViewGroup.LayoutParams lp = mPreview.getLayoutParams();
        if (videoRatio > screenRatio) {
            lp.width = screenWidth;
            lp.height = (int) (screenWidth / videoRatio);
        } else {
            lp.width = (int) (videoRatio * screenHeight);
            lp.height = screenHeight;
        }
        Log.i("#TAG", "checkOrientation: lp.width: " + lp.width);
        mPreview.setLayoutParams(lp);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the view release the SurfaceTexture itself; a new surface later
        // calls onSurfaceTextureAvailable again.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
}

/*
 * Converts a video file to an MP4 with the FFmpeg wrapper and reports the result to an
 * OnConvertListener, hides the system bars for immersive playback, and manages one loading dialog
 * held in static fields. configProgressBar must run before showDialog or hideDialog has any
 * effect. After that, those two toggle the same static dialog and flag.
 */
package com.elberix.videoplayer.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elberix.videoplayer.R;
import com.elberix.videoplayer.listener.OnConvertListener;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;

import java.io.File;

public class VideoUtils {

    /**
     * One dialog is shared by all callers, and each configProgressBar call replaces it with a new
     * one bound to that activity.
     */
    private static Dialog dialog;
    /**
     * Stops repeated show or hide calls from acting twice. configProgressBar does not reset it, so
     * a new dialog built while the flag is true cannot be shown until hideDialog runs.
     */
    private static boolean isDialogShowing;
    private static TextView textDialog;


    /**
     * Returns before conversion finishes, and the listener is called later from the FFmpeg
     * callbacks. A null file or activity throws inside the outer try, so the listener gets
     * onFailure before this method returns.
     */
    public static void convertVideo(String file, Activity activity, final OnConvertListener onConvertListener) {
        try {
            String url = file;
            // Every ".mov" in the path is replaced, so "/v/clip.mov" becomes "/v/clip.mp4".
            String nuevoNombre = url.replace(".mov", ".mp4");
            File imgVideo = new File(nuevoNombre);
            FFmpeg ffmpeg;
            // An older output file is removed so encoding starts without an existing target. A path
            // with no ".mov" names the source itself, which stays; ffmpeg then fails on it.
            if (imgVideo.exists() && !nuevoNombre.equals(file)) {
                imgVideo.delete();
            }
            // "-an" drops the audio. The video is re-encoded with libx264 as yuv420p, baseline
            // profile, level 3, and the last argument names the output file.
            final String[] command = {"-an", "-i", file, "-vcodec", "libx264", "-pix_fmt", "yuv420p", "-profile:v", "baseline", "-level", "3", nuevoNombre};
            ffmpeg = FFmpeg.getInstance(activity);
            // The encode runs only after the binary has loaded. If loading fails or execute
            // throws, the listener gets onFailure.
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    Log.d("TAG", "ffmpeg : correct Loaded");
                    onConvertListener.onFailure();
                }

                @Override
                public void onSuccess() {
                    Log.d("TAG", "ffmpeg : correct Loaded");
                    try {
                        ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                            @Override
                            public void onFailure(String s) {
                                super.onFailure(s);
                                onConvertListener.onFailure();
                            }

                            // Only the parent handler runs here; the listener hears nothing until
                            // success or failure.
                            @Override
                            public void onStart() {
                                super.onStart();
                            }


                            @Override
                            public void onSuccess(String s) {
                                super.onSuccess(s);
                                onConvertListener.onSuccess();
                            }

                        });
                    } catch (Exception e) {
                        Log.e("FFMPG", "convertVideo: " + e.getLocalizedMessage());
                        onConvertListener.onFailure();
                    }
                }

            });

        } catch (Exception e) {
            Log.e("FFMPG", "convertVideo: " + e.getLocalizedMessage());
            onConvertListener.onFailure();
        }
    }


    public static void hideSystemUI(Activity activity) {
        // The immersive sticky flag exists from API 19, so older devices keep their system bars
        // and nothing changes.
        if (Build.VERSION.SDK_INT >= 19) {
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * Builds a titleless dialog with a transparent background around the loader layout. It is made
     * non-cancelable, so back presses and outside touches do not close it.
     */
    public static void configProgressBar(Activity activity) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.principalloader);
        textDialog = dialog.findViewById(R.id.charge);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ProgressBar barraProgreso = dialog.findViewById(R.id.imgL);
        barraProgreso.setIndeterminateDrawable(activity.getResources()
                .getDrawable(R.drawable.principalloader));
        dialog.setCancelable(false);
    }

    public static void showDialog() {
        if (dialog != null && !isDialogShowing) {
            // The label is set again on each show, so any text changed while the dialog was hidden
            // is overwritten.
            textDialog.setText("Cargando códec...");
            dialog.show();
            isDialogShowing = true;
        }
    }

    public static void hideDialog() {
        // A dismiss is skipped unless showDialog set the flag, which also makes hideDialog
        // harmless before configProgressBar.
        if (dialog != null && isDialogShowing) {
            dialog.dismiss();
            isDialogShowing = false;
        }
    }

}

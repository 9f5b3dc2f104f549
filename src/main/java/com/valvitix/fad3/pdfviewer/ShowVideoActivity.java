/*
 * Either plays a .mov file or shows an image, then closes. Both are looked up by name inside the
 * app's PDF directory. onCreate sets the music volume, shows a fixed banner image from the docs
 * directory and reads the file name from the "Path" extra. If the last underscore-separated piece
 * of the name is ".mov", the file goes to a VideoView with media controls. That view finishes the
 * activity when playback completes and restarts playback after errors, up to 50 times. Any other
 * name is decoded as a bitmap into imageSign, and the video view is hidden.
 */
package com.valvitix.fad3.pdfviewer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.valvitix.fad3.R;

public class ShowVideoActivity extends Activity{
	private ImageView imageView;
	private ImageView imageSign;
	private VideoView videoPlay;
	private String path;
	private Activity ac;
	private int reintentos;
	private MediaController mediaController; 
	private int widthx = 0;
	private TextView ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showvideo);
        reintentos = 0;
        this.ac=this;
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Index 20 is applied to the music stream with no flags, so no volume panel appears.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 20,0);

        imageView=findViewById(R.id.imageView);
        imageView.setImageBitmap(UtilsPDF.fileToBitmapAXA("axa.png",ac));
        
        // The key is "Path" with a capital P. The value is a file name that is later resolved
        // under the PDF directory, not a full path.
        path=getIntent().getStringExtra("Path");
        videoPlay=findViewById(R.id.videoPlay);
        imageSign=findViewById(R.id.imageSign);
        ok=findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ac.finish();
			}
		});

        //revisamos si el path del archivo indica que el archivo es un video
        String extension=path.split("_")[path.split("_").length-1];
        //leemos el video desde la ruta
        if (extension.equalsIgnoreCase(".mov") || extension.equalsIgnoreCase(".MOV")){
            // Reached only when the last piece after splitting on "_" is ".mov" in any letter
            // case. For example, "firma_3_.mov" gives ".mov". A plain "clip.mov" has no
            // underscore, stays whole and goes to the image branch.
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // resize the video view only when a width was set
            if(widthx != 0){
                videoPlay.getLayoutParams().width = widthx;
                videoPlay.getLayoutParams().height = size.y*2;
            }
            // configure playback controls
            mediaController = new MediaController(ac);

            //set anchor view
            mediaController.setAnchorView(videoPlay);

            // attach the controls to the video
            videoPlay.setMediaController(mediaController);
            //hacemos que mientras se reproduzca siga activo el screen
            videoPlay.setKeepScreenOn(true);
            // The video is read from the PDF directory, which is where getPDFFiles writes the
            // attachments it extracts.
            videoPlay.setVideoPath(UtilsPDF.getPDFPath(this.path,ac));
            //al final de la reproduccion terminamos el activity
            videoPlay.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    if(videoPlay.isPlaying()){
                        videoPlay.stopPlayback();
                    }
                    ac.finish();
                }
            });
            videoPlay.setOnErrorListener( new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int arg1, int arg2) {
                    // reintentos counts error recoveries for the whole activity and is only reset
                    // in onCreate, never after a successful play. Once it reaches 50, returning
                    // false leaves the error unhandled, so the VideoView's default error handling
                    // runs.
                    if(reintentos >= 50){
                        return false;
                    }else{
                        reintentos++;
                    }
                    // Each retry resets the player, reloads the same file and starts again.
                    // Returning true marks the error as handled.
                    mp.reset();
                    videoPlay.setVideoPath(UtilsPDF.getPDFPath(path,ac));
                    videoPlay.start();
                    return true;
                }
            } );
            videoPlay.start();
        }else{
            // Any other name is treated as an image in the PDF directory. If decoding fails, the
            // bitmap is null and imageSign stays empty.
            videoPlay.setVisibility(View.GONE);
            //leemos la imagen y la ponemos en la imageview
            imageSign.setVisibility(View.VISIBLE);
            imageSign.setImageBitmap(UtilsPDF.fileToBitmap(path,ac));
        }
        
        
	}
	

}

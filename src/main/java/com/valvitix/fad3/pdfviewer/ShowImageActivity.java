/*
 * Shows one image, whose path comes from the launching intent's "path" extra, and closes when the
 * ok view is tapped. The bitmap is kept in a field so that the click handler can detach it from
 * the ImageView and recycle it before finishing, which frees its pixel memory at once instead of
 * waiting for collection.
 */
package com.valvitix.fad3.pdfviewer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.valvitix.fad3.R;
import com.valvitix.fad3.utils.Utils;

public class ShowImageActivity extends Activity{
	private ImageView imageView;
	private ImageView imageSign;
	private VideoView videoPlay;
	private String path;
	private Activity ac;
	private int reintentos;
	private MediaController mediaController; 
	private int widthx = 0;
	private TextView ok;
	private TextView txtTextCrt;
    private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_image);
        this.ac=this;
        imageView=findViewById(R.id.imageViewContent);
        path=getIntent().getStringExtra("path");
        ok=findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
                // the image may not have been decoded
                if (bitmap != null) {
                    // The view lets go of the bitmap first so that it never tries to draw a
                    // recycled bitmap, which would throw.
                    imageView.setImageDrawable(null);
                    bitmap.recycle();
                    bitmap = null;
                }
				ac.finish();
			}
		});
        bitmap = Utils.fileToBitmapB(path);
        imageView.setImageBitmap(bitmap);
        
        
	}
	

}

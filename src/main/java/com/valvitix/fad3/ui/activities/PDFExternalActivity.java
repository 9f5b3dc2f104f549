/*
 * Views a PDF received through an ACTION_VIEW intent. openPDF copies the file to a temp location
 * and loads it into PDFViewExtended, with page arrows and a page counter. When loading fails,
 * onError asks for a password and loadSigns parses the file names returned by UtilsPDF into
 * Sign_movie regions, stores them in firmasM and reopens the PDF with that password. Tapping a
 * region hands its media paths to onClickMedia, which opens a video player or an image viewer. The
 * back label deletes the temp directory and closes the screen.
 */
package com.valvitix.fad3.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elberix.videoplayer.player.FADPlayerActivity;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.valvitix.fad3.R;
import com.valvitix.fad3.mappings.Document;
import com.valvitix.fad3.pdfviewer.PDFViewExtended;
import com.valvitix.fad3.pdfviewer.ShowImageActivity;
import com.valvitix.fad3.pdfviewer.UtilsPDF;
import com.valvitix.fad3.pdfviewer.listener.OnMediaClickListener;
import com.valvitix.fad3.pdfviewer.model.Sign_movie;
import com.valvitix.fad3.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class PDFExternalActivity extends Activity implements OnPageChangeListener, OnLoadCompleteListener, OnErrorListener, OnMediaClickListener{
	private ImageView imageView,navIzq,navRig;
	private TextView txtback, currentPage;
	private RelativeLayout viewError;
	private Document document;
	PDFViewExtended pdfView;
	private Activity ac;
	private ProgressDialog progress;
	/**
	 * Regions parsed by loadSigns; stays null until that task succeeds, and openPDF applies it to
	 * the viewer.
	 */
	List<Sign_movie> firmasM;
	private LinearLayout mainView;
    private List<String> nombres;
    /**
     * Loader shared by configProgressBar, which builds it, and loadSigns, which shows, dismisses
     * and clears it.
     */
    public Dialog dialog = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.external_pdf_activity);
		ac = this;
		imageView=findViewById(R.id.imageView);
		txtback=findViewById(R.id.txtback);
		currentPage=findViewById(R.id.topIndicator);
		viewError=findViewById(R.id.viewError);
		mainView=findViewById(R.id.mainView);
		navIzq=findViewById(R.id.navIzq);
		navRig=findViewById(R.id.navRig);
		pdfView=this.findViewById(R.id.pdfView1);
		
		navIzq.setOnClickListener(new View.OnClickListener() {

		    @Override
		    public void onClick(View v) {
		      // Steps back one page with animation, unless already on page 0.
		      if (pdfView.getCurrentPage()!=0)
		      {
			    	pdfView.jumpTo(pdfView.getCurrentPage()-1, true);
		      }

		    }
		  });
		
		navRig.setOnClickListener(new View.OnClickListener() {

		    @Override
		    public void onClick(View v) {
		      if (pdfView.getCurrentPage()<pdfView.getPageCount())
		      {
			    	pdfView.jumpTo(pdfView.getCurrentPage()+1, true);
		      }

		    }
		  });
		
		imageView.setImageBitmap(Utils.fileToBitmap("axa.png",ac));
		txtback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cleanup runs on its own thread, so finish() does not wait for the deletion.
				deleteFiles();
				ac.finish();
			}
		});
		
		// The first open uses a blank password; if the viewer reports an error, onError prompts
		// for one and loadSigns reopens with it.
		openPDF("");
	}

	/**
	 * Dismisses any previous loader so only one exists, then builds an untitled, transparent,
	 * non-cancelable dialog; the caller must still call show().
	 */
	public void configProgressBar(Activity act) {
		if (dialog != null) {
			dialog.dismiss();
		}

		dialog = new Dialog(act);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.principalloader);
		TextView txt = dialog.findViewById(R.id.charge);
		txt.setText(getString(R.string.text_changing_orietation));
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		dialog.setCancelable(false);
	}
	
	private void postSnap() {
      // Runs performPageSnap 400 ms later on the main thread, after this configuration callback
      // has returned.
      new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
              pdfView.performPageSnap();
          }
      }, 400);
  }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		
		// Android calls this only for configuration changes the activity declares it handles
		// itself; the viewer's landscape flag, zoom and page snap are then updated by hand.
		super.onConfigurationChanged(newConfig);
        // Checks the orientation of the screen
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        	pdfView.setLandscape(true);
    		
        } else {

        	pdfView.setLandscape(false);
        
        }
          pdfView.resetZoom();
          postSnap();
	}
	
	private void openPDF(String password)
	{
		Intent intent = getIntent();
		File file = null;
		
     	 // Any other action returns before the viewer is touched.
     	 if (Intent.ACTION_VIEW.equals(intent.getAction())) {
   		  
   		    Uri uri = intent.getData();
   		    String nombreFile="";
			try {
				 String path;
	 		    String schema = uri.getScheme();
	 		    // A file URI takes its name from the last path segment; a content URI has its
	 		    // DISPLAY_NAME column queried instead.
	 		    if (schema.equals("file"))
	 		    {
	 		      List<String> segments = uri.getPathSegments ();
	 		      path = (segments.size() > 0)? segments.get(segments.size () - 1) : null;
	 		    }
	 		    else if (schema.equals("content"))
	 		    {
	 		      Cursor cursor = getContentResolver ().query (uri, new String[] { MediaStore.MediaColumns.DISPLAY_NAME }, null, null, null);
	 		      cursor.moveToFirst ();
	 		      int dI = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
	 		      path = (dI >= 0) ? cursor.getString(dI) : null;
	 		      cursor.close();
	 		    }
	 		    else
	 		    {
	 		      return;
	 		    }
	 		    if (path == null)
	 		    {
	 		      return;
	 		    }

	 		    // Remove extension (not strictly required)
	 		    int dotp = path.lastIndexOf (".");
	 		    // A name with no dot returns early, leaving the viewer unloaded.
	 		    if (dotp == -1)
	 		    {
	 		      return;
	 		    }
	 		    nombreFile = path.substring (0, dotp);

	 		    // Check path extension

	 		    if (!path.substring (dotp).equals (".pdf"))
	 		    {
	 		      return;
	 		    }
	 		    
	 		   File outputFile;
				InputStream input = null;
	        	FileOutputStream output = null;
	        	
			try {
				// Any earlier temp copy is removed before the new one is written at the same path.
				File fl = new File(Utils.getPDFPath("temp",ac));
				if (fl.exists()) {
					fl.delete();
				}
				
				outputFile=new File(Utils.getPDFPath("temp",ac));
				input = getContentResolver().openInputStream(uri);
					output = new FileOutputStream(outputFile);
					byte[] buffer = new byte[4096];
					int read;

					// Copies in 4096-byte chunks until read reports no more bytes.
					while ((read = input.read(buffer)) > 0) {
					  output.write(buffer, 0, read);
					}

					// Each stream is nulled after closing so the catch block below does not close
					// it again.
					output.close();
					output=null;
					input.close();
					input=null;

					file=outputFile;

				} catch (Exception e) {
					if (input!=null) {
						try {
							input.close();
						} catch (Exception e2) {
						}
					}
					if (output!=null) {
						try {
							output.close();
						} catch (Exception e2) {
						}
					}

					// the viewer is handed an empty path when the copy fails
					file=new File("");
				}
			}catch(Exception e)
			{
				// the file name could not be resolved; the viewer is opened without a file
			}
         }
     	 else
     	 {
     		 return;
     	 }
     	 	// Opens at page 0 with the minimap, and routes page-change, error and load callbacks
     	 	// back to this activity.
     	 	pdfView.fromFile(file).password(password)
             .defaultPage(0).showMinimap(true)
             .onPageChange(this).onError(this).onLoad(this)
             .load();
     	 	
     	 	// Regions exist only after loadSigns has run, so the first open shows none.
     	 	if (firmasM!=null) {
     	 		pdfView.setSignsM(firmasM);
			}
     	 	
     	 	
     	 	// Matches the starting orientation here, because onConfigurationChanged only fires on
     	 	// later changes.
     	 	pdfView.setLandscape(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
     	 	
      	 pdfView.setOnMediaClickListener(this);
	}
	
	@Override
	public void onClickMedia(List<String> pathMedia) {

		// Requires a non-empty list. Two paths, or a first path containing ".mov", go to the
		// player, with path2 set to the second path or null. Example: ["clip.mov"] starts the
		// player with path2 null.
		if (pathMedia.size()>1 || pathMedia.get(0).contains(".mov"))
		{
			Intent intent = new Intent(this, FADPlayerActivity.class);
			intent.putExtra("path", pathMedia.get(0));
			intent.putExtra("path2", pathMedia.size()>1?pathMedia.get(1):null);

			startActivityForResult(intent, 0);
		}else
		{
			// A single ".png" path opens the image viewer; any other single path is ignored.
			if (pathMedia.get(0).contains(".png"))
			{
				Intent intent = new Intent(this, ShowImageActivity.class);
				intent.putExtra("path", pathMedia.get(0));

				startActivityForResult(intent, 0);
			}
		}

	}
	
	@Override
	public void onPageChanged(int page, int pageCount) {
		// Shows a 1-based counter: page 0 of 3 reads "1/3".
		currentPage.setText((page + 1) + "/" + pageCount);
		// Both arrows are reset to active first, then greyed at either end.
		navIzq.setImageDrawable(ac.getResources().getDrawable(R.drawable.navizqactivo));
		navRig.setImageDrawable(ac.getResources().getDrawable(R.drawable.navderactivo));
		// With a single page, page 0 is also the last page, so both arrows are greyed.
		if (page==0)
		{
			navIzq.setImageDrawable(ac.getResources().getDrawable(R.drawable.navizqinactivo));
		}
		if(page==pageCount-1)
		{
			navRig.setImageDrawable(ac.getResources().getDrawable(R.drawable.navderinactivo));
		}
	}

	@Override
	public void loadComplete(int nbPages) {
		// Swaps the error panel for the main view once the document has rendered.
		viewError.setVisibility(View.GONE);
		mainView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onError(Throwable t) {

    	// The throwable is not inspected, so every error the viewer reports leads to this password
    	// prompt.
    	AlertDialog.Builder mensaje = new AlertDialog.Builder(this);
		mensaje.setCancelable(false);
		
		final View vistaAlerta = getLayoutInflater().inflate(R.layout.alert_messagegettext,null);
		mensaje.setView(vistaAlerta);
		final AlertDialog alertDialog = mensaje.create();
		alertDialog.show();

		final EditText txtPass = vistaAlerta.findViewById(R.id.pass);
		
		Button cancel = vistaAlerta.findViewById(R.id.bCancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				alertDialog.dismiss();
				// Cancelling closes the whole screen, not just the prompt.
				finish();

			}
		});
		
		Button ok = vistaAlerta.findViewById(R.id.bAccept);
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// Appending "" turns the Editable into a String for the task.
				loadSigns(txtPass.getText()+"");
			}
		});
	}
	
/**
 * Shows a loader, downloads a bitmap from params[0] with 5-second connect and read timeouts, saves
 * it as a PNG in the docs path, and sets it into the ImageView passed as params[1].
 */
private class LoadImage extends AsyncTask<Object, Object, Bitmap> {
	    private ImageView imageView;
	    private Bitmap bitmap;
	    private Dialog dialog;
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();

	        // Dialog.
	        dialog = new Dialog(ac);

	        // Request NO window title.
	        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        dialog.setContentView(R.layout.principalloader);

	        // Make dialog transparent.
	        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	        ProgressBar pb=dialog.findViewById(R.id.imgL);
	        pb.setIndeterminateDrawable(ac.getResources().getDrawable(R.drawable.principalloader));

	        dialog.setCancelable(false);

	        dialog.show();
	    }

	    /**
	     * Params[0] = url (String).
	     * Params[1] = image view.
	     */
	    @Override
	    protected Bitmap doInBackground(Object... params) {
	        try {

	            URL url = new URL((String) params[0]);
	            imageView = (ImageView) params[1];

	            /**
	             * Connection and stream.
	             */
	            URLConnection connection = url.openConnection();
	            connection.setConnectTimeout(5 * 1000); // 5 seconds.
	            connection.setReadTimeout(5 * 1000);

	            bitmap = BitmapFactory.decodeStream(connection.getInputStream());
	            
	            
	            FileOutputStream out = null;
	            out = new FileOutputStream(new File(Utils.getDocsPath("axa.png", ac)));
	            // PNG is lossless, so the quality value of 100 does not affect the output.
	            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); 
	            
	        } catch (Exception e) {
	        	e.printStackTrace();
	        	dialog.dismiss();
	        }

	        return bitmap;
	    }

	    @Override
	    protected void onPostExecute(Bitmap bm) {
	    	imageView.setImageBitmap(bm);
	    	dialog.dismiss();
	    }

	}

/**
 * Runs UtilsPDF.getPDFFiles on the temp copy with the given password, turns each returned name
 * into a Sign_movie, then reopens the PDF with the same password.
 */
private void loadSigns(final String password)
{
	AsyncTask<String, Void, List<Sign_movie> >  task = new AsyncTask<String, Void, List<Sign_movie>>() {
		Exception e=null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// configProgressBar only builds the dialog, so it must be shown here.
			configProgressBar(ac);
			dialog.show();
		}
		
		@Override
		protected List<Sign_movie> doInBackground(String... params) {
			String pas=params[0];	
			List<Sign_movie> list;
			try {
				List<String> nombres=UtilsPDF.getPDFFiles(PDFExternalActivity.this, "temp", pas);
				list= new ArrayList<Sign_movie>();
				if (nombres!=null && nombres.size()>0) {
					for (String path :nombres) {
						Sign_movie firma=new Sign_movie();

						// Expected form is id_page_x1_y1_x2_y2 with page 1-based and coordinates
						// in percent. Example: "a_3_10_20_50_60" gives id "a_3_10_", page 2, x
						// 0.10, y 0.20, width 0.40 and height 0.40.
						String[] parts=path.split("_");
						// Names with fewer than six parts are skipped rather than failing the
						// batch.
						if (parts.length<6) continue;

						firma.setId(parts[0]+"_"+parts[1]+"_"+parts[2]+"_");
						firma.setEsSelect(false);
						firma.setPage(Integer.parseInt(parts[1])-1);
						float x=Float.parseFloat(parts[2]);
						float x2=Float.parseFloat(parts[4]);
						float y=Float.parseFloat(parts[3]);
						float y2=Float.parseFloat(parts[5]);
						firma.setX(x/100);
						firma.setY(y/100);
						firma.setWidth((x2-x)/100);
						firma.setHeight((y2-y)/100);
						firma.setNombreArchivo(path);
						firma.setOptional(false);

						list.add(firma);
					}
				}else
				{
					// A null or empty list sets e before throwing, so onPostExecute shows e's
					// message and closes the screen.
					e=new Exception("Contrase\u00f1a incorrecta");
					throw new Exception("Error");
				}
			}
			catch (Exception e1) {
				// Parse failures also land here but leave e null, so onPostExecute takes the else
				// branch and reopens with firmasM null.
				list=null;
			}

			return list;
		}
		
		@Override
		protected void onPostExecute(List<Sign_movie> result) {
			dialog.dismiss();
			// Cleared so the next configProgressBar call builds a fresh dialog.
			dialog = null;
			if (result==null && e!=null) {
				Toast.makeText(PDFExternalActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
				finish();
			}else
			{

				firmasM=result;
				// The reopen reaches setSignsM because firmasM is assigned first.
				openPDF(password);
			}
		}
		
	};
	
	task.execute(password);
}

private void validateLogin()
{
	EditText pass = new EditText(PDFExternalActivity.this);
}
	
	private void deleteFiles() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Clears the contents of the temp directory under the PDF path on a background
				// thread.
				Utils.deleteDirContentExt(Utils.getPDFPath("", ac) + "temp");
			}
		}).start();
	}
}

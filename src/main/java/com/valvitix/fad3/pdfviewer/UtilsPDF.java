/*
 * Static helpers for the viewer. They build paths under three directories in the app's private
 * files area and extract file attachments from a password-protected PDF into one of them. They
 * also decode images from those directories, check email text and turn the system auto-rotate
 * setting on or off. The path builders create their directory when needed and are shared by the
 * extractors and the bitmap loaders, so a name that getPDFFiles returns can later be decoded or
 * played from the same place. Before writing, extraction skips any destination whose canonical
 * path is not under the PDF directory.
 */
package com.valvitix.fad3.pdfviewer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.lowagie.text.exceptions.UnsupportedPdfException;
import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfObject;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfString;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class UtilsPDF {
	private static final String TAG = UtilsPDF.class.getSimpleName();
	public static String PDFpass="";
    private static final String PATTERN_EMAIL = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

	/*
	Metodo de validacion para el email
	return true si es un email y False si no*/
	 public static boolean validateEmail(String email) {
	        return Pattern.compile(PATTERN_EMAIL).matcher(email).matches();
	    }
	
	 /**
	  * Makes sure filesDir/process/ exists, then appends the name unchanged, so "a.pdf" gives
	  * <filesDir>/process/a.pdf. The string is returned even if the directory could not be
	  * created.
	  */
	 public static String getPath(String fileName, Context ctx){
	        String dirpath=ctx.getFilesDir().getPath() + "/process/";
	        File dir=new File(dirpath);
	        if(!dir.exists()){
	            dir.mkdirs();
	        }
	        return dirpath+fileName;
	    }

	    /**
	     * Uses the same scheme for the PDF directory, which holds source PDFs, extracted
	     * attachments and the files the viewer activities show.
	     */
	    public static String getPDFPath(String fileName, Context ctx){

	        String dirpath=ctx.getFilesDir().getPath() + "/PDF/";
	        File dir=new File(dirpath);
	        if(!dir.exists()){
	            dir.mkdirs();
	        }
	        return dirpath+fileName;
	    }

	    /**
	     * Canonical paths resolve ".." and symbolic links, so a name like "../x" maps outside and
	     * fails. The added separator keeps a sibling folder such as "PDFold" from matching by
	     * prefix. It also means the directory itself does not count as inside.
	     */
	    private static boolean isInsidePDFDir(String filePath, Context ctx) throws IOException {
	        String base = new File(ctx.getFilesDir(), "PDF").getCanonicalPath();
	        String target = new File(filePath).getCanonicalPath();
	        return target.startsWith(base + File.separator);
	    }
	    /**
	     * Uses the docs directory, which is where fileToBitmapAXA loads images from.
	     */
	    public static String getDocsPath(String fileName, Context ctx){


	        String dirpath=ctx.getFilesDir().getPath() + "/docsFAD/";
	        File dir=new File(dirpath);
	        if(!dir.exists()){
	            dir.mkdirs();
	        }
	        return dirpath+fileName;
	    }
    /**
     * Walks every object number in the cross-reference table instead of the page annotations. An
     * embedded-file stream is taken only when the very next object is a Filespec dictionary. That
     * dictionary's F entry names the file, which is written under the PDF directory. The first
     * embedded stream that is not followed by a Filespec ends the scan. Any exception stops
     * extraction, and the names collected so far are returned.
     */
    public static List<String> getPDFFilesOld(Activity ac,String pdf,String pass){
    	
    	 List<String> names=new ArrayList<String>();
    	 PdfReader r=null;
    	// read existing pdf
    	 try {
    	                    
    	                  // The password is turned into bytes with the platform default charset.
    	                  r= new PdfReader(UtilsPDF.getPDFPath(pdf,ac),pass.getBytes());
    	                  PdfObject pObj;
    	                  PRStream prStream;
    	                  for (int i = 1; i <= r.getXrefSize(); i++) {
    	                    pObj = r.getPdfObject(i);
    	                    if (pObj != null && pObj.isStream()) {
    	   
    	                     // Objects are picked by comparing the text of their toString output.
    	                     if(pObj.toString().equalsIgnoreCase("Stream of type: /EmbeddedFile")){
    	                          prStream = (PRStream)pObj;
    	                          PdfName nam=new PdfName("Params");
    	                          
    	                          // print the stream parameters
    	                          for (PdfName key : prStream.getKeys()){
    	                              System.out.println(prStream.get(key));
    	                          }
    	                          byte[] data = null;
    	   
    	                          try {
    	                              data = PdfReader.getStreamBytes(prStream);
    	                          } catch(UnsupportedPdfException e) {
    	                              //In case of error return raw stream.
    	                              data = PdfReader.getStreamBytesRaw(prStream);
    	                          }
    	                          // Moving i forward here also makes the outer loop step past the
    	                          // Filespec on its next pass.
    	                          i++;
    	                          if(i<=r.getXrefSize() && r.getPdfObject(i)!=null && r.getPdfObject(i).toString().equalsIgnoreCase("Dictionary of type: /Filespec")){
    	                        	  String ruta=((PdfDictionary)r.getPdfObject(i)).get(new PdfName("F")).toString();
    	                        	  String destino=String.format(UtilsPDF.getPDFPath(ruta,ac), i - 1);
    	                        	  // A rejected name is not recorded and its bytes are dropped.
    	                        	  // Scanning goes on after the Filespec.
    	                        	  if(!isInsidePDFDir(destino, ac)){
    	                        		  continue;
    	                        	  }
    	                        	  names.add(ruta);
    	                        	  try (FileOutputStream output = new FileOutputStream(destino)) {
    	                        		  output.write(data);
    	                        		  output.flush();
    	                        	  }
    	                          }else{
    	                        	  break;
    	                          }
    	                     }
    	                    
    	                    }
    	                  }
    	                }
    	                catch(Exception e) {
    	                            Toast.makeText(ac, "error pdf decode 1: "+e.toString()+" "+(e.getLocalizedMessage())+"",Toast.LENGTH_LONG);
    	                            System.out.println(e.toString());
    	                }
    	                finally {
    	                	if (r != null) {
    	                		r.close();
    	                	}
    	                }
    	 		return names;
    }
    
    /**
     * Walks each page's annotation array. For every RichMedia or FileAttachment annotation, it
     * writes the embedded file into the PDF directory and returns the names it used, in page
     * order.
     */
    public static List<String> getPDFFiles(Activity ac,String pdf,String pass) {
    	final List<String> names = new ArrayList<String>();

		PdfReader reader = null;

		try {
			Log.d(TAG, "Reading PDF file and extracting attachements...");
			reader = new PdfReader(UtilsPDF.getPDFPath(pdf, ac), pass.getBytes());
			// Cycle pdf pages
			for (int i = 1; i <= reader.getNumberOfPages(); i++) {
				// Get annotations in page
				PdfArray annotations = reader.getPageN(i).getAsArray(PdfName.ANNOTS);
				if (annotations == null) {
					continue;
				}
				
				// Cycle annotations
				for (int j = 0; j < annotations.size(); j++) {
					PdfDictionary annotDict = annotations.getAsDict(j);
					PdfName subType = annotDict.getAsName(PdfName.SUBTYPE);

					if (PdfName.RICHMEDIA.equals(subType) || PdfName.FILEATTACHMENT.equals(subType)) {
						Log.d(TAG, String.format("Attachement found!!! at page %d", i));
						// Get file specification dictionary
						PdfDictionary fileSpec = annotDict.getAsDict(PdfName.FS);
						//El titulo solo lo obtengo desde el comentario opcional en el richMedia
						String title = annotDict.getAsString(PdfName.CONTENTS).toString();
						// If Contents is absent, the line above throws, the outer catch ends
						// extraction for all pages, and the names gathered so far are returned.
						String titleReal = ((PdfString) fileSpec.get(PdfName.F)).toString();
						// The file spec's F name replaces the Contents title when it has at least
						// three underscore parts. For example, "doc_1_.mov" splits into "doc", "1"
						// and ".mov", which matches ShowVideoActivity's extension check.
						if(titleReal.split("_").length >= 3){
							title = titleReal;
						}
						String destino = UtilsPDF.getPDFPath(title, ac);
						if (!isInsidePDFDir(destino, ac)) {
							Log.w(TAG, "Attachment name outside of PDF directory, skipping");
							continue;
						}
						//Agregamos el titulo encontrado a la lista de attachments
						names.add(title);
						// The name is already recorded at this point, so it stays in the list even
						// if the object is not a stream or the write fails. The embedded file is
						// reached through the EF dictionary, whose F entry is an indirect
						// reference resolved by object number.
						PdfObject pObj = reader.getPdfObject(fileSpec.getAsDict(PdfName.EF).getAsIndirectObject(PdfName.F).getNumber());

						if (pObj.isStream()) {
							Log.d(TAG, "Found stream object, reading contents...");
							// Write to the app's PDF directory
							PRStream stream = (PRStream) pObj;
							byte[] bytes;
							try {
								// Decoded bytes are preferred. If a filter cannot be decoded by
								// the library, the raw bytes, still encoded, are written instead.
								bytes = PdfReader.getStreamBytes(stream);

							} catch (UnsupportedPdfException e) {
								bytes = PdfReader.getStreamBytesRaw(stream);
							}
							Log.d(TAG, "Writing into file system...");
							// Overwrites any existing file with that name; closed even when the
							// write fails.
							try (FileOutputStream output = new FileOutputStream(destino)) {
								output.write(bytes);
								output.flush();
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure stops the scan of the remaining pages and annotations. The names
			// gathered so far are still returned.
			Log.e(TAG, "Cannot open pdf file!", e);
			e.printStackTrace();
		} finally {
			if(reader != null) {
				// The close has its own try so that a failure here cannot stop the list from being
				// returned.
				try {
					reader.close();
				} catch (Exception e) {
					Log.e(TAG, "Could not close pdf reader!", e);
				}
			}
		}
		return names;
	}

    	 
	    /**
	     * Decodes a name from the PDF directory as ARGB_8888, which uses 4 bytes per pixel.
	     * BitmapFactory returns null when the file is missing or is not a decodable image.
	     */
	    public static Bitmap fileToBitmap(String file,Activity ac){
	    	BitmapFactory.Options bpo=new BitmapFactory.Options();
	    	bpo.inPreferredConfig = Bitmap.Config.ARGB_8888;
	    	
	        return BitmapFactory.decodeFile(getPDFPath(file,ac), bpo);
	    }
        /**
         * Does the same decode for a path that is used exactly as given.
         */
        public static Bitmap fileToBitmap(String file){
        	BitmapFactory.Options bpo=new BitmapFactory.Options();
        	bpo.inPreferredConfig = Bitmap.Config.ARGB_8888;

            return BitmapFactory.decodeFile(file, bpo);
        }
	    /**
	     * Does the same decode for a name in the docs directory.
	     */
	    public static Bitmap fileToBitmapAXA(String file,Activity ac){
	    	BitmapFactory.Options bpo=new BitmapFactory.Options();
	    	bpo.inPreferredConfig = Bitmap.Config.ARGB_8888;

	        return BitmapFactory.decodeFile(getDocsPath(file,ac), bpo);
	    }

	    public static void setAutoOrientationEnabled(Context context, boolean enabled)
	    {
	        // Writes 1 or 0 to the system accelerometer-rotation setting. Android rejects the
	        // write with a SecurityException unless the app holds the WRITE_SETTINGS permission.
	        Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, enabled ? 1 : 0);
	    }



}

/*
 * Shows an image and the text of the file whose path comes in the "path" extra, with an ok view
 * that closes the activity. onCreate loads the image through UtilsPDF, then reads the file through
 * getStringFromFile, which uses convertStreamToString. If reading fails, the exception text is
 * shown instead of the file contents.
 */
package com.valvitix.fad3.pdfviewer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.valvitix.fad3.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * This class displays an image with the certificate text that is used in the media signature section.
 */
public class ShowCRTActivity extends Activity {
    private VideoView videoPlay;
    private ImageView imageSign;
    private Activity ac;
    private TextView ok;
    private String path;
    private TextView txtTextCrt;
    private int reintentos;
    private int widthx = 0;
    private ImageView imageView;
    private MediaController mediaController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showcrt);
        ac = this;
        imageView = findViewById(R.id.imageView);
        imageView.setImageBitmap(UtilsPDF.fileToBitmapAXA("axa.png",ac));
        // path must be present, because the split below uses it.
        path = getIntent().getStringExtra("path");
        ok = findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ac.finish();
            }
        });

        String[] name_txt_extencion = path.split("_");
        String ext_ar = name_txt_extencion[(name_txt_extencion.length - 1)];

        txtTextCrt = findViewById(R.id.txtContent);

        // Any read failure appears in the text view instead of ending the activity.
        try {
            String info = getStringFromFile(path);
            txtTextCrt.setText(info);

        } catch (Exception e) {
            txtTextCrt.setText("Error en la lectura: " + e.toString());
        }

    }


    /**
     * Reads line by line and ends each line with "\n". Line endings come out as "\n" with a
     * trailing newline, and an empty stream gives "". No charset is given, so the platform default
     * is used.
     */
    public static String convertStreamToString(InputStream is)
            throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }

    /**
     * Opens the file at the given path, turns its contents into text and closes the input stream
     * after a successful read.
     */
    public static String getStringFromFile(String filePath) throws Exception {
        File fl = new File(filePath);
        FileInputStream fin = new FileInputStream(fl);
        String ret = convertStreamToString(fin);
        //Make sure you close all streams.
        fin.close();
        return ret;
    }

}

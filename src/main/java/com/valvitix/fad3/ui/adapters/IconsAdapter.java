/*
 * Lists icons, each row showing a name and an image downloaded in the background from
 * Constants.urlImageDinamic followed by the icon id. Tapping a row removes the stored client.png
 * file and saves the icon id through Utils.setClient. It then opens LoginActivity and finishes the
 * hosting activity.
 */
package com.valvitix.fad3.ui.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvitix.fad3.R;
import com.valvitix.fad3.mappings.Icon;
import com.valvitix.fad3.ui.login.LoginActivity;
import com.valvitix.fad3.utils.Constants;
import com.valvitix.fad3.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class IconsAdapter extends ArrayAdapter {
    private Activity ac;
    private List<Icon> values;

    public IconsAdapter(Activity ac, List<Icon> values) {
        super(ac, -1, values);
        this.values = values;
        this.ac = ac;
    }

    /**
     * Counts the same list that was passed to the superclass.
     */
    @Override
    public int getCount() {
        return values.size();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Inflates a new row and starts a new download on every call, ignoring convertView, so
        // rows rebuilt while scrolling fetch their image again.
        LayoutInflater inflater = (LayoutInflater) ac.getSystemService(ac.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.adapter_icon, parent, false);

        final Icon icon = values.get(position);

        TextView txtName = rowView.findViewById(R.id.tctNamecomp);
        ImageView imagenDoc = rowView.findViewById(R.id.imgComp);

        txtName.setText(icon.getName());
        DownloadImageTask task = new DownloadImageTask();
        // The view is set before execute because onPostExecute writes the result into it.
        task.imageView = imagenDoc;
        task.execute(new String[]{Constants.urlImageDinamic + icon.getId()});
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View view) {

                File file = new File(Utils.getDocsPath("client.png", ac));
                if (file.exists()) {
                    file.delete();
                }

                Utils.setClient(ac, icon.getId());
                Intent intent = new Intent(ac, LoginActivity.class);
                // CLEAR_TOP removes any activities above an existing LoginActivity in the task,
                // and finish then ends this activity as well.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ac.startActivity(intent);
                ac.finish();
            }
        });

        return rowView;
    }

    /**
     * doInBackground runs off the main thread and onPostExecute runs back on it; when several URLs
     * are given, only the last bitmap is kept.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        public ImageView imageView;

        @Override
        protected Bitmap doInBackground(String... urls) {
            Bitmap map = null;
            for (String url : urls) {
                map = downloadImage(url);
            }
            return map;
        }

        // Sets the Bitmap returned by doInBackground
        @Override
        protected void onPostExecute(Bitmap result) {
            // A failed download gives null, which clears the image.
            imageView.setImageBitmap(result);
        }

        // Downloads the image and decodes it into a Bitmap
        private Bitmap downloadImage(String url) {
            Bitmap bitmap = null;
            InputStream stream = null;
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            // A sample size of 1 decodes the image at full resolution.
            bmOptions.inSampleSize = 1;

            try {
                // A non-200 reply gives a null stream, so decodeStream yields null and close
                // throws. That exception is caught here, so any failure ends in a null result.
                stream = getHttpConnection(url);
                bitmap = BitmapFactory.decodeStream(stream, null, bmOptions);
                stream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        // Makes HttpURLConnection and returns InputStream
        private InputStream getHttpConnection(String urlString) throws IOException {
            // Sends a GET and returns the body stream only for HTTP 200, and null otherwise.
            // Errors after opening the connection, including a non-HTTP URL failing the cast, are
            // printed and also give null. A malformed URL or a failure to open the connection
            // propagates as IOException.
            InputStream stream = null;
            URL url = new URL(urlString);
            URLConnection connection = url.openConnection();

            try {
                HttpURLConnection httpConnection = (HttpURLConnection) connection;
                httpConnection.setRequestMethod("GET");
                httpConnection.connect();

                if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    stream = httpConnection.getInputStream();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return stream;
        }
    }
}

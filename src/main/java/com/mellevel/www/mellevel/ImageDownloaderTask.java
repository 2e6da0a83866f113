/*
 * Downloads one image in the background and shows it in an ImageView. doInBackground fetches
 * params[0] with HttpURLConnection and decodes the body into a Bitmap. onPostExecute sets the
 * bitmap only if the view still exists and decoding produced an image.
 */
package com.mellevel.www.mellevel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

// Télécharge l'image de l'adresse donnée à execute() et la place dans la vue
public class ImageDownloaderTask extends AsyncTask<String, Void, Bitmap> {
    /**
     * Held weakly so that a pending download does not keep a closed screen's view alive. A cleared
     * reference, or a null view passed in, simply skips the display.
     */
    private final WeakReference<ImageView> imageViewReference;

    public ImageDownloaderTask(ImageView imageView) {
        imageViewReference = new WeakReference<>(imageView);
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        HttpURLConnection connexion = null;
        try {
            connexion = (HttpURLConnection) new URL(params[0]).openConnection();
            // Any status other than 200 returns null, and nothing is shown.
            if (connexion.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            try (InputStream is = connexion.getInputStream()) {
                return BitmapFactory.decodeStream(is);
            }
        } catch (Exception e) {
            Log.e("ImageDownloader", "Error downloading " + params[0] + " " + e);
            return null;
        } finally {
            // Runs on every path, the early returns included, so the connection is always
            // released.
            if (connexion != null) connexion.disconnect();
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        ImageView imageView = imageViewReference.get();
        if (imageView != null && bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}

package com.jalmelio.SamajSetu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads the organisation's logo off the main thread and sets it on the ImageView. A failed
 * download leaves the view as it is.
 */
public class AsyncTaskLoadImage extends AsyncTask<String, Void, Bitmap> {

    private ImageView imageView;

    public AsyncTaskLoadImage(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        try (InputStream in = new URL(MySingleton.serverUrl(params[0])).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}

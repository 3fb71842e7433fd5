/*
 * Opens the picture behind a URI through the ContentResolver and returns a copy scaled to fit the
 * box given to the constructor, or null when the stream throws an IOException.
 */
package com.example.secretphotoeditor.Helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens a picture and scales it, aspect ratio kept, to fit inside width × height.
 */
public class BitmapHelper {

    private Context context;
    private int width, height;

    public BitmapHelper(Context context, int width, int height) {
        this.context = context;
        this.width = width;
        this.height = height;
    }

    public Bitmap getImage(Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // The smaller ratio wins so that both sides fit. For example, a 4000 × 3000 picture in
            // a 1080 × 1920 box gives min(0.27, 0.64) = 0.27 and a 1080 × 810 result; smaller
            // pictures are enlarged.
            float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
            return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}

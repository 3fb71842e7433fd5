package com.example.secretphotoeditor.Helper;

import android.graphics.Bitmap;

/**
 * Process-wide holder that carries the erased picture from the editor to the background screen.
 */
public class BitmapInstance {

    private static final BitmapInstance instance = new BitmapInstance();
    private Bitmap bitmap;

    public static BitmapInstance getInstance() {
        return instance;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}

package com.example.secretphotoeditor.Helper;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * One erasing stroke. Its paint is set up like EditorView's destPaint, so replaying the stroke
 * erases what the live stroke erased.
 */
public class PathHelper {

    public Path path = new Path();
    public Paint paint = new Paint();

    public PathHelper() {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }
}

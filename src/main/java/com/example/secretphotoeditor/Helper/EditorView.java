/*
 * Shows a picture centred in the view and lets the user erase parts of it with finger strokes,
 * with undo and redo by whole stroke. onSizeChanged loads the picture through BitmapHelper,
 * centres it and copies it into the editable bitmap dstB. Touch events build each stroke twice:
 * destPath is previewed in onDraw, and a PathHelper in drawnPaths is painted into dstB on
 * ACTION_UP. undo and redo move strokes between drawnPaths and deletedPaths and replay the kept
 * ones over image1. doneCropping hands dstB on and calls the listener.
 */
package com.example.secretphotoeditor.Helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.example.secretphotoeditor.R;

import java.io.File;
import java.util.ArrayList;

public class EditorView extends View {

    /**
     * left and top are the offset of the centred bitmap inside the view; touch points become
     * bitmap coordinates by subtracting them.
     */
    int widthofView,widthofBitmap,heightofView,heightofBitmap,left,top;
    BitmapHelper bitmapHelper;
    Uri uri0;
    Bitmap image1;
    /**
     * viewX/viewY is the finger point and offsetX/offsetY the erasing point, both in bitmap
     * coordinates once a touch has arrived.
     */
    float xPos,yPos,viewX,viewY,offsetX,offsetY;
    ArrayList<PathHelper> drawnPaths;
    Paint destPaint;
    private Path destPath;
    Context context;
    Bitmap smallCircle,bigCircle;
    SharedPreferences.Editor spe;
    Bitmap dstB;
    Canvas dstC;
    /**
     * Index of the stroke being drawn: between strokes it equals drawnPaths.size(), during a
     * stroke it is size()-1, and undo and redo move it in step with the list.
     */
    int sizeofDrawnPaths=0;
    float brushSize=50;
    /**
     * Alpha of the erasing stroke; with DST_IN the covered pixels keep their alpha times this
     * value over 255, so 0 erases fully and 128 leaves about half the opacity.
     */
    int strokealpha=0;
    ArrayList<PathHelper> deletedPaths=new ArrayList<>();
    int sizeofDeletedPaths=0;
    SharedPreferences sp;
     CustomListener customListener;

    public EditorView(Context context) {
        super(context);
        this.context=context;
        sp=context.getSharedPreferences("sharedpref", Context.MODE_PRIVATE);
        // The picture to edit is the file whose path is stored under "image0" in the "sharedpref"
        // preferences.
        uri0=Uri.fromFile(new File(sp.getString("image0", "")));
        drawnPaths=new ArrayList<>();
        destPath=new Path();
        setPaint();
        try{
            smallCircle=BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_erasser);
            bigCircle=BitmapFactory.decodeResource(context.getResources(),R.drawable.btn_erasser2);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public EditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        sp=context.getSharedPreferences("sharedpref", Context.MODE_PRIVATE);
        uri0=Uri.fromFile(new File(sp.getString("image0", "")));
        drawnPaths=new ArrayList<>();
        destPath=new Path();
        setPaint();
        smallCircle=BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_erasser);
        bigCircle=BitmapFactory.decodeResource(context.getResources(),R.drawable.btn_erasser2);
    }

    public EditorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
        sp=context.getSharedPreferences("sharedpref", Context.MODE_PRIVATE);
        uri0=Uri.fromFile(new File(sp.getString("image0", "")));
        drawnPaths=new ArrayList<>();
        destPath=new Path();
        setPaint();
        smallCircle=BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_erasser);
        bigCircle=BitmapFactory.decodeResource(context.getResources(),R.drawable.btn_erasser2);
    }

    public void setCustomListener(CustomListener customListener) {
        this.customListener=customListener;
    }

    /**
     * Paint for the live preview only; inside the stroke, DST_IN scales the pixels below by the
     * stroke's alpha. Width and alpha are set again on every onDraw.
     */
    void setPaint(){
        destPaint=new Paint();
        destPaint.setAlpha(0);
        destPaint.setAntiAlias(true);
        destPaint.setStyle(Paint.Style.STROKE);
        destPaint.setStrokeJoin(Paint.Join.ROUND);
        destPaint.setStrokeCap(Paint.Cap.ROUND);
        destPaint.setStrokeWidth(brushSize);
        destPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Runs on each size change: the picture is reloaded through BitmapHelper for the new view
        // size and dstB is rebuilt from it.
        super.onSizeChanged(w, h, oldw, oldh);
        heightofView=h;widthofView=w;
        bitmapHelper=new BitmapHelper(context,w,h);
        image1=bitmapHelper.getImage(uri0);
        widthofBitmap=image1.getWidth();heightofBitmap=image1.getHeight();
        // Centring offset, e.g. a 1080x1920 view with a 1000x1500 bitmap gives left 40 and top
        // 210.
        left=(widthofView-widthofBitmap)/2;
        top=(heightofView-heightofBitmap)/2;
        set();
        // Before the first touch the two markers start from the view centre, with the erasing
        // marker 150px higher.
        viewX=widthofView/2;
        viewY=heightofView/2;
        offsetY=viewY-150;
        offsetX=viewX;
    }

    void set(){
        try {
            // dstB is the editable copy that strokes are burned into, while image1 stays untouched
            // as the base that undo and redo replay onto.
            dstB=Bitmap.createBitmap(image1.getWidth(),image1.getHeight(), Bitmap.Config.ARGB_8888);
            dstC=new Canvas();
            dstC.setBitmap(dstB);
            dstC.drawBitmap(image1,0,0,null);
        }catch (OutOfMemoryError e){
            e.printStackTrace();
        }
    }


    public void undo(){
        // image1 is drawn over dstB first so the replay of the remaining strokes starts from the
        // unedited picture.
        dstC.drawBitmap(image1,0,0,null);
        if(drawnPaths.size()>0){
            // The removed stroke is pushed onto deletedPaths with its own path and paint so redo
            // can restore it exactly.
            deletedPaths.add(new PathHelper());
            deletedPaths.get(sizeofDeletedPaths).path=drawnPaths.get(drawnPaths.size()-1).path;
            deletedPaths.get(sizeofDeletedPaths).paint=drawnPaths.get(drawnPaths.size()-1).paint;
            sizeofDeletedPaths++;
            drawnPaths.remove(drawnPaths.size()-1);
            sizeofDrawnPaths--;
        }
        // Strokes are replayed oldest first, the order in which they were drawn.
        for(int i=0;i<(drawnPaths.size());i++){
            dstC.drawPath(drawnPaths.get(i).path,drawnPaths.get(i).paint);
        }
        invalidate();
    }
    public void redo(){
        // Mirror of undo: the newest deleted stroke goes back onto drawnPaths at index
        // sizeofDrawnPaths, which equals drawnPaths.size() between strokes, then dstB is rebuilt.
        dstC.drawBitmap(image1,0,0,null);
        if(deletedPaths.size()>0){
            drawnPaths.add(new PathHelper());
            drawnPaths.get(sizeofDrawnPaths).path=deletedPaths.get(deletedPaths.size()-1).path;
            drawnPaths.get(sizeofDrawnPaths).paint=deletedPaths.get(deletedPaths.size()-1).paint;
            sizeofDrawnPaths++;
            deletedPaths.remove(deletedPaths.size()-1);
            sizeofDeletedPaths--;
        }
        for(int i=0;i<(drawnPaths.size());i++){
            dstC.drawPath(drawnPaths.get(i).path,drawnPaths.get(i).paint);
        }
        invalidate();
    }
    /**
     * Takes effect on the preview at the next onDraw and on saved strokes from the next
     * ACTION_DOWN; strokes already made keep their width.
     */
    public void size(float size){
        this.brushSize=size;
    }

    public void hardness(int hardness) {
        // Used as the stroke alpha (0 to 255 for Paint.setAlpha), so a higher value erases less.
        this.strokealpha=hardness;
    }

    public void doneCropping(){
        // setCustomListener must have been called first; dstB itself, with every applied stroke,
        // is what is handed on.
        BitmapInstance.getInstance().setBitmap(dstB);
        customListener.finishEditing();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Set on each frame so changes from size and hardness show on the live stroke.
        destPaint.setStrokeWidth(brushSize);
        destPaint.setAlpha(strokealpha);
        // The in-progress stroke erases only in a layer over dstB, so it shows at once and dstB
        // takes it once, on ACTION_UP.
        int layer=canvas.saveLayer(null,null,Canvas.ALL_SAVE_FLAG);
        canvas.drawBitmap(dstB,left,top,null);
        canvas.translate(left,top);
        canvas.drawPath(destPath,destPaint);
        canvas.restoreToCount(layer);
        // The markers are drawn after the layer is restored so the erasing paint cannot touch
        // them; each is centred by subtracting half its size and moved back to view coordinates by
        // adding left and top.
        canvas.drawBitmap(smallCircle,viewX+left-smallCircle.getWidth()/2,viewY+top-smallCircle.getHeight()/2,null);
        canvas.drawBitmap(bigCircle,offsetX+left-bigCircle.getWidth()/2,offsetY+top-bigCircle.getHeight()/2,null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        xPos=event.getX();
        yPos=event.getY();
        viewX=xPos-left;
        viewY=yPos-top;
        // the erasing point sits 150px above the finger so it stays visible
        offsetY=viewY-150;
        offsetX=viewX;
        // ACTION_MASK strips the pointer index, so secondary-finger events match no case and only
        // move the markers.
        switch (event.getAction()& MotionEvent.ACTION_MASK){
            case MotionEvent.ACTION_DOWN:
                destPath.moveTo(offsetX,offsetY);
                drawnPaths.add(new PathHelper());
                // The stroke is stored with the current brush settings so later changes to size or
                // hardness do not alter it.
                drawnPaths.get(sizeofDrawnPaths).paint.setStrokeWidth(brushSize);
                drawnPaths.get(sizeofDrawnPaths).paint.setAlpha(strokealpha);
                drawnPaths.get(sizeofDrawnPaths).path.moveTo(offsetX,offsetY);
                break;
            case MotionEvent.ACTION_MOVE:
                // The preview path and the stored path get the same points.
                destPath.lineTo(offsetX,offsetY);
                drawnPaths.get(sizeofDrawnPaths).path.lineTo(offsetX,offsetY);
                break;
            case MotionEvent.ACTION_UP:
                // drawnPaths holds the same stroke, with the same width and alpha, so it is replayed
                // later too.
                dstC.drawPath(drawnPaths.get(sizeofDrawnPaths).path,drawnPaths.get(sizeofDrawnPaths).paint);
                // Clearing destPath ends the preview; raising the index makes the next ACTION_DOWN
                // append a new PathHelper.
                destPath.reset();
                sizeofDrawnPaths++;
                break;
        }
        invalidate();
        // Returning true consumes ACTION_DOWN, so MOVE and UP for the gesture are delivered here.
        return true;
    }

    /**
     * Implemented by the host to react once doneCropping has handed over the edited bitmap.
     */
    public  interface  CustomListener{
        void finishEditing();
    }
}

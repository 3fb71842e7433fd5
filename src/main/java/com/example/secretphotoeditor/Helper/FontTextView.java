/*
 * Text view that swaps its typeface for a font loaded from the app's assets, named by the
 * font_name string resource; only the constructor used by layout inflation is declared.
 */
package com.example.secretphotoeditor.Helper;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.example.secretphotoeditor.R;

public class FontTextView  extends AppCompatTextView {

    public FontTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        Typeface customFont = Typeface.createFromAsset(context.getAssets(), getResources().getString(R.string.font_name));
        setTypeface(customFont);
    }
}

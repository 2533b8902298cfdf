/*
 * Shrinks a TextView's font one pixel at a time until its text, measured on one line, fits the
 * width inside the compound padding. It recomputes whenever the view's size or its text changes.
 * Each pass starts again from the size the view had when it was built, so shorter text grows back
 * toward it.
 */
package com.evbevik.turuncu.tahsilat.helper;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text until it fits on the view's width.
 */
public class AutoResizeTextView extends TextView {

    private static final float MIN_TEXT_SIZE = 8;
    /**
     * The text size at construction, in pixels. Every resize starts from this ceiling.
     */
    private float maxTextSize;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resizeText(w);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        resizeText(getWidth());
    }

    private void resizeText(int width) {
        int available = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        // Width is 0 before layout, so nothing is measured until onSizeChanged supplies a real
        // width.
        if (available <= 0 || maxTextSize == 0) {
            return;
        }
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        paint.setTextSize(size);
        // Example: at 40 px the text measures 300 px against 250 available, so the size drops by 1
        // px per round until the text fits or the size is no longer above 8. A fractional start
        // can end just below 8.
        while (size > MIN_TEXT_SIZE && paint.measureText(getText().toString()) > available) {
            size -= 1;
            paint.setTextSize(size);
        }
        // Pixels, the same unit getTextSize returns.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}

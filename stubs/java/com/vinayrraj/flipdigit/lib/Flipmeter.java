package com.vinayrraj.flipdigit.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Small replacement for the flip-digit counter library (no registry serves it): a view that shows
 * the value it is given as digits, without the flip animation.
 */
public class Flipmeter extends TextView {

    public Flipmeter(Context context) {
        super(context);
    }

    public Flipmeter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Flipmeter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setValue(int value, boolean withAnimation) {
        setText(String.valueOf(value));
    }
}

/*
 * Wraps one child button view, built by p.a from the size, annotation, url and request code
 * fields, in a FrameLayout. Setting the size or annotation rebuilds that child and reattaches the
 * stored click listener. Measure and layout hand everything to the child, so the frame takes its
 * size.
 */
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.plus.internal.p;

public final class PlusOneButton
extends FrameLayout
{
    View buttonView;
    private int size;
    private int annotation;
    private String url;
    int activityRequestCode;
    private PlusOneButton.OnPlusOneClickListener onPlusOneClickListener;

    protected PlusOneButton(Context context) {
        super(context);
        // The frame always holds a button view, so measure, layout and the setters have one.
        this.recreateButtonView(context);
    }

    // Replaces the current child view with a newly created button view.
    private void recreateButtonView(Context context) {
        // The old child is removed first so the frame never holds two buttons.
        if(this.buttonView != null) {
            this.removeView(this.buttonView);
        }

        this.buttonView = p.a(context, this.size, this.annotation, this.url, this.activityRequestCode);
        // The new view has not been given the stored listener yet, so it is reattached here; from
        // the constructor that listener is still null.
        this.setOnPlusOneClickListener(this.onPlusOneClickListener);
        this.addView(this.buttonView);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The child fills the frame from its origin: for left 10 and right 110 it gets width 100.
        this.buttonView.layout(0, 0, right - left, bottom - top);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View child = this.buttonView;
        this.measureChild(child, widthMeasureSpec, heightMeasureSpec);
        this.setMeasuredDimension(child.getMeasuredWidth(), child.getMeasuredHeight());
    }

    public void setAnnotation(int annotation) {
        this.annotation = annotation;
        this.recreateButtonView(this.getContext());
    }

    public void setIntent(Intent intent) {
        this.buttonView.setTag(intent);
    }

    public void setOnPlusOneClickListener(PlusOneButton.OnPlusOneClickListener listener) {
        this.onPlusOneClickListener = listener;
        // The listener is stored first so later rebuilds can reapply it.
        this.buttonView.setOnClickListener(new e(this, listener));
    }

    public void setSize(int size) {
        this.size = size;
        this.recreateButtonView(this.getContext());
    }

    /** Told of a click with the intent kept on the button view. */
    public interface OnPlusOneClickListener {
        void onPlusOneClick(Intent intent);
    }
}

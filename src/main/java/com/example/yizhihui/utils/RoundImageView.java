/*
 * Image view that clips its drawing to a rectangle with rounded corners of radius circleVal.
 * onLayout caches the view size, and onDraw builds the outline from it and clips the canvas before
 * the image draws; setCircleVal changes the radius and redraws.
 */
package com.example.yizhihui.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

public class RoundImageView extends AppCompatImageView {

    private static String TAG = "RoundImageView";
    //圆角的大小
    private float circleVal = 22;
    float width, height;

    public RoundImageView(Context context) {
        // Chains through the two- and three-argument constructors, so init also runs in each; it
        // only sets the layer type, so repeats change nothing.
        this(context,null);
        init(context,null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
        init(context,attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context,attrs);
    }

    private void init(Context context,AttributeSet attrs){
        // Before API 18, Canvas.clipPath is not supported with hardware acceleration, so older
        // devices draw this view in a software layer.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2){
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public void setCircleVal(float circleVal) {
        this.circleVal = circleVal;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = getWidth();
        height = getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Skipped until layout sets a size, since width and height start at 0, and when the view
        // is smaller than the radius. At 100 by 60 with radius 22, the top edge runs from 22 to 78
        // and each corner is a quadratic curve controlled by the corner point.
        if(width >= circleVal && height > circleVal) {
            Path path = new Path();
            //top左边
            path.moveTo(circleVal, 0);
            //top右边
            path.lineTo(width-circleVal, 0);
            path.quadTo(width, 0, width, circleVal);

            //bottom右边
            path.lineTo(width,height-circleVal);
            path.quadTo(width, height, width - circleVal, height);

            //bottom左边
            path.lineTo(circleVal,height);
            path.quadTo(0, height, 0, height - circleVal);

            //back top左边
            path.lineTo(0, circleVal);
            path.quadTo(0, 0, circleVal, 0);
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }

}

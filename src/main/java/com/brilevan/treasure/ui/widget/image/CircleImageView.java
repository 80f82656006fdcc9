/*
 * Image view that paints its drawable as a filled circle with an optional solid ring around it. A
 * BitmapShader built from the current bitmap and scaled to cover the view is rebuilt whenever the
 * size or image changes; onMeasure supplies the width, height and radius that the shader and
 * onDraw depend on. When no shader can be made, as for non-bitmap drawables or before measurement,
 * onDraw paints nothing at all.
 */
package com.brilevan.treasure.ui.widget.image;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;

import com.brilevan.treasure.R;
import com.taobao.uikit.extend.feature.view.TUrlImageView;

import app.boot.AppLog;

/**
 * 圆形图片
 */
public class CircleImageView extends TUrlImageView {
    private static final String TAG = "TBCircleImageView";

    /**
     * Paints the image disc; it is given the shader at draw time.
     */
    private Paint mPaint = new Paint();
    private Paint mEdgePaint = new Paint();
    private BitmapShader mBitmapShader;
    private Matrix mMatrix = new Matrix();
    // 边框宽度
    private int mEdgeWidth = 0;
    /**
     * Half the smaller measured side, so the circle fits inside the view; set in onMeasure.
     */
    private float mRadius;
    private float mWidth;
    private float mHeight;
    // 边框颜色
    private int mEdgeColor = Color.WHITE;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (attrs != null) {
            // Index 1 of the DtCircleImageView styleable gives the edge width in pixels and index
            // 0 the edge colour; when attributes are present, a missing colour falls back to
            // transparent instead of the field's white.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DtCircleImageView);
            if (a != null) {
                mEdgeWidth = a.getDimensionPixelSize(1, 0);
                mEdgeColor = a.getColor(0, Color.TRANSPARENT);

                a.recycle();
            }
        }

        mPaint.setAntiAlias(true);

        mEdgePaint.setAntiAlias(true);
        mEdgePaint.setColor(mEdgeColor);
        mEdgePaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
        // Example: measured 120x80 gives radius 40, centred at (60, 40).
        mRadius = Math.min(mWidth, mHeight) / 2;

        // An image set before measurement yields no shader because mWidth was still 0, so this
        // retry covers that case.
        if (mBitmapShader == null) {
            setup();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is never called, so nothing appears until a shader exists.
        if (mBitmapShader != null) {
            mPaint.setShader(mBitmapShader);

            // Edge circle first at full radius, then the image circle over it at radius minus edge
            // width; example: radius 50 and edge 4 leave a 4px ring around a 46px image disc.
            canvas.drawCircle(mWidth / 2, mHeight / 2, mRadius, mEdgePaint);
            canvas.drawCircle(mWidth / 2, mHeight / 2, mRadius - mEdgeWidth, mPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rebuilt because the cover scale depends on the view size stored by onMeasure.
        setup();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Each image setter rebuilds the shader so the new bitmap is used on the next draw.
        setup();
    }

    @Override
    public void setImageResource(@DrawableRes int resId) {
        super.setImageResource(resId);
        setup();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        setup();
    }

    public void setImageURI(String url) {
        // Hands the URL to the base class's loader; this method does not call setup itself.
        super.setImageUrl(url);
    }

    private void setup() {
        mBitmapShader = initBitmapShader();
        if (AppLog.debugEnabled) {
            AppLog.logDebug(TAG, "setup: mBitmapShader = " + mBitmapShader + ", this = " + this);
        }
    }

    private BitmapShader initBitmapShader() {
        Drawable drawable = getDrawable();
        // only bitmap drawables can be drawn as a circle
        if (!(drawable instanceof BitmapDrawable)) {
            return null;
        }

        Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();

        if (bmp == null) {
            return null;
        }

        // A zero-size bitmap would divide by zero in the scale below.
        if (bmp.getWidth() == 0 || bmp.getHeight() == 0) {
            return null;
        }

        // Before the first measure mWidth is 0; onMeasure retries later.
        if (mWidth == 0) {
            return null;
        }
        // 平铺模式
        BitmapShader shader = new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        // The larger ratio makes the bitmap cover both dimensions, anchored at the top-left
        // because the matrix has no translation. Example: view 200x100 and bitmap 100x100 give
        // max(2, 1) = 2, a 200x200 image whose lower half falls outside the view.
        float scale = Math.max(mWidth / bmp.getWidth(), mHeight / bmp.getHeight());
        mMatrix.setScale(scale, scale);

        shader.setLocalMatrix(mMatrix);

        return shader;
    }
}

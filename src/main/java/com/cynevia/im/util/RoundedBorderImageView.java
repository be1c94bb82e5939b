/*
 * Draws the view's image as a circle inside a ring of border color, with an optional drop shadow
 * on the ring. Each onDraw turns the current drawable into a bitmap and scales it to a square as
 * wide as the view. It then paints a larger circle with borderPaint, followed by the image circle
 * through a clamped BitmapShader. Border width, color and shadow come from styled attributes read
 * in the constructor. Measuring takes the size the parent offers and adds two pixels to the
 * height.
 */
package com.cynevia.im.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cynevia.im.R;

public class RoundedBorderImageView extends ImageView {

    /**
     * source of the given bitmap
     */
    private Bitmap sourceBitmap;

    /**
     * to define the new size of bitmap after modify
     */
    private int viewSize;

    /**
     * to define the width of the border that is around the image
     */
    private int borderWidth;

    /**
     * Paint for bitmap
     */
    private Paint bitmapPaint = new Paint();

    /**
     * Paint for border
     */
    private Paint borderPaint;


    public RoundedBorderImageView(Context context) {
        this(context, null);
    }

    public RoundedBorderImageView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.roundedBorderImageViewStyle);
    }

    public RoundedBorderImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        bitmapPaint.setAntiAlias(true);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);

        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.RoundedBorderImageView, defStyle, 0);

        // When border_inside is false, width and color are skipped: borderWidth stays 0, so the
        // ring and image circles have the same radius and no ring shows. The default width is 4 dp
        // rounded to pixels; at density 2.0 that is (int)(8 + 0.5) = 8.
        if (a.getBoolean(R.styleable.RoundedBorderImageView_border_inside, true)) {
            setBorderWidth(
                    a.getDimensionPixelOffset(R.styleable.RoundedBorderImageView_border_width,
                            (int) (4 * getContext().getResources().getDisplayMetrics().density + 0.5f)));
            setBorderColor(a.getColor(R.styleable.RoundedBorderImageView_border_color, Color.WHITE));
        }

        if (a.getBoolean(R.styleable.RoundedBorderImageView_shadow, false))
            addShadow();
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        this.requestLayout();
        this.invalidate();
    }

    /**
     * Sets the color of the border
     */
    public void setBorderColor(int color) {
        if (borderPaint != null)
            borderPaint.setColor(color);
        invalidate();
    }

    /**
     * Creates a shadow around the image
     */
    public void addShadow() {
        // The shadow has radius 4, offset 2 px downward and color black. It shows only around the
        // ring, since bitmapPaint has no shadow layer.
        borderPaint.setShadowLayer(4.0f, 0.0f, 2.0f,Color.BLACK);
    }

    /**
     * super.onDraw is never called, so this drawing fully replaces ImageView's own. Without a
     * drawable nothing is drawn at all.
     */
    @Override
    public void onDraw(Canvas canvas) {
        // load the bitmap
        sourceBitmap = drawableToBitmap(getDrawable());

        // init shader
        if (sourceBitmap != null) {
            // Only the width is used; the circle is sized to it whatever the height is.
            viewSize = getWidth();
            // A new scaled bitmap is created on every draw. The shader maps it from the view's
            // top-left corner, so the square lines up with the circle.
            BitmapShader shader = new BitmapShader(Bitmap.createScaledBitmap(sourceBitmap, viewSize,
                    viewSize, false), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

            bitmapPaint.setShader(shader);

            // Example for a 100 px view with border 8: circleCenter = (100 - 16) / 2 = 42, so the
            // center is at 50,50, the ring radius is 42 + 8 - 4 = 46 and the image radius is 42 -
            // 4 = 38. The 4 px inset leaves a gap between the ring and the view edge, and odd
            // widths round down in the integer division.
            int circleCenter = (viewSize - (borderWidth * 2)) / 2;

            canvas.drawCircle(circleCenter + borderWidth, circleCenter + borderWidth,
                    ((viewSize - (borderWidth * 2)) / 2) + borderWidth-4.0f, borderPaint);
            canvas.drawCircle(circleCenter + borderWidth, circleCenter + borderWidth,
                    ((viewSize - (borderWidth * 2)) / 2)-4.0f, bitmapPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }


    /**
     * EXACTLY and AT_MOST both take the parent's size. UNSPECIFIED falls back to viewSize, which
     * stays 0 until a bitmap has been drawn.
     */
    private int measureWidth(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.EXACTLY || mode == MeasureSpec.AT_MOST)
            return size;
        return viewSize;
    }

    private int measureHeight(int measureSpecHeight) {
        int result = 0;
        int mode = MeasureSpec.getMode(measureSpecHeight);
        int size = MeasureSpec.getSize(measureSpecHeight);
        if (mode == MeasureSpec.EXACTLY || mode == MeasureSpec.AT_MOST)
            result = size;
        else
            result = viewSize;
        // The height gets 2 extra pixels; for example, an exact 100 px spec measures 100 x 102.
        return result+2;
    }


    /**
     * A BitmapDrawable hands back its own bitmap. Any other drawable is rendered onto a new
     * ARGB_8888 bitmap at its intrinsic size, and a drawable reporting no intrinsic size (-1)
     * makes createBitmap throw.
     */
    public Bitmap drawableToBitmap(Drawable drawable) {

        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;

    }


}

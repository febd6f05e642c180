/*
 * Glide bitmap transformation that copies the source into a same-sized ARGB_8888 bitmap through a
 * shader drawn as a rounded rectangle, so the corners outside the arc stay transparent. The
 * requested outWidth and outHeight are not used; the output always keeps the source's size.
 */
package com.selnovia.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * 图片边缘圆角
 */
public class RoundedCornersTransformation extends com.bumptech.glide.load.resource.bitmap.BitmapTransformation {
    private float radius = 0f;//图片圆角的弧度(单位:像素（px）)



    public RoundedCornersTransformation(Context context, int radius) {
        super(context);
        // The radius is given in dp and converted with the system display density, e.g. 8 at
        // density 3.0 becomes 24 px.
        this.radius = Resources.getSystem().getDisplayMetrics().density * radius;
    }


    @Override
    protected Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return roundBitmap(pool, toTransform);
    }

    private Bitmap roundBitmap(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap source) {
        if (source == null)
            return null;
        // Reuses a pooled bitmap of the exact size and config, and allocates a new one only when
        // the pool has none.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // The rect matches the source size exactly, so CLAMP never tiles; it only fills the
        // shader.
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        // Pixels outside the rounded shape are left untouched, so they keep whatever the result
        // bitmap already holds.
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }

    @Override
    public String getId() {
        // The id carries the rounded pixel radius so caches keep each radius separate, e.g. 24.0
        // px gives the class name followed by "24".
        return getClass().getName() + Math.round(radius);
    }
}

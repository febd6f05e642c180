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
public class RoundedCornersTransformation extends d.a.a.l.k.e.d_2 {
    private static float radius = 0f;//图片圆角的弧度(单位:像素（px）)



    public RoundedCornersTransformation(Context context, int radius) {
        super(context);
        this.radius = Resources.getSystem().getDisplayMetrics().density * radius;
    }


    @Override
    protected Bitmap c(d.a.a.l.i.m.c_2 pool, Bitmap toTransform, int outWidth, int outHeight) {
        return roundBitmap(pool, toTransform);
    }

    private static Bitmap roundBitmap(d.a.a.l.i.m.c_2 pool, Bitmap source) {
        if (source == null)
            return null;
        Bitmap result = pool.a(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }

    @Override
    public String a() {
        return getClass().getName() + Math.round(radius);
    }
}

package com.selnovia.common.utils;

import android.content.Context;

import app.util.FileUtil;

import d.a.a.f_2;
import d.a.a.l.i.n.g_2;

import java.io.File;

/**
 * 更改glide默认磁盘缓存目录和缓存大小
 */
public class MyGlideModule implements d.a.a.n.a_2 {


    class DiskCacheFactory extends d.a.a.l.i.n.d_2 {
        public DiskCacheFactory(final Context context, final String diskCacheName, int diskCacheSize) {
            super(new d.a.a.l.i.n.d_2.a_2() {
                @Override
                public File a() {
                    //外部缓存目录不可用时不指定缓存目录
                    if(context.getExternalCacheDir()==null)
                        return null;
                    if (diskCacheName != null)
                    {
                        return new File(diskCacheName);
                    }
                    return null;
                }
            }, diskCacheSize);

        }

    }

    @Override
    public void a(Context context, f_2 builder) {
        //设置Glide磁盘缓存的目录和大小,1024 * 1024 * 100=100M
        builder.c(new DiskCacheFactory(context, FileUtil.imageCacheDir, 100 * 1024 * 1024));

        //设置Glide内存缓存大小
        int cacheSize = 80 * 1024 * 1024;//80MB
        builder.d(new g_2(cacheSize));

        builder.b(d.a.a.l.a_2.e);
    }

    @Override
    public void b(Context context, d.a.a.e_2 glide) {
    }
}

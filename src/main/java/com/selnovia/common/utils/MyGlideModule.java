/*
 * Configures Glide when it starts up. It sets a disk cache of up to 100 MB under
 * FileUtil.imageCacheDir, an 80 MB in-memory LRU cache of decoded resources, and ARGB_8888
 * decoding. Glide calls applyOptions before it builds its singleton. registerComponents adds
 * nothing.
 */
package com.selnovia.common.utils;

import android.content.Context;

import app.util.FileUtil;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.LruResourceCache;

import java.io.File;

/**
 * 更改glide默认磁盘缓存目录和缓存大小
 */
public class MyGlideModule implements com.bumptech.glide.module.GlideModule {


    /**
     * The cache directory is resolved through a getter, so the external-cache check runs when
     * Glide builds the disk cache, not when this factory is constructed.
     */
    class DiskCacheFactory extends com.bumptech.glide.load.engine.cache.DiskLruCacheFactory {
        public DiskCacheFactory(final Context context, final String diskCacheDir, int diskCacheSize) {
            super(new com.bumptech.glide.load.engine.cache.DiskLruCacheFactory.CacheDirectoryGetter() {
                @Override
                public File getCacheDirectory() {
                    //外部缓存目录不可用时不指定缓存目录
                    if(context.getExternalCacheDir()==null)
                        return null;
                    // When external storage is present but no directory is configured, the factory
                    // still gets no directory.
                    if (diskCacheDir != null)
                    {
                        return new File(diskCacheDir);
                    }
                    return null;
                }
            }, diskCacheSize);

        }

    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        //设置Glide磁盘缓存的目录和大小,1024 * 1024 * 100=100M
        builder.setDiskCache(new DiskCacheFactory(context, FileUtil.imageCacheDir, 100 * 1024 * 1024));

        //设置Glide内存缓存大小
        int cacheSize = 80 * 1024 * 1024;//80MB
        // The size is in bytes: 80 * 1024 * 1024 = 83,886,080.
        builder.setMemoryCache(new LruResourceCache(cacheSize));

        // Prefers 4 bytes per pixel with alpha over smaller formats, trading memory for quality.
        builder.setDecodeFormat(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888);
    }

    @Override
    public void registerComponents(Context context, com.bumptech.glide.Glide glide) {
    }
}

/*
 * Configures Glide when it applies this module: bitmaps are decoded as ARGB_8888 and the disk
 * cache is moved to a glideCache folder capped at 100 MB. No components are registered.
 */
package com.eltaria.adnetwork.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.GlideModule;

public class AdsGlideModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // Without shared storage the cache lives in the app's own cache folder.
        String glideCacheDir = (context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir()).getAbsolutePath() + "/glideCache/";
        // PREFER_ARGB_8888 asks for 32-bit bitmaps with full colour and alpha, which use twice the
        // memory of RGB_565.
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
        // 104857600 is 100 × 1024 × 1024 bytes, the size at which the cache starts evicting its
        // least recently used entries.
        int 	cacheSize100MegaBytes = 104857600;
        DiskLruCacheFactory diskCache = new DiskLruCacheFactory(glideCacheDir, cacheSize100MegaBytes);
        builder.setDiskCache(diskCache);

    }

    /**
     * Left empty, so Glide keeps its default components.
     */
    @Override
    public void registerComponents(Context context, Glide glide) {

    }
}

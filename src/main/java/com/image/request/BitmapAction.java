/*
 * Base for a pending image load bound to one target: it keeps the request, the requested size, the
 * error fallback, the cache key and the tag, and subclasses define what complete and error do. The
 * target is held by a weak reference registered on the loader's reference queue, so a pending load
 * does not keep its target alive.
 */
package com.image.request;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

abstract class BitmapAction<T> {

    final ImageLoader loader;
    final ImageRequest request;
    final WeakReference<T> targetReference;
    final boolean noFade;
    final int errorResId;
    final int width;
    final int height;
    final String key;
    final Drawable errorDrawable;
    final Object tag;

    /**
     * cancel only sets this flag and stops no work, so whatever runs the action must check
     * isCancelled.
     */
    boolean cancelled;
    boolean done;

    BitmapAction(ImageLoader loader, T target, ImageRequest request, int width, int height, int errorResId,
                 Drawable errorDrawable, String key, Object tag, boolean noFade) {
        this.loader = loader;
        this.request = request;
        // The reference points back to this action, so code that polls the loader's queue can tell
        // which action lost its target.
        this.targetReference = (target == null) ? null : new TargetReference<T>(this, target, loader.referenceQueue);
        this.width = width;
        this.height = height;
        this.noFade = noFade;
        this.errorResId = errorResId;
        this.errorDrawable = errorDrawable;
        this.key = key;
        // Without an explicit tag the action itself becomes the tag, so the tag is never null.
        this.tag = (tag != null ? tag : this);
    }

    abstract void complete(Bitmap result, ImageLoader.LoadSource from);

    abstract void error();

    void cancel() {
        cancelled = true;
    }

    ImageRequest getRequest() {
        return request;
    }

    T getTarget() {
        // Null both when no target was given and after the target has been collected.
        return targetReference == null ? null : targetReference.get();
    }

    String getKey() {
        return key;
    }

    boolean isCancelled() {
        return cancelled;
    }

    boolean isDone() {
        return done;
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }

    ImageLoader getLoader() {
        return loader;
    }

    ImageLoader.Priority getPriority() {
        return request.priority;
    }

    Object getTag() {
        return tag;
    }

    static class TargetReference<M> extends WeakReference<M> {
        final BitmapAction action;

        public TargetReference(BitmapAction action, M referent, ReferenceQueue<? super M> q) {
            super(referent, q);
            this.action = action;
        }
    }
}

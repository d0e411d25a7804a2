package com.image.request;

import java.lang.ref.ReferenceQueue;

/**
 * The loader's state that actions share: targets of actions are held weakly and reported on this
 * queue once collected.
 */
class ImageLoader {

    final ReferenceQueue<Object> referenceQueue = new ReferenceQueue<Object>();

    /** Where a completed bitmap came from. */
    enum LoadSource {
        MEMORY,
        DISK,
        NETWORK
    }

    /** The order in which queued requests are served. */
    enum Priority {
        /**
         * compareTo and ordinal follow declaration order, so LOW ranks lowest and HIGH highest.
         */
        LOW,
        NORMAL,
        HIGH
    }
}

package com.image.request;

/**
 * What to load and how urgently.
 */
class ImageRequest {

    /**
     * Final, so a request keeps the same priority for its whole life.
     */
    final ImageLoader.Priority priority;

    ImageRequest(ImageLoader.Priority priority) {
        this.priority = priority;
    }
}

package com.prirovik.slideshow.exception;

/**
 * Thrown when the app's storage (its cache or output folder) is not available or cannot be
 * created.
 */
public class StorageException extends Exception {

    public StorageException(String message) {
        super(message);
    }
}

package com.akamai.amp.media.exceptions;

/**
 * A bitrate the device cannot play (its video profile or resolution).
 */
public class BitrateNotSupportedException extends Exception {
    public BitrateNotSupportedException(String message, int code, int bitrateIndex) {
        super(message);
    }
}

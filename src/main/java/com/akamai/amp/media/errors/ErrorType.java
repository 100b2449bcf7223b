package com.akamai.amp.media.errors;

/**
 * Kinds of errors reported to the container's callbacks.
 */
public enum ErrorType {
    VIDEO_PLAYER_CONTAINER_ERROR
}

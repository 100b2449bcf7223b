package com.akamai.amp.media.elements.loaders;

import com.akamai.amp.media.elements.MediaResource;

/**
 * Finds the factory for protected media delivery (PMD) resources. No PMD module is part of this
 * build, so no resource can be handled by one.
 */
public class PMDFactoryLoader {
    public static boolean canHandle(MediaResource resource) {
        return false;
    }
}

package com.akamai.amp.media.elements;

/**
 * Class to hold the Android Akamai AMP Library Name and Version
 *
 */
public class AMPLibraryInfo {

    /**
     * Mutable process-wide flag, false until some caller sets it.
     */
    public static final String NAME = "Akamai AMP SDK Android";
    static final public String VERSION = "9.3.0";
    static public boolean isUplynk;

    public static final String EXO_VERSION = "2.11.4";

}

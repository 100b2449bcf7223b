package com.akamai.amp.ads;

/**
 * The ads an ads component has loaded, as handed to analytics trackers.
 */
public class AdsCount {
}

package com.akamai.amp.ads;

/**
 * The ad that started, as handed to analytics trackers.
 */
public class AdsInfo {
}

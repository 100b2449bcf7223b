// Stand-in for the native HLS client's audio rendition record (native code that cannot be had):
// an alternative audio track's name and playlist URI.
package com.akamai.amp.media.hls;

public class AudioGroupInfo {
    private final String name;
    private final String uri;

    public AudioGroupInfo(String name, String uri) {
        this.name = name;
        this.uri = uri;
    }

    public String getName() { return name; }
    public String getUri() { return uri; }
}

package com.akamai.amp.media.elements;

/**
 * One playable source of a {@link Media}: its URL and MIME type.
 */
public class Source {
    private final String src;
    private final String type;

    public Source(String src, String type) {
        this.src = src;
        this.type = type;
    }

    public String getSrc() {
        return src;
    }

    public String getType() {
        return type;
    }
}

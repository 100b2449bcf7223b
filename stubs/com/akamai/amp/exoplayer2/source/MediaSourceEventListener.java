// Stand-in for the player engine's MediaSourceEventListener (outside code): a listener of a media
// source's loads; none of its callbacks is used by the SDK.
package com.akamai.amp.exoplayer2.source;

public interface MediaSourceEventListener {
}

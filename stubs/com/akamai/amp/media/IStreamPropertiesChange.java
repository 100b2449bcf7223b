// Stand-in for the SDK's native codec callback interface (native code that cannot be had): the
// stand-in codec helpers decode nothing and report no stream properties.
package com.akamai.amp.media;

public interface IStreamPropertiesChange {
}

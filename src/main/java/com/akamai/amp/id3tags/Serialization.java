package com.akamai.amp.id3tags;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Serialization {
    private static final String TAG = "ID3TagExtractor";
  /**
   * Sequentially retrieves strings and time value from byte array.
   * @param arr Serialized byte array
   * @param start Start position
   * @param segmentUrl Segment url
   * @return ID3TagData class
   */
  static public ID3TagData Deserialize(byte[] arr, int start, String segmentUrl){
    String text;
    long time;

    // Record layout at start: bytes 0 to 511 are zero-padded UTF-8 text, bytes 512 to 519 the
    // start time as a little-endian long in milliseconds.
    byte[] bytes = ReadBytes(arr, start, start + 512);
    if(null == bytes){
      throw new IllegalArgumentException("Cannot deserialize text value");
    }

    text = NormalizeBytes(bytes);
    if(text.length() != 0){
      Log.i(TAG,"Deserialization result: "+text);
    }
    else {
        // Text made only of zero bytes is reported as null rather than "".
        text = null;
    }

    bytes = ReadBytes(arr, start + 512, start + 520);
    if(null == bytes){
       throw new IllegalArgumentException("Cannot deserialize time value");
    }

    time = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getLong();
    Log.i(TAG,"Deserialization time: "+time);

    return new ID3TagData(text, time, segmentUrl, arr);
  }

    /**
     * Writes bytes from array to new array in range of "start" and "finish" indexes.
     *
     * @param arr    Source of bytes
     * @param start  Start position
     * @param finish Finish position
     * @return New array of bytes
     */
    static public byte[] ReadBytes(byte[] arr, int start, int finish) {
        // Returns null for a null array, negative indexes or start after finish; start equal to
        // finish gives an empty array.
        if (null == arr)
            return null;

        if (start < 0 || finish < 0 || start > finish)
            return null;

        // Callers must keep finish within arr.length.
        byte[] result = new byte[finish - start];

        int j = 0;
        for (int i = start; i < finish; i++, j++) {
            result[j] = arr[i];
        }
        return result;
    }

    /**
     * Normalizes string.
     *
     * @param bytes Array of bytes to normalize.
     * @return Normalized string.
     */
    static public String NormalizeBytes(byte[] bytes) {
        int length = 0;
        // Only trailing zero bytes are dropped: {'a','b',0,0} gives "ab", and zeros before the
        // last non-zero byte stay.
        for (int i = bytes.length - 1; i >= 0; i--) {
            if (bytes[i] != '\0'){
                length = i + 1;
                break;
            }
        }

        try {
            if (length == 0)
                return "";

            return new String(bytes, 0, length, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is supported on every Java platform, so this branch is not expected to run.
            return "";
        }
    }
}

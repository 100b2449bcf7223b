// Stand-in for the software engine's native media engine worker interface (native code that
// cannot be had): what the media engine asks of its audio and video workers.
package com.akamai.amp.media.decoder;

public interface IMediaEngineWorker {
    int getBufferType();
    boolean isMaster();
    void setMaster(boolean isMaster);
    void doWork(int operatingStatus) throws Exception;
    BufferManager getBufferManager();
    void reset();
    MediaBuffer getCurrentBuffer();
    boolean isRebuffering();
    boolean isFinished();
    String getThreadName();
    int getThreadPriority();
}

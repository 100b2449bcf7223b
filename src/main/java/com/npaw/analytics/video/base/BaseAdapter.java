/*
 * Tracks one player's playback as a small state machine and turns the adapter's fire calls into
 * listener callbacks. Each fire method checks and flips the AdapterFlags first, so repeated or
 * out-of-order calls are dropped: a start must come before a join, and a join before a pause, seek
 * begin or buffer begin. The methods start, read and reset the AdapterChronos to attach durations
 * such as pauseDuration to the params. Subclasses override the getters to report what their player
 * knows, and may override onStart and onJoin. Every params map handed to listeners is a fresh copy
 * made by params.
 */
package com.npaw.analytics.video.base;

import com.npaw.analytics.video.VideoAdapter;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What the player and ad adapters share: the player they watch, their state and chronos, the
 * events they fire to their listeners, and the getters of what they know (null when unknown).
 */
public abstract class BaseAdapter<T> {

    protected T player;
    protected final AdapterFlags flags = new AdapterFlags();
    /**
     * A read-only view over flags, made once. Its getters read the live atomics, so it never goes
     * stale.
     */
    private final AdapterFlags.View flagsState = flags.new View();
    protected final AdapterChronos chronos = new AdapterChronos();
    /**
     * The list is copy-on-write, so a listener may add or remove listeners while an event is
     * looping over them.
     */
    protected final List<BaseAdapterEventListener> eventListeners = new CopyOnWriteArrayList<>();
    /**
     * Being volatile, fireEvent on any thread sees the adapter set by setVideoAdapter.
     */
    private volatile VideoAdapter videoAdapter;
    /**
     * The id is the first 8 characters of a random UUID, which are 8 hex digits.
     */
    private final String adapterId = UUID.randomUUID().toString().substring(0, 8);

    public BaseAdapter(T player) {
        this.player = player;
    }

    public T getPlayer() { return player; }
    public AdapterFlags.View getFlagsState() { return flagsState; }
    public AdapterChronos getChronos() { return chronos; }
    public VideoAdapter getVideoAdapter() { return videoAdapter; }
    public void setVideoAdapter(VideoAdapter videoAdapter) { this.videoAdapter = videoAdapter; }
    public String getAdapterId() { return adapterId; }

    public void addEventListener(BaseAdapterEventListener listener) {
        // The contains check keeps each listener in the list once, so it hears each event once
        // however often it is added.
        if (!eventListeners.contains(listener)) eventListeners.add(listener);
    }

    public void removeEventListener(BaseAdapterEventListener listener) {
        eventListeners.remove(listener);
    }

    /** Starts listening to the player. */
    public void registerListeners() {}

    /** Stops listening to the player and drops the event listeners. */
    public void unregisterListeners() {
        // After this, fire calls still change the flags and chronos but tell no one.
        eventListeners.clear();
    }

    /** Params that must be known before the view's start is sent. */
    public List<String> getRequiredMetadata() { return Collections.emptyList(); }

    public boolean shouldDelayJoinTime() { return false; }

    // Getters

    public String getPlayerName() { return null; }
    public String getPlayerVersion() { return null; }
    public String getAdapterVersion() { return null; }
    public String getVersion() {
        String version = getAdapterVersion();
        String name = getPlayerName();
        // For example, adapter version 1.2 and player name P give "1.2-P". A null name gives just
        // "1.2", and a null adapter version gives null whatever the name.
        return version == null ? null : name == null ? version : version + "-" + name;
    }
    public Double getPlayhead() { return null; }
    public void resetPlayhead() {}
    public Double getDuration() { return null; }
    public Long getBitrate() { return null; }
    public Long getThroughput() { return null; }
    public Long getTotalBytes() { return null; }
    public String getRendition() { return null; }
    public String getTitle() { return null; }
    public String getResource() { return null; }
    public Boolean isLive() { return null; }
    public Double getFramesPerSecond() { return null; }
    public Integer getDroppedFrames() { return null; }
    public Double getPlayRate() { return null; }
    public Double getLatency() { return null; }
    public String getAudioCodec() { return null; }
    public String getVideoCodec() { return null; }

    // Events

    public void fireStart() { fireStart(null); }

    /** The playback was asked to start. */
    public void fireStart(Map<String, String> params) {
        // getAndSet lets a start happen only once. A second fireStart before a stop returns here,
        // leaving the join and total chronos running from the first start.
        if (flags.isStarted().getAndSet(true)) return;
        // A start also counts as initialization, whether or not anything set that flag before.
        flags.isInitialized().set(true);
        chronos.getJoin().start();
        chronos.getTotal().start();
        onStart(params(params));
    }

    /** What a start does beyond the state: by default it tells the listeners. */
    protected void onStart(Map<String, String> params) {
        for (BaseAdapterEventListener listener : eventListeners) listener.onFireStart(params);
    }

    public void fireJoin() { fireJoin(null); }

    /** The first frame was shown. */
    public void fireJoin(Map<String, String> params) {
        // A join needs a prior start and happens once per start. Stopping the join chrono makes it
        // measure the time from start to first frame.
        if (!flags.isStarted().get() || flags.isJoined().getAndSet(true)) return;
        chronos.getJoin().stop();
        onJoin(params(params));
    }

    /** What a join does beyond the state: nothing by default. */
    protected void onJoin(Map<String, String> params) {}

    public void firePause() { firePause(null); }

    public void firePause(Map<String, String> params) {
        // Because of the short circuit, a pause before the join returns without touching isPaused,
        // so the early pause is lost rather than stored.
        if (!flags.isJoined().get() || flags.isPaused().getAndSet(true)) return;
        chronos.getPause().start();
        for (BaseAdapterEventListener listener : eventListeners) listener.onFirePause(params(params));
    }

    public void fireResume() { fireResume(null); }

    public void fireResume(Map<String, String> params) {
        // Only a joined, paused adapter resumes. getAndSet(false) clears the pause in the same
        // step that checks it, so two resumes report a single pauseDuration.
        if (!flags.isJoined().get() || !flags.isPaused().getAndSet(false)) return;
        Map<String, String> p = params(params);
        // The pause chrono's getDeltaTime(true) becomes pauseDuration, and the chrono is then
        // reset for the next pause.
        p.put("pauseDuration", String.valueOf(chronos.getPause().getDeltaTime(true)));
        chronos.getPause().reset();
        for (BaseAdapterEventListener listener : eventListeners) listener.onFireResume(p);
    }

    public void fireSeekBegin() { fireSeekBegin(null); }

    public void fireSeekBegin(Map<String, String> params) {
        if (!flags.isJoined().get() || flags.isSeeking().getAndSet(true)) return;
        chronos.getSeek().start();
        for (BaseAdapterEventListener listener : eventListeners) listener.onFireSeekBegin(params(params));
    }

    public void fireSeekEnd() { fireSeekEnd(null); }

    public void fireSeekEnd(Map<String, String> params) {
        // Unlike seek begin, there is no join check here: only an open seek matters. If
        // fireBufferBegin converted the seek, isSeeking is already false and this call returns.
        if (!flags.isSeeking().getAndSet(false)) return;
        Map<String, String> p = params(params);
        p.put("seekDuration", String.valueOf(chronos.getSeek().getDeltaTime(true)));
        chronos.getSeek().reset();
        for (BaseAdapterEventListener listener : eventListeners) listener.onFireSeekEnd(p);
    }

    public void fireBufferBegin() { fireBufferBegin(false, null); }

    /** A buffering began; while seeking it counts as the seek unless [convertFromSeek]. */
    public void fireBufferBegin(Boolean convertFromSeek, Map<String, String> params) {
        // The call is ignored before the join, or while a buffer is already open.
        if (!flags.isJoined().get() || flags.isBuffering().get()) return;
        // A buffering during a seek is dropped as part of the seek unless convertFromSeek is TRUE.
        // In that case the seek is discarded, with no seek end and no seekDuration, and a buffer
        // starts instead. Boolean.TRUE.equals treats null as false.
        if (flags.isSeeking().get()) {
            if (!Boolean.TRUE.equals(convertFromSeek)) return;
            flags.isSeeking().set(false);
            chronos.getSeek().reset();
        }
        flags.isBuffering().set(true);
        chronos.getBuffer().start();
        for (BaseAdapterEventListener listener : eventListeners) listener.onFireBufferBegin(params(params));
    }

    public void fireBufferEnd() { fireBufferEnd(null); }

    public void fireBufferEnd(Map<String, String> params) {
        // Only an open buffer ends. bufferDuration comes from the buffer chrono, which is then
        // reset for the next one.
        if (!flags.isBuffering().getAndSet(false)) return;
        Map<String, String> p = params(params);
        p.put("bufferDuration", String.valueOf(chronos.getBuffer().getDeltaTime(true)));
        chronos.getBuffer().reset();
        for (BaseAdapterEventListener listener : eventListeners) listener.onFireBufferEnd(p);
    }

    public void fireStop() { fireStop(null); }

    /** The playback ended; the state is reset before the listeners hear of it. */
    public void fireStop(Map<String, String> params) {
        // A stop needs a start. The params are copied before the reset.
        if (!flags.isStarted().get()) return;
        Map<String, String> p = params(params);
        // The flags are reset before the listeners run, so they see the view as stopped. The
        // chronos are reset only afterwards, so listeners can still read the join and total time
        // of the view that just ended.
        flags.reset();
        for (BaseAdapterEventListener listener : eventListeners) listener.onFireStop(p);
        chronos.reset();
    }

    public void fireError(Map<String, String> params) {
        for (BaseAdapterEventListener listener : eventListeners) listener.onFireError(params(params));
    }

    public void fireError(String code, String msg, String errorMetadata) {
        fireError(code, msg, errorMetadata, null);
    }

    public void fireError(String code, String msg, String errorMetadata, Exception exception) {
        fireError(errorParams(code, msg, errorMetadata, exception));
    }

    public void fireFatalError(String code, String msg, String errorMetadata) {
        fireFatalError(code, msg, errorMetadata, null);
    }

    /** An error that ends the playback: sent as an error, then the view stops. */
    public void fireFatalError(String code, String msg, String errorMetadata, Exception exception) {
        // errorLevel fatal marks the error. The fireStop that follows ends the view only if it had
        // started, so a fatal error before a start is sent as an error alone.
        Map<String, String> params = errorParams(code, msg, errorMetadata, exception);
        params.put("errorLevel", "fatal");
        fireError(params);
        fireStop();
    }

    /** A named event of the view. */
    public void fireEvent(String eventName) {
        // The volatile field is read once, so a concurrent setVideoAdapter(null) cannot null it
        // between the check and the call. With no video adapter, the event is dropped.
        VideoAdapter adapter = videoAdapter;
        if (adapter != null) adapter.fireEvent(eventName);
    }

    private static Map<String, String> errorParams(String code, String msg, String errorMetadata, Exception exception) {
        Map<String, String> params = new HashMap<>();
        if (code != null) params.put("errorCode", code);
        // msg takes priority, and the exception's message is used only when msg is null. Null
        // arguments leave their keys out, so fireError(null, null, null) sends an empty map.
        if (msg != null) params.put("errorMsg", msg);
        else if (exception != null && exception.getMessage() != null) params.put("errorMsg", exception.getMessage());
        if (errorMetadata != null) params.put("errorMetadata", errorMetadata);
        return params;
    }

    /**
     * A defensive copy: entries with a null key or value are dropped, and null becomes an empty
     * map. Callers can then add keys such as seekDuration without touching the map they were
     * given.
     */
    protected static Map<String, String> params(Map<String, String> params) {
        Map<String, String> copy = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) copy.put(entry.getKey(), entry.getValue());
            }
        }
        return copy;
    }
}

package com.npaw.shared.core.sessions;

import com.npaw.shared.core.nqs.Config;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * A session of our services: the [Config] it sends with and its state. A session made from a
 * parent follows it: it takes the parent's config and becomes READY when the parent does, its
 * init() asks the parent, and every request it sends keeps the parent alive too.
 */
public abstract class Session {

    public enum State { INIT, READY, WILL_STOP, STOPPED, EXPIRED }

    private volatile Config config;
    private final Session parent;
    private volatile State currentState = State.INIT;
    private final List<Function2<State, State, Unit>> stateListeners = new CopyOnWriteArrayList<>();

    private final Function2<State, State, Unit> parentListener = (oldState, newState) -> {
        if (newState == State.READY && currentState == State.INIT) {
            setConfig(getParent().getConfig());
            updateState(State.READY);
        }
        return Unit.INSTANCE;
    };

    public Session(Config config, Session parent) {
        this.config = config;
        this.parent = parent;
        if (parent != null) {
            if (parent.currentState == State.READY) {
                this.config = parent.getConfig();
                currentState = State.READY;
            }
            parent.addStateListener(parentListener);
        }
    }

    public Config getConfig() {
        return config;
    }

    protected void setConfig(Config config) {
        this.config = config;
    }

    public Session getParent() {
        return parent;
    }

    /** The session id: the token of its config. */
    public String getValue() {
        String token = config.getToken();
        return token == null ? "" : token;
    }

    /** The id of the root of the chain of parents. */
    public String getRoot() {
        return parent == null ? getValue() : parent.getRoot();
    }

    protected State getCurrentState() {
        return currentState;
    }

    public State getState() {
        return currentState;
    }

    /** READY or WILL_STOP with a token to send with. */
    public boolean isActive() {
        State state = getState();
        String token = config.getToken();
        return (state == State.READY || state == State.WILL_STOP) && token != null && !token.isEmpty();
    }

    public boolean isExpired() {
        return getState() == State.EXPIRED;
    }

    public void updateState(State state) {
        State oldState;
        synchronized (this) {
            oldState = currentState;
            if (oldState == state) return;
            currentState = state;
        }
        for (Function2<State, State, Unit> listener : stateListeners) {
            listener.invoke(oldState, state);
        }
    }

    /** Starts what the session needs to become READY; by default the parent's. */
    public void init() {
        if (parent != null) parent.init();
    }

    /** Called each time a request of this session is sent. */
    public void onRequestSent() {
        if (parent != null) parent.onRequestSent();
    }

    /** The session is no longer used: it stops following its parent. */
    public void disposed() {
        if (parent != null) parent.removeStateListener(parentListener);
    }

    public void addStateListener(Function2<State, State, Unit> listener) {
        if (!stateListeners.contains(listener)) stateListeners.add(listener);
    }

    public void removeStateListener(Function2<State, State, Unit> listener) {
        stateListeners.remove(listener);
    }
}

package com.akamai.amp.media;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listeners of one kind, safe to change while they are being told of an event.
 */
public class Listeners<T> implements Iterable<T> {
    private final CopyOnWriteArrayList<T> list = new CopyOnWriteArrayList<>();

    public boolean contains(T listener) {
        return list.contains(listener);
    }

    public void add(T listener) {
        list.add(listener);
    }

    public void remove(T listener) {
        list.remove(listener);
    }

    @Override
    public Iterator<T> iterator() {
        return list.iterator();
    }
}

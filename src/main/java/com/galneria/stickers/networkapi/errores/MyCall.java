package com.galneria.stickers.networkapi.errores;

/** A Retrofit call whose answer comes to a {@link MyCallback}, split by kind of result. */
public interface MyCall<T> {
    void cancel();

    void enqueue(MyCallback<T> callback);

    MyCall<T> clone();
}

package com.galneria.stickers.networkapi.errores;

import retrofit2.Response;

/** The answer of a {@link MyCall}. */
public interface MyCallback<T> {
    /** A 2xx answer, with its body. */
    void success(T body);

    /** A 4xx or 5xx answer; call is a fresh copy of the request, for a retry. */
    void clientOServerError(MyCall<T> call, Response<?> response);

    /** No answer (a network failure) or one of another status. */
    void unexpectedError(Throwable throwable);
}

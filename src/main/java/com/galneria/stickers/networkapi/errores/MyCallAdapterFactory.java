/*
 * Plugs MyCall into Retrofit. For each service method whose return type is MyCall<X>, get hands
 * Retrofit an adapter that reports X as the body type and wraps the raw Call in a MyCallAdapter.
 * The executor given to create is passed unchanged to every wrapper, and it may be null.
 */
package com.galneria.stickers.networkapi.errores;

import androidx.annotation.Nullable;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;

/**
 * Lets a Retrofit service return {@link MyCall}: each call is wrapped in a {@link MyCallAdapter},
 * whose callbacks run on the given executor (the main thread when it is null).
 */
public final class MyCallAdapterFactory extends CallAdapter.Factory {
    private final Executor callbackExecutor;

    private MyCallAdapterFactory(Executor callbackExecutor) {
        this.callbackExecutor = callbackExecutor;
    }

    public static MyCallAdapterFactory create(@Nullable Executor callbackExecutor) {
        return new MyCallAdapterFactory(callbackExecutor);
    }

    @Nullable
    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        // Returning null tells Retrofit this factory does not handle the type, so it tries the
        // next factory.
        if (getRawType(returnType) != MyCall.class) return null;
        // A bare MyCall with no type argument fails here, because there would be no body type to
        // convert.
        if (!(returnType instanceof ParameterizedType)) {
            throw new IllegalStateException("MyCall must have a type parameter, e.g. MyCall<String>");
        }
        // This is the bound of the first type argument. For example, for MyCall<List<Pack>> the
        // converter decodes a List<Pack>.
        final Type responseType = getParameterUpperBound(0, (ParameterizedType) returnType);
        return new CallAdapter<Object, MyCall<?>>() {
            @Override
            public Type responseType() {
                return responseType;
            }

            @Override
            public MyCall<?> adapt(Call<Object> call) {
                return new MyCallAdapter<>(call, callbackExecutor);
            }
        };
    }
}

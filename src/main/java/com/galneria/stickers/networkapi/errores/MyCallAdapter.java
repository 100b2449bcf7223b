/*
 * Runs a Retrofit call asynchronously and sorts its outcome into three MyCallback methods. enqueue
 * stores the start time and registers a Retrofit Callback whose onResponse and onFailure both go
 * through overExecutor. That method logs the timing and the request, then moves delivery onto
 * callbackExecutor or, if none was given, onto the main thread through a Handler. execute picks
 * the callback method from the status code, and clone builds a fresh adapter over a cloned call so
 * an error handler can retry.
 */
package com.galneria.stickers.networkapi.errores;

import android.os.Handler;
import android.os.Looper;

import com.pm.logs.log.Logger;
import com.pm.logs.log.LogsCatalog;

import java.util.Objects;
import java.util.concurrent.Executor;

import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Adapts a {@link Call} to {@link MyCall}. */
class MyCallAdapter<T> implements MyCall<T> {

    /**
     * Created only when results are posted to the main thread, and kept so cancel can drop
     * callbacks not yet delivered.
     */
    private Handler callBackHandler = null;
    private final Call<T> call;
    private final Executor callbackExecutor;

    MyCallAdapter(Call<T> call, Executor callbackExecutor) {
        this.call = call;
        this.callbackExecutor = callbackExecutor;
    }

    @Override
    public void cancel() {
        if(Objects.nonNull(callBackHandler)) callBackHandler.removeCallbacksAndMessages(null);
        call.cancel();
    }

    private long startTime;
    private long endTime;

    @Override
    public void enqueue(final MyCallback<T> callback) {
        startTime = System.nanoTime();
        call.enqueue(
                new Callback<T>() {

                    private void overExecutor(Call<T> call, Response<T> response, Throwable throwable) {

                        endTime = System.nanoTime();
                        Logger.logTime(startTime,call.request().toString());

                        // The response is null on failure, so the request line is logged only when
                        // a response arrived.
                        if(response!=null){
                            Request request = response.raw().request();
                            Logger.log("REQUEST:: " + request.url().toString() + request.headers().toString()+ request.method());
                        }

                        if(Objects.nonNull(callbackExecutor))
                            callbackExecutor.execute(()->execute(response,throwable));
                        else {
                            callBackHandler = new Handler(Looper.getMainLooper());
                            callBackHandler.post(()->execute(response,throwable));
                        }
                    }

                    @Override
                    public void onResponse(Call<T> call, Response<T> response) {
                        overExecutor(call, response, null);
                    }

                    private void execute(Response<T> response, Throwable throwable) {

                        // With a throwable or no response, the code stays Integer.MIN_VALUE and
                        // falls to the last branch, which passes the throwable on.
                        int code=Integer.MIN_VALUE;
                        if(throwable == null ){
                            if(response != null )
                                code = response.code();
                        }

                        Logger.log( Thread.currentThread());

                        // A 204 reaches success with the null body Retrofit gives for that code; a
                        // 404 or 503 goes to clientOServerError with a cloned call, since a
                        // Retrofit call runs only once; a 1xx or 3xx code such as 304 reaches
                        // unexpectedError with a RuntimeException naming the response.
                        if (code >= 200 && code < 300) {
                            callback.success(response.body());
                        } else if (code >= 400 && code < 500) {
                            callback.clientOServerError( MyCallAdapter.this.clone(),response);
                        } else if (code >= 500 && code < 600) {
                            Logger.log(LogsCatalog.ALERT,"FALLO EN LA PETICION REVISAR CON BACK "+ code);
                            callback.clientOServerError( MyCallAdapter.this.clone(),response);
                        } else {
                            callback.unexpectedError(
                                    (throwable==null)
                                            ?new RuntimeException("Unexpected response " + response)
                                            :throwable);
                        }
                    }

                    @Override
                    public void onFailure(Call<T> call, Throwable throwable) {
                        overExecutor(call, null, throwable);
                    }
                });
    }

    @Override
    public MyCall<T> clone() {
        // Shares the same callbackExecutor but starts with no Handler and no start time.
        return new MyCallAdapter<>(call.clone(), callbackExecutor);
    }
}

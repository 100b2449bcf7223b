/*
 * Checks that MyCallAdapterFactory sorts Retrofit answers into the three MyCallback methods: a 2xx
 * body to success, an HTTP error code to clientOServerError along with the call, and a transport
 * failure to unexpectedError. Result records which method fired and releases a latch, and call()
 * enqueues a request and blocks on it, so the assertions run only after a callback has happened. A
 * second test checks how PostPayload merges its fields and its map into JSON.
 */
package com.galneria.live.comun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galneria.live.activities.HomeScreen;
import com.galneria.stickers.networkapi.errores.MyCall;
import com.galneria.stickers.networkapi.errores.MyCallAdapterFactory;
import com.galneria.stickers.networkapi.errores.MyCallback;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Url;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MyCallAdapterTest {

    interface Service {
        @GET
        MyCall<String> get(@Url String url);
    }

    /** Which callback a call ends in, with what. */
    static class Result implements MyCallback<String> {
        /**
         * Released by the first callback. await fails the test if none fires within 10 seconds
         * instead of hanging.
         */
        final CountDownLatch done = new CountDownLatch(1);
        String kind;
        Object value;
        MyCall<String> retry;

        @Override public void success(String body) { end("success", body); }

        @Override public void clientOServerError(MyCall<String> call, Response<?> response) {
            // The call handed back is kept so the test can check that the error path offers it for
            // a retry.
            retry = call;
            end("error", response.code());
        }

        @Override public void unexpectedError(Throwable throwable) { end("unexpected", throwable); }

        private void end(String kind, Object value) {
            this.kind = kind;
            this.value = value;
            done.countDown();
        }

        Result await() throws InterruptedException {
            assertTrue(done.await(10, TimeUnit.SECONDS));
            return this;
        }
    }

    private Result call(Service service, String url) throws InterruptedException {
        Result result = new Result();
        service.get(url).enqueue(result);
        return result.await();
    }

    @Test
    public void sortsAnswersBySuccessHttpErrorAndFailure() throws Exception {
        Retrofit.Builder builder = new Retrofit.Builder()
                .addConverterFactory(ScalarsConverterFactory.Companion.create())
                .addCallAdapterFactory(MyCallAdapterFactory.create(Runnable::run));
        // The builder is reused below with another base URL; only that differs between the two
        // services.
        Service service = builder.baseUrl(HomeScreen.INSTANCE.getBackend().baseUrl()).build().create(Service.class);

        Result ok = call(service, "home");
        assertEquals("success", ok.kind);
        // The home answer is passed through as raw text by the scalars converter, so its JSON keys
        // can be searched as a string.
        assertTrue(((String) ok.value).contains("secciones"));

        Result missing = call(service, "seccion/99");
        assertEquals("error", missing.kind);
        // An unknown section gives HTTP 404, which must reach clientOServerError with the code
        // rather than unexpectedError.
        assertEquals(404, missing.value);
        assertNotNull(missing.retry);

        // Nothing listens on port 1 of this machine.
        Service nowhere = builder.baseUrl("http://127.0.0.1:1/").build().create(Service.class);
        assertEquals("unexpected", call(nowhere, "home").kind);
    }

    @Test
    public void postPayloadSendsItsFieldsOverTheMapAndDropsCogid() throws Exception {
        // The map also holds "cogid" and "eventId". The JSON must take cogId and eventId from the
        // constructor arguments, drop the map's "cogid", and still pass the map's other fields,
        // such as "pantalla".
        PostPayload payload = new PostPayload("ad", "cog", 0L, "Google", "LOGIN_TAP",
                java.util.Map.of("cogid", "old", "eventId", "from map", "pantalla", "inicio"), "vivo");
        JSONObject json = new JSONObject(payload.toJsonString());
        assertEquals("cog", json.getString("cogId"));
        assertEquals("LOGIN_TAP", json.getString("eventId"));
        assertEquals("inicio", json.getString("pantalla"));
        assertEquals("Google", json.getString("proveedor"));
        assertTrue(!json.has("cogid"));
    }
}

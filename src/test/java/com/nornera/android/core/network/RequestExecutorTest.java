package com.nornera.android.core.network;

import android.content.Context;

import com.nornera.android.core.CoreContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.Received;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The HTTP stack against the stand-in server (auth.example issues tokens). */
@RunWith(RobolectricTestRunner.class)
public class RequestExecutorTest
{
    /** track.example answers any path with 200 and an empty body; the path keeps these requests apart. */
    private static final String API_HOST = "track.example";

    private Context context;

    @Before
    public void setUp()
    {
        context = RuntimeEnvironment.getApplication();
        CoreContext.setContext(context);
        SharedPrefsManager.clearInstance(context);
    }

    /** An app's token: credentials from the app, token from the server. */
    static class TestToken extends AccessToken
    {
        private final String name;

        TestToken(Context context, String appId)
        {
            super(context, 1, appId, "secret-" + appId);
            name = appId;
        }

        @Override
        public String getServiceName()
        {
            return "https://auth.example/core-net/" + name;
        }

        @Override
        public String getUniqueName()
        {
            return name;
        }

        @Override
        protected void onUpgrade(int savedVersion, String jsonString)
        {
        }

        @Override
        protected void onDowngrade(int savedVersion, String jsonString)
        {
        }
    }

    /** A POST answered as text, authenticated when an AccessToken is given. */
    private BaseRequest<String> post(final String url, final String body, RequestConfig config, AccessToken token)
    {
        final ApiCall<?> apiCall = token != null ? RequestExecutor.createRequest(context, token) : null;
        return new AbstractRequest<String>(config)
        {
            @Override
            public Headers createRequest() throws Throwable
            {
                return new Headers(context, Endpoint.post(url)).setBody(body);
            }

            @Override
            public String parseResponse(byte[] data) throws Throwable
            {
                return new String(data, "UTF-8");
            }

            @Override
            public ApiCall<?> getApiCall()
            {
                return apiCall;
            }
        };
    }

    @Test
    public void fetchesATokenThenRunsTheRequestWithIt() throws Exception
    {
        long since = Received.mark();
        TestToken token = new TestToken(context, "app-fetch");

        BlockingCallback<String> callback = new BlockingCallback<>();
        RequestExecutor.execute(post("https://" + API_HOST + "/core-net/fetch", "{\"a\":1}", null, token), callback);

        callback.await();
        assertNull(callback.error);
        assertEquals("", callback.value);
        Received.Request tokenRequest = Received.await("auth.example", "/core-net/app-fetch", since);
        assertEquals("POST", tokenRequest.method);
        assertTrue(tokenRequest.headers.get("authorization").startsWith("Basic "));
        assertEquals("grant_type=client_credentials", tokenRequest.body);
        Received.Request apiRequest = Received.await(API_HOST, "/core-net/fetch", since);
        assertEquals(token.getAccessToken(), apiRequest.headers.get("access_token"));
        assertTrue(token.getAccessToken().startsWith("token-app-fetch-"));
        assertEquals("{\"a\":1}", apiRequest.body);
    }

    @Test
    public void refreshesARejectedTokenAndRetriesOnce() throws Exception
    {
        long since = Received.mark();
        TestToken token = new TestToken(context, "app-stale");
        token.setAccessToken("stale-token");

        BlockingCallback<String> callback = new BlockingCallback<>();
        RequestExecutor.execute(post("https://" + API_HOST + "/core-net/stale", "{}", null, token), callback);

        callback.await();
        assertNull(callback.error);
        List<Received.Request> apiRequests = Received.await(API_HOST, "/core-net/stale", since, 2, 10000);
        assertEquals("stale-token", apiRequests.get(0).headers.get("access_token"));
        assertEquals(token.getAccessToken(), apiRequests.get(1).headers.get("access_token"));
        assertEquals(1, Received.list("auth.example", "/core-net/app-stale", since).size());
    }

    @Test
    public void turnsErrorBodiesIntoExceptions() throws Exception
    {
        String url = "https://collector.example/mobile?v=2&accountID=core-net";

        // Without a handler the first error becomes the message.
        BlockingCallback<String> plain = new BlockingCallback<>();
        RequestExecutor.execute(post(url, "not encrypted", new RequestConfig(), null), plain);
        plain.await();
        assertEquals("Request error: body.undecryptable#/mobile", plain.error.getMessage());

        // A handler for the error's code turns it into its own exception, with the body attached.
        final CommunicationException undecryptable = new FailedRequestException("undecryptable");
        RequestConfig config = new RequestConfig();
        config.addErrorHandler(new ApiErrorHandler()
        {
            @Override
            public boolean handles(String errorCode)
            {
                return "body".equals(errorCode);
            }

            @Override
            public void handle(String errorKey) throws CommunicationException
            {
                assertEquals("body.undecryptable", errorKey);
                throw undecryptable;
            }
        });
        BlockingCallback<String> handled = new BlockingCallback<>();
        RequestExecutor.execute(post(url, "not encrypted", config, null), handled);
        handled.await();
        assertSame(undecryptable, handled.error);
    }

    @Test
    public void aCacheableAnswerStaysInTheCacheItsPathNames() throws Exception
    {
        final DiskCache cache = new DiskCache(context, "core-net");
        BlockingCallback<String> callback = new BlockingCallback<>();
        RequestExecutor.execute(new AbstractRequest<String>(null)
        {
            @Override
            public Headers createRequest() throws Throwable
            {
                Headers headers = new Headers(context, Endpoint.get("https://" + API_HOST + "/core-net/cached"));
                headers.setCachePolicy(new CachePolicy("cached", CachePolicy.Mode.DEFAULT, cache));
                headers.setCacheable(true);
                return headers;
            }

            @Override
            public String parseResponse(byte[] data) throws Throwable
            {
                return new String(data, "UTF-8");
            }
        }, callback);

        callback.await();
        assertNull(callback.error);
        assertEquals(cache.getPath("cached"), callback.value);
        assertTrue(new File(callback.value).exists());
    }

    @Test
    public void aRequestStillRunningAtItsTimeoutEndsWithATimeoutError() throws Exception
    {
        BlockingCallback<String> callback = new BlockingCallback<>();
        long start = System.currentTimeMillis();
        RequestExecutor.executeWithTimeout(new AbstractRequest<String>(null)
        {
            @Override
            public Headers createRequest() throws Throwable
            {
                Thread.sleep(5000);
                return new Headers(context, Endpoint.get("https://" + API_HOST + "/core-net/slow"));
            }

            @Override
            public String parseResponse(byte[] data)
            {
                return "answered";
            }
        }, callback, 300, TimeUnit.MILLISECONDS);

        callback.await();
        assertTrue(callback.error instanceof FailedRequestException);
        assertTrue(System.currentTimeMillis() - start < 4000);
    }
}

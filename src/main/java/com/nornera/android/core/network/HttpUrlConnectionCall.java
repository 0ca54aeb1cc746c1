/*
 * Runs a request over HttpURLConnection: resolves the URL, tries the disk cache, otherwise opens a
 * connection, sends headers and an optional gzip-compressed body, then reads status and body.
 * Cancellation is checked between steps and while reading, and a canceled call returns null. With
 * the cacheable flag set, a successful body is streamed into a cache file and the response carries
 * its path; otherwise the body is read into memory and may be cached afterwards. Any Throwable
 * becomes a response holding the built error, and release runs on every exit.
 */
package com.nornera.android.core.network;

import android.util.Log;

import com.nornera.android.core.SdkConfig;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.util.Stopwatch;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Map;

public class HttpUrlConnectionCall extends HttpCall
{
  private static final String TAG       = LogTags.getTag(HttpUrlConnectionCall.class.getSimpleName());
  /**
   * One 15-second limit applies to both connecting and each read.
   */
  private static final int    TIMEOUT_MS = 15000;

  private HttpURLConnection connection;
  private boolean           checkConnectivity;

  public HttpUrlConnectionCall(Headers headers, RequestConfig config, boolean checkConnectivity)
  {
    super(headers, config);
    this.checkConnectivity = checkConnectivity;
  }

  @Override
  public HttpResponse execute()
  {

    HttpResponseWithHeaders response = null;
    try
    {
      // A call canceled before starting returns null; release still runs, but the state stays
      // CANCELED because this return skips the FINISHED update below.
      if (isCanceled())
      {
        return null;
      }

      // Parameters must be merged before the cache check and the connection, because getUrl only
      // reflects them afterwards.
      headers.resolveUrl();
      // A cache hit leaves response non-null and skips the network entirely.
      if (headers.isCacheReadable())
      {
        response = readFromCache();
      }

      if (response == null)
      {
        String url = headers.getUrl();
        if (checkConnectivity)
        {
          NetworkUtils.ensureConnected(headers.getContext());
        }
        String method = headers.getMethod();

        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setConnectTimeout(TIMEOUT_MS);
        // HttpURLConnection follows redirects within the same protocol; the URL recorded on the
        // response stays the requested one.
        connection.setInstanceFollowRedirects(true);
        connection.setRequestMethod(method);

        // Request properties must be set before the output stream is opened, since
        // HttpURLConnection rejects them once connected.
        for (Map.Entry<String, String> entry : headers.getHeaders().entrySet())
        {
          connection.setRequestProperty(entry.getKey(), entry.getValue());
        }

        byte[] payload = headers.getBody();

        if (payload != null)
        {
          byte[] body = payload;

          // Compression happens only when the caller set Content-Encoding to exactly "gzip"; the
          // header itself is sent as given.
          if (headers.getHeaders().containsKey("Content-Encoding") && headers.getHeaders().get(
              "Content-Encoding").equals("gzip"))
          {
            body = HttpHeaders.gzipCompress(body);
          }
          connection.setDoOutput(true);
          // Opening the output stream connects implicitly, so the body is sent here and the later
          // connect() has no further effect.
          connection.getOutputStream().write(body);
        }

        if (SdkConfig.isLoggingEnabled())
        {
          logRequest();
        }

        // Timing starts after the body is written, covering connect through reading the response.
        Stopwatch timer = new Stopwatch();

        // Each cancel check returns null at once, skipping the response and leaving the state
        // CANCELED.
        if (isCanceled())
        {
          return null;
        }

        connection.connect();

        if (isCanceled())
        {
          return null;
        }

        response = readResponse(connection);

        if (isCanceled())
        {
          return null;
        }

        response.setUrl(url);
        if (!response.isSuccessful())
        {
          // Failed responses keep their status and body and also carry the error built from them.
          response.setError(buildError(url, response));
        }
        else
        {
          // Writes the in-memory body only when caching is enabled and the cacheable flag is off;
          // with the flag on, readAndCache already stored the body as a file.
          if (headers.isCacheEnabled() && !headers.isCacheable())
          {
            cacheResponse(connection, response.getBodyBytes());
          }
        }

        if (SdkConfig.isLoggingEnabled())
        {
          Log.d(TAG, "Request at " + headers.getUrl() + " finished in " + timer.elapsedMillis() + " milliseconds.");
          response.log();
        }
      }
    }
    catch (Throwable e)
    {
      // Any failure, including ones from the cache or a cancel inside readAndCache, replaces the
      // response with an error response for the current URL.
      CommunicationException error = buildError(headers.getUrl(), e);
      response = new HttpResponseWithHeaders(error);
      if (SdkConfig.isLoggingEnabled())
      {
        Log.d(TAG, "Request failed: " + error.getDetails());
      }
    }
    finally
    {
      release();
    }

    // A cancel during the request discards its result, error responses included, though the state
    // is still set to FINISHED.
    if (isCanceled())
    {
      state = TaskState.FINISHED;
      return null;
    }

    state = TaskState.FINISHED;
    return response;
  }

  private HttpResponseWithHeaders readResponse(HttpURLConnection connection) throws IOException
  {
    // The cast picks the ResponseBody constructor; the empty body is replaced by setBody below.
    HttpResponseWithHeaders response = new HttpResponseWithHeaders((ResponseBody) null);
    response.setHeaders(connection.getHeaderFields());
    String contentType = connection.getContentType();
    if (contentType != null)
    {
      // Parameters are dropped, so "application/json; charset=utf-8" is stored as
      // "application/json".
      String value = contentType.split(";")[0].trim();
      response.setContentType(value);
    }

    try
    {
      response.setStatusCode(connection.getResponseCode());
      response.setMessage(connection.getResponseMessage());
    }
    catch (IOException e)
    {
      // Some platforms throw an IOException with this message for a 401 that lacks an
      // authentication challenge; mapping it back to 401 keeps isUnauthorized working.
      if (e.getMessage() != null && e.getMessage().contains("No authentication challenges"))
      {
        response.setStatusCode(401);
        response.setMessage("Unauthorized");
      }
      else
      {
        throw e;
      }
    }

    // The status must be set first, because readResponseBody picks the stream and the caching path
    // from isSuccessful.
    response.setBody(readResponseBody(response, connection));

    return response;
  }

  private ResponseBody readResponseBody(HttpResponseWithHeaders response, HttpURLConnection connection)
      throws IOException
  {
    InputStream is = null;
    // Non-2xx responses read the error stream, which may be null; readBody then returns an empty
    // body.
    if (response.isSuccessful())
    {
      is = connection.getInputStream();
    }
    else
    {
      is = connection.getErrorStream();
    }
    // Streaming into the cache happens only for successful responses with the cacheable flag set.
    return response.isSuccessful() && headers.isCacheable() ? readAndCache(is) : readBody(is);
  }

  private ResponseBody readBody(InputStream is) throws IOException
  {
    ResponseBody body = new ResponseBody();
    if (is != null)
    {
      ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
      try
      {
        int nRead;
        // Reads in 4 KB chunks; a cancel stops reading and keeps the bytes read so far.
        byte[] data = new byte[4096];
        while (true)
        {
          if (isCanceled())
          {
            break;
          }
          nRead = is.read(data);
          if (-1 != nRead)
          {
            byteBuffer.write(data, 0, nRead);
          }
          else
          {
            break;
          }
        }
        byte[] bodyBytes = byteBuffer.toByteArray();
        body.setBytes(bodyBytes);
        body.setLength(bodyBytes.length);
      }
      finally
      {
        // The stream is closed even when a read throws.
        is.close();
      }
    }
    return body;
  }

  private ResponseBody readAndCache(InputStream is) throws IOException
  {
    ResponseBody body = new ResponseBody();
    CachePolicy policy = headers.getCachePolicy();
    DiskCache cache = policy.getCache();

    final String key = policy.getKey();
    File tempFile = cache.getTempFile(key);

    // A leftover temp file is removed so createNewFile below can succeed.
    if (tempFile.exists())
    {
      tempFile.delete();
    }

    // A temp file that cannot be created, or a missing stream, marks the call canceled and throws;
    // execute turns this into an error response, which is then dropped because the call is
    // canceled.
    if (!tempFile.createNewFile() || is == null)
    {
      markCanceled();
      throw new IOException();
    }

    FileOutputStream out = new FileOutputStream(tempFile);

    try
    {
      int nRead;
      byte[] data = new byte[4096];
      while (true)
      {
        if (isCanceled())
        {
          break;
        }

        nRead = is.read(data);// Blocks until data is available.

        if (-1 != nRead)
        {
          out.write(data, 0, nRead);
          // The length counts bytes written to the file, since the in-memory bytes will hold only
          // the path.
          body.setLength(body.getLength() + nRead);
        }
        else
        {
          break;
        }
      }

      // Commit runs only after the stream is fully read, so a canceled download is never
      // committed.
      if (!isCanceled())
      {
        cache.commit(key);
      }
    }
    finally
    {
      // Whatever commit did, any remaining temp file is removed before the streams are closed.
      if (tempFile.exists())
      {
        tempFile.delete();
      }
      out.close();
      is.close();
    }

    File cachedFile = cache.getFile(key);
    // The entry stays in the cache, and the body holds its path as UTF-8 bytes, not the content.

    body.setBytes(cachedFile.getAbsolutePath().getBytes("UTF-8"));
    return body;
  }

  @Override
  public void release()
  {
    // The connection is null when the response came from the cache or the call failed before
    // connecting.
    super.release();
    if (connection != null)
    {
      connection.disconnect();
    }
  }

  /**
   * Returns null on a cache miss so execute falls through to the network.
   */
  private HttpResponseWithHeaders readFromCache() throws IOException
  {
    CachePolicy cachePolicy = headers.getCachePolicy();
    DiskCache cache = cachePolicy.getCache();
    HttpResponseWithHeaders res = null;
    byte[] body;
    if (cache.contains(cachePolicy.getKey()))
    {
      // Cacheable entries are returned as their file path, matching how readAndCache stored them;
      // others return the stored bytes.
      if (headers.isCacheable())
      {
        body = cache.getPath(cachePolicy.getKey()).getBytes("UTF-8");
      }
      else
      {
        body = cache.read(cachePolicy.getKey());
      }
      if (SdkConfig.isLoggingEnabled())
      {
        Log.d(TAG, "Request at " + headers.getUrl() + " finished with cached value");
      }
      // Cached bodies get length 0 and the cached flag; the response keeps its default status 200,
      // so it counts as successful.
      ResponseBody responseBody = new ResponseBody(body, 0, true);
      res = new HttpResponseWithHeaders(responseBody);
    }
    return res;
  }

  private void cacheResponse(HttpURLConnection connection, byte[] responseBody)
  {
    // Cache-Control is lowercased, and any no-cache or no-store directive skips the write.
    String directive = connection.getHeaderField("Cache-Control");
    if (directive != null)
    {
      directive = directive.toLowerCase(Locale.US);
      if (directive.contains("no-cache") || directive.contains("no-store"))
      {
        return;
      }
    }

    if (SdkConfig.isLoggingEnabled())
    {
      Log.d(TAG, "Caching response for url " + headers.getUrl());
    }

    headers.getCachePolicy().getCache().write(headers.getCachePolicy().getKey(), responseBody);
  }
}

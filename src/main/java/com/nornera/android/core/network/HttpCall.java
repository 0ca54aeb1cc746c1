/*
 * Base for one HTTP request run against a Headers description: subclasses implement execute, while
 * this class tracks lifecycle state, logs the request and converts failures into
 * CommunicationException subtypes. State starts INACTIVE; markCanceled sets CANCELED and
 * subclasses set FINISHED, which the is-checks read. buildError chooses an error from either an
 * HTTP response or a thrown exception, consulting the RequestConfig to turn JSON error bodies into
 * domain errors.
 */
package com.nornera.android.core.network;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;

import com.nornera.android.core.log.LogTags;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpCall
{
  private static final String TAG = LogTags.getTag(HttpCall.class.getSimpleName());

  protected final Headers headers;
  /**
   * Package-visible so subclasses in this package can update it directly.
   */
  TaskState state;
  private final RequestConfig config;

  HttpCall(Headers headers, RequestConfig config)
  {
    this.headers = headers;
    state = TaskState.INACTIVE;
    this.config = config;
  }

  abstract public HttpResponse execute();

  /**
   * Only evicts the cache entry; marking the call canceled is done separately through
   * markCanceled.
   */
  public void cancel()
  {
    // If the task uses the default cache policy, remove its entry from the cache
    if (headers.getCachePolicy().isDefault())
    {
      // Removing the entry under the policy's key makes a later DEFAULT-mode read fall through to
      // the network.
      headers.getCachePolicy().getCache().remove(headers.getCachePolicy().getKey());
    }
  }

  public void markCanceled()
  {
    state = TaskState.CANCELED;
  }

  public boolean isFinished()
  {
    return state == TaskState.FINISHED;
  }

  public boolean isRunning()
  {
    return state == TaskState.RUNNING;
  }

  public boolean isCanceled(){ return state == TaskState.CANCELED; }

  public Headers getHeaders()
  {
    return headers;
  }

  public TaskState getState()
  {
    return state;
  }

  /***
   * Creates a CommunicationException based on the exception or response. Unauthorized responses
   * produce an InvalidResponseException. Other failed responses may be turned into an error by
   * the request config, based on a JSON body.
   */
  protected CommunicationException buildError(String failedUrl, Throwable e)
  {
    return buildError(failedUrl, null, e);
  }

  protected CommunicationException buildError(String failedUrl, HttpResponse response)
  {
    return buildError(failedUrl, response, null);
  }

  /**
   * Exactly one of response and originError is expected; the response branch is checked first.
   */
  private CommunicationException buildError(String failedUrl, HttpResponse response, Throwable originError)
  {
    if (response != null)
    {
      // Unauthorized wins over body parsing: a 401 becomes InvalidResponseException without
      // reading the body.
      if (response.isUnauthorized())
      {
        return new InvalidResponseException("Unauthorized: " + response.getStatusCode());
      }

      // Without a config, a failed response goes straight to the status-based UrlException below.
      if (config != null)
      {
        try
        {
          JSONObject json = parseJsonBody(response); // Exception Error Flow Point
          if (json != null)
          {
            // A null result means the JSON holds no error the config recognises, so the
            // status-based error is used instead.
            CommunicationException error = config.parseErrors(json); // Business Error Flow Point
            if (error != null)
            {
              return error;
            }
          }
        }
        catch (JSONException | IOException e)
        {
          // A body claiming JSON that fails to parse is reported as a UrlException wrapping the
          // parse failure.
          return new UrlException(e, failedUrl); // Exception Error Flow Point
        }
      }

      // A 500 with message "Internal Server Error" yields a UrlException carrying that message,
      // the code 500 and the failed URL.
      return new UrlException(response.getMessage(), response.getStatusCode(), failedUrl); // Error Flow Point
    }
    else
    {
      if (originError != null)
      {
        // Checked before the general IOException branch, since both timeout types are IOException
        // subclasses and would otherwise be reported as UrlException.
        if(originError instanceof ConnectTimeoutException || originError instanceof SocketTimeoutException)
        {
          return new FailedRequestException(CommunicationException.describe(originError), failedUrl, originError); // Exception Error Flow Point
        }
        else if(originError instanceof NetworkUnavailableException)
        {
          // Already a CommunicationException, so it is returned unchanged instead of being
          // wrapped.
          return (CommunicationException) originError;  // Exception Error Flow Point
        }
        else if (originError instanceof IOException)
        {
          // Remaining I/O failures get a description with the failing URL appended.
          return new UrlException(CommunicationException.describe(originError) + " at url " + failedUrl, originError);  // Exception Error Flow Point
        }
        else
        {
          // Runtime exceptions and errors, which execute also catches, are wrapped as-is.
          return new WrappedException(CommunicationException.describe(originError), originError); // Exception Error Flow Point
        }
      }
    }
    // Reached only when both the response and the error are null.
    return new UrlException("An unexpected flow occurred. No HttpResponse nor error was received"); // Error Flow Point
  }

  private JSONObject parseJsonBody(HttpResponse response) throws IOException, JSONException
  {
    // Only a non-empty body with a JSON content type is parsed; null tells buildError to use the
    // status-based error.
    if (response.getBodyBytes() != null && response.getBodyBytes().length != 0)
    {
      String contentType = response.getContentType();
      // A substring test, so a type with parameters such as "application/json; charset=utf-8" also
      // matches.
      if (contentType != null && contentType.contains("application/json"))
      {
        String bodyStr = new String(response.getBodyBytes(), "UTF-8");
        JSONObject json = new JSONObject(bodyStr);
        return json;
      }
    }

    return null;
  }

  /**
   * Empty hook; subclasses override it to free connection resources.
   */
  public void release()
  {

  }

  protected void logRequest() throws UnsupportedEncodingException
  {
    Log.d(TAG, "Request " + headers.getMethod() + " at " + headers.getUrl());
    Log.d(TAG, "Request Headers: " + headers.getHeaders());
    if (headers.getBody() != null)
    {
      String logMsg = "Request Body: Size: " + headers.getBody().length;
      if (headers.isBodyText())
      {
        // Only bodies set as text or JSON are printed; binary bodies are logged by size alone.
        logMsg += "bytes, Content:  " + headers.getBodyString();
      }
      Log.d(TAG, logMsg);
    }
  }
}

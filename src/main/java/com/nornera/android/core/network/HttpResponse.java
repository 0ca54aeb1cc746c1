/*
 * Result of one HTTP call: status, message, content type, URL, body and an optional
 * CommunicationException. A response built from a body starts at 200 with no error; one built from
 * an error has status 0 and an empty body, so it is never successful. isSuccessful and
 * isUnauthorized drive HttpCall's error building, and log prints either the error or a text body.
 */
package com.nornera.android.core.network;

import android.support.annotation.VisibleForTesting;
import android.util.Log;

import com.nornera.android.core.log.LogTags;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

public class HttpResponse
{

  private static final String TAG = LogTags.getTag(HttpResponse.class);

  private String             message;
  private String             contentType;
  private String             url;
  private ResponseBody       body;
  private int                statusCode;
  private CommunicationException error;


  HttpResponse(ResponseBody body) throws IllegalStateException, IOException
  {
    // A null body is replaced by an empty one, so getBodyBytes returns null bytes rather than
    // failing on the holder.
    this.body = body == null ? new ResponseBody() : body;
    this.statusCode = HttpURLConnection.HTTP_OK;//Default is 200
  }

  @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
  public HttpResponse(CommunicationException error)
  {
    this.error = error;
    this.body = new ResponseBody();
  }

  public boolean isSuccessful()
  {
    // Only 2xx without an attached error counts; 204 is successful, 304 is not.
    return error == null && statusCode >= HttpURLConnection.HTTP_OK && statusCode <= 299;
  }

  public boolean isUnauthorized()
  {
    // A 401 status or an attached InvalidResponseException both count, so error responses built
    // from either path are recognised.
    return statusCode == HttpURLConnection.HTTP_UNAUTHORIZED || this.error instanceof InvalidResponseException;
  }

  public byte[] getBodyBytes()
  {
    return body.getBytes();
  }

  public CommunicationException getError()
  {
    return error;
  }

  private boolean hasError()
  {
    return this.error != null;
  }

  public void setError(CommunicationException error)
  {
    this.error = error;
  }

  private boolean isJsonOrText()
  {
    // Substring tests, so content types carrying parameters still match.
    return contentType != null && (contentType.contains("application/json") || contentType.contains("text/plain"));
  }

  private String getBodyString() throws UnsupportedEncodingException
  {
    return new String(getBodyBytes(), "UTF-8");
  }

  public void setUrl(String url) 
  {
    this.url = url;
  }

  public String getUrl()
  {
    return url;
  }

  public void setStatusCode(int statusCode)
  {
    this.statusCode = statusCode;
  }

  public void setContentType(String contentType)
  {
    this.contentType = contentType;
  }

  public String getMessage()
  {
    return message;
  }

  public void setMessage(String message)
  {
    this.message = message;
  }

  public int getStatusCode()
  {
    return statusCode;
  }

  public String getContentType()
  {
    return contentType;
  }

  /**
   * A null body is accepted here; getBodyLength and isBodyCached treat it as empty and not cached.
   */
  public void setBody(ResponseBody body)
  {
    this.body = body;
  }

  public int getBodyLength()
  {
    return body != null ? body.getLength() : 0;
  }

  public boolean isBodyCached()
  {
    return body != null && body.isCached();
  }

  public void log(){
    // An attached error takes precedence; otherwise the body is printed only for JSON or plain
    // text types.
    if(hasError())
    {
      Log.w(TAG, "Request error: " + CommunicationException.describe(getError()));
    }
    else if (isJsonOrText())
    {
      try
      {
        // UTF-8 is a charset every Java platform must support, so the ignored exception is not
        // expected here.
        Log.d(TAG, "Response: " + getBodyString());
      }
      catch(UnsupportedEncodingException ignore){}
    }
  }
}

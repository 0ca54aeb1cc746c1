/*
 * HttpResponse that also carries the response header fields, each name mapped to its list of
 * values. Its log prints the headers, when any are set, before the base class's error or body
 * output.
 */
package com.nornera.android.core.network;

import android.util.Log;

import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.util.Validator;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class HttpResponseWithHeaders extends HttpResponse
{

  private static final String TAG = LogTags.getTag(HttpResponseWithHeaders.class);
  private Map<String, List<String>> headers;


  public HttpResponseWithHeaders(ResponseBody body) throws IllegalStateException, IOException
  {
    super(body);
  }

  public HttpResponseWithHeaders(byte[] body) throws IOException
  {
    // Raw bytes are wrapped as an uncached body whose length is the array length.
    this(new ResponseBody(body));
  }

  /**
   * Error responses carry no headers, so log prints only the error.
   */
  public HttpResponseWithHeaders(CommunicationException error)
  {
    super(error);
  }

  public Map<String, List<String>> getHeaders()
  {
    return headers;
  }

  public void setHeaders(Map<String, List<String>> headers)
  {
    this.headers = headers;
  }

  @Override
  public void log()
  {
    if(!Validator.isNullOrEmpty(getHeaders()))
    {
      Log.d(TAG, "Response headers: " + getHeaders());
    }
    super.log();
  }

}

/*
 * Describes one outgoing request: URL and method from an Endpoint, request headers, optional query
 * parameters, a body and a cache policy. Most setters return this for chaining. resolveUrl merges
 * added parameters into the URL, and getUrl returns the base URL until it has run. The cache
 * checks combine the policy's mode and attached cache so a call can decide whether to read or
 * write cached responses.
 */
package com.nornera.android.core.network;

import android.content.Context;

import com.nornera.android.core.util.Validator;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Headers
{
  private Context                context;
  private String                 baseUrl;
  private String                 resolvedUrl;
  private String                 method;
  private HashMap<String, String> headerMap;
  private HashMap<String, Object> params;
  private byte[]                 body;
  private boolean                bodyIsText;
  private CachePolicy            cachePolicy;
  private boolean                cacheable;

  public Headers(Context context, String baseUrl)
  {
    // A plain URL is wrapped in an Endpoint built from 0 and that URL, and the method comes from
    // that Endpoint.
    this(context, new Endpoint(0, baseUrl));
  }

  public Headers(Context context, Endpoint endpoint)
  {
    // The context is validated before any state is set; a new request starts with an empty header
    // map and a disabled cache policy.
    Validator.notNull(context, "Context");
    this.context = context;
    headerMap = new HashMap<>();
    cachePolicy = CachePolicy.disabled();
    setBaseUrl(endpoint.getUrl());
    method = endpoint.methodName();
  }

  public byte[] getBody()
  {
    return body;
  }

  public Headers setBody(JSONObject json) throws UnsupportedEncodingException
  {
    // Text bodies are stored as UTF-8 bytes and flagged as text so logRequest can print them; a
    // null JSON clears the body but still sets the text flag.
    body = json != null ? json.toString().getBytes("UTF-8") : null;
    bodyIsText = true;
    return this;
  }

  public Headers setBody(String body) throws UnsupportedEncodingException
  {
    this.body = body != null ? body.getBytes("UTF-8") : null;
    this.bodyIsText = true;
    return this;
  }

  public Headers setBody(byte[] body)
  {
    this.body = body;
    // Raw bytes are flagged as binary, so logging reports only their size.
    this.bodyIsText = false;
    return this;
  }

  public String getUrl()
  {
    // Falls back to the base URL when resolveUrl has not run or no parameters were added.
    return resolvedUrl != null ? resolvedUrl : baseUrl;
  }

  public String getMethod()
  {
    return method;
  }

  public void resolveUrl() throws UnsupportedEncodingException, JSONException
  {
    // Without parameters the resolved URL is left untouched, so an earlier resolution survives a
    // later call.
    if (params != null)
    {
      this.resolvedUrl = QueryBuilder.buildQuery(baseUrl, params);
    }
  }

  public HashMap<String, String> getHeaders()
  {
    return headerMap;
  }

  public Headers setHeaders(HashMap<String, String> headers)
  {
    // Replaces the map wholesale; addHeader recreates it if null was passed here.
    this.headerMap = headers;
    return this;
  }

  public Context getContext()
  {
    return context;
  }

  public Headers setContext(Context context)
  {
    this.context = context;
    return this;
  }

  public Headers addParam(String name, String value)
  {
    if (params == null)
    {
      params = new HashMap<>();
    }
    // A repeated name overwrites the earlier value, so each parameter appears once in the resolved
    // URL.
    params.put(name, value);
    return this;
  }

  public CachePolicy getCachePolicy()
  {
    return cachePolicy;
  }

  public boolean isCacheReadable()
  {
    // Readable only in DEFAULT mode with a cache attached; FORCE_UPDATE skips the read and goes to
    // the network.
    return cachePolicy != null && cachePolicy.getMode() == CachePolicy.Mode.DEFAULT && cachePolicy.getCache() != null;
  }

  public boolean isCacheEnabled()
  {
    // Any mode other than DISABLED allows writing responses to the cache.
    return cachePolicy != null && cachePolicy.getMode() != CachePolicy.Mode.DISABLED;
  }

  public void setCachePolicy(CachePolicy cachePolicy)
  {
    this.cachePolicy = cachePolicy;
  }

  public boolean isBodyText()
  {
    return bodyIsText;
  }

  public String getBodyString() throws UnsupportedEncodingException
  {
    // Decodes the stored bytes as UTF-8; logRequest checks getBody for null before calling this.
    return new String(body, "UTF-8");
  }

  public void setBaseUrl(String baseUrl)
  {
    this.baseUrl = baseUrl;
  }

  /**
   * When true, HttpUrlConnectionCall streams a successful body into a cache file and the response
   * carries the file path instead of the content.
   */
  public void setCacheable(boolean cacheable)
  {
    this.cacheable = cacheable;
  }

  public boolean isCacheable()
  {
    return cacheable;
  }

  public void addHeader(String key, String value)
  {
    if (headerMap == null)
    {
      headerMap = new HashMap<>();
    }
    headerMap.put(key, value);
  }
}

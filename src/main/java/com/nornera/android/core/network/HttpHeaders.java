package com.nornera.android.core.network;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.zip.GZIPOutputStream;

/**
 * Utility class for HTTP-related methods and constants.
 */
public final class HttpHeaders
{
    /**
     * Only static members; instances are never created.
     */
    private HttpHeaders()
    {

    }

    /** GET HTTP method. */
    static final String METHOD_GET = "GET";

    /** POST HTTP method. */
    static final String METHOD_POST = "POST";

    /** PUT HTTP method. */
    static final String METHOD_PUT = "PUT";

    /** DELETE HTTP method. */
    static final String METHOD_DELETE = "DELETE";

    /** Cache-Control HTTP header name. */
    @SuppressWarnings("unused")
    public static final String HEADER_CACHE_CONTROL = "Cache-Control";

    /** no-cache HTTP header value. */
    public static final String VALUE_NO_CACHE = "no-cache";

    /** no-store HTTP header value. */
    public static final String VALUE_NO_STORE = "no-store";

    /** Content-Type HTTP header name. */
    public static final String HEADER_CONTENT_TYPE = "Content-Type";

    /** MIME type for all types. */
    static final String MIME_ANY = "*/*";

    /** MIME type for JSON. */
    public static final String MIME_JSON = "application/json";

    /** MIME type for plain text. */
    public static final String MIME_TEXT_PLAIN = "text/plain";

    /** MIME type for HTML. */
    public static final String MIME_TEXT_HTML = "text/html";

    /**
     * Accept HTTP header name.
     * <p>
     * Used in conjunction with the {@code MIME_*} constants: {@code MIME_JSON}, {@code MIME_TEXT_HTML}, etc.
     */
    public static final String HEADER_ACCEPT = "Accept";

    /** UTF-8 charset name. */
    public static final String CHARSET_UTF8 = "UTF-8";

    /**
     * Content-Encoding HTTP header name.
     * <p>
     * Used in conjunction with the {@code VALUE_*} constants: {@code VALUE_GZIP}.
     */
    public static final String HEADER_CONTENT_ENCODING = "Content-Encoding";

    /** gzip HTTP header value. */
    public static final String VALUE_GZIP = "gzip";

    /** User-Agent HTTP header name. */
    private static final String HEADER_USER_AGENT = "User-Agent";

    /**
     * Builds a map with gzip headers.
     *
     * @return the built map.
     */
    public static HashMap<String, String> gzipHeaders()
    {
        // A new mutable map on each call, so callers can add headers without affecting other
        // callers.
        HashMap<String, String> headers = new HashMap<>();
        headers.put(HEADER_CONTENT_ENCODING, VALUE_GZIP);
        return headers;
    }

    /**
     * Builds a map with Accept JSON headers.
     *
     * @return the built map.
     */
    public static HashMap<String, String> jsonAcceptHeaders()
    {
        HashMap<String, String> headers = new HashMap<>();
        headers.put(HEADER_ACCEPT, MIME_JSON);
        return headers;
    }

    /**
     * Builds a map with any content headers.
     *
     * @return the built map.
     */
    public static HashMap<String, String> anyAcceptHeaders()
    {
        HashMap<String, String> headers = new HashMap<>();
        headers.put(HEADER_ACCEPT, MIME_ANY);
        return headers;
    }

    /**
     * Builds a map with browser headers (Accept HTML and User-Agent).
     *
     * @param context The application context.
     * @return the built map.
     */
    public static HashMap<String, String> browserHeaders(Context context)
    {
        HashMap<String, String> headers = new HashMap<>();
        headers.put(HEADER_ACCEPT, MIME_TEXT_HTML);
        // The first call may block while the user agent is fetched; later calls use the cached
        // value.
        headers.put(HEADER_USER_AGENT, UserAgentProvider.getUserAgent(context));
        return headers;
    }

    /**
     * Builds a map with basic auth headers (Authorization and Content-Type)
     *
     * @param username The user to login.
     * @param secret The secret to authenticate the user.
     * @return the built map.
     */
    public static HashMap<String, String> basicAuthHeaders(String username, String secret)
    {
        HashMap<String, String> headers = new HashMap<>();
        // Credentials are joined as "username:secret" before encoding, as HTTP Basic
        // authentication expects.
        String authString = username + ":" + secret;
        // NO_WRAP keeps the encoded value on one line, since a line break would end the header
        // value.
        String encoded = Base64.encodeToString(authString.getBytes(), Base64.NO_WRAP);
        headers.put("Authorization", "Basic " + encoded);
        headers.put("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        return headers;
    }

    /**
     * Checks if a MIME type matches another.
     *
     * @param type String representing a MIME type, which might contain wildcards.
     * @param expected String representing an expected MIME type (doesn't contain wildcards).
     * @return {@code true} if they match, {@code false} otherwise.
     */
    public static boolean isMimeTypeMatch(String type, String expected)
    {
        if (type == null || type.equals(MIME_ANY)) {
            return true;
        }
        if (expected == null) {
            return false;
        }

        boolean result = true;
        // Both strings must contain a '/', since index 1 of each split is read.
        String[] mimeSubtypes = type.split("/");
        String[] contentTypeSubTypes = expected.split("/");

        // A part of type that is "*" or equal to the corresponding part of expected matches it.
        // Otherwise the part is a regular expression that must match the whole corresponding part
        // of expected. For example, type "text/.*" matches "text/html".
        result &= isPartMatch(mimeSubtypes[0], contentTypeSubTypes[0]);
        result &= isPartMatch(mimeSubtypes[1], contentTypeSubTypes[1]);

        return result;
    }

    private static boolean isPartMatch(String pattern, String value)
    {
        return pattern.equals("*") || pattern.equals(value) || value.matches(pattern);
    }

    /**
     * Applies simple gzip compression to a byte array.
     *
     * @param content The content you want to compress.
     * @return the compressed content as a byte array.
     * @throws IOException if fails to compress.
     */
    public static byte[] gzipCompress(byte[] content) throws IOException
    {
        GZIPOutputStream gzipOutputStream = null;
        ByteArrayOutputStream outputStream;
        try {
            //apply gzip
            outputStream = new ByteArrayOutputStream();
            gzipOutputStream = new GZIPOutputStream(outputStream);
            gzipOutputStream.write(content);
            gzipOutputStream.flush();
        } finally {
            // Closing finishes the gzip stream and writes its trailer. The bytes are read only
            // after this, so the result is a complete gzip stream.
            if (gzipOutputStream != null) {
                gzipOutputStream.close();
            }
        }
        return outputStream.toByteArray();
    }

    /**
     * Gets the body content for client credential login.
     *
     * @return The body content.
     */
    public static String clientCredentialsBody()
    {
        // Form-encoded, matching the Content-Type set by basicAuthHeaders.
        return "grant_type=client_credentials";
    }
}

package com.nornera.android.core.network;

import android.net.Uri;
import android.support.annotation.NonNull;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Map;

/**
 * Builds query strings for urls.
 */
@SuppressWarnings("unused")
public class QueryBuilder
{

    private final Uri.Builder builder;

    /**
     * Creates a builder from the original url.
     * <p>
     * It receives the original url and converts it to an Uri, based on which this class will append new properties.
     *
     * @param url The original url.
     */
    QueryBuilder(String url)
    {
        // Parsed once here; later changes are applied to this builder.
        builder = Uri.parse(url).buildUpon();
    }

    /**
     * Builds the query.
     *
     * @return the built uri.
     */
    public Uri build()
    {
        return builder.build();
    }

    /** @return the built query string. */
    @Override
    public String toString()
    {
        // Builds the whole uri, not only the query part.
        return builder.build().toString();
    }

    /**
     * Appends a map of parameters to the url query string and returns the built string.
     * <p>
     * If the url to be used has already some query parameters, the map values will be appended. Note that it does not
     * check for parameters with the same name.
     * <p>
     * Example:
     * - Endpoint: "http://www.url.com/endpoint"
     * -     Map1: [ "src" : "value"] + [ "other" : "otherValue" ] =
     * URL= "http://www.url.com/endpoint?src=value&other=otherValue"
     *
     * @param url The api endpoint or url.
     * @param params The map with the parameters.
     * @return the api endpoint with query string parameters appended.
     */
    public static String buildQuery(@NonNull String url,
                                    @NonNull Map<String, Object> params) throws UnsupportedEncodingException
    {

        StringBuilder urlBuilder = new StringBuilder(url);

        // Each value must be non-null, since getClass is called on it.
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            String key = entry.getKey();
            Object object = entry.getValue();

            // Only object arrays are accepted; the cast fails for primitive arrays such as int[].
            if (object.getClass().isArray()) {

                Object[] array = (Object[]) entry.getValue();
                // Empty arrays and collections add nothing, not even the key.
                if (array.length > 0) {
                    appendArray(urlBuilder, array, key);
                }

            } else if (object instanceof Collection<?>) {

                Collection<?> collection = (Collection<?>) entry.getValue();
                if (collection.size() > 0) {
                    appendCollection(urlBuilder, collection, key);
                }

            } else { // single object

                // The divider depends on whether the text so far holds a '?'. The first parameter
                // starts the query and later ones are joined with '&'.
                String divider = urlBuilder.toString().contains("?") ? "&" : "?";
                urlBuilder.append(divider);
                // Key and value are URL encoded in UTF-8; for example "a b" becomes "a+b".
                urlBuilder.append(String.format("%s=%s", encode(key), encode(object.toString())));
            }
        }

        return urlBuilder.toString();
    }

    /**
     * Appends an array of parameters to the url query string.
     * <p>
     * If the url to be used has already some query parameters, the values will be appended. Note that it does not
     * check for parameters with the same name.
     * <p>
     * When there is an array of values for a key, the method uses a comma-delimiter strategy. Example:
     * - Endpoint: "http://www.url.com/endpoint"
     * -     Map1: [ "user" : { 1, 3, 4 } ] =
     * URL= "http://www.url.com/endpoint?user=1,3,4"
     *
     * @param url The api endpoint or url.
     * @param params The array with the parameters.
     * @param key The key of the parameter.
     */
    private static void appendArray(StringBuilder url, Object[] params, String key)
            throws UnsupportedEncodingException
    {

        // add a "?" if there is no query string yet or a divider otherwise
        String divider = url.toString().contains("?") ? "&" : "?";
        url.append(divider);

        // append the key and an equal sign
        url.append(encode(key));
        url.append("=");

        final int length = params.length;
        for (int i = 0; i < length; i++) {
            Object item = params[i];
            // Null items are skipped.
            if (item != null) {
                // Items are encoded one by one, so a comma inside an item becomes "%2C" and stays
                // distinct from the delimiter. Example: {1, "a,b"} gives "1,a%2Cb".
                url.append(encode(item.toString()));
                if (i + 1 != length) {
                    url.append(',');
                }
            }
        }
    }

    /**
     * Appends a collection of parameters to the url query string.
     * <p>
     * If the url to be used has already some query parameters, the values will be appended. Note that it does not
     * check for parameters with the same name.
     * <p>
     * When there is a collection of values for a key, the method uses a comma-delimiter strategy. Example:
     * - Endpoint: "http://www.url.com/endpoint"
     * -     Map1: [ "user" : { 1, 3, 4 } ] =
     * URL= "http://www.url.com/endpoint?user=1,3,4"
     *
     * @param url The api endpoint or url.
     * @param params The collection with the parameters.
     * @param key The key of the parameter.
     */
    private static void appendCollection(StringBuilder url, Collection<?> params, String key)
            throws UnsupportedEncodingException
    {

        // add a "?" if there is no query string yet or a divider otherwise
        String divider = url.toString().contains("?") ? "&" : "?";
        url.append(divider);

        // append the key and an equal sign
        url.append(encode(key));
        url.append("=");

        final int length = params.size();
        // The index counts every item, null ones included, to find the last position.
        int i = 0;
        for (Object item : params) {
            if (item != null) {
                url.append(encode(item.toString()));
                if (i + 1 != length) {
                    url.append(',');
                }
            }
            i++;
        }
    }

    /**
     * URL encodes a string.
     *
     * @param value The value to encode.
     * @return the encoded string.
     */
    private static String encode(String value) throws UnsupportedEncodingException
    {
        // UTF-8 is a charset every Java platform must support, so this exception is not expected
        // in practice.
        return URLEncoder.encode(value, HttpHeaders.CHARSET_UTF8);
    }
}

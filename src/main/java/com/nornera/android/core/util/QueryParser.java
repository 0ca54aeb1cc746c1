package com.nornera.android.core.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.core.network.QueryBuilder;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class that handles query-string related computations.
 */
public final class QueryParser
{

    private static final String PARAM_SEPARATOR = "&";
    private static final String LIST_SEPARATOR = ",";

    private static final String ARRAY_SUFFIX = "[]";
    private static final String KEY_VALUE_SEPARATOR = "=";

    private QueryParser()
    {
        // Prevent instances
    }

    /**
     * Parse query parameters from uri string.
     *
     * @param uri to be parsed
     * @return {@link HashMap} with name=value pairs from uri
     */
    static HashMap<String, Object> parseUri(String uri) throws URISyntaxException
    {
        return parseUriQuery(new URI(uri));
    }

    /**
     * Parse query parameters from url query.
     *
     * @param query to be parsed
     * @return {@link HashMap} with name=value pairs from url query.
     */
    public static HashMap<String, Object> parseQuery(String query)
    {
        // The query is split before its names and values are decoded, so encoded "&" or "=" stay
        // in values. URI.create throws if the query is not a valid URI.
        return parseUriQuery(URI.create("localhost" + "?" + query));
    }

    /**
     * Parse query parameters from {@link URI} object.
     *
     * @param uri to be parsed
     * @return {@link HashMap} with name=value pairs from uri query.
     */
    public static HashMap<String, Object> parseUriQuery(URI uri)
    {
        HashMap<String, Object> params = new HashMap<>();

        for (NameValuePair param : getQueryParams(uri))
        {
            String key = decode(param.getName(), "UTF-8");
            String value = param.getValue();

            // Just put empty string
            if (value == null)
            {
                // A key with no "=" is stored with an empty string as its value.
                params.put(key, "");
                continue;
            }

            // A value containing a comma always becomes a new list. It replaces any earlier value
            // for the key, and a "[]" suffix on the key is left in place.
            if (value.contains(LIST_SEPARATOR))
            {
                List<Object> values = new ArrayList<>();
                String[] listParams = value.split(LIST_SEPARATOR);
                for (String listParam : listParams)
                {
                    values.add(decode(listParam, "UTF-8"));
                }
                params.put(key, values);
                continue;
            }

            boolean isArray = false;
            if (key.endsWith(ARRAY_SUFFIX))
            {
                isArray = true;
                key = key.substring(0, key.length() - ARRAY_SUFFIX.length());
            }

            // Repeated keys are gathered into a list in the order they appear. Example: a=1&a=2
            // gives [1, 2].
            Object storedValue = params.get(key);
            if (storedValue != null)
            {
                if (storedValue instanceof List)
                {
                    ((List) storedValue).add(decode(value, "UTF-8"));
                }
                else
                {
                    List<Object> listValue = new ArrayList<>();
                    // This cast assumes the earlier value is a String; the earlier checks leave
                    // only Strings or Lists here.
                    listValue.add((String) storedValue);
                    listValue.add(decode(value, "UTF-8"));
                    params.put(key, listValue);
                }
            }
            else
            {
                if (isArray)
                {
                    List<Object> listValue = new ArrayList<>();
                    listValue.add(decode(value, "UTF-8"));
                    params.put(key, listValue);
                }
                else
                {
                    params.put(key, decode(value, "UTF-8"));
                }
            }
        }

        return params;
    }

    /**
     * Creates a url query string from a {@link Map} of parameters names and values.
     *
     * @param base   to be appended by the query
     * @param params to be appended as the query
     * @return string response that contains the url query.
     * @throws UnsupportedEncodingException
     */
    public static String buildQuery(String base, @Nullable Map<String, Object> params)
            throws UnsupportedEncodingException
    {
        return QueryBuilder.buildQuery(base, params != null ? params : new HashMap<>());
    }

    /**
     * Replaces the placeholders in the given string.
     *
     * @param url          with the placeholders to be filled
     * @param replacements with name-value pairs that will replace the placeholders
     * @return a new String with replacements where applied.
     */
    public static String replacePlaceholders(String url, @NonNull Map<String, Object> replacements)
    {
        for (String variable : replacements.keySet())
        {
            // Placeholders look like [name], matched without regard to case. The name and the
            // replacement are quoted so regex special characters are taken literally. A null value
            // throws NullPointerException.
            url = url.replaceAll("(?i)\\[" + Pattern.quote(variable) + "\\]",
                    Matcher.quoteReplacement(replacements.get(variable).toString()));
        }
        return url;
    }

    // -----------
    // Inner Classes

    private static class NameValuePair implements Serializable
    {
        private String name = null;
        private String value = null;

        NameValuePair(String name, String value)
        {
            this.name = name;
            this.value = value;
        }

        public String getName()
        {
            return name;
        }

        public void setName(String name)
        {
            this.name = name;
        }

        public String getValue()
        {
            return value;
        }

        public void setValue(String value)
        {
            this.value = value;
        }

        @Override
        public String toString()
        {
            return "name=" + name + ", value=" + value;
        }

        @Override
        public boolean equals(Object o)
        {
            if (this == o)
            {
                return true;
            }
            if (!(o instanceof NameValuePair))
            {
                return false;
            }

            NameValuePair that = (NameValuePair) o;

            if (name != null ? !name.equals(that.name) : that.name != null)
            {
                return false;
            }
            if (value != null ? !value.equals(that.value) : that.value != null)
            {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode()
        {
            int result = name != null ? name.hashCode() : 0;
            result = 31 * result + (value != null ? value.hashCode() : 0);
            return result;
        }
    }

    private static List<NameValuePair> getQueryParams(URI uri)
    {
        List<NameValuePair> params = Collections.emptyList();

        final String query = uri.getRawQuery();
        if (query != null && query.length() > 0)
        {
            params = new ArrayList<NameValuePair>();

            Scanner scanner
                    = new Scanner(query);
            collectParams(params, scanner);
        }

        return params;
    }

    private static void collectParams(List<NameValuePair> parameters, Scanner scanner)
    {
        scanner.useDelimiter(PARAM_SEPARATOR);
        while (scanner.hasNext())
        {
            // Only the first "=" separates name and value; later ones stay in the value. A lone
            // "=" gives an empty name and an empty value.
            String[] nameValue = scanner.next().split(KEY_VALUE_SEPARATOR, 2);
            if (nameValue.length == 0 || nameValue.length > 2)
            {
                throw new IllegalArgumentException("bad parameter");
            }

            String name = nameValue[0];
            String value = nameValue.length == 2 ? nameValue[1] : null;
            parameters.add(new NameValuePair(name, value));
        }
    }

    private static String decode(final String content, final String encoding)
    {
        try
        {
            return URLDecoder.decode(content,
                    encoding != null ? encoding : "UTF-8");
        }
        catch (UnsupportedEncodingException problem)
        {
            throw new IllegalArgumentException(problem);
        }
    }
}

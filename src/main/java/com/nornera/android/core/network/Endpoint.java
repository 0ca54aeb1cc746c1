package com.nornera.android.core.network;

/**
 * Class that represents an Endpoint.
 */
@SuppressWarnings("unused")
public final class Endpoint
{

    /** Type code for GET method. */
    public static final int TYPE_GET = 0;

    /** Type code for POST method. */
    public static final int TYPE_POST = 1;

    /** Type code for PUT method. */
    private static final int TYPE_PUT = 2;

    /** Type code for DELETE method. */
    private static final int TYPE_DELETE = 3;

    /**
     * One of the TYPE_* codes; any other value is sent as GET.
     */
    private final int method;
    private String url;
    /**
     * Created from the url on first use in buildUrl and kept afterwards.
     */
    private QueryBuilder builder;

    /**
     * Creates an endpoint.
     *
     * @param method The HTTP method.
     * @param url The web address.
     */
    public Endpoint(int method, String url)
    {
        this.method = method;
        this.url = url;
    }

    /**
     * Clone constructor.
     *
     * @param endpoint The endpoint to clone.
     */
    public Endpoint(Endpoint endpoint)
    {
        // The query builder is not copied; the clone creates its own from its url when first
        // needed.
        this.method = endpoint.method;
        this.url = endpoint.url;
    }

    /**
     * Creates a GET endpoint.
     *
     * @param url The endpoint URL.
     * @return the new endpoint.
     */
    public static Endpoint get(String url)
    {
        return new Endpoint(TYPE_GET, url);
    }

    /**
     * Creates a POST endpoint.
     *
     * @param url The endpoint URL.
     * @return the new endpoint.
     */
    public static Endpoint post(String url)
    {
        return new Endpoint(TYPE_POST, url);
    }

    /**
     * Creates a PUT endpoint.
     *
     * @param url The endpoint URL.
     * @return the new endpoint.
     */
    public static Endpoint put(String url)
    {
        return new Endpoint(TYPE_PUT, url);
    }

    /**
     * Creates a DELETE endpoint.
     *
     * @param url The endpoint URL.
     * @return the new endpoint.
     */
    public static Endpoint delete(String url)
    {
        return new Endpoint(TYPE_DELETE, url);
    }

    /** @return the name of the HTTP method. */
    public String methodName()
    {
        String method;
        switch (this.method) {
            case TYPE_POST:
                method = HttpHeaders.METHOD_POST;
                break;
            case TYPE_PUT:
                method = HttpHeaders.METHOD_PUT;
                break;
            case TYPE_DELETE:
                method = HttpHeaders.METHOD_DELETE;
                break;
            case TYPE_GET:
            // Unknown method codes fall back to GET.
            default:
                method = HttpHeaders.METHOD_GET;
                break;
        }
        return method;
    }

    /** @return the url. */
    public String getUrl()
    {
        return url;
    }

    /** @param url the url to set. */
    public void setUrl(String url)
    {
        this.url = url;
    }

    /**
     * Substitutes the arguments on the url's string template.
     *
     * @param args The arguments as object values.
     * @return the same endpoint, with the formatted String.
     */
    public Endpoint formatUrl(Object... args)
    {
        // The url is a String.format template, so a literal '%' in it must be written as "%%".
        // Example: "/users/%s" with "42" gives "/users/42".
        this.url = String.format(this.url, args);

        return this;
    }

    /**
     * Builds and sets the query string.
     *
     * @return This endpoint.
     */
    public Endpoint buildUrl()
    {
        // The builder holds the url as it was when first created, so url changes made after that
        // are not seen here.
        this.url = getBuilder().toString();

        return this;
    }

    /** Gets the builder to build the url query.*/
    private QueryBuilder getBuilder()
    {
        if (builder == null) {
            builder = new QueryBuilder(this.url);
        }

        return builder;
    }
}

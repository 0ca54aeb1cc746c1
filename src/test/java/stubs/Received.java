package stubs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Test helper for the project's stand-in server (stubs/server, not part of the SDK): reads the
 * requests it received from stubs/run/received/<host>/<ms>-<seq>-<METHOD>-<path>.txt, and sets
 * run-time overrides of its settings in stubs/run/settings.properties.
 */
public final class Received
{
    /** stubs/run, found from the hosts file that surefire's argLine gives the test JVM. */
    public static final File RUN = new File(System.getProperty("jdk.net.hosts.file", "stubs/run/hosts")).getParentFile();

    /** One received request: the query and the body as the server decoded them (gunzipped, decrypted). */
    public static final class Request
    {
        public final long time;
        public final String method, path, query, body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        Request(long time, String text)
        {
            this.time = time;
            String[] parts = text.split("\n\n", 2);
            String[] lines = parts[0].split("\n");
            String[] first = lines[0].split(" ", 2)[1].split("\\?", 2);
            method = lines[0].split(" ", 2)[0];
            path = first[0];
            query = first.length > 1 ? first[1] : "";
            for (String h : Arrays.copyOfRange(lines, 1, lines.length))
            {
                headers.put(h.substring(0, h.indexOf(':')).toLowerCase(), h.substring(h.indexOf(':') + 2));
            }
            body = parts.length > 1 ? parts[1] : "";
        }
    }

    private Received()
    {
    }

    /** The moment to pass as "since": requests the server gets from now on are listed. */
    public static long mark()
    {
        return System.currentTimeMillis();
    }

    /** The requests to host and path (null: any path) received at or after since, oldest first. */
    public static List<Request> list(String host, String path, long since)
    {
        List<Request> out = new ArrayList<>();
        String[] names = new File(RUN, "received/" + host).list();
        if (names == null)
        {
            return out;
        }
        Arrays.sort(names);
        for (String name : names)
        {
            long time = name.startsWith(".") ? -1 : Long.parseLong(name.substring(0, 13));
            if (time >= since)
            {
                try
                {
                    Request r = new Request(time, new String(Files.readAllBytes(new File(RUN, "received/" + host + "/" + name).toPath()), StandardCharsets.UTF_8));
                    if (path == null || r.path.equals(path))
                    {
                        out.add(r);
                    }
                }
                catch (IOException e)
                {
                    throw new IllegalStateException(e);
                }
            }
        }
        return out;
    }

    /** Waits up to timeoutMs until count requests to host and path arrived since; fails otherwise. */
    public static List<Request> await(String host, String path, long since, int count, long timeoutMs)
        throws InterruptedException
    {
        long end = System.currentTimeMillis() + timeoutMs;
        List<Request> got = list(host, path, since);
        while (got.size() < count && System.currentTimeMillis() < end)
        {
            Thread.sleep(50);
            got = list(host, path, since);
        }
        if (got.size() < count)
        {
            throw new AssertionError("stand-in server got " + got.size() + " of " + count + " requests to " + host + path);
        }
        return got;
    }

    /** The first request to host and path since, waiting up to 10 s. */
    public static Request await(String host, String path, long since) throws InterruptedException
    {
        return await(host, path, since, 1, 10000).get(0);
    }

    /** Overrides a key of stubs/server/settings.properties until clearSettings(); null removes the override. */
    public static void setting(String key, String value) throws IOException
    {
        File f = new File(RUN, "settings.properties");
        Properties p = new Properties();
        if (f.exists())
        {
            p.load(Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8));
        }
        if (value == null)
        {
            p.remove(key);
        }
        else
        {
            p.setProperty(key, value);
        }
        try (OutputStream out = new FileOutputStream(f))
        {
            p.store(out, "run-time overrides of the stand-in server's settings (tests)");
        }
    }

    public static void clearSettings()
    {
        new File(RUN, "settings.properties").delete();
    }
}

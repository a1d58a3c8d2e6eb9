/*
 * Stand-in for the two outside hosts the app talks to: funnypoetry.example (poem catalogue
 * and audio) and chat-host.example (chat profile pictures). Both names are pointed at this
 * machine by a hosts file (-Djdk.net.hosts.file=stubs/hosts); the data lives in stubs/server.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

public class StubServer
{
    private static final String POETRY = "/android_application/urdu_poetry/";
    private static final String CHAT = "/android_application/chat/user_img/";
    private static final byte[] BLANK_LINE = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);

    private static HttpServer server;
    private static File data;
    private static File uploads;

    /** Starts the server once per JVM; returns quietly if the port is already taken. */
    public static synchronized void start()
    {
        if (server != null)
        {
            return;
        }
        data = new File(System.getProperty("stubserver.data", "stubs/server"));
        uploads = new File(System.getProperty("stubserver.uploads",
                new File(System.getProperty("java.io.tmpdir"), "stubserver-uploads").getPath()));
        int port = Integer.getInteger("stubserver.port", 80);
        try
        {
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            s.createContext("/", StubServer::handle);
            s.start();
            server = s;
        }
        catch (BindException e)
        {
            // already running, e.g. started from another class loader in this JVM
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args)
    {
        start();
        if (server == null)
        {
            System.err.println("Port " + Integer.getInteger("stubserver.port", 80) + " is already in use");
            System.exit(1);
        }
        System.out.println("Stub server listening on " + server.getAddress());
    }

    private static void handle(HttpExchange ex) throws IOException
    {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getQuery();
        String dir = path.substring(0, path.lastIndexOf('/') + 1);
        String name = path.substring(dir.length());
        if (dir.equals(POETRY) && name.equals("data.php")
                && ("act=latest".equals(query) || "act=collection".equals(query)))
        {
            sendFile(ex, new File(data, query.substring(4) + ".json"), "application/json");
        }
        else if (dir.equals(POETRY + "audio/"))
        {
            sendFile(ex, new File(data, "audio/" + name), "audio/mpeg");
        }
        else if (dir.equals(CHAT) && name.equals("image.php") && "act=new_user".equals(query)
                && ex.getRequestMethod().equals("POST"))
        {
            upload(ex);
        }
        else if (dir.equals(CHAT))
        {
            File f = new File(uploads, name);
            sendFile(ex, f.isFile() ? f : new File(data, "user_img/" + name),
                    URLConnection.guessContentTypeFromName(name));
        }
        else
        {
            notFound(ex);
        }
    }

    /** Stores the multipart part named profile_picture and answers its URL. */
    private static void upload(HttpExchange ex) throws IOException
    {
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        byte[] delim = ("\r\n--" + type.substring(type.indexOf("boundary=") + 9))
                .getBytes(StandardCharsets.ISO_8859_1);
        // the first boundary has no CRLF in front of it
        int at = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
        while (at >= 0)
        {
            int head = at + delim.length - 2;
            int start = indexOf(body, BLANK_LINE, head);
            int end = start < 0 ? -1 : indexOf(body, delim, start + BLANK_LINE.length);
            if (end < 0)
            {
                break;
            }
            String headers = new String(body, head, start - head, StandardCharsets.ISO_8859_1);
            if (headers.contains(" name=\"profile_picture\""))
            {
                int f = headers.indexOf("filename=\"");
                String file = f < 0 ? "" : headers.substring(f + 10, headers.indexOf('"', f + 10));
                String ext = file.contains(".") ? file.substring(file.lastIndexOf('.')) : "";
                Files.createDirectories(uploads.toPath());
                Path stored = Files.createTempFile(uploads.toPath(), "user", ext);
                Files.write(stored, Arrays.copyOfRange(body, start + BLANK_LINE.length, end));
                send(ex, 200, "text/plain", ("http://chat-host.example" + CHAT + stored.getFileName())
                        .getBytes(StandardCharsets.UTF_8));
                return;
            }
            at = end + 2;
        }
        send(ex, 400, "text/plain", "missing profile_picture".getBytes(StandardCharsets.UTF_8));
    }

    private static int indexOf(byte[] in, byte[] what, int from)
    {
        outer:
        for (int i = from; i <= in.length - what.length; i++)
        {
            for (int j = 0; j < what.length; j++)
            {
                if (in[i + j] != what[j])
                {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void sendFile(HttpExchange ex, File f, String type) throws IOException
    {
        if (f.isFile())
        {
            send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f.toPath()));
        }
        else
        {
            notFound(ex);
        }
    }

    private static void notFound(HttpExchange ex) throws IOException
    {
        send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException
    {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}

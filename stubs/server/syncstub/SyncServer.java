package syncstub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.TreeMap;
import java.util.zip.GZIPOutputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the sync server (http://sync.example/GuiaG/sync.aspx, port 81) that the MIDlet
 * calls; the real one can't be had. It answers the two methods from the request headers and its
 * data: the database versions in a folder (N.csv: the meta block of version N, a blank line, the
 * medicine lines of version N) and the software version it holds with its download address.
 *
 * java stubs/server/syncstub/SyncServer.java [port] [db folder] [software version] [address]
 */
public class SyncServer implements HttpHandler {

    private final File dbFolder;
    private final int softwareVersion;
    private final String softwareAddress;
    private HttpServer server;

    public SyncServer(File dbFolder, int softwareVersion, String softwareAddress) {
        this.dbFolder = dbFolder;
        this.softwareVersion = softwareVersion;
        this.softwareAddress = softwareAddress;
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/GuiaG/sync.aspx", this);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestHeaders().getFirst("MethodName");
        byte[] body = new byte[0];
        int status = 200;
        if ("getLatestGenericosDatabase".equals(method)) {
            body = database(version(exchange.getRequestHeaders().getFirst("Local-DB-Version")), exchange);
        } else if ("getLatestVersionInfo".equals(method)) {
            if (softwareVersion > version(exchange.getRequestHeaders().getFirst("Local-Software-Version"))) {
                exchange.getResponseHeaders().set("New-Software-Version", softwareAddress);
            }
        } else {
            status = 400;
        }
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Empty when the client has the newest version; else the gzip of the newest meta block, a
     * blank line and the medicine lines of every version newer than the client's, oldest first. */
    private byte[] database(int clientVersion, HttpExchange exchange) throws IOException {
        TreeMap<Integer, String> versions = new TreeMap<Integer, String>();
        File[] files = dbFolder.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            String name = files[i].getName();
            if (name.matches("[0-9]+\\.csv")) {
                versions.put(Integer.valueOf(name.substring(0, name.length() - 4)),
                        new String(Files.readAllBytes(files[i].toPath()), "US-ASCII").replace("\r", ""));
            }
        }
        if (versions.isEmpty() || versions.lastKey().intValue() <= clientVersion) return new byte[0];

        String newest = versions.lastEntry().getValue();
        StringBuilder text = new StringBuilder(newest.substring(0, newest.indexOf("\n\n") + 2));
        for (String data : versions.tailMap(Integer.valueOf(clientVersion), false).values()) {
            text.append(data.substring(data.indexOf("\n\n") + 2));
        }
        byte[] plain = text.toString().getBytes("US-ASCII");
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        GZIPOutputStream out = new GZIPOutputStream(gz);
        out.write(plain);
        out.close();
        exchange.getResponseHeaders().set("New-Database-Version", String.valueOf(versions.lastKey()));
        exchange.getResponseHeaders().set("Uncompressed-Length", String.valueOf(plain.length));
        return gz.toByteArray();
    }

    private static int version(String header) {
        try {
            return Integer.parseInt(header.trim());
        } catch (RuntimeException e) {
            return -1; // no version or not a number: older than any
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 81;
        File db = new File(args.length > 1 ? args[1] : "stubs/server/db");
        int software = args.length > 2 ? Integer.parseInt(args[2]) : 2;
        String address = args.length > 3 ? args[3] : "http://sync.example/GuiaG/GuiaGenericos.jad";
        new SyncServer(db, software, address).start(port);
        System.out.println("sync stand-in on port " + port + ": databases in " + db + ", software version "
                + software + " at " + address);
    }
}

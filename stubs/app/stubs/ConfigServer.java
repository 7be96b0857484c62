// Stand-in for the game's remote-config server: serves the key=value lines of a properties file
// on this machine (127.0.0.1) at /config/<channel>, which the game fetches at start
// (C.server_url + C.game_channel_version). The file is read on every request. Any other path gets
// a one-line page (the web pages the game links to).
// Start by hand:  java stubs/app/stubs/ConfigServer.java [stubs/remote-config.properties] [8787]
package app.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public final class ConfigServer {

    public static void main(String[] args) throws IOException {
        Path file = Path.of(args.length > 0 ? args[0] : "stubs/remote-config.properties");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8787;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/config/", exchange -> {
            byte[] body = lines(file).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        // The web pages the game links to (agreement, privacy, feedback, share, store): a line naming the page.
        server.createContext("/", exchange -> {
            byte[] body = ("stand-in page: " + exchange.getRequestURI()).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("config server: http://127.0.0.1:" + port + "/config/ serving " + file);
    }

    private static String lines(Path file) throws IOException {
        Properties props = new Properties();
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            props.load(in);
        }
        StringBuilder text = new StringBuilder();
        for (String key : props.stringPropertyNames()) {
            text.append(key).append('=').append(props.getProperty(key)).append('\n');
        }
        return text.toString();
    }
}

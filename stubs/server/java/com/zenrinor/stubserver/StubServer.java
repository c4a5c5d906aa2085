/*
 * Stand-in for the servers the app names (config, wallpaper, theme and image hosts): one HTTP
 * server on loopback that answers every endpoint by computing from a catalog folder of JSON and
 * image files. The app reaches it through the system property ImageLoaderHelper.SERVER_PROPERTY.
 */
package com.zenrinor.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class StubServer {

    private final HttpServer server;

    private final File catalog;

    private StubServer(File catalog) throws IOException {
        this.catalog = catalog;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/weather/", new WeatherHandler(catalog));
        server.createContext("/images/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serveImage(exchange);
            }
        });
        server.createContext("/config/v2/", new ConfigHandler(catalog));
        server.createContext("/promote", new PromoteHandler(catalog));
        server.createContext("/v1/wallpapers", new WallpaperHandler(catalog));
    }

    /**
     * starts a server on a free loopback port that answers from the catalog folder
     */
    public static StubServer start(File catalog) throws IOException {
        if (!new File(catalog, "images").isDirectory()) {
            throw new IOException("not a catalog folder: " + catalog);
        }
        StubServer stubServer = new StubServer(catalog);
        stubServer.server.start();
        return stubServer;
    }

    /**
     * "http://127.0.0.1:port", the value for the app's server setting
     */
    public String getUrl() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * /images/<name>: the catalog's image file of that name
     */
    private void serveImage(HttpExchange exchange) throws IOException {
        String name = new File(exchange.getRequestURI().getPath()).getName();
        File file = new File(new File(catalog, "images"), name);
        if (!file.isFile()) {
            send(exchange, 404, "text/plain", ("no image " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = URLConnection.guessContentTypeFromName(name);
        send(exchange, 200, type != null ? type : "application/octet-stream", Files.readAllBytes(file.toPath()));
    }

    /**
     * the decoded value of the query's parameter, or fallback when it has none
     */
    static String queryParam(String query, String name, String fallback) throws IOException {
        if (query != null) {
            for (String pair : query.split("&")) {
                int split = pair.indexOf('=');
                if (split > 0 && pair.substring(0, split).equals(name)) {
                    return URLDecoder.decode(pair.substring(split + 1), "UTF-8");
                }
            }
        }
        return fallback;
    }

    static String queryParam(String query, String name) throws IOException {
        return queryParam(query, name, null);
    }

    static void sendText(HttpExchange exchange, int status, String text) throws IOException {
        send(exchange, status, "text/plain", text.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        try {
            out.write(body);
        } finally {
            out.close();
        }
    }
}

/*
 * Stand-in for the config server's /config/v2/ endpoint: answers a theme's remote config (hot apps,
 * ad sampling, ad status, lock switches) from the catalog's config/themes.json.
 */
package com.zenrinor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

class ConfigHandler implements HttpHandler {

    private final File catalog;

    ConfigHandler(File catalog) {
        this.catalog = catalog;
    }

    /**
     * ?themeId=X: the entry of theme X, or the "default" entry for a theme without one; 400 without
     * a themeId, 404 when neither entry is there
     */
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String themeId = StubServer.queryParam(exchange.getRequestURI().getRawQuery(), "themeId");
        if (themeId == null || themeId.isEmpty()) {
            StubServer.sendText(exchange, 400, "themeId missing");
            return;
        }
        JsonArray entries = JsonParser.parseString(new String(Files.readAllBytes(
                new File(catalog, "config/themes.json").toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
        JsonObject answer = find(entries, themeId);
        if (answer == null) {
            answer = find(entries, "default");
        }
        if (answer == null) {
            StubServer.sendText(exchange, 404, "no config for " + themeId);
            return;
        }
        answer = answer.deepCopy();
        answer.remove("themeId");
        StubServer.send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject find(JsonArray entries, String themeId) {
        for (JsonElement entry : entries) {
            if (themeId.equals(entry.getAsJsonObject().get("themeId").getAsString())) {
                return entry.getAsJsonObject();
            }
        }
        return null;
    }
}

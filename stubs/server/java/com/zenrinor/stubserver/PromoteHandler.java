/*
 * Stand-in for the theme service's promote endpoint (api.themes.example:3001/promote): the themes
 * to recommend, picked at random from the catalog's themes/themes.json among those of the asked
 * tag (all tags when none) that are offered in the asked language, as many as asked. Image URLs
 * point at this server's /images/ (the host the request was sent to).
 */
package com.zenrinor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class PromoteHandler implements HttpHandler {

    private final File catalog;

    PromoteHandler(File catalog) {
        this.catalog = catalog;
    }

    /**
     * POST /promote with the JSON body {"language": L, "tag": T, "num": N}: {"data": [...]}
     */
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JsonObject ask;
        try {
            ask = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            StubServer.sendText(exchange, 400, "a JSON body is needed");
            return;
        }
        String tag = string(ask, "tag");
        String language = string(ask, "language");
        int num = ask.has("num") ? ask.get("num").getAsInt() : 10;
        String images = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/images/";
        List<JsonObject> matching = new ArrayList<>();
        File file = new File(catalog, "themes/themes.json");
        for (JsonElement element : JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonArray()) {
            JsonObject theme = element.getAsJsonObject();
            if ((tag == null || tag.equals(theme.get("tag").getAsString()))
                    && (language == null || theme.getAsJsonArray("languages").contains(new JsonPrimitive(language)))) {
                matching.add(theme);
            }
        }
        Collections.shuffle(matching);
        JsonArray data = new JsonArray();
        for (JsonObject theme : matching.subList(0, Math.max(0, Math.min(num, matching.size())))) {
            JsonObject bean = new JsonObject();
            for (String key : new String[]{"title", "pname", "author", "summary", "tag", "dcount"}) {
                bean.add(key, theme.get(key));
            }
            String pname = theme.get("pname").getAsString();
            bean.addProperty("gpurl", "market://details?id=" + pname);
            bean.addProperty("zipurl", "http://api.themes.example:3001/apk/" + pname + ".apk");
            String cover = images + theme.get("cover").getAsString();
            bean.addProperty("promoteImg", cover);
            bean.addProperty("logo", cover);
            bean.addProperty("timg", cover);
            JsonArray previews = new JsonArray();
            for (JsonElement preview : theme.getAsJsonArray("previews")) {
                previews.add(images + preview.getAsString());
            }
            bean.add("dimg", previews);
            data.add(bean);
        }
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        StubServer.send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() || value.getAsString().isEmpty() ? null : value.getAsString();
    }
}

/*
 * Stand-in for the wallpaper service (wallpaper-service.example): a random wallpaper, the
 * wallpapers sorted by latest or hottest, of one category or all, a page at a time, and the
 * categories, computed from the catalog's wallpapers/wallpapers.json and wallpapers/categories.json.
 * Image URLs point at this server's /images/ (the host the request was sent to).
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

class WallpaperHandler implements HttpHandler {

    private final File catalog;

    private final Random random = new Random();

    WallpaperHandler(File catalog) {
        this.catalog = catalog;
    }

    /**
     * /v1/wallpapers/random: one wallpaper picked at random;
     * /v1/wallpapers?sort=latest|hottest&category=C&page=P&size=S: page P (from 1, default 1) of S
     * (default 20) wallpapers, of category C when given, newest or most downloaded first;
     * /v1/wallpapers/categories: each category with the thumbnail of its newest wallpaper as icon
     */
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("/+$", "");
        String query = exchange.getRequestURI().getRawQuery();
        String images = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/images/";
        List<JsonObject> wallpapers = read("wallpapers/wallpapers.json");
        sort(wallpapers, "latest");
        JsonObject answer = new JsonObject();
        if (path.equals("/v1/wallpapers/random")) {
            if (wallpapers.isEmpty()) {
                StubServer.sendText(exchange, 404, "no wallpapers");
                return;
            }
            answer = bean(wallpapers.get(random.nextInt(wallpapers.size())), images);
        } else if (path.equals("/v1/wallpapers/categories")) {
            JsonArray categories = new JsonArray();
            for (JsonObject category : read("wallpapers/categories.json")) {
                JsonObject item = category.deepCopy();
                for (JsonObject wallpaper : wallpapers) {
                    if (wallpaper.get("category").getAsString().equals(category.get("id").getAsString())) {
                        item.addProperty("iconUrl", images + thumbnail(wallpaper));
                        break;
                    }
                }
                categories.add(item);
            }
            answer.add("categories", categories);
        } else if (path.equals("/v1/wallpapers")) {
            String sort = StubServer.queryParam(query, "sort", "latest");
            String category = StubServer.queryParam(query, "category");
            int page;
            int size;
            try {
                page = Integer.parseInt(StubServer.queryParam(query, "page", "1"));
                size = Integer.parseInt(StubServer.queryParam(query, "size", "20"));
            } catch (NumberFormatException e) {
                page = 0;
                size = 0;
            }
            if (page < 1 || size < 1 || !(sort.equals("latest") || sort.equals("hottest"))) {
                StubServer.sendText(exchange, 400, "bad sort, page or size");
                return;
            }
            List<JsonObject> matching = new ArrayList<>();
            for (JsonObject wallpaper : wallpapers) {
                if (category == null || category.equals(wallpaper.get("category").getAsString())) {
                    matching.add(wallpaper);
                }
            }
            sort(matching, sort);
            JsonArray list = new JsonArray();
            for (int i = (page - 1) * size; i < Math.min(matching.size(), page * size); i++) {
                list.add(bean(matching.get(i), images));
            }
            answer.addProperty("page", page);
            answer.addProperty("total", matching.size());
            answer.add("wallpapers", list);
        } else {
            StubServer.sendText(exchange, 404, "no such path " + path);
            return;
        }
        StubServer.send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private List<JsonObject> read(String name) throws IOException {
        List<JsonObject> list = new ArrayList<>();
        File file = new File(catalog, name);
        if (file.isFile()) {
            for (JsonElement element : JsonParser.parseString(new String(Files.readAllBytes(file.toPath()),
                    StandardCharsets.UTF_8)).getAsJsonArray()) {
                list.add(element.getAsJsonObject());
            }
        }
        return list;
    }

    /**
     * newest date first ("latest") or most downloads first ("hottest"), ties by id
     */
    private static void sort(List<JsonObject> wallpapers, final String sort) {
        Collections.sort(wallpapers, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int order = sort.equals("hottest")
                        ? Integer.compare(b.get("downloads").getAsInt(), a.get("downloads").getAsInt())
                        : b.get("date").getAsString().compareTo(a.get("date").getAsString());
                return order != 0 ? order : a.get("id").getAsString().compareTo(b.get("id").getAsString());
            }
        });
    }

    private static String thumbnail(JsonObject wallpaper) {
        JsonElement thumbnail = wallpaper.has("thumbnail") ? wallpaper.get("thumbnail") : wallpaper.get("image");
        return thumbnail == null ? null : thumbnail.getAsString();
    }

    /**
     * the wallpaper as the app reads it; an entry without an image has no maxImage
     */
    private static JsonObject bean(JsonObject wallpaper, String images) {
        JsonObject bean = new JsonObject();
        bean.add("id", wallpaper.get("id"));
        bean.add("title", wallpaper.get("title"));
        bean.add("downloadCount", wallpaper.get("downloads"));
        if (thumbnail(wallpaper) != null) {
            bean.addProperty("thumbnailImage", images + thumbnail(wallpaper));
        }
        if (wallpaper.has("image")) {
            bean.addProperty("maxImage", images + wallpaper.get("image").getAsString());
        }
        return bean;
    }
}

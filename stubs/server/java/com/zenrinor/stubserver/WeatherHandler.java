/*
 * Stand-in for the weather service (weather-service.example): /weather/current?city=X and
 * /weather/forecast?city=X&days=N, computed from the catalog's weather/cities.json, where each city
 * has a week of days from Sunday (description, icon, lowest and highest degrees). The weather now is
 * today's entry, its temperature between the day's low (at 3:00) and high (at 15:00) by the hour;
 * the forecast is the entries of today and the days after it.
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
import java.time.LocalDate;
import java.time.LocalTime;

class WeatherHandler implements HttpHandler {

    private final File catalog;

    WeatherHandler(File catalog) {
        this.catalog = catalog;
    }

    /**
     * 400 without a city, 404 for a city the catalog doesn't have or another path
     */
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String name = StubServer.queryParam(query, "city");
        if (name == null || name.isEmpty()) {
            StubServer.sendText(exchange, 400, "city missing");
            return;
        }
        JsonObject city = findCity(name);
        String path = exchange.getRequestURI().getPath();
        if (city == null || !(path.endsWith("/current") || path.endsWith("/forecast"))) {
            StubServer.sendText(exchange, 404, "no weather for " + name + " at " + path);
            return;
        }
        JsonArray week = city.getAsJsonArray("week");
        LocalDate today = LocalDate.now();
        // java.time counts Monday as 1 and Sunday as 7; the week starts on Sunday
        int todayIndex = today.getDayOfWeek().getValue() % 7;
        JsonObject answer = new JsonObject();
        JsonObject cityJson = new JsonObject();
        cityJson.addProperty("name", city.get("name").getAsString());
        answer.add("city", cityJson);
        if (path.endsWith("/current")) {
            JsonObject day = week.get(todayIndex).getAsJsonObject();
            JsonObject weather = condition(day);
            double min = day.get("min").getAsDouble();
            double max = day.get("max").getAsDouble();
            double hour = LocalTime.now().toSecondOfDay() / 3600.0;
            double warmth = (1 - Math.cos(2 * Math.PI * (hour - 3) / 24)) / 2;
            weather.addProperty("temperature", Math.round((min + (max - min) * warmth) * 10) / 10.0);
            answer.add("weather", weather);
        } else {
            String daysParam = StubServer.queryParam(query, "days");
            int days = daysParam != null ? Integer.parseInt(daysParam) : 5;
            JsonArray forecast = new JsonArray();
            for (int i = 0; i < days; i++) {
                JsonObject day = week.get((todayIndex + i) % 7).getAsJsonObject();
                JsonObject entry = new JsonObject();
                entry.addProperty("date", today.plusDays(i).toString());
                entry.add("weather", condition(day));
                JsonObject temp = new JsonObject();
                temp.add("min", day.get("min"));
                temp.add("max", day.get("max"));
                entry.add("forecastTemp", temp);
                forecast.add(entry);
            }
            answer.add("forecast", forecast);
        }
        StubServer.send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject condition(JsonObject day) {
        JsonObject condition = new JsonObject();
        condition.add("descr", day.get("descr"));
        condition.add("icon", day.get("icon"));
        JsonObject weather = new JsonObject();
        weather.add("currentCondition", condition);
        return weather;
    }

    private JsonObject findCity(String name) throws IOException {
        JsonArray cities = JsonParser.parseString(new String(Files.readAllBytes(
                new File(catalog, "weather/cities.json").toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
        for (JsonElement city : cities) {
            if (name.equalsIgnoreCase(city.getAsJsonObject().get("name").getAsString())) {
                return city.getAsJsonObject();
            }
        }
        return null;
    }
}

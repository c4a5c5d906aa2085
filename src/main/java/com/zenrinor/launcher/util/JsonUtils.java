/*
 * Keeps one shared Gson instance for the app's JSON, with a TypeAdapter so a ComponentName is
 * stored as its flattened "package/class" string instead of its fields.
 */
package com.zenrinor.launcher.util;

import android.content.ComponentName;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * the app's JSON through Gson; a ComponentName is written as its flattened string
 */
public class JsonUtils {

    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(ComponentName.class, new TypeAdapter<ComponentName>() {
                @Override
                public void write(JsonWriter out, ComponentName value) throws IOException {
                    // A null component is written as JSON null, and read back below as null after
                    // consuming the token.
                    out.value(value == null ? null : value.flattenToString());
                }

                @Override
                public ComponentName read(JsonReader in) throws IOException {
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        return null;
                    }
                    // unflattenFromString returns null for a string with no slash, so a malformed
                    // value comes back as null instead of throwing.
                    return ComponentName.unflattenFromString(in.nextString());
                }
            })
            .create();

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}

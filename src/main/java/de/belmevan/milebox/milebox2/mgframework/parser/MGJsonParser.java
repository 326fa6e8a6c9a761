package de.belmevan.milebox.milebox2.mgframework.parser;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps the JSON found under one or two nested keys onto a model; JSON keys match the models' field
 * names.
 */
public class MGJsonParser {

    private static final Gson sGson = new Gson();

    /**
     * Null when the key is missing or the value does not fit the model.
     */
    public static <T> T parseJsonObject(JSONObject json, String key, Class<T> type) {
        try {
            // Going through the text hands the org.json object to Gson. Fields missing from the
            // JSON stay null or 0.
            return sGson.fromJson(json.getJSONObject(key).toString(), type);
        } catch (JSONException | JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> T parseJsonObject(JSONObject json, String key1, String key2, Class<T> type) {
        try {
            // A missing outer key is caught here. A missing inner key is caught by the inner call
            // and also gives null.
            return parseJsonObject(json.getJSONObject(key1), key2, type);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * An empty list when the key is missing or the values do not fit the model.
     */
    public static <T> List<T> parseJsonArray(JSONObject json, String key, Class<T> type) {
        try {
            return sGson.fromJson(json.getJSONArray(key).toString(),
                    TypeToken.getParameterized(List.class, type).getType());
        } catch (JSONException | JsonParseException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    public static <T> List<T> parseJsonArray(JSONObject json, String key1, String key2, Class<T> type) {
        try {
            return parseJsonArray(json.getJSONObject(key1), key2, type);
        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
}

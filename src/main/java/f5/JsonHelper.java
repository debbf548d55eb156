package f5;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.Reader;

/**
 * Reads and writes JSON through Gson; transient fields are left out both ways.
 */
public class JsonHelper {

    private final Gson gson = new Gson();

    public <T> T fromJson(String json, Class<T> type) {
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            throw new JsonException(e);
        }
    }

    public <T> T fromJson(Reader reader, Class<T> type) {
        try {
            return gson.fromJson(reader, type);
        } catch (JsonParseException e) {
            throw new JsonException(e);
        }
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }
}

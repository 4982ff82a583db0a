package calvovia.common.util;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Streaming readers for JSON arrays and objects whose items a {@link DeserializeFactory} reads.
 * A JSON null in place of the array or object gives null.
 */
public class JsonUtil {

    public abstract static class DeserializeFactory<T> {
        public abstract T deserialize(JsonReader reader) throws IOException;
    }

    /**
     * ["a", "b", null] gives {"a", "b", null}; numbers and booleans are read as their text.
     */
    public static String[] deserializeArray(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        List<String> list = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                list.add(null);
            } else if (reader.peek() == JsonToken.BOOLEAN) {
                list.add(String.valueOf(reader.nextBoolean()));
            } else {
                list.add(reader.nextString());
            }
        }
        reader.endArray();
        return list.toArray(new String[list.size()]);
    }

    @SuppressWarnings("unchecked")
    public static <T> T[] deserializeArray(JsonReader reader, DeserializeFactory<T> factory, Class<T> clazz)
            throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        List<T> list = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            list.add(factory.deserialize(reader));
        }
        reader.endArray();
        return list.toArray((T[]) Array.newInstance(clazz, list.size()));
    }

    /**
     * {"k1": {...}, "k2": {...}} gives a map from each name to the factory's item.
     */
    public static <T> HashMap<String, T> deserializeMap(JsonReader reader, DeserializeFactory<T> factory)
            throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        HashMap<String, T> map = new HashMap<>();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            map.put(name, factory.deserialize(reader));
        }
        reader.endObject();
        return map;
    }
}

/*
 * Supplies a Gson TypeAdapter that writes Joda DateTime values as their toString text and reads
 * them back with DateTime.parse. JSON nulls map to Java null in both directions.
 */
package tunein.utils;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import org.joda.time.DateTime;

import java.io.IOException;

/**
 * Reads and writes DateTime values in JSON as ISO-8601 strings.
 */
public class DateUtil {

    /**
     * Each call builds a new adapter, and the adapter holds no state.
     */
    public TypeAdapter<DateTime> getTypeAdapter() {
        return new TypeAdapter<DateTime>() {
            @Override
            public void write(JsonWriter out, DateTime value) throws IOException {
                if (value == null) {
                    out.nullValue();
                    return;
                }
                out.value(value.toString());
            }

            @Override
            public DateTime read(JsonReader in) throws IOException {
                // The null token must be consumed with nextNull before returning, or the reader
                // would still sit on it.
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    return null;
                }
                // Text that DateTime.parse cannot read throws, which ends the surrounding Gson
                // parse.
                return DateTime.parse(in.nextString());
            }
        };
    }
}

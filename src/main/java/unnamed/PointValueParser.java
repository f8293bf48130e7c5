/*
 * Reads the next JSON value as a point scaled by scale. Arrays and objects go to JsonPointParser,
 * two bare numbers become x and y, and any other token throws IllegalArgumentException naming that
 * token.
 */
package unnamed;

import android.graphics.PointF;

import com.airbnb.lottie.parser.moshi.JsonReader;

import java.io.IOException;

public class PointValueParser implements ValueParser<PointF> {
    /**
     * A single shared instance; the constructor is private, so no other instances exist.
     */
    public static final PointValueParser INSTANCE = new PointValueParser();

    private PointValueParser() {
    }

    @Override
    public PointF parse(JsonReader reader, float scale) throws IOException {
        JsonReader.Token token = reader.peek();
        if (token == JsonReader.Token.BEGIN_ARRAY) {
            return JsonPointParser.jsonToPoint(reader, scale);
        }
        if (token == JsonReader.Token.BEGIN_OBJECT) {
            return JsonPointParser.jsonToPoint(reader, scale);
        }
        if (token == JsonReader.Token.NUMBER) {
            // Reads two numbers in turn: 3 then 4 with scale 2 gives (6, 8). Any further values at
            // the same level are then skipped.
            PointF point = new PointF(((float) reader.nextDouble()) * scale, ((float) reader.nextDouble()) * scale);
            while (reader.hasNext()) {
                reader.skipValue();
            }
            return point;
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Cannot convert json to point. Next token is ");
        stringBuilder.append(token);
        throw new IllegalArgumentException(stringBuilder.toString());
    }
}

package il.co.taldatro.infrastructure.models;

import com.android.volley.VolleyError;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.JsonAdapter;

import java.lang.reflect.Type;

/**
 * An error body of the API, {"code": 40100, "message": "..."}, parsed by Gson. The adapter reads
 * the two fields itself, because Gson can't reflect into Throwable's fields on newer JVMs.
 */
@JsonAdapter(ApiError.Deserializer.class)
public class ApiError extends VolleyError {

    private final int code;

    public ApiError(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    static class Deserializer implements JsonDeserializer<ApiError> {
        @Override
        public ApiError deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            JsonObject object = json.getAsJsonObject();
            JsonElement code = object.get("code");
            JsonElement message = object.get("message");
            return new ApiError(code == null || code.isJsonNull() ? 0 : code.getAsInt(),
                    message == null || message.isJsonNull() ? null : message.getAsString());
        }
    }
}

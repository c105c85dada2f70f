package co.kr.tortara.errors;

/**
 * Failure of a ConfigData / JsonArray read or parse (a wrapped org.json JSONException).
 */
public class JsonException extends RuntimeException {
	public JsonException(String message) {
		super(message);
	}

	public JsonException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}

package f5;

/**
 * Thrown when text cannot be read as the requested JSON type.
 */
public class JsonException extends RuntimeException {

    public JsonException(Throwable cause) {
        super(cause);
    }
}

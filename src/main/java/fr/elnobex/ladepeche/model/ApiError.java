/*
 * Error answer of the cookie API, with only its message readable.
 */
package fr.elnobex.ladepeche.model;

/**
 * Error body of the cookie API: <code>{"code", "message"}</code>.
 */
public class ApiError {

    /**
     * These keys are the ones ApiErrorDeserializer looks up in the error object.
     */
    public static final String CODE_PROPERTY = "code";
    public static final String MESSAGE_PROPERTY = "message";

    private String code;
    private String message;

    public ApiError(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

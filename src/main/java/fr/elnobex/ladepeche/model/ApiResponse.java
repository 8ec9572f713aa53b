package fr.elnobex.ladepeche.model;

/**
 * Envelope of the cookie API's answers: <code>{"code", "message", "valid", "data"}</code>. The data
 * is kept as raw JSON text ("" when absent), see <code>ApiResponseDeserializer</code>.
 */
public class ApiResponse {

    public static final String CODE_PROPERTY = "code";
    public static final String MESSAGE_PROPERTY = "message";
    public static final String VALID_PROPERTY = "valid";
    public static final String DATA_PROPERTY = "data";

    private String code;
    private String message;
    private boolean valid;
    private String data;

    public ApiResponse(String code, String message, boolean valid, String data) {
        this.code = code;
        this.message = message;
        this.valid = valid;
        this.data = data;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public boolean isValid() {
        return valid;
    }

    public String getData() {
        return data;
    }
}

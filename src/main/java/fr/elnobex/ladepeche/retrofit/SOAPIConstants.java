/*
 * Holds the string constants for the Retrofit web API: relative endpoint paths, and the names of
 * headers, form fields and query parameters. SOUserAPI uses them inside annotations, and
 * annotations only accept compile-time constants. Most of them are package-private, so only the
 * retrofit package can use them. A few are public so that code outside the package can reach them.
 */
package fr.elnobex.ladepeche.retrofit;

/**
 * Api endpoints and parameter names
 */
public class SOAPIConstants {

    //API Variation
    public static final String FLAVOR_CPA = "cpa";

    /**
     * Headers
     */
    static final String HEADER_CONTENT_TYPE = "Content-Type";
    public static final String HEADER_CONTENT_TYPE_VALUE = "application/json";
    /**
     * SOUserAPI uses HEADER_APP_ID and HEADER_DEVICE_ID as form-field and query names, not as HTTP
     * headers.
     */
    static final String HEADER_APP_ID = "appid";
    static final String HEADER_DEVICE_ID = "deviceid";

    //OkHTTP Api
    static final String GET_USER_API = "users/read";
    static final String CREATE_USER_API = "users/create";
    static final String CONNECTION_API = "users/connect";
    /**
     * The trailing slash is part of the path that is sent, so removing it changes the requested
     * URL. The same holds for GET_CONFIGURATION.
     */
    static final String DISCONNECTION_API = "users/disconnect/";
    static final String RESET_PASSWORD_API = "users/resetpassword";
    static final String UPDATE_USER_API = "users/update";
    static final String ARTICLE_ACCESS_API = "users/checkarticlesaccess";
    static final String CUSTOMER_ID = "customerid";
    static final String EDITOR_ID = "editorid";
    static final String USER_ID = "userid";
    public static final String API_GET_WEATHER = "weather/read";

    //paramaters
    static final String USERNAME = "username";
    static final String PASSWORD = "password";
    /**
     * connectUser sends RAWPASSWORD as a separate form field next to PASSWORD.
     */
    static final String RAWPASSWORD = "rawpassword";
    public static final String POSTAL_CODE = "postal_code";
    public static final String INSEE_CODE = "insee_code";

    //Google Signin
    static final String GOOGLE_ID_TOKEN = "google_id_token";
    static final String GOOGLE_ACCESS_TOKEN = "google_access_token";
    /**
     * Newspaper logic and consumption
     * - Get list of current available newspaper
     * - Perform newspaper consumption
     * - Register the purchase
     */
    static final String API_GET_NEWSPAPER_LIST = "newspapers/list";
    static final String API_NEWSPAPER_CONSUME = "newspapers/consume";
    static final String API_PURCHASE_REGISTER = "purchases/register";

    // Configuration
    static final String GET_CONFIGURATION = "applications/configuration/";
    static final String PURCHASE_DATA = "purchase_data";
    /**
     * Same value as CONNECTION_API, but public, so code outside this package can reach the connect
     * path.
     */
    public static final String LOGIN_SO_WEBSERVICE = "users/connect";

    //commentaires
    static final String COMMENT_LIST_API = "comments/list";
    static final String COMMENT_POST_API = "comments/post";
}

/*
 * Declares the Retrofit calls for user accounts: login by password or by Google tokens, reading,
 * creating and updating a user, disconnecting or deleting one, password reset, and the premium
 * article access check. Each method returns a Call that has not run yet. The caller runs it with
 * execute or enqueue, and the configured converter maps the JSON into the declared Data type.
 * Paths and parameter names come from SOAPIConstants. The app id goes in the form body on the
 * connect calls and in the query string on the others.
 */
package fr.elnobex.ladepeche.retrofit;

import fr.elnobex.ladepeche.retrofit.response.DataArticleAccess;
import fr.elnobex.ladepeche.retrofit.response.DataLogout;
import fr.elnobex.ladepeche.retrofit.response.DataUser;
import fr.elnobex.ladepeche.retrofit.response.DataUserUpdate;
import fr.elnobex.ladepeche.retrofit.response.SOAPIResponse;
import fr.elnobex.ladepeche.retrofit.response.SimplifiedDataUser;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * User Api access
 */
public interface SOUserAPI {

    /**
     * The username and both password fields go in the form body with the app id. The device id is
     * the only value put in the URL query.
     */
    @FormUrlEncoded
    @POST(SOAPIConstants.CONNECTION_API)
    Call<DataUser> connectUser(@Field(SOAPIConstants.USERNAME) String usernameOrEmail, @Field(SOAPIConstants.PASSWORD) String password, @Field(SOAPIConstants.RAWPASSWORD) String rawpassword, @Field(SOAPIConstants.HEADER_APP_ID) String hangIOKey, @Query(SOAPIConstants.HEADER_DEVICE_ID) String uuid);

    /**
     * Same path as connectUser, and like it a form post, so the tokens and the password travel in
     * the body and not in the URL.
     */
    @FormUrlEncoded
    @POST(SOAPIConstants.CONNECTION_API)
    Call<DataUser> connectUserWithGoogle(@Field(SOAPIConstants.GOOGLE_ACCESS_TOKEN) String access_token, @Field(SOAPIConstants.GOOGLE_ID_TOKEN) String id_token, @Field(SOAPIConstants.USERNAME) String usernameOrEmail, @Field(SOAPIConstants.PASSWORD) String password, @Field(SOAPIConstants.HEADER_APP_ID) String hangIOKey);

    /**
     * A plain GET, so the user id and the app id both appear in the URL.
     */
    @GET(SOAPIConstants.GET_USER_API)
    Call<DataUser> getUser(@Query(SOAPIConstants.USER_ID) String mUserID, @Query(SOAPIConstants.HEADER_APP_ID) String hangIOKey);

    /**
     * createSimplifiedUser and createUser post the same kind of input to the same path. They
     * differ only in the response type the JSON is parsed into. Every map entry becomes a form
     * field, and Retrofit rejects a null map, key or value.
     */
    @FormUrlEncoded
    @POST(SOAPIConstants.CREATE_USER_API)
    Call<SimplifiedDataUser> createSimplifiedUser(@Query(SOAPIConstants.HEADER_APP_ID) String hangIOKey, @FieldMap Map<String, String> customerInput);

    @FormUrlEncoded
    @POST(SOAPIConstants.CREATE_USER_API)
    Call<DataUser> createUser(@Query(SOAPIConstants.HEADER_APP_ID) String hangIOKey, @FieldMap Map<String, String> customerInput);

    /**
     * Posts to the connection path, not the create path. The customerInput entries are sent as
     * form fields exactly as given.
     */
    @FormUrlEncoded
    @POST(SOAPIConstants.CONNECTION_API)
    Call<DataUser> createUserWithGSI(@Query(SOAPIConstants.HEADER_APP_ID) String hangIOKey, @FieldMap Map<String, String> customerInput);

    /**
     * Shares its path with removeUser. This call sends no deletion parameter and parses the reply
     * as DataUser.
     */
    @GET(SOAPIConstants.DISCONNECTION_API)
    Call<DataUser> disconnectUser(@Query(SOAPIConstants.USER_ID) String userID, @Query(SOAPIConstants.HEADER_APP_ID) String hangIOKey);

    /**
     * Same path as disconnectUser, plus the integer query parameter "deletion". The reply is
     * parsed as DataLogout.
     */
    @GET(SOAPIConstants.DISCONNECTION_API)
    Call<DataLogout> removeUser(@Query(SOAPIConstants.USER_ID) String userID, @Query(SOAPIConstants.HEADER_APP_ID) String hangIOKey, @Query("deletion") int delete);

    /**
     * The literal "username" matches SOAPIConstants.USERNAME, so the server receives the same
     * field name as on connect.
     */
    @FormUrlEncoded
    @POST(SOAPIConstants.RESET_PASSWORD_API)
    Call<SOAPIResponse> resetPassword(@Query(SOAPIConstants.HEADER_APP_ID) String appID, @Field("username") String usernameOrEmail);

    @FormUrlEncoded
    @POST(SOAPIConstants.UPDATE_USER_API)
    Call<DataUserUpdate> updateUser(@Query(SOAPIConstants.HEADER_APP_ID) String hangIOKey, @FieldMap Map<String, String> customerUpdate);

    @GET(SOAPIConstants.ARTICLE_ACCESS_API)
    Call<DataArticleAccess> hasPremiumArticleAccess(@Query(SOAPIConstants.HEADER_APP_ID) String hangIOKey, @Query(SOAPIConstants.EDITOR_ID) String editorID, @Query(SOAPIConstants.USER_ID) String userID, @Query(SOAPIConstants.CUSTOMER_ID) String customerId);
}

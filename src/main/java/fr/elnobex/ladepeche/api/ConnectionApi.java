/*
 * Runs the app's account operations as asynchronous network calls and reports every outcome to one
 * GlobalApiListener. These are login, logout, registration, Google and Facebook sign-in, profile
 * fetch and save, password reset, account removal and the premium-access check.
 * BuildConfig.IS_WEST_SIDE picks one of two back ends. When it is false, Retrofit calls go through
 * SOClientAPI and SOUserAPI, and the returned SSO user is kept in RealmManager. When it is true,
 * OkHttp form posts are built by Utils.buildRequest and carry the persistent cookie jar from
 * DataManager; their replies pass through handleResponse and, for non-2xx statuses, handleError.
 * Several success paths start a follow-up call to checkArticleAccess or getProfile, so the
 * listener can receive more than one callback for a single user action.
 */
package fr.elnobex.ladepeche.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.franmontiel.persistentcookiejar.ClearableCookieJar;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import fr.elnobex.ladepeche.BuildConfig;
import fr.elnobex.ladepeche.R;
import fr.elnobex.ladepeche.manager.DataManager;
import fr.elnobex.ladepeche.manager.LastSearchManager;
import fr.elnobex.ladepeche.manager.RealmManager;
import fr.elnobex.ladepeche.model.ApiError;
import fr.elnobex.ladepeche.model.ApiErrorDeserializer;
import fr.elnobex.ladepeche.model.ApiResponse;
import fr.elnobex.ladepeche.model.ApiResponseDeserializer;
import fr.elnobex.ladepeche.model.LDUser;
import fr.elnobex.ladepeche.model.LDUserDeserializer;
import fr.elnobex.ladepeche.retrofit.SOClientAPI;
import fr.elnobex.ladepeche.retrofit.SOUserAPI;
import fr.elnobex.ladepeche.retrofit.model.SOUser;
import fr.elnobex.ladepeche.retrofit.response.DataArticleAccess;
import fr.elnobex.ladepeche.retrofit.response.DataLogout;
import fr.elnobex.ladepeche.retrofit.response.DataUser;
import fr.elnobex.ladepeche.retrofit.response.DataUserUpdate;
import fr.elnobex.ladepeche.retrofit.response.ResponseStatus;
import fr.elnobex.ladepeche.retrofit.response.SOAPIResponse;
import fr.elnobex.ladepeche.retrofit.response.SOCustomerId;
import fr.elnobex.ladepeche.retrofit.response.SimplifiedDataUser;
import fr.elnobex.ladepeche.ui.connection.ConnectionActivity;
import fr.elnobex.ladepeche.util.LaDepecheApplication;
import fr.elnobex.ladepeche.util.Utils;

import io.fenteno.ext.Fenteno;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds no per-request state, only the listener. Each public method builds its own client or
 * Retrofit call, so calls made through one instance do not share a connection object. They do
 * share the cookie jar and the RealmManager and DataManager stores.
 */
public class ConnectionApi {

    // Parent listener
    private GlobalApiListener globalApiListener;

    /**
     * The listener receives onSuccess with several payload types: an SOUser, an LDUser, an
     * ApiResponse, the access data, a raw Retrofit Response or a plain String. Callers must check
     * the type they get.
     */
    public ConnectionApi(GlobalApiListener globalApiListener) {
        this.globalApiListener = globalApiListener;
    }

    // LOGIN
    public void login(final Context baseContext, String username, String password){

        // Two login flows follow. The SSO flow returns the user in its reply body, while the
        // cookie flow stores a session in the cookie jar and reports only the parsed ApiResponse.
        Log.v("LOG", "LOGIN FIRED");

        // The SSO branch is taken when IS_WEST_SIDE is false; the cookie-based form login below is
        // used otherwise.
        if (!BuildConfig.IS_WEST_SIDE) {

            Log.v("LOG", "> EAST SIDE");

            // The SSO login sends the password twice, once passed through Utils.encryptPassword
            // and once as entered, together with the app-wide LaDepecheApplication.uniqueID.
            Call<DataUser> call = SOClientAPI.getClient()
                    .create(SOUserAPI.class)
                    .connectUser(username, Utils.encryptPassword(baseContext, password), password, "YOUR_SSO_API_KEY", LaDepecheApplication.uniqueID);
            call.enqueue(new Callback<DataUser>() {
                @Override
                public void onResponse(Call<DataUser> call, Response<DataUser> response) {

                    Log.v("LOG", "USER LOGIN ON RESPONSE ");

                    // Only a 2xx status reaches the body checks. Any other status gets an empty
                    // error message in the final else.
                    if (response.isSuccessful()) {

                        Log.v("LOG", "USER LOGIN SUCCESS ");

                        DataUser dataUser = response.body();
                        // Success requires the whole chain body, response user and user to be
                        // present. A 2xx reply with a missing link falls to the status or
                        // empty-data branches below.
                        if(dataUser!=null && dataUser.getResponseUser()!=null && dataUser.getResponseUser().getUser()!=null){

                            // The user is stored before the listener is told, so code reacting to
                            // onSuccess can already read it back through
                            // RealmManager.getSOConnectedUser.
                            SOUser user = dataUser.getResponseUser().getUser();

                            // Set SSO user realmmanager
                            RealmManager.setSOConnectedUser(user);

                            // The Fenteno callback only logs. Its result does not affect the
                            // login outcome.
                            Fenteno.userLogin( user.getId(), isAuthenticated -> {

                                Log.v("LOG", "FENTENO SEND SSO ID  " + user.getId());

                                //is user successfully authenticated?
                                return null;
                            });

                            // Logs each newsletter opt-in the server returned for this user.
                            for (String optin : user.getOptinNewsletters()) {
                                Log.v("LOG", "USER OPTIN " + optin);
                            }

                            // Runs with the listener flag set to true, so after onSuccess(user)
                            // the listener later gets a second onSuccess carrying the access data.
                            // checkArticleAccess reads the SSO id stored two steps above.
                            checkArticleAccess(baseContext);

                            // Parent listener
                            globalApiListener.onSuccess(user);

                        }
                        else if(dataUser!=null && dataUser.getStatus()!=null && dataUser.getStatus().getCode()!=null) {

                            // The error passed on is "CODE:" followed by the status message, not
                            // the status code. For a message "Bad password" the listener receives
                            // "CODE:Bad password".
                            Log.v("LOG", "USER LOGIN RESPONSE>>> "+dataUser.getStatus().getCode() + " - " + dataUser.getStatus().getMessage());

                            // Display error
                            globalApiListener.onError("CODE:"+dataUser.getStatus().getMessage());

                        }
                        else {

                            // Neither a user nor a status code came back. The error text is " >>>
                            // " plus the HTTP status, for example " >>> 200".
                            Log.v("LOG", "USER LOGIN RESPONSE DATA VIDE ");

                            // Display error
                            globalApiListener.onError(" >>> "+response.code());

                        }
                    }
                    else
                    {

                        // A non-2xx login reply carries no detail; the listener only gets an empty
                        // string.
                        Log.v("LOG", "USER LOGIN NOT VALID ");

                        // Display error
                        globalApiListener.onError("");

                    }
                }

                @Override
                public void onFailure(Call<DataUser> call, Throwable t) {

                    // Transport failures such as no network or a timeout forward the Throwable's
                    // message, which may itself be null.
                    Log.v("LOG", "USER LOGIN FAILURE ");

                    // Parent listener
                    globalApiListener.onError(t.getMessage());
                }
            });

        }
        else {

            // The cookie flow keeps the session in cookies, so every later cookie-based call in
            // this class must use the same jar from DataManager.
            Log.v("LOG", "> WEST SIDE");

            // The jar comes from the DataManager singleton and persists across app runs. Cookies
            // set by this login reply are sent again by getProfile, saveProfile and logout.
            ClearableCookieJar cookieJar = DataManager.getInstance().getCookieJar(baseContext);

            // A new OkHttpClient is built for each call. Only the shared cookie jar carries state
            // from one call to the next.
            OkHttpClient client = new OkHttpClient.Builder()
                    .cookieJar(cookieJar)
                    .build();

            // The credentials go as a URL-encoded form; memcookie is sent as the string "true".
            RequestBody formBody = new FormBody.Builder()
                    .add("email", username)
                    .add("password", password)
                    .add("memcookie", "true")
                    .build();

            // Utils.buildRequest turns the relative path and form body into the full request used
            // against the cookie back end.
            final Request request = Utils.buildRequest("/api/v1/user-login/",formBody);
            Log.v("LOG", "USER LOGIN - JSON > " + request.toString());
            client.newCall(request).enqueue(new okhttp3.Callback() {
                // Network-level failure reports a fixed French message saying the app seems to
                // have a connection problem; no server reply is involved.
                @Override
                public void onFailure(okhttp3.Call call, IOException e) {
                    // Display error
                    globalApiListener.onError("Il semblerait que votre application rencontre un problème de connexion.");
                }

                @Override
                public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                    // The fb flag is false, so if the error body cannot be parsed handleError
                    // shows a toast, not the Facebook popup.
                    handleResponse(baseContext, response, false);
                }
            });
        }
    }


    /**
     * Convenience overload that always forwards the result to the listener.
     */
    public void checkArticleAccess(Context baseContext) {

        checkArticleAccess(baseContext, true);
    }

    /**
     * Asks the SSO service whether the current user or device may read premium articles. The
     * result is stored in RealmManager and, when apilistenerCheck is true, passed to the listener.
     */
    public void checkArticleAccess(Context baseContext, boolean apilistenerCheck){

        SOUserAPI sosAPI = SOClientAPI.getClient().create(SOUserAPI.class);

        // The SSO user saved by a previous login or profile fetch; null when nobody is logged in
        // through SSO.
        SOUser connectedUser =RealmManager.getSOConnectedUser();

        String userSSO = connectedUser!=null?connectedUser.getId():null;

        // Without an SSO user, fall back on the stored customer id
        String userIP = null;
        // The customer id is used only when there is no SSO user, so the request carries at most
        // one of the two identifiers. Both are null when neither is stored.
        if(userSSO==null) {
            SOCustomerId soCustomerId = RealmManager.getCustomerId();
            if (soCustomerId != null && soCustomerId != null) {
                // The numeric customer id is sent as its decimal string, for example 4521 becomes
                // "4521".
                userIP = String.valueOf(soCustomerId.getCustomerId());
            }
        }

        // The editor id comes from the string resource editor_id, so each app flavour identifies
        // itself through its resources.
        Call<DataArticleAccess> call =sosAPI
                .hasPremiumArticleAccess("YOUR_SSO_API_KEY", baseContext.getString(R.string.editor_id), userSSO, userIP);

        call.enqueue(new Callback<DataArticleAccess>() {
            @Override
            public void onResponse(Call<DataArticleAccess> call, Response<DataArticleAccess> response) {

                Log.v("LOG", "ACCESS : UPDATE ACCESS");

                if(response.isSuccessful()){

                    DataArticleAccess dataArticleAccess = response.body();
                    // The access data is stored whatever the flag, so a silent check with
                    // apilistenerCheck false still updates the stored access rights.
                    if(dataArticleAccess!=null && dataArticleAccess.getData()!=null){

                        RealmManager.setAccess(dataArticleAccess.getData());

                        // With the flag false, callers can refresh the stored access without
                        // triggering a listener callback.
                        if(globalApiListener!=null && apilistenerCheck==true){
                            globalApiListener.onSuccess(dataArticleAccess.getData());
                        }
                    }
                }

            }

            // Failures are ignored. The previously stored access stays in RealmManager unchanged
            // and the listener is not called.
            @Override
            public void onFailure(Call<DataArticleAccess> call, Throwable t) {
            }

        });
    }

    // LOGIN
    public void loginFacebook(final Context baseContext, String token){

        // Uses the same cookie jar as the password login, so a successful Facebook login leaves a
        // session usable by the other cookie-based calls.
        ClearableCookieJar cookieJar = DataManager.getInstance().getCookieJar(baseContext);
        OkHttpClient client = new OkHttpClient.Builder().cookieJar(cookieJar).build();

        RequestBody formBody = new FormBody.Builder()
                .add("fb_token", token)
                .build();

        // Posts to the same login endpoint as the password flow; only the fb_token field differs.
        final Request request = Utils.buildRequest("/api/v1/user-login/",formBody);
        Log.v("LOG", "LOGIN FB - JSON > "+request.toString());
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                // Display error
                globalApiListener.onError("");
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                // Passing fb as true makes handleError show ConnectionActivity's popup on an
                // unreadable error reply. In that case baseContext must be a ConnectionActivity,
                // or the cast there fails.
                handleResponse(baseContext, response, true);
            }
        });
    }

    // REMOVE ACCOUNT
    public void suppressionCompte(final Context baseContext, String token){

        Log.v("LOG", "USER REMOVE START ");

        // Account removal always goes through the SSO API, whatever IS_WEST_SIDE is set to.
        SOUserAPI sosAPI = SOClientAPI.getClient().create(SOUserAPI.class);

        // Sends the user's token and the integer 1 to the SSO removal endpoint.
        Call<DataLogout> call =sosAPI
                .removeUser(token, "YOUR_SSO_API_KEY", 1);

        call.enqueue(new Callback<DataLogout>() {
            @Override
            public void onResponse(Call<DataLogout> call, Response<DataLogout> response) {

                Log.v("LOG", "USER REMOVE ON RESPONSE ");

                // A 2xx status is treated as a completed removal even when the body is missing or
                // partial. The body is only read for logging.
                if(response.isSuccessful()){

                    // The status and logout response are logged when the body has both.
                    DataLogout dataLogout = response.body();
                    // The log line runs only when status and logout response are both present,
                    // which avoids a NullPointerException on a partial body.
                    if (dataLogout != null && dataLogout.getStatus() != null && dataLogout.getResponseLogout() != null)
                        Log.v("LOG", "USER REMOVESUCCESS " + dataLogout.getStatus().getCode() + " - " + dataLogout.getStatus().getMessage() + " - " + dataLogout.getResponseLogout().getMessage());

                    // Parent listener
                    globalApiListener.onSuccess(response);


                } else {

                    // The listener gets an empty string; the status code and message appear only
                    // in the log.
                    Log.v("LOG", "USER REMOVE NOT VALID " + response.code() + " - " + response.message() + " - " + response.toString());

                    // Display error
                    globalApiListener.onError("");

                }

            }

            @Override
            public void onFailure(Call<DataLogout> call, Throwable t) {

                // A transport failure forwards the Throwable's message, which may be null.
                Log.v("LOG", "USER REMOVE FAILURE ");

                // Parent listener
                globalApiListener.onError(t.getMessage());
            }

        });
    }

    // LOGOUT

    public void logout(final Context baseContext, String username) {

        // SSO logout tells the server only. No local user or cookie state is cleared on this
        // branch.
        if(!BuildConfig.IS_WEST_SIDE){

            Log.v("LOG", "> EAST SIDE");

            // The SSO logout identifies the user by the username argument and the API key.
            Call<DataUser> call = SOClientAPI.getClient()
                    .create(SOUserAPI.class)
                    .disconnectUser(username, "YOUR_SSO_API_KEY");
            call.enqueue(new Callback<DataUser>() {
                @Override
                public void onResponse(Call<DataUser> call, Response<DataUser> response) {

                    Log.v("LOG", "USER LOGOUT ON RESPONSE ");

                    // Success and error both pass an empty string, so the listener tells them
                    // apart only by which callback fires.
                    if (response.isSuccessful()) {

                        Log.v("LOG", "USER LOGOUT SUCCESS ");

                        // Parent listener
                        globalApiListener.onSuccess("");

                    }
                    else
                    {

                        Log.v("LOG", "USER LOGOUT NOT VALID ");

                        // Display error
                        globalApiListener.onError("");

                    }
                }

                @Override
                public void onFailure(Call<DataUser> call, Throwable t) {

                    Log.v("LOG", "USER LOGOUT FAILURE ");

                    // Parent listener
                    globalApiListener.onError(t.getMessage());
                }
            });

        }
        else {

            // The cookie logout clears the same jar the login filled. Clearing happens in both
            // callbacks, so the local session ends even when the server call fails.
            ClearableCookieJar cookieJar = DataManager.getInstance().getCookieJar(baseContext);
            OkHttpClient client = new OkHttpClient.Builder().cookieJar(cookieJar).build();

            // Clear the last search from DB
            new LastSearchManager(baseContext).clearLastSearch();

            // A zero-length body with no media type is built so the logout goes out with an empty
            // body.
            RequestBody formBody = RequestBody.create(null, "");
            final Request request = Utils.buildRequest("/api/v1/user-logout/", formBody);
            Log.v("LOG", "LOGOUT - JSON > " + request.toString());
            // The last search is already cleared before this request is sent, so it is gone even
            // if logout fails.
            client.newCall(request).enqueue(new okhttp3.Callback() {
                // The listener is notified before the jar is cleared, so code running inside
                // onError can still see the old cookies.
                @Override
                public void onFailure(okhttp3.Call call, IOException e) {
                    // Display error
                    globalApiListener.onError("");

                    // Remove local data
                    cookieJar.clear();
                }

                @Override
                public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                    // handleResponse runs first and may call onSuccess or onError. Cookies are
                    // then dropped whatever the server answered.
                    handleResponse(baseContext, response, false);

                    // Remove local data
                    cookieJar.clear();
                }
            });
        }
    }

    // POST REGISTER (JUSTE EMAIL + pass x2)
    public void registerSimple(final Context baseContext, String email, String password, String confirmationPassword){
        // Minimal registration for the cookie back end: email and two password fields posted to
        // the profile endpoint, with the jar kept so a session cookie from the reply is stored.
        ClearableCookieJar cookieJar = DataManager.getInstance().getCookieJar(baseContext);
        OkHttpClient client = new OkHttpClient.Builder().cookieJar(cookieJar).build();
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("email", email);
        formBuilder.add("password", password);
        formBuilder.add("password2", confirmationPassword);
        // Registration uses the profile path, the same one saveProfile posts to and getProfile
        // calls without a body.
        final Request request = Utils.buildRequest("/api/v1/user-profile/",formBuilder.build());
        Log.v("LOG", "USER PROFILE - JSON > "+request.toString());
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                // Display error
                globalApiListener.onError("");
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                // The outcome goes through the shared handler: a valid reply gives onSuccess with
                // the server message, anything else gives onError.
                handleResponse(baseContext, response, false);
            }
        });
    }

    // POST REGISTER
    public void register(final Context baseContext, String email, String password, String confirmationPassword, String civility, String workingCity, String firstname, String lastname, String pseudo, String birthdate, String pictureLink, String isNewsletter){

        // Full registration. Email, passwords and civility are always sent, and the other fields
        // only when they are non-empty.
        ClearableCookieJar cookieJar = DataManager.getInstance().getCookieJar(baseContext);

        OkHttpClient client = new OkHttpClient.Builder().cookieJar(cookieJar).build();

        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("email", email);
        formBuilder.add("password", password);
        formBuilder.add("password2", confirmationPassword);
        formBuilder.add("civility", civility);

        // Optional fields are skipped when null or empty, so the server never receives blank
        // values. The working city goes under the form name city-search.
        if(workingCity!=null && workingCity.length()>0)
            formBuilder.add("city-search", workingCity);

        if(firstname!=null && firstname.length()>0)
            formBuilder.add("firstname", firstname);
        if(lastname!=null && lastname.length()>0)
            formBuilder.add("lastname", lastname);
        if(pseudo!=null && pseudo.length()>0)
            formBuilder.add("username", pseudo);
        if(birthdate!=null && birthdate.length()>0)
            formBuilder.add("birthday", birthdate);
        if(pictureLink!=null && pictureLink.length()>0)
            formBuilder.add("avatar", pictureLink);

        // Ajout des optins newsletter
        if(isNewsletter!=null && isNewsletter.length()>0){
            // The opt-in value is forwarded exactly as the caller formatted it in a single optins
            // field.
            formBuilder.add("optins", isNewsletter);
            Log.v("LOG", " >>> "+isNewsletter);
        }

        final Request request = Utils.buildRequest("/api/v1/user-profile/",formBuilder.build());
        Log.v("LOG", "USER PROFILE - JSON > "+request.toString());
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                // Display error
                globalApiListener.onError("");
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                handleResponse(baseContext, response, false);
            }
        });

    }


    /**
     * Two-step Google login for the cookie back end. The server auth code is exchanged at Google's
     * OAuth2 token endpoint, then the returned tokens are posted to the login endpoint with the
     * persistent cookie jar.
     */
    public void registerGSI(Context baseContext, GoogleSignInAccount googleSignInAccount){

        // The token exchange uses a plain client with no cookie jar, because the request goes to
        // Google and not to the app's back end.
        OkHttpClient client = new OkHttpClient();
        RequestBody formBody = new FormBody.Builder()
                .add("grant_type", "authorization_code")
                .add("client_id", "")
                .add("client_secret", "")
                .add("redirect_uri", "")
                .add("code", googleSignInAccount.getServerAuthCode())
                .build();
        Request request = new Request.Builder()
                .url("https://www.googleapis.com/oauth2/v4/token")
                .post(formBody)
                .build();

        // Both callbacks of this first request run on an OkHttp background thread. The second
        // request is chained from inside onResponse.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Log.e("LOG", e.toString());

                // Display error
                globalApiListener.onError("");
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {

                try {

                    // The token-exchange response is assumed to contain both tokens. A missing key
                    // throws JSONException, which is reported as an error.
                    JSONObject jObject  = new JSONObject(response.body().string());
                    Log.v("LOG", ">>> MSG GSI");
                    // getString throws JSONException when the key is absent, for example on an
                    // error reply from Google. The catch below turns that into onError("").
                    String accessToken = jObject.getString("access_token");
                    String idToken = jObject.getString("id_token");

                    // A second client, this time with the persistent jar, is used so the login
                    // reply's session cookies are kept.
                    ClearableCookieJar cookieJar = DataManager.getInstance().getCookieJar(baseContext);

                    OkHttpClient client = new OkHttpClient.Builder().cookieJar(cookieJar).build();

                    FormBody.Builder formBodyBuilder = new FormBody.Builder()
                            .add("google_access_token", accessToken);
                    Log.v("LOG", "USER LOGIN GSI PARAM 1");
                    formBodyBuilder.add("google_id_token", idToken);
                    Log.v("LOG", "USER LOGIN GSI PARAM 2");
                            // return-data set to "1" asks for the user in the reply. The success
                            // branch below parses the data field as an LDUser.
                            formBodyBuilder.add("return-data", "1");
                            formBodyBuilder.add("memcookie", "true");

                    RequestBody formBody = formBodyBuilder.build();

                    // Same login endpoint as the password and Facebook flows, with the Google
                    // tokens in place of credentials.
                    final Request loginRequest = Utils.buildRequest("/api/v1/user-login/",formBody);
                    Log.v("LOG", "USER LOGIN GSI - JSON > " + loginRequest.toString());
                    client.newCall(loginRequest).enqueue(new okhttp3.Callback() {
                        @Override
                        public void onFailure(okhttp3.Call call, IOException e) {

                            // Display error
                            globalApiListener.onError("");

                        }

                        @Override
                        public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {

                            // The body is read once into a string and then closed; an OkHttp
                            // response body cannot be read a second time.
                            String responseString = response.body().string();
                            response.body().close();

                            Gson my_gson = ApiResponseDeserializer.getResponseGson();

                            Type type = new TypeToken<ApiResponse>() {}.getType();

                            Log.v("LOG", ">>>>> GSI - RESPONSE " + response.code());

                            ApiResponse apiResponse = my_gson.fromJson(responseString, type);
                            if(apiResponse!=null) {
                                Log.v("LOG", "LOG>>> 1");
                                // The user branch needs non-empty data, a non-null code and a
                                // valid flag. A valid reply without data falls through to the
                                // message-only success below.
                                if(apiResponse.getData()!=null && !apiResponse.getData().equals("") && apiResponse.getCode()!=null && apiResponse.isValid()){

                                    Type userType = new TypeToken<LDUser>() {}.getType();
                                    // The data field holds the user JSON and is parsed with the
                                    // same response Gson.
                                    LDUser user = my_gson.fromJson(apiResponse.getData(), userType);

                                    // Update local user
                                    DataManager.getInstance().setConnectedUser(baseContext, user, true);
                                    // getProfile sends its own request and reports its own result
                                    // to the same listener, so a further callback follows
                                    // onSuccess(apiResponse).
                                    getProfile(baseContext);
                                    //afficher le message ici
                                    globalApiListener.onSuccess(apiResponse);

                                    Log.v("LOG", "LOG>>> 2");
                                }
                                else {

                                    Log.v("LOG", "LOG>>> 3");

                                    // A valid reply without user data is still a success; the
                                    // listener gets the server message as a String.
                                    if(apiResponse.isValid()){

                                        Log.v("LOG", "LOG>>> 4 " + apiResponse.getMessage());

                                        // Parent listener
                                        globalApiListener.onSuccess(apiResponse.getMessage());

                                    } else {

                                        Log.v("LOG", "LOG>>> 5" + apiResponse.getMessage());

                                        // Display error
                                        globalApiListener.onError(apiResponse.getMessage());

                                    }
                                }
                            }

                        }
                    });



                } catch (JSONException e) {
                    // Reached when the token reply is not JSON or lacks either token. An
                    // IOException from reading the body is not caught here and goes back to
                    // OkHttp.
                    e.printStackTrace();

                    // Display error
                    globalApiListener.onError("");
                }

            }
        });

    }



    /**
     * Shared handler for the cookie-based endpoints. For a 2xx reply it parses an ApiResponse and
     * reports to the listener. Any other status goes to handleError. An exception is logged and
     * reported as an error.
     */
    private void handleResponse(Context baseContext, okhttp3.Response response, boolean fb) {

        try {

            if(response.isSuccessful()) {

                // The body is consumed here. handleError reads its own copy only on the non-2xx
                // path, where this read has not happened.
                String responseString = response.body().string();
                response.body().close();
                Gson my_gson = ApiResponseDeserializer.getResponseGson();
                Type type = new TypeToken<ApiResponse>() {}.getType();


                Log.v("LOG", "CONNECT "+response.code());


                // The reply is parsed with the project's ApiResponse deserializer. A body that is
                // not valid JSON throws and ends in the catch at the bottom.
                ApiResponse apiResponse = my_gson.fromJson(responseString, type);


                // A null parse result, for example from an empty body, is an error.
                if(apiResponse!=null){

                    Log.v("LOG", "LOG>>> 1");

                    // The password-reset confirmation code is the one case where the whole
                    // ApiResponse object is passed on; every other valid reply passes only its
                    // message.
                    if(apiResponse.getCode()!=null && apiResponse.getCode().equals("OK_USER_RESET_PWD") && apiResponse.isValid()){

                        //afficher le message ici
                        globalApiListener.onSuccess(apiResponse);

                        Log.v("LOG", "LOG>>> 2");

                    }
                    else {

                        Log.v("LOG", "LOG>>> 3");

                        // For a 2xx reply whose valid flag is false, the server's message goes out
                        // as an error.
                        if (apiResponse.isValid()) {

                            Log.v("LOG", "LOG>>> 4 " + apiResponse.getMessage());

                            // Parent listener
                            globalApiListener.onSuccess(apiResponse.getMessage());

                        } else {

                            Log.v("LOG", "LOG>>> 5" + apiResponse.getMessage());

                            // Display error
                            globalApiListener.onError(apiResponse.getMessage());


                        }
                    }
                }
                else {
                    // Display error
                    globalApiListener.onError("");
                }

            }
            else
            {
                Log.v("LOG", "LOG>>> 6");
                // Non-2xx statuses, such as 401 or 500, go to handleError with the caller's fb
                // flag, which decides between a toast and the Facebook popup.
                handleError(baseContext, response, fb);
            }
        } catch (Exception e){
            // Catches body-read failures, parse errors and unexpected nulls alike. The listener
            // gets an empty message, and the exception text appears only in the log.
            Log.v("LOG", "LOG>>> 7" + e.getMessage());
            e.printStackTrace();

            // Display error
            globalApiListener.onError("");
        }
    }


    public void saveProfile(final Context baseContext, LDUser user, String oldPassword, String password, String confirmType, String isNewsletter){

        ClearableCookieJar cookieJar = DataManager.getInstance().getCookieJar(baseContext);

        OkHttpClient.Builder oktHttpBuilder = new OkHttpClient.Builder();

        //add logging as last interceptor
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Log.v("LOG" , " >>> " + message);
            }
        });

        // HEADERS level logs request and response lines and headers, cookie headers included, but
        // no bodies.
        logging.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        oktHttpBuilder.addInterceptor(logging);

        // The jar is added after the interceptor, so the logged headers include the cookies the
        // jar supplies.
        OkHttpClient client = oktHttpBuilder.cookieJar(cookieJar).build();

        FormBody.Builder formBuilder = new FormBody.Builder();

        // The email is always sent and acts as the identifying field of the profile update.
        formBuilder.add("email", user.getMail());

        // Ajout des pass
        if(oldPassword!=null && oldPassword.length()>0)
            formBuilder.add("oldpassword", oldPassword);
        // Password fields are added only when filled, so a plain profile edit omits them. The old
        // password, new password and confirmation are checked separately, so any subset can be
        // sent.
        if(password!=null && password.length()>0)
            formBuilder.add("password", password);
        if(confirmType!=null && confirmType.length()>0)
            formBuilder.add("password2", confirmType);

        // --- Début des ajouts
        formBuilder.add("civility", user.getCivility());

        // The city, its search form and the zip code are sent as independent fields, each only
        // when non-empty. All three logs reuse the same label.
        if(user.getCity()!=null && user.getCity().length()>0) {
            Log.v("LOG", "CITY UPDATE IN PARAMS : " + user.getCity());
            formBuilder.add("city", user.getCity());
        }
        if(user.getCitySearch()!=null && user.getCitySearch().length()>0) {
            Log.v("LOG", "CITY UPDATE IN PARAMS : " + user.getCitySearch());
            formBuilder.add("city-search", user.getCitySearch());
        }
        if(user.getZipcode()!=null && user.getZipcode().length()>0) {
            Log.v("LOG", "CITY UPDATE IN PARAMS : " + user.getZipcode());
            formBuilder.add("zipcode", user.getZipcode());
        }
        if(user.getFirstName()!=null && user.getFirstName().length()>0)
            formBuilder.add("firstname", user.getFirstName());
        if(user.getLastName()!=null && user.getLastName().length()>0)
            formBuilder.add("lastname", user.getLastName());
        if(user.getPseudo()!=null && user.getPseudo().length()>0)
            formBuilder.add("username", user.getPseudo());
        // The birthday sent is the user's formatted birthdate, not the raw value.
        if(user.getFormattedBirthdate()!=null && user.getFormattedBirthdate().length()>0)
            formBuilder.add("birthday", user.getFormattedBirthdate());
        if(user.getPictureLink()!=null && user.getPictureLink().length()>0)
            formBuilder.add("avatar", user.getPictureLink());

        // Ajout des optins newsletter
        if(isNewsletter!=null && isNewsletter.length()>0){
            // As in register, the opt-in string is forwarded unchanged.
            formBuilder.add("optins", isNewsletter);
            Log.v("LOG", " >>> "+isNewsletter);
        }

        // --- Fin des ajouts

        final Request request = Utils.buildRequest("/api/v1/user-profile/",formBuilder.build());
        // The request goes to the same profile endpoint used by registration; the shared handler
        // interprets the reply.
        Log.v("LOG", "USER SAVE PROFILE - JSON > "+request.toString());
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                // Display error

                Log.v("LOG", " PROFILE FAILURE " + e.getMessage());

                globalApiListener.onError("");
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {

                Log.v("LOG", " PROFILE REPONSE ");

                // Profile saves use the non-Facebook error path, so unreadable errors end as a
                // toast.
                handleResponse(baseContext, response, false);

            }
        });
    }

    public void updateSOUser(HashMap<String, String> hashUser){

        SOUserAPI sosAPI = SOClientAPI.getClient().create(SOUserAPI.class);



        // The caller's map is sent as the update fields together with the API key.
        Call<DataUserUpdate> call = sosAPI
            .updateUser("YOUR_SSO_API_KEY", hashUser);

        call.enqueue(new Callback<DataUserUpdate>() {
            @Override
            public void onResponse(Call<DataUserUpdate> call, Response<DataUserUpdate> response) {

                if (response.isSuccessful()) {

                    Log.v("LOG", "ENTRY : UPDATE USER OK " + response.code() + " " + response.message() );

                    // A 2xx reply can still carry field errors. When the error object is present
                    // its text goes to onError instead of reporting success.
                    if(response.body()!=null && response.body().getResponseUserUpdate()!=null && response.body().getResponseUserUpdate().getErrors()!=null){

                        Log.v("LOG", "ENTRY : UPDATE USER OK " + response.body().getResponseUserUpdate().getErrors().getErreur() );

                        globalApiListener.onError(response.body().getResponseUserUpdate().getErrors().getErreur());

                    }
                    else {
                        // Success carries a fixed French confirmation that the update was saved,
                        // not server data.
                        globalApiListener.onSuccess("MISE A JOUR ENREGISTREE");
                    }

                }
                else
                {
                    Log.v("LOG", " UPDATE USER NOT SUCCESSFULL");
                    // For non-2xx replies the raw error body is appended to a fixed French prefix
                    // saying a problem occurred. An unreadable body leaves just the prefix.
                    globalApiListener.onError(" UN SOUCIS EST INTERVENU : "+ errorContent(response));
                }
            }

            @Override
            public void onFailure(Call<DataUserUpdate> call, Throwable t) {

                Log.v("LOG", " UPDATE USER FAILURE " + t.getMessage());
                globalApiListener.onError(t.getMessage());

            }
        });
    }

    public void createSimplifiedSOUser(HashMap<String, String> hashUser){

        SOUserAPI sosAPI = SOClientAPI.getClient().create(SOUserAPI.class);


        Call<SimplifiedDataUser> call = sosAPI
                .createSimplifiedUser("YOUR_SSO_API_KEY", hashUser);


        call.enqueue(new Callback<SimplifiedDataUser>() {
            @Override
            public void onResponse(Call<SimplifiedDataUser> call, Response<SimplifiedDataUser> response) {
                if(response.isSuccessful()){

                    SimplifiedDataUser simplifiedDataUser = response.body();

                    // A body without a response user is an error.
                    if(simplifiedDataUser==null || simplifiedDataUser.getResponseUser()==null){

                        globalApiListener.onError("");

                    }
                    else if(simplifiedDataUser.getResponseUser().getErrors()!=null){


                        // Server-side validation errors arrive inside a 2xx body and are passed on
                        // prefixed with ">>".
                        globalApiListener.onError(">>"+simplifiedDataUser.getResponseUser().getErrors().getErreur());

                    }
                    else {


                        // A fixed French message asks the user to confirm the account through the
                        // email they were sent. No user object is returned on this path.
                        globalApiListener.onSuccess("Validation, veuillez consulter votre boite mail pour valider votre inscription.");
                    }


                }
                else
                {


                    // The error text is ">>>>> " followed by the raw error body, or by nothing if
                    // the body cannot be read.
                    globalApiListener.onError(">>>>> "+errorContent(response));

                }
            }

            @Override
            public void onFailure(Call<SimplifiedDataUser> call, Throwable t) {

                globalApiListener.onError(t.getMessage());

            }
        });
    }

    public void createSOUser(HashMap<String, String> hashUser){

        SOUserAPI sosAPI = SOClientAPI.getClient().create(SOUserAPI.class);


        Call<DataUser> call = sosAPI
                .createUser("YOUR_SSO_API_KEY", hashUser);


        call.enqueue(new Callback<DataUser>() {
            @Override
            public void onResponse(Call<DataUser> call, Response<DataUser> response) {
                if(response.isSuccessful()){

                    // Success passes ">>" plus the Retrofit Response's toString, not the parsed
                    // body.
                    globalApiListener.onSuccess(">>"+response.toString());

                }
                else
                {

                    // The error text is ">>>>> " followed by the raw error body.
                    globalApiListener.onError(">>>>> "+errorContent(response));
                }
            }

            @Override
            public void onFailure(Call<DataUser> call, Throwable t) {

                globalApiListener.onError(t.getMessage());
            }
        });
    }


    public void createSOUserFromGSI(Context baseContext, GoogleSignInAccount googleSignInAccount){

        OkHttpClient client = new OkHttpClient();

        Log.v("LOG", "GSI  Start Token ");
        Log.v("LOG", " >>>> GSI ID TOKEN ORIGIN");

        // Exchanges the Google server auth code for tokens using the configured client id and
        // secret, then creates or logs in the SSO user with those tokens.
        RequestBody formBody = new FormBody.Builder()
                .add("grant_type", "authorization_code")
                .add("client_id", "YOUR_GOOGLE_CLIENT_ID")
                .add("client_secret", "YOUR_GOOGLE_CLIENT_SECRET")
                .add("redirect_uri", "")
                .add("code", googleSignInAccount.getServerAuthCode())
                .build();

        Request request = new Request.Builder()
                .url("https://www.googleapis.com/oauth2/v4/token")
                .post(formBody)
                .build();

        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Log.v("LOG", "GSI Token Failure " + e.toString());

                // Display error
                globalApiListener.onError("");

            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {

                try {

                    // Missing tokens or a non-JSON reply throw JSONException and end in the catch
                    // at the bottom.
                    JSONObject jObject  = new JSONObject(response.body().string());
                    Log.v("LOG", ">>> MSG GSI EST");
                    String accessToken = jObject.getString("access_token");
                    String idToken = jObject.getString("id_token");

                    Log.v("LOG", " >>>> GSI ID TOKEN AFTER APIS");

                    // username and password are sent blank because the Google tokens identify the
                    // account.
                    HashMap<String, String> hashUser = new HashMap();
                    hashUser.put("google_access_token", accessToken);
                    hashUser.put("google_id_token", idToken);
                    hashUser.put("username", "");
                    hashUser.put("password", "");

                    SOUserAPI sosAPI = SOClientAPI.getClient().create(SOUserAPI.class);

                    // The same createUserWithGSI endpoint serves createSimpleSOUserFromGSI, which
                    // sends only an ID token.
                    Call<DataUser> call2 = sosAPI
                            .createUserWithGSI("YOUR_SSO_API_KEY", hashUser);

                    call2.enqueue(new Callback<DataUser>() {
                        @Override
                        public void onResponse(Call<DataUser> call, Response<DataUser> response) {
                            if(response.isSuccessful()){

                                DataUser dataUser = response.body();
                                // A successful reply without a user, such as a refused Google token, is an error.
                                if(dataUser!=null && dataUser.getResponseUser()!=null && dataUser.getResponseUser().getUser()!=null){

                                    SOUser user = dataUser.getResponseUser().getUser();

                                    // Set SSO user realmmanager
                                    RealmManager.setSOConnectedUser(user);

                                    // Logs each newsletter opt-in returned with the new or
                                    // existing account.
                                    for (String optin : user.getOptinNewsletters()) {
                                        Log.v("LOG", "USER OPTIN " + optin);
                                    }

                                    // Refreshes premium access for the user just stored, with the
                                    // listener flag on, so a second onSuccess with access data
                                    // follows.
                                    checkArticleAccess(baseContext);

                                    // Parent listener
                                    globalApiListener.onSuccess(user);

                                }
                                else {
                                    // Display error
                                    globalApiListener.onError("");
                                }

                            }
                            else
                            {
                                // Display error
                                globalApiListener.onError("");
                            }
                        }

                        @Override
                        public void onFailure(Call<DataUser> call, Throwable t) {
                            Log.v("LOG", ">>> MSG GSI EST -- FAILURE " );
                            globalApiListener.onError(t.getMessage());
                        }
                    });
                } catch (JSONException e) {
                        Log.v("LOG", ">>> MSG GSI EST -- KRASH " + e.getLocalizedMessage() );

                        e.printStackTrace();

                        // Display error
                        globalApiListener.onError("");
                }

            }
        });
    }


    public void createSimpleSOUserFromGSI(Context baseContext, GoogleSignInAccount googleSignInAccount){

        Log.v("LOG", " >>>> GSI ID TOKEN AFTER APIS");

        HashMap<String, String> hashUser = new HashMap();
        // The ID token comes straight from the sign-in account, so no token exchange is made.
        // GoogleSignIn provides it only when the sign-in options requested an ID token.
        hashUser.put("google_id_token", googleSignInAccount.getIdToken());
        hashUser.put("username", "");
        hashUser.put("password", "");

        SOUserAPI sosAPI = SOClientAPI.getClient().create(SOUserAPI.class);

        // Sent to the same endpoint as createSOUserFromGSI, but without an access token.
        Call<DataUser> call2 = sosAPI
                .createUserWithGSI("YOUR_SSO_API_KEY", hashUser);

        call2.enqueue(new Callback<DataUser>() {
            @Override
            public void onResponse(Call<DataUser> call, Response<DataUser> response) {
                if(response.isSuccessful()){

                    DataUser dataUser = response.body();
                    // A successful reply without a user, such as a refused Google token, is an error.
                    if(dataUser!=null && dataUser.getResponseUser()!=null && dataUser.getResponseUser().getUser()!=null){

                        SOUser user = dataUser.getResponseUser().getUser();

                        // Set SSO user realmmanager
                        RealmManager.setSOConnectedUser(user);

                        // The lambda returns null because the Fenteno callback expects a return
                        // value; only the log runs inside it.
                        Fenteno.userLogin( user.getId(), isAuthenticated -> {

                            Log.v("LOG", "FENTENO SEND SSO ID  " + user.getId());

                            //is user successfully authenticated?
                            return null;
                        });

                        for (String optin : user.getOptinNewsletters()) {
                            Log.v("LOG", "USER OPTIN " + optin);
                        }

                        // Refreshes the stored access and reports it to the listener after the
                        // user callback.
                        checkArticleAccess(baseContext);

                        // Parent listener
                        globalApiListener.onSuccess(user);

                    }
                    else {
                        // Display error
                        globalApiListener.onError("");
                    }

                }
                else
                {
                    // Display error
                    globalApiListener.onError("");
                }
            }

            @Override
            public void onFailure(Call<DataUser> call, Throwable t) {
                Log.v("LOG", ">>> MSG GSI EST -- FAILURE " );
                globalApiListener.onError(t.getMessage());
            }
        });

    }




    // GET PROFILE

    public void getProfile(final Context baseContext){

        // The SSO branch refreshes the stored SSO user; the cookie branch fetches an LDUser with
        // the session cookies.
        if(!BuildConfig.IS_WEST_SIDE) {

            // A partir du user actuel, on va chercher les données user via l'API SSO
            SOUser connectedUser = RealmManager.getSOConnectedUser();

            // Without a stored SSO user there is no id to query, so the listener gets onError("")
            // at once.
            if( connectedUser!=null) {

                SOUserAPI sosAPI = SOClientAPI.getClient().create(SOUserAPI.class);

                // The user is looked up by the id saved at login.
                Call<DataUser> call = sosAPI
                        .getUser(connectedUser.getId(), "YOUR_SSO_API_KEY");

                call.enqueue(new Callback<DataUser>() {
                    @Override
                    public void onResponse(Call<DataUser> call, Response<DataUser> response) {
                        if (response.isSuccessful()) {

                            Log.v("LOG", "USER SUCCESSFUL");

                            DataUser dataUser = response.body();
                            // A complete user replaces the stored one, so later reads from
                            // RealmManager see the server's latest data.
                            if (dataUser != null && dataUser.getResponseUser() != null && dataUser.getResponseUser().getUser() != null) {

                                Log.v("LOG", "USER SUCCESSFUL - IF");

                                SOUser user = dataUser.getResponseUser().getUser();

                                // Set SSO user realmmanager
                                RealmManager.setSOConnectedUser(user);

                                // Parent listener
                                globalApiListener.onSuccess(user);

                            } else {


                                // A 2xx reply without a user may carry a status explaining why. An
                                // "UnknownUser" message below resets all local login state.
                                Log.v("LOG", "USER SUCCESSFUL ELSE " + response.code() + " "  + response.message());

                                // onError is sent before the status is inspected. A body without
                                // a status, or a status without a message, clears nothing.
                                globalApiListener.onError("Probleme récupérartion de votre compte");
                                ResponseStatus status = dataUser != null ? dataUser.getStatus() : null;
                                String statusMessage = status != null ? status.getMessage() : null;

                                Log.v("LOG", "USER SUCCESSFUL ELSE " + (status != null ? status.getCode() : null) + " " + statusMessage);

                                // The SSO server no longer knows this user, so the connected user
                                // is cleared from DataManager, Realm and Fenteno together to
                                // keep all three consistent.
                                if("UnknownUser".equals(statusMessage)){
                                    // Reset connected user
                                    DataManager.getInstance().setConnectedUser(baseContext, null, true);

                                    RealmManager.setSOConnectedUser(null);

                                    Fenteno.userLogout();

                                }

                            }
                        } else {

                            // A non-2xx status leaves the stored user in place and reports an
                            // empty error.
                            Log.v("LOG", "USER NOT SUCCESSFUL");

                            // Parent listener
                            globalApiListener.onError("");

                        }
                    }

                    @Override
                    public void onFailure(Call<DataUser> call, Throwable t) {

                        // Transport failure is the only case that falls back on the stored user;
                        // HTTP errors never do.
                        Log.v("LOG", "USER  FAILURE");

                        // Online the failure is an error; offline the stored user stands in for
                        // the profile. Either way the listener gets one callback.
                        if(Utils.isNetworkAvailable(baseContext)){

                            // Parent listener
                            globalApiListener.onError("");

                        }
                        else {

                            // This is the user stored by the last successful login or fetch,
                            // returned unchanged.
                            SOUser suser = RealmManager.getSOConnectedUser();
                            if(suser!=null) {

                                // Parent listener
                                globalApiListener.onSuccess(suser);

                            }

                            else {

                                // Parent listener
                                globalApiListener.onError("");

                            }

                        }
                    }
                });
            }
            else {


                // Parent listener
                globalApiListener.onError("");

            }

        }
        else {

            // Reads the profile with the session cookies. A 403 below clears the jar, which ends
            // the session for every cookie-based call.
            ClearableCookieJar cookieJar = DataManager.getInstance().getCookieJar(baseContext);

            OkHttpClient client = new OkHttpClient.Builder().cookieJar(cookieJar).build();
            // The request is built with no form body.
            final Request request = Utils.buildRequest("/api/v1/user-profile/",null);
            Log.v("LOG", "USER GET PROFILE - JSON > " + request.toString());
            client.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(okhttp3.Call call, IOException e) {
                    // Offline, the profile falls back on the stored LDUser; online, a failure is
                    // reported as an error.
                    Log.v("LOG", "USER GET PROFILE ERROR " + e.getMessage());

                    //Si le terminal a accès au réseau, on remonte une erreur sinon on tente d'utiliser les données sauvegardées en DB
                    if (Utils.isNetworkAvailable(baseContext)) {
                        globalApiListener.onError("");
                    } else {
                        ((Activity) baseContext).runOnUiThread(() -> {
                            // The stored-user read and the listener call run on the UI thread of
                            // the Activity that baseContext must be.
                            LDUser realmUser = RealmManager.getConnectedUser();
                            if (realmUser != null) {
                                // The stored user is set as the connected user with false as the
                                // last argument, whereas the network branches pass true.
                                DataManager.getInstance().setConnectedUser(baseContext, realmUser, false);
                                globalApiListener.onSuccess(realmUser);
                            } else {
                                globalApiListener.onError("");
                            }
                        });
                    }
                }

                @Override
                public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {

                    // The body is read and closed before the status check, so it is consumed in
                    // both branches.
                    String responseString = response.body().string();
                    response.body().close();

                    if (response.isSuccessful()) {

                        Log.v("LOG", "USER GET PROFILE >>" + response.code());

                        Gson my_gson = LDUserDeserializer.getGsonUser();

                        Type type = new TypeToken<LDUser>() {
                        }.getType();

                        // Parsed with the dedicated LDUser Gson, not the ApiResponse one, because
                        // this endpoint returns the user directly.
                        LDUser user = my_gson.fromJson(responseString, type);

                        // Update local user
                        DataManager.getInstance().setConnectedUser(baseContext, user, true);

                        globalApiListener.onSuccess(user);

                    } else {

                        Log.v("LOG", "USER GET PROFILE RESPONSE NOT SUCCESS : " + response.code() + " " + response.message());

                        // A 401 only reports an error. A 403 also clears the cookie jar and the
                        // connected user, so the next screen sees a logged-out state. Any other
                        // status, for example 500, only reports an error.
                        switch (response.code()) {
                            case 401:
                                globalApiListener.onError("");
                                break;
                            case 403:
                                globalApiListener.onError("");
                                cookieJar.clear();
                                // Reset connected user
                                DataManager.getInstance().setConnectedUser(baseContext, null, true);
                                break;
                            default:
                                globalApiListener.onError("");
                                break;
                        }
                    }
                }
            });

        }
    }

    // RESET PASSWORD
    public void resetPassword(final Context baseContext, String email){

        // The SSO branch asks the SSO service to send a reset; the cookie branch posts the email
        // to the reset endpoint.
        if(!BuildConfig.IS_WEST_SIDE) {

            SOUserAPI sosAPI = SOClientAPI.getClient().create(SOUserAPI.class);

            Call<SOAPIResponse> call = sosAPI
                    .resetPassword("YOUR_SSO_API_KEY", email);

            call.enqueue(new Callback<SOAPIResponse>() {
                @Override
                public void onResponse(Call<SOAPIResponse> call, Response<SOAPIResponse> response) {

                    // Any 2xx reply counts as sent. The listener gets the localized confirmation
                    // from resources, not the server's text.
                    if (response.isSuccessful()) {

                        // Parent listener
                        globalApiListener.onSuccess(baseContext.getString(R.string.password_successfully_reset));

                    } else {

                        // Parent listener
                        globalApiListener.onError("");
                    }
                }

                @Override
                public void onFailure(Call<SOAPIResponse> call, Throwable t) {

                    // Parent listener
                    globalApiListener.onError(t.getMessage());
                }
            });

        }
        else {

            // A plain client without the cookie jar is used, since a reset does not need a
            // session.
            OkHttpClient client = new OkHttpClient();

            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("email", email);

            // Only the email is posted; handleResponse below looks for the OK_USER_RESET_PWD code
            // in the reply.
            final Request request = Utils.buildRequest("/api/v1/user-reset-password/", formBuilder.build());

            client.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(okhttp3.Call call, IOException e) {
                    // Display error
                    globalApiListener.onError("");
                }

                @Override
                public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                    // A valid reply with the reset code gives onSuccess with the full ApiResponse,
                    // per handleResponse.
                    handleResponse(baseContext, response, false);
                }
            });
        }

    }

    /**
     * The content of a non-2xx reply, or "" when it can't be read.
     */
    private static String errorContent(Response<?> response) {
        try {
            // errorBody holds the content of a non-2xx Retrofit reply. The callers here use this
            // only on the non-successful path.
            return response.errorBody().string();
        } catch (IOException e) {
            // A read failure yields an empty string, so the caller's prefix is still sent on its
            // own.
            return "";
        }
    }

    /**
     * Handle any error from a Response: a toast (a popup for Facebook logins), then the listener's
     * onError.
     */
    private void handleError(final Context baseContext, okhttp3.Response response, boolean fb) {

        try {

            // Reads the body once; all later parsing works on this string.
            String responseString = response.body().string();
            response.body().close();

            Gson my_gson = ApiErrorDeserializer.getErrorGson();
            Log.v("LOG", "ERROR JSON >" + response.code());

            Type type = new TypeToken<ApiError>() {
            }.getType();
            // The body is parsed as an ApiError. An empty body parses to null, so the getMessage
            // call below throws and the status-code fallback in the catch handles it.
            final ApiError error = my_gson.fromJson(responseString, type);

            // The toast is shown on the UI thread because this runs on an OkHttp background
            // thread. Without a message only the listener is told, with an empty string.
            if(error.getMessage()!=null) {
                ((Activity) baseContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Toast.makeText(baseContext, ">>>" + error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
            }

            // Display error
            globalApiListener.onError(error.getMessage() != null ? error.getMessage() : "");

        } catch (Exception e) {

            // Reached when the error body is not readable JSON or has no ApiError shape. The
            // message is then chosen by HTTP status instead.
            final String message;

            // Maps the status to a localized message: 401 to authorization_needed plus " 2", 410
            // to api_obsolete, 500 to internal_server_error and anything else to api_error. A 503,
            // for example, gives the api_error text.
            switch (response.code()) {
                case 401:
                    message = baseContext.getString(R.string.authorization_needed) + " 2";
                    break;

                case 410:
                    message = baseContext.getString(R.string.api_obsolete);
                    break;

                case 500:
                    message = baseContext.getString(R.string.internal_server_error);
                    break;

                default:
                    message = baseContext.getString(R.string.api_error);
                    break;
            }

            // Non-Facebook callers get a short toast. Facebook callers get ConnectionActivity's
            // popup, so baseContext must be that activity. In both cases the listener then
            // receives the same message.
            if(!fb){
                ((Activity) baseContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(baseContext, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
            else {
                ((ConnectionActivity)baseContext).displayPopupTryNormalConnect();
            }

            // Display error
            globalApiListener.onError(message);


        }
    }


}

/*
 * Builds JSON POST requests for login, token registration, session check and password reset, and
 * turns their replies into a User. Every request goes through the single ServiceAPI.postCall
 * endpoint with bd, we (the app name) and json keys, plus call-specific fields. Each request
 * errors if no reply arrives within ten seconds. UserViewModel chains callAuthUser,
 * handleAuthReturn, callSendToken and handleTokenReturn in that order, so the user stored by the
 * first step supplies the uid and id for the token call. callCheckAuth pairs with
 * handleCheckAuthReturn, which receives the reply together with the stored user. Only userForgot
 * sets its own threads; the other streams run on whatever schedulers the caller adds.
 */
package fr.alsatec.pro.coprapro.security.viewmodel;

import android.util.Log;

import fr.alsatec.pro.coprapro.model.ServiceAPI;
import fr.alsatec.pro.coprapro.model.Tuple;
import fr.alsatec.pro.coprapro.model.database.repositories.UserDataRepository;
import fr.alsatec.pro.coprapro.model.entities.User;
import fr.alsatec.pro.coprapro.utils.CustomException;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class UserStreams {
    private static final String TAG = "UserStreams";
    /**authUser
     * Partie où l'on gère la récupération et la sauvegarde dans la base de donnée de l'utilisateur
     */
    public static Observable<ResponseBody> callAuthUser(String bd, String appName, String us, String login, String password) {
        // A new service proxy is built from the shared Retrofit instance on each call.
        ServiceAPI apiService = ServiceAPI.retrofit.create(ServiceAPI.class);
        JSONObject json = new JSONObject();
        try {
            json.put("bd", bd);
            json.put("we", appName);
            json.put("json", us);
            json.put("login", login);
            json.put("password", password);
        } catch (JSONException e) {
            // A failed put is only printed, so the request is still sent with the keys put before
            // the failure.
            e.printStackTrace();
        }
        // The JSON text is sent as a UTF-8 application/json body.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
        // timeout turns a reply slower than ten seconds into an error on this stream.
        return apiService.postCall(body).timeout(10L, TimeUnit.SECONDS);
    }

    public static Function<ResponseBody, User> handleAuthReturn(UserDataRepository userDataSource) {
        return responseBody -> {
            String str;
            User user = null;
            try {
                // string() consumes the whole body, so the reply can be read only once.
                str = responseBody.string();
                JSONObject bd = new JSONObject(str);
                // Every key read below is required: a missing one throws JSONException before the
                // auth check, even on a refused login.
                JSONObject data = bd.getJSONObject("data");
                boolean result = data.getBoolean("auth");
                String name = data.getString("name");
                String surname = data.getString("surname");
                int userId = data.getInt("id");
                String passwordDate = data.getString("passwordDate");
                String plateform = data.getString("pf_name");
                String logo = data.getString("pf_url_logo");
                String web = data.getString("pf_url_web");
                String extra = data.getString("extranet");

                // A login is refused if auth is false or either name is empty; for example auth
                // true with name "" still throws AUTH_ERROR.
                if (!result || name.equals("") || surname.equals("")) {
                    throw new CustomException(CustomException.AUTH_ERROR);
                }

                // pf arrives as text, so "12" becomes 12; non-numeric text throws
                // NumberFormatException, which the catch below rethrows.
                int plateform_id = Integer.parseInt(data.getString("pf"));
                user = new User(); //création de l'objet User avec les informations utilisateur
                user.setInternal_id(userId);
                user.setName(name);
                user.setSurname(surname);
                user.setPasswordDate(passwordDate);
                user.setPlateform_name(plateform);
                user.setPlateform_url(web);
                user.setPlateform_id(plateform_id);
                user.setUrl_ext(extra);
                user.setPf_url_logo(logo);

                // Each successful login gets a fresh random uid, which callSendToken later sends
                // as guid.
                user.setUid(UUID.randomUUID().toString());

                // The user is handed to the repository before being returned, so it is stored
                // before the token request starts.
                userDataSource.createUser(user);

            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "handleAuthReturn error : " + e.getMessage());
                // Every failure, AUTH_ERROR included, is logged and fails the stream with its own
                // cause.
                throw e;
            }
            return user;
        };
    }
    /**sendToken
     * Partie où l'on envoie le token de l'utilisateur à l'API
     * @param bd => la base de donnée
     * @param usJson => le json contenant les informations de l'utilisateur
     * @param token => le token à enregistrer
     * @param version => la version de l'application
     * @param user => l'utilisateur en cour de connexion
     *
     */
    public static Observable<ResponseBody> callSendToken(String bd, String appName, String usJson, String token, String version, User user) {
        Log.e(TAG, "callSendToken");
        ServiceAPI apiService = ServiceAPI.retrofit.create(ServiceAPI.class);
        JSONObject json = new JSONObject();
        try {
            json.put("bd", bd);
            json.put("we", appName);
            json.put("json", usJson);
            // user must be non-null; its uid and internal id come from the user built in
            // handleAuthReturn.
            json.put("guid", user.getUid());
            json.put("token", token);
            json.put("id", user.getInternal_id());
            json.put("version", version);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
        return apiService.postCall(body).timeout(10L, TimeUnit.SECONDS);
    }

    public static Function<ResponseBody, User> handleTokenReturn() {
        return responseBody -> {
            Log.e(TAG, "handleTokenReturn");
            String str;
            User user = new User();
            try {
                str = responseBody.string();
                JSONObject bd = new JSONObject(str);
                JSONObject data = bd.getJSONObject("data");
                data.getBoolean("result");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return user;
        };
    }

    public static Observable<ResponseBody> callCheckAuth(String bd, String appName, String us, String origin1, String origin2, String origin3, User user) {
        ServiceAPI apiService = ServiceAPI.retrofit.create(ServiceAPI.class);
        Log.e(TAG, "callCheckAuth");
        JSONObject json = new JSONObject();
        try {
            json.put("bd", bd);
            json.put("we", appName);
            json.put("json", us);
            json.put("id", user.getInternal_id());
            json.put("passwordDate", user.getPasswordDate());
            // The three origins are joined with semicolons, for example "a", "b", "c" gives
            // "a;b;c"; a null origin becomes the text "null".
            json.put("origin", origin1 + ";" + origin2 + ";" + origin3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
        return apiService.postCall(body).timeout(10L, TimeUnit.SECONDS);
    }

    public static Function<Tuple<ResponseBody, User>, User> handleCheckAuthReturn(UserDataRepository userDataSource) {
        return responseBodyUserTuple -> {
            Log.e(TAG, "handleCheckAuthReturn");
            // x is the reply body and y the stored user, which is changed in place and returned.
            User user = responseBodyUserTuple.y;
            try {
                JSONObject bd = new JSONObject(responseBodyUserTuple.x.string());
                JSONObject data = bd.getJSONObject("data");
                boolean result = data.getBoolean("auth");
                // As in handleAuthReturn, pf is numeric text and non-numeric text throws
                // NumberFormatException.
                int plateform_id = Integer.parseInt(data.getString("pf"));
                String plateformName = data.getString("pf_name");
                String web = data.getString("pf_url_web");
                String logo = data.getString("pf_url_logo");
                String pf_update = data.getString("pf_update");
                data.getString("extranet");

                // auth false fails the stream with CHECK_AUTH_ERROR, whose message asks the user
                // to log in again.
                if (!result) {
                    throw new CustomException(CustomException.CHECK_AUTH_ERROR);
                }
                user.getPasswordDate().equals(pf_update);
                user.setPlateform_id(plateform_id);
                user.setPlateform_name(plateformName);
                // pf_update replaces the stored passwordDate, so the next callCheckAuth sends this
                // value.
                user.setPasswordDate(pf_update);
                user.setPf_url_logo(logo);
                user.setPlateform_url(web);
                userDataSource.updateUser(user);

            } catch (JSONException e) {
                // Only JSONException is logged and rethrown here; CustomException and
                // NumberFormatException reach the subscriber without this log.
                e.printStackTrace();
                throw e;
            }
            return user;
        };
    }

    public static Observable<ResponseBody> userForgot(String bd, String appName, String json, String email) {
        ServiceAPI apiService = ServiceAPI.retrofit.create(ServiceAPI.class);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("bd", bd);
            jsonObject.put("we", appName);
            jsonObject.put("json", json);
            jsonObject.put("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        // Unlike the other calls, this one sets its own threads: the request runs on io and the
        // reply, or the timeout's error, is delivered on the main thread.
        return apiService.postCall(body)
                .timeout(10L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}

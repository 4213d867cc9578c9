/*
 * Sends JSON POST requests through ServiceAPI's postCall and turns the replies into an update
 * check result or a list of guide URLs to download. The raw methods build the call on the IO
 * scheduler, deliver results on the Android main thread and time out after ten seconds, while the
 * other methods parse the reply bodies. getUrlsForDownload builds on getUrlsFromApi and compares
 * the server's URL list with a caller-supplied map of stored GuideUrl records. It queues creates,
 * updates and deletes through GuideViewModel, removes local files of URLs the server dropped, and
 * returns the entries that need downloading.
 */
package fr.alsatec.pro.coprapro.guideoffline;

import android.util.Log;

import fr.alsatec.pro.coprapro.model.ServiceAPI;
import fr.alsatec.pro.coprapro.model.entities.GuideUrl;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuideStreams {
    private static final String TAG = "GuideStreams";

    /**
     * Sends bd, we, json and date as one JSON object, and a blank date is replaced by the all-zero
     * timestamp so a date field is always present. A JSONException while filling the object is
     * only printed, and the fields set up to that point are still sent.
     */
    public static Observable<ResponseBody> askIfUpdateRaw(String bd, String we, String json, String date){
        ServiceAPI apiService = ServiceAPI.retrofit.create(ServiceAPI.class);
        if (date.equals("")) date = "0000-00-00 00:00:00";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("bd", bd);
            jsonObject.put("we", we);
            jsonObject.put("json", json);
            jsonObject.put("date", date);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // No reply within ten seconds ends the stream with a timeout error.
        return apiService.postCall(
                RequestBody.create(
                        MediaType.parse("application/json; charset=utf-8"), jsonObject.toString())
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .timeout(10, TimeUnit.SECONDS);
    }

    /**
     * Maps the reply to disk_space when data.mes is empty and data.result is true, to "0" when mes
     * is empty and result is false, and to "" when mes holds text or a field is missing. For
     * example, {"data":{"mes":"","result":true,"disk_space":"120"}} gives "120".
     */
    public static Observable<String> askIfUpdate(String bd, String we, String json, String date){
        return askIfUpdateRaw(bd, we, json, date).map(responseBody -> {
            try {
                JSONObject response = new JSONObject(responseBody.string());
                JSONObject data = response.getJSONObject("data");
                if (data.getString("mes").equals("")){
                    boolean toUpdate = data.getBoolean("result");
                    String spaceRequired = data.getString("disk_space");
                    if (toUpdate) return spaceRequired;
                    else return "0";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return "";
        });
    }

    /**
     * Builds exactly the same request as askIfUpdateRaw, and only the parsing done by callers
     * differs.
     */
    public static Observable<ResponseBody> getUrlsFromApiRaw(String bd, String we, String json, String date){
        ServiceAPI apiService = ServiceAPI.retrofit.create(ServiceAPI.class);
        if (date.equals("")) date = "0000-00-00 00:00:00";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("bd", bd);
            jsonObject.put("we", we);
            jsonObject.put("json", json);
            jsonObject.put("date", date);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return apiService.postCall(
                RequestBody.create(
                        MediaType.parse("application/json; charset=utf-8"), jsonObject.toString())
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .timeout(10, TimeUnit.SECONDS);
    }
    /**
     * Extracts data.urls from the reply, and any failure, including reading the body, makes the
     * mapper return null instead of an array.
     */
    public static Observable<JSONArray> getUrlsFromApi(String bd, String we, String json,String date){
        return getUrlsFromApiRaw(bd, we, json, date).map(
                responseBody -> {
                    try {
                        JSONObject jsonObject = new JSONObject(responseBody.string());
                        return jsonObject.getJSONObject("data").getJSONArray("urls");
                    } catch (Exception e) {
                        return null;
                    }
                }
        );
    }

    /**
     * urlsInDatabase maps each stored URL to its record and is changed in place, so after the
     * first loop only records the server no longer lists keep a value. url is the base prefix
     * removed from stored URLs to get a file path under pathToSave/guide. Database writes are
     * queued on the view model's executor, so they may finish after the list is returned.
     */
    public static Observable<List<GuideUrl>> getUrlsForDownload(String bd, String we, String json, String date,
                                                                String pathToSave, String url,
                                                                GuideViewModel guideViewModel,
                                                                Map<String, GuideUrl> urlsInDatabase){
        return getUrlsFromApi(bd, we, json, date).map(
                jsonArrayUrls -> {
                    try {
                        List<GuideUrl> guideUrlListForDownload = new ArrayList<>();

                        for (int i = 0; i < jsonArrayUrls.length(); i++) {
                            JSONObject guideUrl = jsonArrayUrls.getJSONObject(i);
                            String urlToCheck = guideUrl.getString("url");
                            String dateUrl = guideUrl.getString("date");
                            GuideUrl guideUrlToSend = new GuideUrl(urlToCheck, dateUrl, false);
                            // A known URL is queued again only when its date differs from the
                            // server's, and in that case it is reset to not downloaded and
                            // persisted. The same date means it is current, so it is skipped.
                            if (urlsInDatabase.get(urlToCheck) != null){
                                GuideUrl guideUrlObject = urlsInDatabase.get(urlToCheck);
                                if (!guideUrlObject.getDateUpdate().equals(dateUrl)) {
                                    guideUrlObject.setDownloaded(false);
                                    guideUrlObject.setDateUpdate(dateUrl);
                                    guideViewModel.updateGuideUrl(guideUrlObject);
                                    guideUrlListForDownload.add(guideUrlObject);
                                }
                                // Marks the URL as seen so the cleanup loop keeps its record.
                                urlsInDatabase.put(urlToCheck, null);
                            } else {
                                // An unknown URL is stored as a new record with downloaded set to
                                // false and is also queued for download.
                                guideViewModel.createGuideUrl(guideUrlToSend);
                                guideUrlListForDownload.add(guideUrlToSend);
                            }
                        }
                        // Entries still set were not returned by the API: delete their local file and record
                        for (Map.Entry<String, GuideUrl> entryGuideUrl : urlsInDatabase.entrySet()) {
                            if (entryGuideUrl.getValue() != null){
                                GuideUrl toDelete = entryGuideUrl.getValue();
                                String guideUrlFolder = pathToSave + File.separator + "guide";
                                String currentUrl = toDelete.getUrl();
                                // Turns the stored URL into a path under the guide folder by
                                // removing the base prefix and rejoining up to three segments with
                                // File.separator; for example, "img/a.png" splits into two parts
                                // and becomes /img/a.png. Any other segment count leaves only the
                                // guide folder path.
                                currentUrl = currentUrl.replace(url, "");
                                String[] split = currentUrl.split("/");
                                switch (split.length){
                                    case 1: {
                                        currentUrl = File.separator + split[0];
                                        break;
                                    }
                                    case 2: {
                                        currentUrl = File.separator + split[0] + File.separator + split[1];
                                        break;
                                    }
                                    case 3: {
                                        currentUrl = File.separator + split[0] + File.separator + split[1] + File.separator + split[2];
                                        break;
                                    }
                                    default:{
                                        currentUrl = "";
                                    }
                                }

                                File fileToDelete = new File(guideUrlFolder + currentUrl);
                                if (fileToDelete.exists()){
                                    fileToDelete.delete();
                                }
                                // The record is deleted even when no file existed.
                                guideViewModel.deleteGuideUrl(toDelete.getId());
                            }
                        }

                        // Creates the guide folder, with any missing parents, when it does not
                        // exist yet.
                        String dirPath = pathToSave + File.separator + "guide";
                        File guideUrlFolder = new File(dirPath);
                        if (!guideUrlFolder.exists()) {
                            guideUrlFolder.mkdirs();
                        }
                        return guideUrlListForDownload;
                    } catch (Exception e) {
                        Log.i(TAG, "error : " + e.getMessage());
                        return null;
                    }
                }
        );
    }
}

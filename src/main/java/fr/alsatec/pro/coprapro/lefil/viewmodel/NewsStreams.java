/*
 * Builds the RxJava steps that sync news with the server: POST requests for the news list and for
 * one item's content, a mapper that compares the server list with the stored list and tags each
 * entry as create, update or delete, a mapper that deletes the tagged rows and drops them, and a
 * saver for the rest. The steps are meant to run in that order: compare, delete, fetch content per
 * item, save. Creates and updates go through one shared single-thread executor, while deletes run
 * on the calling thread.
 */
package fr.alsatec.pro.coprapro.lefil.viewmodel;

import fr.alsatec.pro.coprapro.model.ServiceAPI;
import fr.alsatec.pro.coprapro.model.Tuple;
import fr.alsatec.pro.coprapro.model.database.repositories.NewsDataRepository;
import fr.alsatec.pro.coprapro.model.entities.News;
import fr.alsatec.pro.coprapro.utils.CustomSharedPref;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsStreams {

    private static final String TAG = "NewsStreams";

    /**
     * A single thread runs the tasks one after another in the order they were submitted, so a
     * create and a later update of the same row are never reordered.
     */
    private static final Executor WRITER = Executors.newSingleThreadExecutor();

    /**
     * The JSON body has the keys bd, we, json and id, and here id is the platform id; timeout
     * fails the Observable if no response arrives within 10 seconds.
     */
    public static Observable<ResponseBody> getListNews(String bd, String we, String os, int plateformId) {
        ServiceAPI service = ServiceAPI.retrofit.create(ServiceAPI.class);
        JSONObject obj = new JSONObject();
        try {
            obj.put("bd", bd);
            obj.put("we", we);
            obj.put("json", os);
            obj.put("id", plateformId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return service.postCall(RequestBody.create(MediaType.parse("application/json; charset=utf-8"),  obj.toString())).timeout(10, TimeUnit.SECONDS);
    }

    /**
     * Matches server entries (tuple y) to stored ones (tuple x) by id. For example, with stored
     * ids 1 (update "a") and 2, and a server list of 1 (update "b") and 3, the result is 1 with
     * create false, 3 with create true, then 2 with delete true. Updates and creates keep the
     * server's order and deletes come last. The pref flag is set whenever anything is added.
     */
    public static Function<Tuple<List<News>, ResponseBody>, List<News>> checkIfNewsUpdate(CustomSharedPref pref) {
        return newsTuple -> {
            List<News> listNewsReceive = new ArrayList<>();
            try {
                List<News> newsRam;
                // A null stored list counts as empty, so every server entry becomes a create.
                if (newsTuple.x != null) {
                    newsRam = newsTuple.x;
                } else {
                    newsRam = new ArrayList<>();
                }

                // string() consumes the body. A parse error fails the stream, so no partial list
                // goes on to the deletions.
                JSONObject json = new JSONObject(newsTuple.y.string());
                JSONArray list = json.getJSONArray("data");
                for(int i = 0; i < list.length(); i++) {
                    JSONObject n = list.getJSONObject(i);
                    int idNews = n.getInt("id");
                    String dateCreate = n.getString("date_create");
                    String dateUpdate = n.getString("date_update");
                    int order = n.getInt("order");
                    News news = new News();
                    news.setId(idNews);
                    news.setDateCreate(dateCreate);
                    news.setDateUpdate(dateUpdate);
                    news.setOrder(order);
                    boolean exists = false;
                    for (Iterator<News> iterator = newsRam.iterator(); iterator.hasNext(); ) {
                        News n2 = iterator.next();
                        if (idNews == n2.getId()) {
                            // An equal date_update means the item is unchanged, so it is left out
                            // of the result.
                            if (!dateUpdate.equals(n2.getDateUpdate())) {
                                news.setCreate(false);
                                listNewsReceive.add(news);
                                if (pref != null) {
                                    pref.setLeFilUpdate(true);
                                }
                            }
                            // Removing the match means that whatever is left in newsRam at the end
                            // is absent from the server. An id that appears twice in the server
                            // list finds no match the second time and is tagged as a create.
                            iterator.remove();
                            exists = true;
                            break;
                        }
                    }
                    if (!exists) {
                        news.setCreate(true);
                        listNewsReceive.add(news);
                        if (pref != null) {
                            pref.setLeFilUpdate(true);
                        }
                    }

                }
                for (News n3 : newsRam) {
                    n3.setDelete(true);
                    listNewsReceive.add(n3);
                    if (pref != null) {
                        pref.setLeFilUpdate(true);
                    }
                }
            }catch (Exception e) {
                throw e;
            }
            return listNewsReceive;
        };
    }

    /**
     * The request has the same shape as the list request, but id carries the news id.
     */
    private static Observable<ResponseBody> getRawNews(String bd, String we, String os, int newsId) {
        ServiceAPI service = ServiceAPI.retrofit.create(ServiceAPI.class);
        JSONObject obj = new JSONObject();
        try {
            obj.put("bd", bd);
            obj.put("we", we);
            obj.put("json", os);
            obj.put("id", newsId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return service.postCall(RequestBody.create(MediaType.parse("application/json; charset=utf-8"),  obj.toString())).timeout(10, TimeUnit.SECONDS);
    }

    /**
     * Fills the HTML and image fields on the given News and emits that same object. If parsing
     * fails, the stream fails.
     */
    public static Observable<News> getNews(String bd, String we, String os, News news) {
        return getRawNews(bd, we, os, news.getId())
                .map(body -> {
                    JSONObject json = new JSONObject(body.string());
                    JSONObject data = json.getJSONObject("data");
                    String htmlCourt = data.getString("html_court");
                    String htmlLong = data.getString("html_long");
                    String imgUrl = data.getString("html_court_img");
                    news.setHtmlShort(htmlCourt);
                    news.setHtmlLong(htmlLong);
                    news.setImgUrl(imgUrl);
                    return news;
                });
    }

    /**
     * Deletes the flagged rows right away on the calling thread and returns the others in their
     * original order, so only creates and updates go on to the content fetch.
     */
    public static Function<List<News>, List<News>> deleteNews(NewsDataRepository newsDataRepository) {
        return new Function<List<News>, List<News>>() {
            @Override
            public List<News> apply(List<News> listNews) {

                List<News> listReturn = new ArrayList<>();

                for (News n: listNews) {
                    if (n.isDelete()) {
                        newsDataRepository.deleteNews(n.getId());
                    } else {
                        listReturn.add(n);
                    }
                }

                return listReturn;
            }
        };
    }

    /**
     * The write runs on one background thread shared by every call, so this returns before the row
     * is saved.
     */
    public static News createOrUpdateNews(News news, NewsDataRepository newsDataRepository) {
        // The flag set in checkIfNewsUpdate picks the operation; the same object is returned at
        // once for the next step.
        if (news.isCreate()) {
            WRITER.execute(() -> {
                newsDataRepository.createNews(news);
            });
        } else {
            WRITER.execute(() -> {
                newsDataRepository.updateNews(news);
            });
        }
        return news;
    }

}

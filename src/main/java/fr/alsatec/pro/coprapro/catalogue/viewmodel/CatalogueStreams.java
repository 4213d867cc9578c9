/*
 * Synchronises a local catalogue of sections and articles with a remote API and with the files on
 * disk. Each stage is a static method that a caller chains in order. The caller fetches the JSON
 * and pairs it with the stored catalogue. compareData marks every stored section and article for
 * deletion, then clears, updates or creates them from the JSON. databasePart writes those marks to
 * the repositories and returns the articles that need files, the two download methods write each
 * article's PDF and image, and checkData drops articles left without any file. Articles carry
 * their state between stages in their create, delete and pdf_action fields.
 */
package fr.alsatec.pro.coprapro.catalogue.viewmodel;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import fr.alsatec.pro.coprapro.R;
import fr.alsatec.pro.coprapro.model.ServiceAPI;
import fr.alsatec.pro.coprapro.model.Tuple;
import fr.alsatec.pro.coprapro.model.database.repositories.ArticleDataRepository;
import fr.alsatec.pro.coprapro.model.database.repositories.SectionArticleDataRepository;
import fr.alsatec.pro.coprapro.model.entities.Article;
import fr.alsatec.pro.coprapro.model.entities.SectionArticle;
import fr.alsatec.pro.coprapro.model.entities.SectionWithArticle;
import fr.alsatec.pro.coprapro.utils.CustomSharedPref;
import fr.alsatec.pro.coprapro.utils.storage.InternalStorage;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.Okio;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CatalogueStreams {

    private static final String TAG = "CatalogueStreams";

    // Whether the file lies under the location denoted by the given path prefix
    private static boolean isUnder(String prefix, File file) throws IOException {
        String base = new File(prefix.isEmpty() ? "." : prefix).getCanonicalPath();
        if ((prefix.isEmpty() || prefix.endsWith(File.separator)) && !base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    // Add article and section in database the first time
    public static Disposable initCatalogues(Context context,
                                            SectionArticleDataRepository sectionArticleDataRepository,
                                            ArticleDataRepository articleDataRepository) {
        // Runs synchronously on the calling thread: one section with id 0, titled from the
        // applicationTopic string, then every article from Article.createList() with its image
        // copied from the assets folder initFiles into the app's files directory.
        SectionArticle sectionArticle = new SectionArticle();
        sectionArticle.setId(0);
        sectionArticle.setHeaderTitle("Les guides " + context.getResources().getString(R.string.applicationTopic));

        sectionArticleDataRepository.createSectionArticle(sectionArticle);

        // The row is created before the copy, so a failed asset copy is only printed and the
        // article stays in the database without its image.
        for (Article article : Article.createList()) {
            articleDataRepository.createArticle(article);

            String filePath = context.getFilesDir().getPath() + File.separator + article.getImg_name();

            try {
                InternalStorage.copyFromAssets(context,"initFiles/" + article.getImg_name(), filePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The returned Disposable has no effect: dispose does nothing and isDisposed always
        // returns false, since all work is already finished when it is returned.
        return new Disposable() {
            @Override
            public void dispose() {

            }

            @Override
            public boolean isDisposed() {
                return false;
            }
        };
    }

    // Get json data from API (distant database)
    public static Observable<ResponseBody> getCataloguesFromAPI(String bd, String we, String json, int pfId) {

        // Builds a JSON body with the keys bd, we, json and pf and posts it. A JSONException is
        // only printed, and the request still goes out with whichever keys were already set.
        ServiceAPI api = ServiceAPI.retrofit.create(ServiceAPI.class);
        Log.e(TAG, "platform_id = " + pfId);
        JSONObject json_platform = new JSONObject();
        try {
            json_platform.put("bd", bd);
            json_platform.put("we", we);
            json_platform.put("json", json);
            json_platform.put("pf",pfId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // timeout makes the returned Observable fail with a TimeoutException if no response has
        // arrived within 10 seconds.
        return api.postCall(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json_platform.toString())).timeout(10, TimeUnit.SECONDS);
    }

    // Compare data with section article of database with observable of get json data
    public static Function<Tuple<List<SectionWithArticle>,ResponseBody>, List<SectionArticle>> compareData(CustomSharedPref sharedPref, String path) {
        // Works in three passes over the pair, where x is the stored catalogue and y the API
        // response. First it copies every stored section with all its articles marked for
        // deletion. Then it walks the JSON entries to clear those marks or add new entries.
        // Finally it attaches new articles to their sections. The returned list therefore holds
        // every stored section, whether or not the JSON still names it, followed by new sections
        // in JSON order.
        return articles -> {
            List<SectionArticle> newSectionToDB = new ArrayList<>();
            List<Article> newArticleToDB = new ArrayList<>();

            try {
                // Mettre tous les articles en delete
                if (articles.x != null) {
                    for (SectionWithArticle section : articles.x) {
                        // Sections are copied into fresh SectionArticle objects, but the stored
                        // Article instances themselves are marked and reused, so every later
                        // change goes to those objects.
                        SectionArticle newSection = new SectionArticle();
                        newSection.setDelete(true);
                        newSection.setHeaderTitle(section.getSectionArticle().getHeaderTitle());
                        newSection.setId(section.getSectionArticle().getId());
                        for (Article article : section.getArticleList()) {
                            article.setDelete(true);
                            newSection.addArticle(article);
                        }
                        newSectionToDB.add(newSection);
                    }
                }

                // récupérer les articles dans le json et les comparer avec ceux de la BDD (grâce à newSectionToDB)
                JSONObject jsonObject = new JSONObject(articles.y.string());
                // A missing "data" key, or a missing field in any entry, throws and fails the
                // stream through the catch at the end.
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                        int id = obj.getInt("id");
                        String title = obj.getString("title_top");
                        String text = obj.getString("title_bottom");
                        String pdf_date = obj.getString("pdf_date");
                        int order = obj.getInt("order");
                        int origin = obj.getInt("origin");
                        String name_origin = obj.getString("origin_name");
                        String pdf_link_api = obj.getString("pdf_file");
                        String img_link_api = obj.getString("pdf_visuel");
                        String pdf_name = obj.getString("pdf_file_name");
                        String img_name = obj.getString("pdf_visuel_name");

                        // Nom de fichier sans extension
                        String pdf_link = pdf_name != null ? pdf_name.replaceFirst("\\..*", "") : "";
                        // Both names are cut at their first dot, so "guide.v2.pdf" gives "guide".
                        // A name without a dot is kept whole.
                        String img_link = img_name != null ? img_name.replaceFirst("\\..*", "") : "";

                        // Récupérer la section (si elle existe) et déclarer l'utilisation
                        SectionArticle sa = new SectionArticle();
                        // The entry's origin is matched against section ids already in
                        // newSectionToDB, including sections added for earlier entries, so entries
                        // sharing an origin share one section.
                        boolean sectionExists = false;
                        for (SectionArticle section : newSectionToDB) {
                            if (section.getId() == origin) {
                                // Vérifier si c'est une création section
                                if (!section.isCreate()) {
                                    section.setCreate(false);
                                }
                                sectionExists = true;
                                sa = section;
                                break;
                            }
                        }

                        // Mise à jour de la section
                        sa.setHeaderTitle(name_origin);
                        // Each entry overwrites its section's title with origin_name and clears
                        // the delete mark, so the last entry for an origin decides the title.
                        sa.setDelete(false);
                        // S'il n'existe pas, alors on l'ajoute à la liste ...
                        if (!sectionExists) {
                            // A new section gets the origin as its id and the create flag, which
                            // databasePart turns into an insert instead of an update.
                            sa.setId(origin);
                            sa.setCreate(true);
                            newSectionToDB.add(sa);
                        }

                        // Créer ou update Article
                        Article newArticle = new Article();
                        // Articles are searched by id across every section's list, not only the
                        // matching origin. An article whose origin changed is therefore found and
                        // updated in place, but it stays in its old section's list. New articles
                        // sit in no section until after the loop, so two JSON entries with the
                        // same unseen id each create an article.
                        boolean articleExists = false;

                        for (SectionArticle sectionB : newSectionToDB) {
                            if (sectionB.getAllItemsInSection() != null) {
                                for (Article article : sectionB.getAllItemsInSection()) {
                                    if (article.getId() == id) {
                                        articleExists = true;
                                        newArticle = article;
                                        // Dates are compared as plain strings, so any textual
                                        // difference means "update". A null stored date also
                                        // counts as different, because equals is called on the
                                        // JSON value.
                                        if (!pdf_date.equals(article.getPdf_date())) {
                                            article.setPdf_action("update");
                                            if (sharedPref != null) {
                                                sharedPref.setCatalogueUpdate(true);
                                            }
                                        } else {
                                            article.setPdf_action("");
                                        }
                                        // Regarder si les fichiers existent si il faut les télécharger de nouveau
                                        File filePDF = new File(path + article.getPdf_name());
                                        File fileIMG = new File(path + article.getImg_name());
                                        if ((!filePDF.exists() || !fileIMG.exists())) {
                                            article.setPdf_action("update");
                                            if (sharedPref != null) {
                                                sharedPref.setCatalogueUpdate(true);
                                            }
                                        }

                                        article.setCreate(false);
                                        break;
                                    }
                                }
                            }
                        }

                        // Si l'article existe pas on le crée
                        newArticle.setTitle(title);
                        newArticle.setText(text);
                        newArticle.setOrder(order);
                        newArticle.setPdf_link(pdf_link);
                        newArticle.setPdf_name(pdf_name);
                        newArticle.setPdf_date(pdf_date);
                        newArticle.setImg_link(img_link);
                        newArticle.setImg_name(img_name);
                        newArticle.setOrigin(origin);
                        newArticle.setPdf_link_api(pdf_link_api);
                        newArticle.setImg_link_api(img_link_api);
                        newArticle.setDelete(false);
                        // Matched and new articles alike take every field above from the JSON
                        // entry. Only an unmatched entry gets its id, the "create" action and the
                        // create flag here.
                        if (!articleExists) {
                            newArticle.setId(id);
                            newArticle.setPdf_action("create");
                            newArticle.setCreate(true);
                            if (sharedPref != null) {
                                sharedPref.setCatalogueUpdate(true);
                            }
                            newArticleToDB.add(newArticle);
                        }
                }

                List<SectionArticle> ret = new ArrayList<>();
                // Vérifier si l'article a une nouvelle section ->  cette section n'a donc pas d'articles à supprimer
                for (SectionArticle section : newSectionToDB) {
                    // Each new article is appended to the section whose id equals its origin; the
                    // loop above found or added such a section for every origin.
                    for (Article article : newArticleToDB) {
                        if (article.getOrigin() == section.getId()){
                            Log.i(TAG,"Put article new to section : " + article.getId());
                            section.addArticle(article);
                        }
                    }
                    ret.add(section);
                }

                return ret;
            } catch (Exception e) {
                // On failure the stream fails: the list built so far still holds delete marks for
                // entries not yet reached, and databasePart would remove them.
                throw e;
            }
        };
    }

    // Mise à jour dans la base de donnée
    public static Function<List<SectionArticle>, List<Article>> databasePart(SectionArticleDataRepository sectionArticleDataRepository, ArticleDataRepository articleDataRepository, String path) {
        // Applies the marks from compareData section by section. It inserts or updates the
        // section, inserts or updates each of its articles, removes articles and files marked for
        // deletion, and finally deletes the section if it is still marked. Articles that survive
        // with a non-empty pdf_action ("create" or "update") are returned for download.
        return newSectionToDB -> {

            List<Article> articleToDownload = new ArrayList<>();

            try {
                // Faire les étape de supressin / edition / creation dans la base de donnée
                for (SectionArticle section : newSectionToDB) {
                    // si besoin on crée la section
                    if (section.isCreate()) {
                        sectionArticleDataRepository.createSectionArticle(section);
                    } else {
                        sectionArticleDataRepository.updateSectionArticle(section);
                    }

                    // on parcours les articles
                    for (Article article: section.getAllItemsInSection()) {

                        // si besoin on crée l'articles
                        if (article.isCreate()) {
                            articleDataRepository.createArticle(article);
                        } else {
                            // A marked article is written first and then deleted; a failed delete
                            // is only logged and the loop goes on.
                            articleDataRepository.updateArticle(article);
                        }

                        // Si l'article est a suprimé
                        if (article.isDelete()) {
                            try {
                                Log.i(TAG, "(databasePart) delete article : " + section.toString());
                                // supprésion de la catégorie dans la base de donnée
                                articleDataRepository.deleteArticle(article.getId());
                            } catch (Exception e) {
                                Log.e(TAG, "databasePart - Error (delete article) : " + e.toString());
                            }
                            // supression du fichier associer s'il existe
                            File filePDF = new File(path + article.getPdf_name());
                            File fileIMG = new File(path + article.getImg_name());

                            if (filePDF.exists() && isUnder(path, filePDF)) {
                                filePDF.delete();
                            }
                            if (fileIMG.exists() && isUnder(path, fileIMG)){
                                fileIMG.delete();
                            }

                        } else {
                            // sinon il existe && n'a pas été update donc pas besoin d'être téléchargé
                            if (!article.getPdf_action().equals("")) {
                                // sinon on prévoit de le téléchargé
                                articleToDownload.add(article);
                            }
                        }
                    }

                    // The section is handled after its articles, and only when no JSON entry named
                    // it; a failed delete is logged and ignored.
                    if (section.isDelete()) {
                        try {
                            // Suppression de la secion dans la base de donnée
                            Log.i(TAG, "(databasePart) delete section : " + section.toString());
                            sectionArticleDataRepository.deleteSectionArticle(section.getId());
                        } catch (Exception e) {
                            Log.e(TAG, "databasePart - Error (delete section) : " + e.toString());
                        }
                    }
                }

                // Envoyer l'avis de présence de nouveaux articles à télécharger
                return articleToDownload;
            } catch (Exception e) {
                // s'il y a une erreur on quitte la boucle
                Log.e(TAG, "databasePart - Error (onPostExecute) : " + e.toString());
                // Any other exception ends the loop and returns only the articles gathered so far,
                // so the stream goes on instead of failing. Examples are a section whose article
                // list is null or an article with a null pdf_action.
                return articleToDownload;
            }
        };
    }

    //Download file (PDF)
    public static Observable<Article> downloadFilePDF(String path, Article article) {
        // Uses the separate retrofitDownload client to fetch pdf_link_api. Once the response
        // arrives, its body is streamed into path/pdf_name with Okio. Network errors are not
        // caught here and fail the Observable.
        ServiceAPI api = ServiceAPI.retrofitDownload.create(ServiceAPI.class);
        return api.downloadFileByUrl(article.getPdf_link_api())
            .map(body -> {
                // With an empty pdf_action the body is not read and nothing is written, but the
                // article is still emitted.
                if (!article.getPdf_action().equals("")) {
                    try {
                        File file = new File(path + File.separator + article.getPdf_name());

                        // A name such as "../x.pdf" resolves outside the directory, so it is
                        // skipped silently and the article still passes on. try-with-resources
                        // closes the sink, which flushes the buffer.
                        if (isUnder(path + File.separator, file)) {
                            try (BufferedSink bufferedSink = Okio.buffer(Okio.sink(file))) {
                                bufferedSink.writeAll(body.body().source());
                            }
                        }

                        Log.e(TAG, "file : " + file + " is " + file.exists() + " for article n°" + article.getId());
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed write skips this article; checkData then drops it if no file
                        // exists.
                        return article;
                    }
                }
                return article;
            });
    }

    // Download files (img)
    public static Observable<Article> downloadFileIMG(String path, Article article) {
        // Same steps as downloadFilePDF, for the image from img_link_api into path/img_name. The
        // write also depends on pdf_action.
        ServiceAPI api = ServiceAPI.retrofitDownload.create(ServiceAPI.class);
        return api.downloadFileByUrl(article.getImg_link_api())
            .map(body -> {
                if (!article.getPdf_action().equals("")) {
                    try {
                        File file = new File(path + File.separator + article.getImg_name());

                        if (isUnder(path + File.separator, file)) {
                            try (BufferedSink bufferedSink = Okio.buffer(Okio.sink(file))) {
                                bufferedSink.writeAll(body.body().source());
                            }
                        }

                        Log.e(TAG, "file : " + file + " is " + file.exists() + " for article n°" + article.getId());

                    } catch (IOException e) {
                        e.printStackTrace();
                        return article;
                    }
                }
                return article;
            });
    }

    // Check files && insert correct data
    public static Function<List<Article>, List<Article>> checkData(ArticleDataRepository articleDataRepository, String path) {
        // Runs once on the whole list after both downloads. An article keeps its row when at least
        // one of its two files exists at path plus name. When neither exists, its row is deleted.
        // Every article is still added to the returned list, deleted or not.
        return articles -> {
            List<Article> checkedArticles = new ArrayList<>();

            try {
                // Si le téléchargement s'est mal passé (interval internet ...) : supprimer les données si n'existe plus
                for (Article article : articles) {
                    File filePDF = new File(path + article.getPdf_name());
                    File fileIMG = new File(path + article.getImg_name());

                    // One file is enough, so a PDF without its image, or the reverse, counts as a
                    // success.
                    if (filePDF.exists() || fileIMG.exists()) {
                        Crashlytics.log("checkData - files download with no error for catalogue " + article.getId());
                    } else {
                        Crashlytics.log("checkData - files download error for catalogue " + article.getId());
                        articleDataRepository.deleteArticle(article.getId());
                        // supression du fichier associer s'il existe
                        if (filePDF.exists() && isUnder(path, filePDF)) {
                            filePDF.delete();
                        }
                        if (fileIMG.exists() && isUnder(path, fileIMG)) {
                            fileIMG.delete();
                        }
                    }
                    checkedArticles.add(article);
                }

                return checkedArticles;
            } catch (Exception e) {
                // An exception stops the loop; the articles already checked are returned and the
                // rest are neither checked nor deleted.
                Log.e(TAG, "checkData - Error (onPostExecute) : " + e.toString());
                return checkedArticles;
            }


        };
    }

}

/*
 * Exercises the catalogue sync steps of CatalogueStreams directly. compareData matches stored
 * sections and articles against a JSON reply and marks each one for create, update or delete.
 * databasePart applies those marks to the repositories and files and returns the articles still to
 * fetch. checkData and downloadFilePDF deal with articles that have no files on disk or whose
 * names point outside the files folder. Helpers build articles with matching files, store them
 * with their section, and write reply entries whose fields line up with those articles, so only
 * the chosen differences show. Each test sets the shared fields at its start, before any helper
 * reads them.
 */
package fr.alsatec.pro.coprapro.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import fr.alsatec.pro.coprapro.AppTest;
import fr.alsatec.pro.coprapro.catalogue.viewmodel.CatalogueStreams;
import fr.alsatec.pro.coprapro.model.Tuple;
import fr.alsatec.pro.coprapro.model.database.repositories.ArticleDataRepository;
import fr.alsatec.pro.coprapro.model.database.repositories.SectionArticleDataRepository;
import fr.alsatec.pro.coprapro.model.entities.Article;
import fr.alsatec.pro.coprapro.model.entities.SectionArticle;
import fr.alsatec.pro.coprapro.model.entities.SectionWithArticle;
import fr.alsatec.pro.coprapro.model.injections.Injection;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

public class CatalogueStreamsTest extends AppTest {

    /**
     * Folder the article files live in, with a trailing separator so a file name can be appended
     * directly; each test sets it from the app's files folder.
     */
    private String path;
    /**
     * Repositories used by store and databasePart; only the tests that write to the database set
     * them.
     */
    private ArticleDataRepository articles;
    private SectionArticleDataRepository sections;

    /**
     * Builds an article whose fields all derive from id: for example, id 301 gives title t301, pdf
     * name a301.pdf and image a301.jpg. It first creates an empty file under path for each name
     * given, so a test controls which of the article's files exist. Because the files are created
     * relative to path, path must already be set.
     */
    private Article article(int id, int origin, String date, String... files) throws Exception {
        for (String name : files) new File(path + name).createNewFile();
        return new Article(id, "t" + id, "d" + id, id, "a" + id, "a" + id + ".pdf", date, "a" + id, "a" + id + ".jpg", origin);
    }

    /**
     * Saves a section with the given id and title, then each listed article, inside inBackground.
     * In every call here the articles' origin equals the section id, which is how they end up
     * grouped under that section.
     */
    private void store(int id, String title, Article... list) throws Exception {
        SectionArticle section = new SectionArticle();
        section.setId(id);
        section.setHeaderTitle(title);
        inBackground(() -> {
            sections.createSectionArticle(section);
            for (Article a : list) articles.createArticle(a);
        });
    }

    /**
     * Writes one lenient JSON reply entry, with unquoted keys and single quotes, whose titles,
     * order, file names and urls follow the same id pattern as article. An entry therefore matches
     * its stored article except in date, origin or whatever a test changes. For example,
     * entry(301, 1, ..., "d1-new") differs from article(301, 1, "d1") only in pdf_date.
     */
    private static String entry(int id, int origin, String originName, String date) {
        return "{id: " + id + ", title_top: 't" + id + "', title_bottom: 'd" + id + "', pdf_date: '" + date + "', order: " + id
                + ", origin: " + origin + ", origin_name: '" + originName + "', pdf_file: 'http://x/a" + id + ".pdf', pdf_visuel: 'http://x/a" + id + ".jpg',"
                + " pdf_file_name: 'a" + id + ".pdf', pdf_visuel_name: 'a" + id + ".jpg'}";
    }

    /**
     * Searches every section of a compared result for the article with that id and returns null
     * when none matches. A missing article then fails in the caller's assertion as a
     * NullPointerException.
     */
    private Article find(List<SectionArticle> result, int id) {
        for (SectionArticle section : result) {
            for (Article a : section.getAllItemsInSection()) if (a.getId() == id) return a;
        }
        return null;
    }

    /**
     * Stores section 1 with articles 301 to 303 and 305, and section 9 with 901 and 902. The reply
     * redates 301, keeps 302 with the same date but no image file on disk, keeps 303 unchanged
     * with both files, adds 304 in a new section 2, and leaves out 305 and all of section 9.
     */
    @Test
    public void compareAndWriteNewChangedMissingUnchangedAndRemoved() throws Exception {
        path = app.getFilesDir().getPath() + File.separator;
        articles = Injection.provideArticleDataSource(app);
        sections = Injection.provideSectionArticleDataSource(app);
        // A file beside the files folder, which the "../outside.pdf" name set below reaches; the
        // test checks that it survives the deletion of section 9.
        File outside = new File(app.getFilesDir().getParentFile(), "outside.pdf");
        outside.createNewFile();
        store(1, "Les guides", article(301, 1, "d1", "a301.pdf", "a301.jpg"), article(302, 1, "d2", "a302.pdf"),
                article(303, 1, "d3", "a303.pdf", "a303.jpg"), article(305, 1, "d5", "a305.pdf", "a305.jpg"));
        // Article 902 has no files of its own, and its pdf name climbs out of path.
        Article escaping = article(902, 9, "d9");
        escaping.setPdf_name("../outside.pdf");
        store(9, "Ancienne", article(901, 9, "d9", "a901.pdf"), escaping);

        List<SectionWithArticle> before = new ArrayList<>();
        // Snapshot of the stored catalogue; it goes into compareData as the stored side of the
        // comparison.
        inBackground(() -> before.addAll(Injection.provideSectionWithArticleDataSource(app).getAllCatalogueRX().blockingGet()));
        String reply = "{data: [" + entry(301, 1, "Les guides", "d1-new") + "," + entry(302, 1, "Les guides", "d2") + ","
                + entry(303, 1, "Les guides", "d3") + "," + entry(304, 2, "Nouvelle", "d4") + "]}";
        // compareData gets null as its first argument here; its result is a function that is
        // applied to the stored list paired with the reply body.
        List<SectionArticle> compared = CatalogueStreams.compareData(null, path)
                .apply(new Tuple<>(before, ResponseBody.create(MediaType.parse("application/json"), reply)));

        // Kept section 1 comes first, then section 9 marked for deletion, then the new section 2
        // built from entry 304's origin and origin_name.
        assertEquals(Arrays.asList(1, 9, 2), Arrays.asList(compared.get(0).getId(), compared.get(1).getId(), compared.get(2).getId()));
        assertFalse(compared.get(0).isDelete());
        assertTrue(compared.get(1).isDelete());
        assertTrue(compared.get(2).isCreate());
        // 301 is updated because its date changed. 302 has the same date but its image file is
        // missing, so it is updated as well. 303 matches and has both files, so its action is
        // empty.
        assertEquals("update", find(compared, 301).getPdf_action());
        assertEquals("update", find(compared, 302).getPdf_action());
        assertEquals("", find(compared, 303).getPdf_action());
        // 305 is stored but absent from the reply, so it is marked for deletion.
        assertTrue(find(compared, 305).isDelete());
        assertEquals("create", find(compared, 304).getPdf_action());
        assertTrue(find(compared, 304).isCreate());

        List<Article> toDownload = new ArrayList<>();
        inBackground(() -> {
            try {
                // databasePart applies the marks and returns the articles that need a download:
                // here 301, 302 and 304, in that order.
                toDownload.addAll(CatalogueStreams.databasePart(sections, articles, path).apply(compared));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        List<Integer> ids = new ArrayList<>();
        for (Article a : toDownload) ids.add(a.getId());
        assertEquals(Arrays.asList(301, 302, 304), ids);
        // Files of deleted articles are removed. Deleting 902 leaves the file outside path in
        // place, and 303's kept file stays.
        assertFalse(new File(path + "a305.pdf").exists());
        assertFalse(new File(path + "a901.pdf").exists());
        assertTrue(outside.exists());
        assertTrue(new File(path + "a303.pdf").exists());

        List<SectionWithArticle> after = new ArrayList<>();
        inBackground(() -> after.addAll(Injection.provideSectionWithArticleDataSource(app).getAllCatalogueRX().blockingGet()));
        // Section 9 is gone from the database, which leaves sections 1 and 2.
        assertEquals(2, after.size());
        List<Integer> stored = new ArrayList<>();
        for (SectionWithArticle section : after) for (Article a : section.getArticleList()) stored.add(a.getId());
        // Sorting makes the check independent of section and row order.
        stored.sort(null);
        assertEquals(Arrays.asList(301, 302, 303, 304), stored);
    }

    /**
     * A pdf_file_name with no dot is used whole as the pdf link. An entry lacking title_top makes
     * compareData throw JSONException.
     */
    @Test
    public void aReplyMissingAFieldFailsAndANameWithoutDotIsKeptWhole() throws Exception {
        path = app.getFilesDir().getPath() + File.separator;
        List<SectionWithArticle> none = new ArrayList<>();
        // Replacing the name after the entry is built keeps every other field valid.
        String undotted = new JSONObject(entry(401, 1, "Les guides", "d1")).put("pdf_file_name", "guide401").toString();
        List<SectionArticle> compared = CatalogueStreams.compareData(null, path)
                .apply(new Tuple<>(none, ResponseBody.create(MediaType.parse("application/json"), "{data: [" + undotted + "]}")));
        assertEquals("guide401", find(compared, 401).getPdf_link());
        // Nothing is stored, so the article is new and marked create.
        assertEquals("create", find(compared, 401).getPdf_action());

        // Renaming the key leaves title_top absent while the JSON stays well formed.
        String missing = "{data: [" + entry(402, 1, "Les guides", "d1").replace("title_top", "title") + "]}";
        assertThrows(JSONException.class, () -> CatalogueStreams.compareData(null, path)
                .apply(new Tuple<>(none, ResponseBody.create(MediaType.parse("application/json"), missing))));
    }

    /**
     * checkData returns both articles it is given but removes from the database the one with no
     * file on disk. downloadFilePDF must not write outside the folder it is given.
     */
    @Test
    public void checkDropsArticlesWithoutFilesAndDownloadsStayInTheFolder() throws Exception {
        path = app.getFilesDir().getPath() + File.separator;
        articles = Injection.provideArticleDataSource(app);
        sections = Injection.provideSectionArticleDataSource(app);
        // 301 has only its image file; 302 has no file at all.
        Article kept = article(301, 1, "d1", "a301.jpg");
        Article lost = article(302, 1, "d2");
        store(1, "Les guides", kept, lost);
        inBackground(() -> {
            try {
                assertEquals(2, CatalogueStreams.checkData(articles, path).apply(Arrays.asList(kept, lost)).size());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        List<SectionWithArticle> after = new ArrayList<>();
        inBackground(() -> after.addAll(Injection.provideSectionWithArticleDataSource(app).getAllCatalogueRX().blockingGet()));
        // Only 301 remains stored, so the image alone is enough to keep an article.
        assertEquals(1, after.get(0).getArticleList().size());
        assertEquals(301, after.get(0).getArticleList().get(0).getId());

        Article escaping = article(303, 1, "d3");
        escaping.setPdf_name("../escaped.pdf");
        // Points the download at a file the stub backend serves, so the target name alone decides
        // where the file would land.
        escaping.setPdf_link_api(backend.baseUrl() + "files/offres-decembre.pdf");
        escaping.setPdf_action("create");
        // Unlike the other calls, the folder is passed without a trailing separator; blockingFirst
        // waits for the first emission.
        CatalogueStreams.downloadFilePDF(app.getFilesDir().getPath(), escaping).blockingFirst();
        // The "../escaped.pdf" name would resolve into the files folder's parent, and nothing may
        // appear there.
        assertFalse(new File(app.getFilesDir().getParentFile(), "escaped.pdf").exists());
    }
}

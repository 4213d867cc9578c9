/*
 * Writes through the Room repositories obtained from Injection and reads the rows back, for users,
 * news, catalogue articles and sections, and guide URLs. Writes and blocking Rx reads run through
 * inBackground. LiveData reads are kept active by observed() and polled with waitForValue, since
 * Room delivers their updates asynchronously. Each test also checks what the reads give once rows
 * are deleted: null LiveData values, empty lists, or an error from the Rx query.
 */
package fr.alsatec.pro.coprapro.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.LiveData;
import androidx.room.EmptyResultSetException;

import fr.alsatec.pro.coprapro.AppTest;
import fr.alsatec.pro.coprapro.model.database.repositories.ArticleDataRepository;
import fr.alsatec.pro.coprapro.model.database.repositories.GuideUrlDataRepository;
import fr.alsatec.pro.coprapro.model.database.repositories.NewsDataRepository;
import fr.alsatec.pro.coprapro.model.database.repositories.SectionArticleDataRepository;
import fr.alsatec.pro.coprapro.model.database.repositories.UserDataRepository;
import fr.alsatec.pro.coprapro.model.entities.Article;
import fr.alsatec.pro.coprapro.model.entities.GuideUrl;
import fr.alsatec.pro.coprapro.model.entities.News;
import fr.alsatec.pro.coprapro.model.entities.SectionArticle;
import fr.alsatec.pro.coprapro.model.entities.User;
import fr.alsatec.pro.coprapro.model.injections.Injection;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;

public class PersistenceTest extends AppTest {

    /**
     * Adds an empty observer that is never removed, so the LiveData stays active and Room keeps
     * its value current for the whole test; the same LiveData is returned so a call can wrap its
     * creation.
     */
    private static <T> LiveData<T> observed(LiveData<T> data) {
        data.observeForever(value -> { });
        return data;
    }

    private static <T> void waitForValue(LiveData<T> data, Callable<Boolean> condition) throws Exception {
        // The null check comes first, so condition may dereference getValue() safely.
        waitFor(() -> data.getValue() != null && condition.call());
    }

    @Test
    public void usersNewestRowCountUpdateAndDeletes() throws Exception {
        UserDataRepository users = Injection.provideUserDataSource(app);
        LiveData<User> last = observed(users.getLastUser());
        LiveData<Integer> count = observed(users.countUsers());
        // Room rejects database access on the main thread unless configured otherwise, so writes
        // and blockingGet calls go through inBackground.
        inBackground(() -> {
            users.createUser(new User("Jeanne", "Martin", "d1", "u1", 1, "Est", "w", null, "x"));
            users.createUser(new User("Paul", "Leroy", "d2", "u2", 2, "Ouest", "w", null, "x"));
        });
        // getLastUser follows the row inserted last, so after two inserts it is the second user
        // and countUsers gives 2.
        waitForValue(last, () -> "Paul".equals(last.getValue().getName()) && count.getValue() == 2);
        // A one-element array lets the lambda hand its result out, since a lambda can't assign a
        // local variable.
        User[] single = new User[1];
        inBackground(() -> single[0] = users.getLastUserRX().blockingGet());
        assertEquals("Leroy", single[0].getSurname());

        // The row read back carries its id, so updateUser changes that row and getLastUser reports
        // the new platform name.
        single[0].setPlateform_name("Ouest-Atlantique");
        inBackground(() -> users.updateUser(single[0]));
        waitForValue(last, () -> "Ouest-Atlantique".equals(last.getValue().getPlateform_name()));
        // Deleting the newest user makes the earlier one the last user again, with a count of 1.
        inBackground(() -> users.deleteUser(single[0].getId()));
        waitForValue(last, () -> "Jeanne".equals(last.getValue().getName()) && count.getValue() == 1);
        inBackground(users::deleteAllUser);
        waitFor(() -> last.getValue() == null && count.getValue() == 0);
        // With no rows left, the LiveData holds null while the Rx single fails with
        // EmptyResultSetException, as Room's Single queries do on an empty result.
        Throwable[] error = new Throwable[1];
        inBackground(() -> {
            try {
                users.getLastUserRX().blockingGet();
            } catch (EmptyResultSetException e) {
                error[0] = e;
            }
        });
        // error[0] is set only when that exception was caught, so the check also fails if
        // blockingGet returned normally.
        assertTrue(error[0] instanceof EmptyResultSetException);
    }

    @Test
    public void newsInTheirOrderUpdatedAndDeletedByServerId() throws Exception {
        NewsDataRepository news = Injection.provideNewsDataSource(app);
        LiveData<List<News>> all = observed(news.getAllNews());
        inBackground(() -> {
            // Inserted with order 2 then 1; getAllNews lists by order, so id 8 comes first
            // although it was inserted last.
            news.createNews(new News(7, "sept", "<p>sept</p>", "c", "u1", 2, ""));
            news.createNews(new News(8, "huit", "<p>huit</p>", "c", "u1", 1, ""));
        });
        waitForValue(all, () -> all.getValue().size() == 2);
        assertEquals(8, all.getValue().get(0).getId());

        // A News built from the server's list has roomId 0: the update still finds the row by id.
        LiveData<News> seven = observed(news.getNews(7));
        inBackground(() -> news.updateNews(new News(7, "sept bis", "<p>sept bis</p>", "c", "u2", 2, "")));
        waitForValue(seven, () -> "<p>sept bis</p>".equals(seven.getValue().getHtmlLong()));
        // deleteNews takes the server id 8, not the Room row id.
        inBackground(() -> news.deleteNews(8));
        waitForValue(all, () -> all.getValue().size() == 1);
        Object[] rx = new Object[1];
        inBackground(() -> rx[0] = news.getAllNewsRX().blockingGet());
        // The second constructor argument is the short text, so the update must show there; on an
        // empty list the ternary gives null, so the assertion fails instead of throwing
        // IndexOutOfBoundsException.
        assertEquals("sept bis", ((List<?>) rx[0]).isEmpty() ? null : ((News) ((List<?>) rx[0]).get(0)).getHtmlShort());
    }

    @Test
    public void articlesSectionsAndGuideUrls() throws Exception {
        ArticleDataRepository articles = Injection.provideArticleDataSource(app);
        SectionArticleDataRepository sections = Injection.provideSectionArticleDataSource(app);
        GuideUrlDataRepository guide = Injection.provideGuideUrlDataSource(app);
        SectionArticle section = new SectionArticle();
        section.setId(3);
        section.setHeaderTitle("Les offres");
        // Article.createList() is the built-in list that first launch seeds (see AccountTest); its
        // first article serves as a sample row.
        Article article = Article.createList().get(0);
        inBackground(() -> {
            sections.createSectionArticle(section);
            articles.createArticle(article);
            // a is stored as not downloaded and b as downloaded, so getAllNotDownloadedGuideUrl
            // must return only a.
            guide.createGuideUrl(new GuideUrl("https://x/guide/a.html", "d", false));
            guide.createGuideUrl(new GuideUrl("https://x/guide/b.html", "d", true));
        });
        LiveData<List<SectionArticle>> allSections = observed(sections.getSectionArticles());
        waitForValue(allSections, () -> allSections.getValue().size() == 1);
        article.setPdf_action("update");
        article.setPdf_link_api("https://x/a.pdf");
        inBackground(() -> articles.updateArticle(article));
        // Observed after the update so the first delivered value already shows pdf_action and the
        // new PDF link.
        LiveData<Article> stored = observed(articles.getArticle(article.getId()));
        waitForValue(stored, () -> "update".equals(stored.getValue().getPdf_action()));
        assertEquals("https://x/a.pdf", stored.getValue().getPdf_link_api());
        inBackground(() -> articles.deleteArticle(article.getId()));
        LiveData<List<Article>> allArticles = observed(articles.getArticles());
        waitForValue(allArticles, () -> allArticles.getValue().isEmpty());

        LiveData<GuideUrl> b = observed(guide.getGuideUrlWithUrl("https://x/guide/b.html"));
        LiveData<List<GuideUrl>> notDownloaded = observed(guide.getAllNotDownloadedGuideUrl());
        waitForValue(b, () -> b.getValue().isDownloaded());
        waitForValue(notDownloaded, () -> notDownloaded.getValue().size() == 1);
        assertEquals("https://x/guide/a.html", notDownloaded.getValue().get(0).getUrl());
        // Guide URLs are deleted by their row id, read from b's current value.
        inBackground(() -> guide.deleteGuideUrl(b.getValue().getId()));
        waitFor(() -> b.getValue() == null);
        inBackground(() -> sections.deleteSectionArticle(3));
        waitFor(() -> allSections.getValue().isEmpty());
        // stored stayed observed, so it ends as null once its article row is gone.
        assertNull(stored.getValue());
    }
}

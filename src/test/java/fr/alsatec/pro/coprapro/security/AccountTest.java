/*
 * Checks the account flow through Robolectric: the splash screen's choice between login and home,
 * login against the backend and the workers it queues, the forgotten-password screen, user
 * deletion, and the session check run by AuthWorker. Each test builds activities with setup(),
 * fills their fields, clicks, and waits for a started intent, a toast, a snackbar or a database
 * change. Stored users are read with the Rx queries inside inBackground, and user counts through
 * LiveData kept active by observeForever. Some steps change the backend's data, its reply delay or
 * the network to produce the error paths.
 */
package fr.alsatec.pro.coprapro.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;


import fr.alsatec.pro.coprapro.AppTest;
import fr.alsatec.pro.coprapro.R;
import fr.alsatec.pro.coprapro.home.MainActivity;
import fr.alsatec.pro.coprapro.launchers.SplashActivity;
import fr.alsatec.pro.coprapro.model.database.repositories.SectionWithArticleDataRepository;
import fr.alsatec.pro.coprapro.model.database.repositories.UserDataRepository;
import fr.alsatec.pro.coprapro.model.entities.Article;
import fr.alsatec.pro.coprapro.model.entities.SectionWithArticle;
import fr.alsatec.pro.coprapro.model.entities.User;
import fr.alsatec.pro.coprapro.model.injections.Injection;
import fr.alsatec.pro.coprapro.security.activity.AuthActivity;
import fr.alsatec.pro.coprapro.security.activity.ForgotActivity;
import fr.alsatec.pro.coprapro.utils.CustomException;
import fr.alsatec.pro.coprapro.utils.workManager.AuthWorker;
import fr.alsatec.pro.coprapro.utils.workManager.CatalogueWorker;
import fr.alsatec.pro.coprapro.utils.workManager.LeFilWorker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

    @Test
    public void splashOpensLoginWithoutUserAndHomeWithOne() throws Exception {
        // Without a stored user the splash starts AuthActivity; peek waits without consuming the
        // intent, so getNext can still read it.
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> shadowOf(first).peekNextStartedActivity() != null);
        assertEquals(AuthActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // With a user stored, a second splash starts MainActivity instead.
        storeUser();
        SplashActivity second = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> shadowOf(second).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginStoresUserQueuesWorkersAndOpensHome() throws Exception {
        // Twice: a second login keeps the workers that the first queued.
        for (int i = 0; i < 2; i++) {
            // A fresh activity per pass, so the second login goes through the whole flow again.
            AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
            ((TextView) auth.findViewById(R.id.login_edit_login)).setText("jmartin");
            ((TextView) auth.findViewById(R.id.login_edit_password)).setText("est-2026");
            auth.findViewById(R.id.login_button_submit).performClick();
            waitFor(() -> shadowOf(auth).peekNextStartedActivity() != null);
            assertEquals(MainActivity.class.getName(), shadowOf(auth).getNextStartedActivity().getComponent().getClassName());
        }
        UserDataRepository users = Injection.provideUserDataSource(app);
        User[] stored = new User[1];
        inBackground(() -> stored[0] = users.getLastUserRX().blockingGet());
        // The stored fields come from the login reply: internal_id is the user's id on the backend
        // and plateform_id its platform.
        assertEquals(11, stored[0].getInternal_id());
        assertEquals(1, stored[0].getPlateform_id());
        assertEquals("https://extranet.example.org/est/guide", stored[0].getUrl_ext());
        // The push token was sent under the same internal id 11.
        assertNotNull(backend.tokens.get(11));
        for (Class<?> worker : new Class<?>[]{LeFilWorker.class, CatalogueWorker.class}) {
            // Workers are tagged with their class name, so the count per tag shows how many were
            // queued.
            assertEquals(1, WorkManager.getInstance(app).getWorkInfosByTag(worker.getName()).get().size());
        }
        // The session check is queued 20 s after the login.
        waitFor(25, () -> WorkManager.getInstance(app).getWorkInfosByTag(AuthWorker.class.getName()).get().size() == 1);
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPassword() throws Exception {
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        // Empty fields are refused before any request, so the toast is there at once.
        auth.findViewById(R.id.login_button_submit).performClick();
        assertEquals("Identifiant ou mot de passe vides.", ShadowToast.getTextOfLatestToast());

        ((TextView) auth.findViewById(R.id.login_edit_login)).setText("jmartin");
        ((TextView) auth.findViewById(R.id.login_edit_password)).setText("wrong");
        auth.findViewById(R.id.login_button_submit).performClick();
        // A refused login is shown as a snackbar with CustomException.AUTH_ERROR and starts no
        // activity.
        waitFor(() -> CustomException.AUTH_ERROR.equals(snackbar(auth)));
        assertTrue(shadowOf(auth).peekNextStartedActivity() == null);
    }

    @Test
    public void firstLaunchSeedsTheCatalogueOnce() throws Exception {
        // Building AuthActivity is enough to start the first-launch seeding of the catalogue
        // database and its cover images.
        Robolectric.buildActivity(AuthActivity.class).setup();
        SectionWithArticleDataRepository catalogue = Injection.provideSectionWithArticleDataSource(app);
        List<SectionWithArticle> sections = new ArrayList<>();
        waitFor(() -> {
            inBackground(() -> sections.addAll(catalogue.getAllCatalogueRX().blockingGet()));
            // Each poll adds a fresh read, and the wait ends once section 0 holds five articles
            // and the cover image file exists.
            return !sections.isEmpty() && sections.get(0).getArticleList().size() == 5 && new File(app.getFilesDir(), "couv_154.jpg").exists();
        });
        // The seeded catalogue's first section has id 0 and a fixed header title.
        assertEquals(0, sections.get(0).getSectionArticle().getId());
        assertEquals("Les guides Pro", sections.get(0).getSectionArticle().getHeaderTitle());
        for (Article article : Article.createList()) {
            assertTrue(new File(app.getFilesDir(), article.getImg_name()).exists());
        }

        // Deleting one seeded file and building AuthActivity again shows the seeding runs only
        // once: half a second later the file is still missing.
        new File(app.getFilesDir(), "couv_154.jpg").delete();
        Robolectric.buildActivity(AuthActivity.class).setup();
        Thread.sleep(500);
        assertFalse(new File(app.getFilesDir(), "couv_154.jpg").exists());
    }

    @Test
    public void forgotPasswordSendsTheEmailAndReturnsToLogin() throws Exception {
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        // Robolectric only records started activities, so ForgotActivity is built separately
        // below.
        auth.findViewById(R.id.login_button_forgot).performClick();
        assertEquals(ForgotActivity.class.getName(), shadowOf(auth).getNextStartedActivity().getComponent().getClassName());

        ForgotActivity forgot = Robolectric.buildActivity(ForgotActivity.class).setup().get();
        TextView email = forgot.findViewById(R.id.forgot_edit_email);
        View submit = forgot.findViewById(R.id.forgot_button_submit);
        submit.performClick();
        // An empty email is refused with a toast before any request.
        assertEquals("Email vide.", ShadowToast.getTextOfLatestToast());

        email.setText("j.martin@example.org");
        submit.performClick();
        // A known email gets the confirmation toast, and an unknown one gets the identification
        // error.
        waitFor(() -> "Vous devriez recevoir un email avec vos identifiants.".equals(ShadowToast.getTextOfLatestToast()));

        email.setText("nobody@example.org");
        submit.performClick();
        waitFor(() -> "Erreur lors de l'identification.".equals(ShadowToast.getTextOfLatestToast()));

        // A server that doesn't answer within 10 s fails the request too.
        ShadowToast.reset();
        // Eleven seconds of reply delay is past the app's timeout, and the wait is given 15
        // seconds to see the error.
        backend.delay = 11;
        email.setText("j.martin@example.org");
        submit.performClick();
        waitFor(15, () -> "Erreur lors de l'identification.".equals(ShadowToast.getTextOfLatestToast()));

        network(null, 0);
        email.setText("j.martin@example.org");
        submit.performClick();
        // Offline, the request is refused at once with a toast.
        assertEquals("Connexion internet requise.", ShadowToast.getTextOfLatestToast());

        // The return button starts AuthActivity and finishes this screen.
        forgot.findViewById(R.id.forgot_button_return).performClick();
        assertEquals(AuthActivity.class.getName(), shadowOf(forgot).getNextStartedActivity().getComponent().getClassName());
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void deleteUserExtraDeletesThatUser() throws Exception {
        User user = storeUser();
        // The deleteUser extra, as logout sends it in HomeTest, makes AuthActivity delete that
        // user.
        Robolectric.buildActivity(AuthActivity.class, new Intent().putExtra("deleteUser", user.getId())).setup();
        LiveData<Integer> count = Injection.provideUserDataSource(app).countUsers();
        count.observeForever(n -> { });
        // Comparing with Integer.valueOf(0).equals avoids unboxing a null before Room has
        // delivered a count.
        waitFor(() -> Integer.valueOf(0).equals(count.getValue()));
    }

    @Test
    public void sessionCheckKeepsTheUserUntilThePasswordChanges() throws Exception {
        storeUser();
        // Renames the platform on the backend, so a session check with an unchanged password date
        // copies the new name into the stored user.
        backend.data().getJSONArray("platforms").getJSONObject(0).put("name", "Plateforme Est-Alsace");
        UserDataRepository users = Injection.provideUserDataSource(app);
        WorkManager.getInstance(app).enqueue(OneTimeWorkRequest.from(AuthWorker.class));
        waitFor(() -> {
            User[] user = new User[1];
            // The user is read again on each poll, so the wait sees the update once AuthWorker has
            // stored it.
            inBackground(() -> user[0] = users.getLastUserRX().blockingGet());
            return "Plateforme Est-Alsace".equals(user[0].getPlateform_name());
        });

        // A new password date on the backend makes the stored one stale, so the next check posts
        // notification 10 and deletes the user.
        backend.data().getJSONArray("users").getJSONObject(0).put("passwordDate", "2026-12-01 12:00:00");
        WorkManager.getInstance(app).enqueue(OneTimeWorkRequest.from(AuthWorker.class));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(notifications).getNotification(10) != null);
        LiveData<Integer> count = users.countUsers();
        count.observeForever(n -> { });
        waitFor(() -> Integer.valueOf(0).equals(count.getValue()));
    }
}

package fr.alsatec.pro.coprapro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import backend.BackendStub;

import fr.alsatec.pro.coprapro.model.database.MyDatabase;
import fr.alsatec.pro.coprapro.model.entities.User;
import fr.alsatec.pro.coprapro.model.injections.Injection;
import fr.alsatec.pro.coprapro.model.database.repositories.ArticleDataRepository;
import fr.alsatec.pro.coprapro.model.database.repositories.NewsDataRepository;
import fr.alsatec.pro.coprapro.model.database.repositories.SectionArticleDataRepository;
import fr.alsatec.pro.coprapro.model.database.repositories.SectionWithArticleDataRepository;
import fr.alsatec.pro.coprapro.model.database.repositories.UserDataRepository;
import fr.alsatec.pro.coprapro.utils.CustomSharedPref;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Base of the tests that run the app: the backend stand-in on a free loopback port, which the app
 * reaches through "serviceApi.baseUrl", and the app's singletons cleared between tests, since
 * Robolectric gives each test a new application and new files.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static BackendStub backend;

    protected Application app;

    @Before
    public void startBackend() throws Exception {
        if (backend == null) {
            backend = new BackendStub(new File("stubs/backend"), 0);
            System.setProperty("serviceApi.baseUrl", backend.baseUrl());
        }
        backend.reset();
        app = RuntimeEnvironment.getApplication();
        // As Android does at a process' start, the manifest's providers are created, among them
        // WorkManager's initializer.
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
    }

    @After
    public void clearSingletons() throws Exception {
        MyDatabase database = (MyDatabase) clearStatic(MyDatabase.class, "INSTANCE");
        if (database != null) database.close();
        for (Class<?> type : new Class<?>[]{UserDataRepository.class, NewsDataRepository.class, ArticleDataRepository.class,
                SectionArticleDataRepository.class, SectionWithArticleDataRepository.class, CustomSharedPref.class}) {
            clearStatic(type, "instance");
        }
        java.lang.reflect.Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((java.util.Map<?, ?>) paths.get(null)).clear();
        clearStatic(WorkManagerImpl.class, "sDelegatedInstance");
        clearStatic(WorkManagerImpl.class, "sDefaultInstance");
    }

    private static Object clearStatic(Class<?> type, String name) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, null);
        return old;
    }

    /** Runs the main looper for three seconds, so that work in flight can end. */
    protected static void settle() throws Exception {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(10, condition);
    }

    protected static void waitFor(int seconds, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < seconds * 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("condition not met in time");
    }

    /** Runs the worker once and waits until its failed run has asked for a retry. */
    protected void runUntilRetry(Class<? extends ListenableWorker> worker) throws Exception {
        OneTimeWorkRequest request = OneTimeWorkRequest.from(worker);
        WorkManager.getInstance(app).enqueue(request);
        waitFor(() -> {
            WorkInfo info = WorkManager.getInstance(app).getWorkInfoById(request.getId()).get();
            return info.getState() == WorkInfo.State.ENQUEUED && info.getRunAttemptCount() == 1;
        });
    }

    /** Runs database work off the main thread, where Room accepts it, and waits for it. */
    protected static void inBackground(Runnable work) throws InterruptedException {
        Thread thread = new Thread(work);
        thread.start();
        thread.join();
    }

    /** Stores the backend's first user as a login would, and returns it with its row id. */
    protected User storeUser() throws InterruptedException {
        User user = new User(11, "Jeanne", "Martin", "2026-03-02 08:30:00", "Plateforme Est", "https://www.example.org/est", 1,
                "https://extranet.example.org/est/guide", "https://www.example.org/logo-est.png");
        UserDataRepository users = Injection.provideUserDataSource(app);
        inBackground(() -> users.createUser(user));
        User[] stored = new User[1];
        inBackground(() -> stored[0] = users.getLastUserRX().blockingGet());
        return stored[0];
    }

    /** The texts shown by the views with that id among the recycler's rows, in order. */
    protected static List<String> texts(RecyclerView recycler, int id) {
        List<String> texts = new ArrayList<>();
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 5000);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            TextView text = recycler.getChildAt(i).findViewById(id);
            if (text != null) texts.add(text.getText().toString());
        }
        return texts;
    }

    /** The text of the snackbar on show, or null. */
    protected static String snackbar(android.app.Activity activity) {
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** Pulls to refresh, as the user's swipe does. */
    protected static void swipe(SwipeRefreshLayout layout) throws Exception {
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** The active network: none, or a connected one of the given type and subtype. */
    protected void network(Integer type, int subType) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type == null ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subType, true, NetworkInfo.State.CONNECTED));
    }
}

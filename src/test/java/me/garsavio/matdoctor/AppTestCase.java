package me.garsavio.matdoctor;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import me.garsavio.G7Annotation.Network.Http.G7HttpClient;
import me.garsavio.G7Annotation.Network.Http.HttpRequest.G7CookieStore;
import me.garsavio.base.activity.account.GarsavioLoginActivity40;
import me.garsavio.base.sns.WXSharePlatform;
import me.garsavio.matdoctor.Activities.MainActivity2;
import me.garsavio.matdoctor.DataManager40.MessageDataManager;
import me.garsavio.model.network.WebOperationScheduler;
import me.garsavio.model.utils.RefreshService;
import me.garsavio.model.user.User;
import standin.BackendServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's Robolectric tests: the backend stand-in runs for each test, the app's
 * singletons start afresh for each test, and activities are opened the way the host opens them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /** Singletons that hold a Context, preferences or a logged-in user between tests. */
    private static final String[] SINGLETONS = {
            "me.garsavio.model.user.User", "me.garsavio.model.app.NetworkConfig",
            "me.garsavio.G7Annotation.Network.Http.G7HttpClient",
            "me.garsavio.G7Annotation.Network.Http.HttpRequest.G7CookieStore",
            "me.garsavio.model.datamanager.AutoLoginManager", "me.garsavio.model.dailyreq.DailyRequestManager",
            "me.garsavio.model.datamanager.PatientProfileManager", "me.garsavio.model.datamanager.DataManager",
            "me.garsavio.model.datamanager.NewReplyManager", "me.garsavio.model.datamanager.PushManager",
            "me.garsavio.model.data.ClinicDataManager", "me.garsavio.model.datamanager.CommentNicknameManager",
            "me.garsavio.ehr.EHRDataManager", "me.garsavio.knowledge.data.SelfCheckProfile",
            "me.garsavio.knowledge.db.SymptomsDbAdapter", "me.garsavio.cyutil.os.DeviceUtils",
            "me.garsavio.model.datamanager.ProgramUpdateManager", "me.garsavio.matdoctor.Activities.MainActivity2",
            "me.garsavio.base.activity.account.GarsavioLoginActivity40",
            "me.garsavio.model.network.GarsavioMediaUploaderNew",
            "me.garsavio.model.datamanager.SurveyManager",
            "me.garsavio.ehr.Database.EHRDatabaseHelper",
            "me.garsavio.model.data.SearchHistoryManager",
            "me.garsavio.model.datamanager.LaunchRequestManager",
            "me.garsavio.model.datamanager.DeviceSettingManager",
            "me.garsavio.base.image.ImageLoader", "me.garsavio.model.network.AudioLoader",
            "me.garsavio.model.datamanager.PushLogManager",
            // these readers keep their first Context
            "me.garsavio.knowledge.db.SymptomsDbHelper", "me.garsavio.knowledge.selfcheck.GroupedDiseasesManager",
    };

    protected static BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start();
    }

    /**
     * Pauses the screens the test left resumed, stops the server, then lets the app's requests of
     * this test end so none answers into the next one.
     */
    @After
    public void stopServer() throws Exception {
        leaveResumedActivities();
        server.stop();
        Field shared = G7HttpClient.class.getDeclaredField("sHttpClient");
        Field pools = G7HttpClient.class.getDeclaredField("mExecutors");
        shared.setAccessible(true);
        pools.setAccessible(true);
        if (shared.get(null) != null) {
            for (ThreadPoolExecutor pool : (ThreadPoolExecutor[]) pools.get(shared.get(null))) {
                pool.shutdownNow();
                pool.awaitTermination(5, TimeUnit.SECONDS);
            }
        }
    }

    /**
     * Pauses every activity still resumed, as the host does when the app leaves the screen: their
     * timers (the home's badge check, the banner) stop in onPause instead of firing into later tests.
     */
    private static void leaveResumedActivities() {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        for (Activity a : new ArrayList<>(ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED))) {
            instrumentation.callActivityOnPause(a);
        }
    }

    /** The app's local receivers go with its test, so a later test's broadcasts reach only its own app. */
    @After
    public void forgetLocalReceivers() throws Exception {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        for (String name : new String[]{"mReceivers", "mActions"}) {
            Field f = LocalBroadcastManager.class.getDeclaredField(name);
            f.setAccessible(true);
            ((Map<?, ?>) f.get(manager)).clear();
        }
    }

    /**
     * The databases the test's app left open are closed with it, on the main thread, so no garbage
     * collection closes them later from the finalizer thread, where Robolectric's native SQLite
     * can abort the whole run.
     */
    @After
    @SuppressWarnings("unchecked")
    public void closeDatabases() throws Exception {
        Field active = SQLiteDatabase.class.getDeclaredField("sActiveDatabases");
        active.setAccessible(true);
        Map<SQLiteDatabase, Object> databases = (Map<SQLiteDatabase, Object>) active.get(null);
        List<SQLiteDatabase> open;
        synchronized (databases) {
            open = new ArrayList<>(databases.keySet());
        }
        for (SQLiteDatabase db : open) {
            while (db.isOpen()) {
                db.close();
            }
        }
    }

    /** The refresh flags a test's screens raise go with it; the next app's start raises its own. */
    @After
    public void forgetRefreshFlags() throws Exception {
        Field flags = RefreshService.class.getDeclaredField("mRefreshMap");
        flags.setAccessible(true);
        ((Set<?>) flags.get(null)).clear();
    }

    @Before
    public void resetSingletons() throws Exception {
        for (String name : SINGLETONS) {
            Class<?> cls = Class.forName(name);
            for (Field f : cls.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && f.getType() != Object.class
                        && (f.getType().isAssignableFrom(cls) || f.getType() == WebOperationScheduler.class)) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /** Other statics of the app, as they are when it starts. */
    @Before
    public void resetStatics() throws Exception {
        // the WeChat API the share platform keeps holds the app of the test that made it
        setStatic(WXSharePlatform.class, "mWXApi", null);
        // a message sync cut off by its test's end would leave every later sync refused
        setStatic(MessageDataManager.class, "mIsSync", false);
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Runs the main looper and lets background requests finish until the condition holds. A view
     * the condition looks up and that is not there yet counts as not yet.
     */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean holds;
            try {
                holds = condition.call();
            } catch (AssertionError notYet) {
                if (System.currentTimeMillis() > end) {
                    throw notYet;
                }
                holds = false;
            }
            if (holds) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** True once every request the app has sent came back and its callbacks ran. */
    protected static boolean requestsEnded() throws Exception {
        idle();
        Field shared = G7HttpClient.class.getDeclaredField("sHttpClient");
        Field tasks = G7HttpClient.class.getDeclaredField("mTasks");
        shared.setAccessible(true);
        tasks.setAccessible(true);
        return shared.get(null) == null || ((List<?>) tasks.get(shared.get(null))).isEmpty();
    }

    /** A picture in the album: a small JPEG in the cache folder under the given name. */
    protected static File photo(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            b.eraseColor(Color.GREEN);
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** The next activity the app started, resolved through the manifest as the host would. */
    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens an intent the way the host does: resolve it through the manifest, create, start, resume. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) throws Exception {
        assertNotNull("no activity was started", intent);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertNotNull("nothing in the manifest handles " + intent, info);
        Class<T> cls = (Class<T>) Class.forName(info.activityInfo.name);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Follows the app to the next activity it started. */
    protected static <T extends Activity> T follow() throws Exception {
        idle();
        return open(nextStarted());
    }

    /** Waits until the app starts the given activity and returns that intent. */
    protected static Intent waitForStart(Class<?> cls) throws Exception {
        Intent[] found = new Intent[1];
        waitFor(cls.getSimpleName() + " to start", () -> {
            Intent i;
            while ((i = nextStarted()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Logs in through the login screen, as a user does; returns that screen. */
    protected static GarsavioLoginActivity40 logIn(String phone, String password) throws Exception {
        GarsavioLoginActivity40 login = open(new Intent("me.garsavio.GarsavioIntent.ACTION_LOGIN")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        type(login, "login_edittext_username", phone);
        type(login, "login_edittext_password", password);
        click(login, "login_button_login");
        return login;
    }

    /**
     * A registered user logged in through the login screen, the app holding its REST session too,
     * with what the login started forgotten.
     */
    protected static User loggedIn(String phone) throws Exception {
        server.state.addAccount(phone, "secret1");
        logIn(phone, "secret1");
        waitFor("the login", () -> user().isLoggedIn());
        waitFor("the app to hold its REST session", () -> holdsSession(phone));
        while (nextStarted() != null) {
            // forget what the login screen started
        }
        return user();
    }

    /** True when the app's cookies carry a REST session that the stand-in holds for the phone. */
    protected static boolean holdsSession(String phone) {
        return server.state.sessions.entrySet().stream().anyMatch(s -> s.getValue().equals("@mat@" + phone)
                && G7CookieStore.getCookieStr(BackendServer.HOST + "/").contains("sessionid=" + s.getKey()));
    }

    protected static User user() {
        return User.getUser(RuntimeEnvironment.getApplication());
    }

    /** The home with its tabs, as the app's ACTION_HOME opens it. */
    protected static MainActivity2 home() throws Exception {
        return open(new Intent("me.garsavio.GarsavioIntent.ACTION_HOME")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
    }

    protected static View view(Activity a, String idName) {
        int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
        View v = a.findViewById(id);
        assertNotNull("no view " + idName, v);
        return v;
    }

    protected static void type(Activity a, String idName, String text) {
        ((TextView) view(a, idName)).setText(text);
    }

    protected static void click(Activity a, String idName) {
        view(a, idName).performClick();
        idle();
    }

    /** The texts a user sees on screen, in layout order. */
    protected static List<String> visibleTexts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The texts of the dialogs an activity shows. */
    protected static List<String> dialogTexts(FragmentActivity a) {
        List<String> out = new ArrayList<>();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                collect(((DialogFragment) f).getDialog().getWindow().getDecorView(), out);
            }
        }
        return out;
    }

    /** The rows of the first list on screen that show something. */
    protected static List<View> rows(Activity a) {
        return rows(a.getWindow().getDecorView());
    }

    protected static List<View> rows(View root) {
        ListView list = find(root, ListView.class);
        List<View> out = new ArrayList<>();
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            if (visibleTexts(list.getChildAt(i)).size() > 0) {
                out.add(list.getChildAt(i));
            }
        }
        return out;
    }

    protected static View row(Activity a, String text) {
        return row(a.getWindow().getDecorView(), text);
    }

    protected static View row(View root, String text) {
        for (View r : rows(root)) {
            if (visibleTexts(r).contains(text)) {
                return r;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v) && v.getVisibility() == View.VISIBLE) {
            return (T) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static View in(View row, String idName) {
        return row.findViewById(row.getResources().getIdentifier(idName, "id", row.getContext().getPackageName()));
    }

    /** The visible view showing this text (an icon's padding spaces aside). */
    protected static View findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().trim().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks a view of the dialog an activity shows. */
    protected static void clickInDialog(FragmentActivity a, String idName) {
        int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                View v = ((DialogFragment) f).getDialog().getWindow().getDecorView().findViewById(id);
                if (v != null) {
                    v.performClick();
                    idle();
                    return;
                }
            }
        }
        throw new AssertionError("no dialog view " + idName);
    }

    /** Clicks the view showing this text in a dialog the activity shows. */
    protected static void clickDialogText(FragmentActivity a, String text) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                View found = findText(((DialogFragment) f).getDialog().getWindow().getDecorView(), text);
                if (found != null) {
                    // The text may sit inside the view that takes the click.
                    while (!found.hasOnClickListeners() && found.getParent() instanceof View) {
                        found = (View) found.getParent();
                    }
                    found.performClick();
                    idle();
                    return;
                }
            }
        }
        throw new AssertionError("no dialog text " + text);
    }

    protected static String lastToast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : ShadowToast.getTextOfLatestToast();
    }
}

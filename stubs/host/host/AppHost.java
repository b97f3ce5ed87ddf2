/*
 * Stand-in for the Android host around the app under Robolectric: mounted external storage
 * with free space, media info for MediaPlayer, the store stand-in answering the billing bind,
 * and the stand-in game server. It runs the services and activities the app starts, as the
 * system would, and prints each screen as it comes when verbose.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * Runs the app's started work on the test thread, where Android would use its own threads and
 * processes. Each settle round drains the main looper, turns every started service and activity
 * intent into a Robolectric controller, and reports any new dialogs, toasts, server requests and
 * web pages. Started work is found only by polling the shadow application between rounds.
 */
public class AppHost {
    public static final String BILLING_BIND = "com.android.vending.billing.MarketBillingService.BIND";

    public final Application app = RuntimeEnvironment.getApplication();
    public final Store store = new Store(app);
    public final GameServer server;
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
    /** Intents for other apps: pages, mails, the store. */
    public final List<Intent> opened = new ArrayList<Intent>();
    public boolean verbose;

    private final Set<Dialog> seenDialogs = new HashSet<Dialog>();
    private final Set<Dialog> closedDialogs = new HashSet<Dialog>();
    private int seenRequests;
    private int seenToasts;
    private String seenPage = "";
    private int startId = 1;

    public AppHost(File data, File sdcard) throws Exception {
        if (sdcard.exists()) {
            java.nio.file.Files.walk(sdcard.toPath()).sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
        sdcard.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(sdcard, 1 << 20, 1 << 19, 1 << 19);
        // AsyncTask work runs inline on the calling thread, whereas Android runs doInBackground on
        // a pool thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Every media source reports a 1000 ms duration and no preparation delay, where a real
        // MediaPlayer reads these from the file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BILLING_BIND).setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "MarketBillingService"), store);
        server = new GameServer(data);
    }

    public void close() {
        server.stop();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Starts an activity as the launcher would, then runs what follows; returns the top one. */
    public Activity launch(Class<? extends Activity> cls, Intent intent) {
        app.startActivity(intent.setClass(app, cls).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        settle();
        return top();
    }

    /** Runs what the app started until nothing more happens. */
    public void settle() {
        // Stops quietly after 200 rounds, even if the app keeps starting things.
        for (int round = 0; round < 200; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean moved = runServices() | moveActivities();
            report();
            if (!moved) {
                sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                if (shadowOf(app).peekNextStartedActivity() == null && shadowOf(app).peekNextStartedService() == null) {
                    report();
                    return;
                }
            }
        }
    }

    /** Lets the clock run, for work the app delays. */
    public void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
        settle();
    }

    private boolean runServices() {
        boolean moved = false;
        for (Intent intent : started(false)) {
            moved = true;
            if (intent.getComponent() == null) {
                // Implicit service intents are only printed, where Android would hand them to a
                // matching service.
                print("[bind] " + intent);
                continue;
            }
            print("[service] " + intent.getComponent().getShortClassName() + " " + intent.getAction());
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                ServiceController<? extends Service> controller = Robolectric.buildService(cls, intent).create();
                if (controller.get() instanceof IntentService) {
                    // Unlike Android, onHandleIntent runs here on the test thread right after
                    // onCreate, with no worker thread, onStart or stopSelf, and the service is
                    // never destroyed.
                    Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                    handle.setAccessible(true);
                    handle.invoke(controller.get(), intent);
                } else {
                    controller.startCommand(0, startId++);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return moved;
    }

    /** What the app started since the last look, oldest first (Robolectric hands activities newest first). */
    private List<Intent> started(boolean activities) {
        List<Intent> intents = new ArrayList<Intent>();
        Intent intent;
        while ((intent = activities ? shadowOf(app).getNextStartedActivity() : shadowOf(app).getNextStartedService()) != null) {
            intents.add(activities ? 0 : intents.size(), intent);
        }
        return intents;
    }

    private boolean moveActivities() {
        boolean moved = false;
        for (Intent intent : started(true)) {
            moved = true;
            ComponentName component = intent.getComponent();
            if (component == null || !component.getPackageName().equals(app.getPackageName())) {
                print("[opens] " + intent.getAction() + " " + intent.getData());
                opened.add(intent);
                continue;
            }
            print("[screen] " + component.getShortClassName());
            // The covered activity is only paused, never stopped as Android does once the new one
            // shows.
            if (!stack.isEmpty()) {
                stack.get(stack.size() - 1).pause();
            }
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
                stack.add(Robolectric.buildActivity(cls, intent).setup());
                report();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        boolean topGone = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                topGone |= i == stack.size() - 1;
                stack.remove(i).destroy();
                moved = true;
            }
        }
        if (topGone && !stack.isEmpty()) {
            print("[screen] back to " + top().getClass().getSimpleName());
            stack.get(stack.size() - 1).resume();
        }
        return moved;
    }

    private void report() {
        for (Dialog dialog : new ArrayList<Dialog>(ShadowDialog.getShownDialogs())) {
            if (seenDialogs.add(dialog)) {
                print("[dialog] " + describe(dialog));
            }
            if (dialog instanceof ProgressDialog && !dialog.isShowing() && closedDialogs.add(dialog)) {
                print("[progress] " + ((ProgressDialog) dialog).getProgress() + "% then closed");
            }
        }
        while (seenToasts < ShadowToast.shownToastCount()) {
            seenToasts++;
            print("[toast] " + ShadowToast.getTextOfLatestToast());
        }
        while (seenRequests < server.requests.size()) {
            print("[server] " + server.requests.get(seenRequests++));
        }
        WebView web = top() == null ? null : findWebView(top().getWindow().getDecorView());
        if (web != null) {
            ShadowWebView shadow = shadowOf(web);
            String page = shadow.getLastLoadDataWithBaseURL() != null ? "data at " + shadow.getLastLoadDataWithBaseURL().baseUrl : "";
            page = shadow.getLastLoadedUrl() + (page.isEmpty() ? "" : " / " + page);
            if (!page.equals(seenPage)) {
                seenPage = page;
                print("[webview] " + page);
            }
        }
    }

    static WebView findWebView(android.view.View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String describe(Dialog dialog) {
        StringBuilder sb = new StringBuilder();
        CharSequence title = shadowOf(dialog).getTitle();
        if (title != null && title.length() > 0) {
            sb.append(title).append(" | ");
        }
        if (dialog instanceof ProgressDialog) {
            sb.append(shadowOf((ProgressDialog) dialog).getMessage());
        } else if (dialog instanceof AlertDialog) {
            sb.append(shadowOf((AlertDialog) dialog).getMessage());
            for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE }) {
                Button button = ((AlertDialog) dialog).getButton(which);
                if (button != null && button.getVisibility() == android.view.View.VISIBLE) {
                    sb.append(" [").append(button.getText()).append("]");
                }
            }
        }
        return sb.toString().replace("\n", " ");
    }

    private void print(String line) {
        if (verbose) {
            System.out.println(line);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

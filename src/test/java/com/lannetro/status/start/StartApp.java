/*
 * main turns an optional link argument into a system property and runs StartSession through JUnit.
 * The session resolves the first intent against the app's own manifest, then works through a queue
 * of intents. Each intent is built into an activity, the previous one is paused, stopped and, when
 * finishing, destroyed, and the new screen is printed. After each screen the launch guide may be
 * passed and permission prompts answered, and any activities started are added to the queue.
 * settle is the shared wait, and the answered, dialogsShown and toastsShown fields keep the
 * printed output from repeating.
 */
package com.lannetro.status.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lannetro.status.R;
import com.lannetro.status.testing.BackendStandIn;
import com.lannetro.status.testing.Providers;
import com.lannetro.status.testing.ScreenText;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts the app as a user would, under Robolectric (no device): one session in which Robolectric creates the
 * manifest's Application, the launcher's activity is started from the launcher intent (or, given a link, from
 * ACTION_VIEW of that link), and every activity the app then starts is brought to the screen in turn. Each
 * screen reached is printed as its activity class, then the texts shown on it, one a line; the last line is
 * {@code SCREEN: <class>}.
 *
 * <p>Settings (system properties, or the link as first argument):
 * {@code start.uri} a link to open (e.g. {@code lannetro://com.lannetro.status/...}); {@code start.firstOpen=false}
 * starts as an install that was opened before (no launch guide); {@code start.hops} how many activities to follow
 * (default 6); {@code start.settleMs} how long each screen is given to load (default 2000); {@code lannetro.backend}
 * a backend to use instead of the stand-in started here; {@code backend.log=true} prints its requests.
 *
 * <p>Not a test (surefire skips it): {@code main} runs {@link StartSession} through JUnit and exits with 0 when
 * the session ran through.
 */
public final class StartApp {

    private StartApp() {
    }

    public static void main(String[] args) {
        // A blank or whitespace-only argument is ignored, leaving any start.uri property already
        // set.
        if (args.length > 0 && !args[0].trim().isEmpty()) {
            System.setProperty("start.uri", args[0].trim());
        }
        // Exit code 0 needs success and exactly one test run, so a session that JUnit skipped also
        // counts as a failure.
        Result result = JUnitCore.runClasses(StartSession.class);
        for (Failure failure : result.getFailures()) {
            System.err.println("START FAILED: " + failure.getTrace());
        }
        System.out.flush();
        System.err.flush();
        // The app's executors and the backend stand-in keep threads alive; the session is over.
        System.exit(result.wasSuccessful() && result.getRunCount() == 1 ? 0 : 1);
    }

    /** The one Robolectric session; run through {@link StartApp#main}. */
    @RunWith(RobolectricTestRunner.class)
    @Config(sdk = 35, qualifiers = "w360dp-h740dp")   // a phone-sized screen
    public static class StartSession {

        /**
         * The guide is matched by class name and LaunchPrefs is reached by reflection, so these
         * are plain strings, not class references.
         */
        private static final String GUIDE = "com.talriza.chat.ui.activity.LaunchGuideActivity";
        private static final String LAUNCH_PREFS = "com.lannetro.home.prefs.LaunchPrefs";

        /**
         * Keyed by identity, so the very request object already answered is not answered again
         * when getLastRequestedPermission hands it back later.
         */
        private final Map<ShadowActivity.PermissionsRequest, Boolean> answered = new IdentityHashMap<>();
        private final Map<Dialog, Boolean> dialogsShown = new IdentityHashMap<>();
        /**
         * How many toasts have been printed so far; printScreen prints a new one only when the
         * shadow's count goes past this.
         */
        private int toastsShown;
        private long settleMs;

        /** Runs before Robolectric creates the Application, so the app starts against the stand-in. */
        @BeforeClass
        public static void startBackend() {
            System.out.println("BACKEND: " + BackendStandIn.ensureStarted());
        }

        @Test
        public void start() throws Exception {
            String uri = System.getProperty("start.uri", "").trim();
            // Only "false", in any letter case, turns the first-open path off; any other value
            // leaves it on.
            boolean firstOpen = !"false".equalsIgnoreCase(System.getProperty("start.firstOpen", "true").trim());
            // Falls back to 6 when the property is missing or not a number.
            int hops = Integer.getInteger("start.hops", 6);
            settleMs = Long.getLong("start.settleMs", 2000L);

            Application app = RuntimeEnvironment.getApplication();
            System.out.println("APPLICATION: " + app.getClass().getName());
            Providers.start(app);
            settle();
            if (!firstOpen) {
                // Gets the static INSTANCE field, then calls its setFirstOpenApp(false) setter by
                // reflection.
                Object prefs = Class.forName(LAUNCH_PREFS).getField("INSTANCE").get(null);
                prefs.getClass().getMethod("setFirstOpenApp", boolean.class).invoke(prefs, false);
            }

            // What the launcher (or a tapped link) sends; the app's manifest decides which activity takes it.
            Intent intent;
            if (uri.isEmpty()) {
                intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
            }
            // The package limits the query to the app's own activities. The first handler is
            // taken, then the component is set and the package cleared, so the intent goes on as
            // an explicit one.
            intent.setPackage(app.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            List<ResolveInfo> handlers = app.getPackageManager().queryIntentActivities(intent, 0);
            if (handlers.isEmpty()) {
                throw new AssertionError("no activity of " + app.getPackageName() + " takes " + intent);
            }
            intent.setComponent(new ComponentName(app.getPackageName(), handlers.get(0).activityInfo.name));
            intent.setPackage(null);

            List<Intent> pending = new ArrayList<>();
            pending.add(intent);
            Activity current = null;
            ActivityController<? extends Activity> currentController = null;
            // Stops after hops activities or when the queue is empty. An intent that leaves the
            // app also uses up a hop.
            for (int hop = 0; hop < hops && !pending.isEmpty(); hop++) {
                Intent next = pending.remove(0);
                Class<? extends Activity> target = activityClass(app, next);
                if (target == null) {
                    System.out.println("LEAVES APP: " + next);
                    continue;
                }
                if (currentController != null) {
                    // The old activity pauses before the new one is set up and stops only
                    // afterwards, the order the platform uses when one activity starts another.
                    currentController.pause();
                }
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(target, next);
                controller.setup();
                settle();
                if (currentController != null) {
                    currentController.stop();
                    // Only an activity that finished is destroyed. Otherwise it stays stopped, as
                    // it would on the back stack.
                    if (current.isFinishing()) {
                        currentController.destroy();
                    }
                }
                current = controller.get();
                currentController = controller;
                printScreen(current);

                // The guide is passed only on a first open and only while its screen is still
                // showing.
                if (firstOpen && GUIDE.equals(target.getName()) && !current.isFinishing()) {
                    passGuide(app, current);
                }
                answerPermissionRequests(current);
                // Collected after the guide and permission steps, so activities started by them
                // are queued too.
                pending.addAll(startedActivities(app));
            }
            if (current == null) {
                throw new AssertionError("no activity started");
            }
            // A last activity that is already finishing left nothing on screen, so the session
            // fails.
            if (current.isFinishing()) {
                System.out.println("SCREEN: none");
                throw new AssertionError(current.getClass().getName() + " finished and no screen followed");
            }
            System.out.println("SCREEN: " + current.getClass().getName());
        }

        /**
         * The launch guide: the storage permission is granted, as a user who allows it, and the guide's Next
         * button (R.id.tv_next in R.layout.activity_launch) is pressed page by page until the guide hands over.
         */
        private void passGuide(Application app, Activity guide) throws InterruptedException {
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            View next = guide.findViewById(R.id.tv_next);
            // At most four presses. It stops early when the button is gone, the guide is
            // finishing, or an activity was started. peek does not take that intent off the queue,
            // so startedActivities still finds it.
            for (int press = 0; press < 4 && next != null && !guide.isFinishing()
                    && shadowOf(app).peekNextStartedActivity() == null; press++) {
                // The button drops a second press within 800 ms; a user reads the page first.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                // A hidden or disabled button ends the presses instead of clicking a view a user
                // could not use.
                if (!next.isShown() || !next.isEnabled()) {
                    break;
                }
                System.out.println("> press: " + (next instanceof TextView ? ((TextView) next).getText() : "tv_next"));
                next.performClick();
                settle();
                answerPermissionRequests(guide);
                if (!guide.isFinishing() && shadowOf(app).peekNextStartedActivity() == null) {
                    printScreen(guide);
                }
            }
        }

        /** A permission dialog the app raised is answered "Allow". */
        private void answerPermissionRequests(Activity activity) throws InterruptedException {
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            // put returns the earlier value, so a non-null result means this request was already
            // answered in an earlier call.
            if (request == null || answered.put(request, Boolean.TRUE) != null) {
                return;
            }
            // The permissions are granted on the shadow application before the callback runs, so
            // checks the app makes inside onRequestPermissionsResult already see them granted.
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            System.out.println("> allow: " + String.join(", ", request.requestedPermissions));
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            settle();
        }

        /** The activities started since the last look, oldest first (Robolectric hands back the newest first). */
        private static List<Intent> startedActivities(Application app) {
            List<Intent> started = new ArrayList<>();
            // Drains the shadow's queue of started intents until it returns null; the reverse
            // below turns newest-first into oldest-first.
            for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
                started.add(i);
            }
            Collections.reverse(started);
            return started;
        }

        /** The app's activity class an intent opens (explicit, or resolved in the app's manifest), else null. */
        private static Class<? extends Activity> activityClass(Application app, Intent intent) {
            ComponentName component = intent.getComponent();
            if (component == null) {
                // An implicit intent is resolved through the package manager. One that resolves to
                // no activity, or to another package, leaves the app.
                ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
                if (info == null || info.activityInfo == null
                        || !app.getPackageName().equals(info.activityInfo.packageName)) {
                    return null;
                }
                component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
                // The resolved component is written back, so the intent built into the activity is
                // explicit.
                intent.setComponent(component);
            }
            if (!app.getPackageName().equals(component.getPackageName())) {
                return null;
            }
            try {
                return Class.forName(component.getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                // A component in the app's package whose class cannot be loaded fails the session
                // instead of being skipped.
                throw new AssertionError("activity class not built: " + component.getClassName(), e);
            }
        }

        /**
         * Lets the screen load as a user waits: the main looper runs, with the clock moving, while the app's
         * background work (network, disk) posts back to it.
         */
        private void settle() throws InterruptedException {
            ShadowLooper main = shadowOf(Looper.getMainLooper());
            // Runs at least once. Each pass advances the looper clock 100 ms and sleeps 20 ms of
            // real time. With the default 2000 ms there are at most about 100 passes, so the
            // looper clock moves up to about 10 s.
            long end = System.currentTimeMillis() + settleMs;
            do {
                main.idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            } while (System.currentTimeMillis() < end);
            // A final idle runs whatever is due at the current clock, without moving it.
            main.idle();
        }

        private void printScreen(Activity activity) {
            if (activity.isFinishing()) {
                // Left at once (a launch screen handing over): nothing of it stays on the screen.
                System.out.println(activity.getClass().getName() + " (finished)");
            } else {
                System.out.println(activity.getClass().getName());
                for (String line : ScreenText.of(activity)) {
                    System.out.println(line);
                }
            }
            // getShownDialogs also lists dialogs from earlier screens. Requiring isShowing and a
            // first insertion into the identity map prints each dialog once, while it is up.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && dialogsShown.put(dialog, Boolean.TRUE) == null) {
                    System.out.println("DIALOG: " + dialog.getClass().getName());
                    for (String line : ScreenText.of(dialog)) {
                        System.out.println(line);
                    }
                }
            }
            // When several toasts appeared since the last screen, only the latest text is printed,
            // but the count catches up to all of them.
            if (ShadowToast.shownToastCount() > toastsShown) {
                toastsShown = ShadowToast.shownToastCount();
                System.out.println("TOAST: " + ShadowToast.getTextOfLatestToast());
            }
        }
    }
}

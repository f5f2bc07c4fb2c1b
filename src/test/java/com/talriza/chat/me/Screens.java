/*
 * Helpers that drive Robolectric activities the way a user would, and read BackendStandIn's JSON
 * directly. settle and idle advance the main looper in 500 ms steps and sleep briefly in real
 * time, so network threads can answer and post their results. open and next build the activities
 * that the app started; press refuses to touch a view a person could not use. visitorLogin needs
 * the app's start-up request to have stored the visitor-mode key first.
 */
package com.talriza.chat.me;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lannetro.status.R;
import com.lannetro.status.testing.BackendStandIn;
import com.lannetro.status.testing.ScreenText;
import com.talriza.chat.camera.recorder.common.base.LoginLauncher;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Drives this part's screens as a user would: open what the app started, type, tap, wait for the backend. */
public final class Screens {

    private Screens() {
    }

    /** Runs the main looper (animations, posted work) until done holds or 20 s of real time pass. */
    public static void settle(BooleanSupplier done) throws InterruptedException {
        // The deadline is wall-clock time, not looper time. If done already holds, the loop is
        // skipped and only the final idle runs, which is how settle(() -> true) acts as one layout
        // pass.
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // idleFor only moves the looper's clock, so the short real sleep lets background
            // network threads make progress between steps.
            Thread.sleep(25);
        }
        // One more step runs the work posted by the event that made done true. It also runs after
        // a timeout, and callers then assert on what they see.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Runs the main looper for a couple of seconds of app time, letting short network calls answer. */
    public static void idle() throws InterruptedException {
        // Four steps give 2 s of looper time but only about 100 ms of real sleeping, so only quick
        // answers arrive in time.
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(25);
        }
    }

    /** Once the app has asked the backend for visitor mode, logs in as a visitor from the login sheet. */
    public static void visitorLogin(Application app) throws Exception {
        // Only the key's presence is awaited here; its value is not checked.
        settle(() -> app.getSharedPreferences("vstatus", 0).contains("enable_visitor_mode"));
        LoginLauncher.startLogin(app, "me_login");
        // LoginLauncher is given the application, so the started intent is taken from the
        // application's shadow rather than from an activity's.
        Activity sheet = open(shadowOf(app).getNextStartedActivity());
        press(sheet, R.id.visitor_login);
        // The sheet finishing marks the login as done.
        settle(sheet::isFinishing);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws Exception {
        // The intent must name an explicit component, because the class is loaded from that
        // component's name.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup drives the activity through create, start and resume to visible. The idle
        // afterwards lets its first requests answer.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /** Opens the screen that activity started for a result, waiting for it to be started. */
    public static <T extends Activity> T next(Activity activity) throws Exception {
        // Peeking does not use up the intent. The wait holds out for an intent with a component,
        // because open cannot build an activity without one.
        settle(() -> shadowOf(activity).peekNextStartedActivityForResult() != null
                && shadowOf(activity).peekNextStartedActivityForResult().intent.getComponent() != null);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The intent is still missing only after the 20 s settle timed out.
        if (started == null) {
            throw new AssertionError(activity.getClass().getSimpleName() + " started no screen");
        }
        return open(started.intent);
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void tap(Activity activity, int id) throws Exception {
        // performClick skips the visibility, size and word checks that press makes.
        activity.findViewById(id).performClick();
        idle();
    }

    /** Touches the shown text with a finger (down and up at its middle), as the user taps a row. */
    public static void tapText(Activity activity, String text) throws Exception {
        View root = activity.getWindow().getDecorView();
        View hit = find(root, text);
        if (hit == null) {
            throw new AssertionError("no \"" + text + "\" on screen");
        }
        // The view is first scrolled into view so the touch lands inside the window; idle runs the
        // scroll before the touch.
        hit.requestRectangleOnScreen(new Rect(0, 0, hit.getWidth(), hit.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        ScreenText.touch(root, hit);
        idle();
    }

    /**
     * Presses the view with a finger (down and up at its middle) once a person could: it is shown, at least 48dp
     * each way, and has a word (its text or hint, a text inside it, or its description).
     */
    public static void press(Activity activity, int id) throws Exception {
        View root = activity.getWindow().getDecorView();
        // When no shown copy exists, the plain lookup is passed on so that press(View, View) fails
        // with the view's name and "is not shown".
        View shown = shown(root, id);
        press(root, shown != null ? shown : activity.findViewById(id));
    }

    /** The shown view with that id (screens that keep a hidden page hold the id twice). */
    private static View shown(View v, int id) {
        // A hidden view prunes its whole subtree, so copies of the id on a hidden page are
        // skipped.
        if (!v.isShown()) {
            return null;
        }
        if (v.getId() == id) {
            return v;
        }
        // The search is depth-first and returns the first match in child order.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = shown(((ViewGroup) v).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static void press(View root, View v) throws Exception {
        String name = v == null ? "no such view" : v.getResources().getResourceEntryName(v.getId());
        if (v == null || !v.isShown()) {
            throw new AssertionError(name + " is not shown");
        }
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        // Sizes are in pixels, so 48 dp is scaled by density. At density 2.0 the minimum is 96 px,
        // and a 90 x 120 px view fails with "45.0 x 60.0 dp".
        float dp = v.getResources().getDisplayMetrics().density;
        if (v.getWidth() < Math.round(48 * dp) || v.getHeight() < Math.round(48 * dp)) {
            throw new AssertionError(name + " is " + v.getWidth() / dp + " x " + v.getHeight() / dp + " dp");
        }
        if (word(v) == null) {
            throw new AssertionError(name + " has no word");
        }
        if (!v.isEnabled()) {
            throw new AssertionError(name + " is not enabled");
        }
        ScreenText.touch(root, v);
        idle();
    }

    private static CharSequence word(View v) {
        // A word is looked for in this order: the content description, then a TextView's text,
        // then its hint when the text is empty. After that comes the first shown child that has a
        // word, searched depth-first.
        if (v.getContentDescription() != null && v.getContentDescription().length() > 0) {
            return v.getContentDescription();
        }
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText().length() > 0 ? ((TextView) v).getText() : ((TextView) v).getHint();
            // An empty hint counts as no word at all.
            return text != null && text.length() > 0 ? text : null;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View child = ((ViewGroup) v).getChildAt(i);
            CharSequence text = child.isShown() ? word(child) : null;
            if (text != null) {
                return text;
            }
        }
        return null;
    }

    private static View find(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        // The whole text must match exactly, not just part of it. The first match depth-first
        // wins, and hidden subtrees are never searched.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** The data of a backend stand-in answer, or null when its code is not 0. */
    public static JsonObject backend(String pathAndQuery) throws Exception {
        // The base address comes from the system property that BackendStandIn sets. An HTTP error
        // status makes getInputStream throw.
        HttpURLConnection c = (HttpURLConnection) new URL(
                System.getProperty(BackendStandIn.PROPERTY) + "/" + pathAndQuery).openConnection();
        try (InputStream in = c.getInputStream()) {
            JsonObject o = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            // Answers come wrapped as {code, data}, and data must be an object here; backendList
            // reads an array instead.
            return o.get("code").getAsInt() == 0 ? o.getAsJsonObject("data") : null;
        }
    }

    /** The list a backend stand-in answer holds, or null when its code is not 0. */
    public static JsonArray backendList(String pathAndQuery) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(
                System.getProperty(BackendStandIn.PROPERTY) + "/" + pathAndQuery).openConnection();
        try (InputStream in = c.getInputStream()) {
            JsonObject o = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            return o.get("code").getAsInt() == 0 ? o.getAsJsonArray("data") : null;
        }
    }

    /** The verification code the stand-in last sent (as the phone or mailbox shows it), waiting for it. */
    public static String codeSentTo(String query) throws Exception {
        // A one-element array lets the lambda hand its result out.
        String[] code = new String[1];
        settle(() -> {
            try {
                JsonObject d = backend("_stub/code?" + query);
                code[0] = d == null ? null : d.get("code").getAsString();
            } catch (Exception e) {
                // BooleanSupplier cannot throw checked exceptions, so a failed request is rethrown
                // unchecked and ends settle at once rather than being retried.
                throw new IllegalStateException(e);
            }
            // Polling goes on while the backend answers with a non-zero code, that is, until a
            // code has been sent.
            return code[0] != null;
        });
        if (code[0] == null) {
            throw new AssertionError("no code was sent to " + query);
        }
        return code[0];
    }
}

/*
 * Runs the app's real screens under Robolectric against a local StubServer and gives the tests
 * helpers that drive those screens as a user would. Each test gets its own freshly started server,
 * and its App start has already fetched that server's config before the test body runs. waitFor is
 * the one way the helpers let asynchronous work finish: it advances the main looper and also gives
 * real time to the server's threads. The view helpers search the live view tree depth first, and
 * signIn puts the client into the same signed-in state that a login leaves.
 */
package com.zendanor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.xuexiang.xhttp2.XHttp;
import com.xuexiang.xhttp2.model.HttpHeaders;
import com.zendanor.app.utils.Contents;
import com.zendanor.app.utils.SettingSPUtils;
import com.zendanor.app.utils.SharedPreferencesUtils;
import com.zendanor.stubserver.StubServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests that run the app against the stand-in server on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    /**
     * A fresh server for each test, already up when Robolectric creates that test's App, whose start
     * reads the remote config: the first one before the class, each next one after the test before it.
     */
    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer().start();
    }

    /** The app's start has read the served config (the bargain switch). */
    @Before
    public void configServed() {
        // Any later request made before this config read lands could race with the start's own
        // request, so every test waits here first.
        waitFor(() -> SettingSPUtils.getInstance().isShowBargain() > 0);
    }

    /**
     * Stopping and then starting again assigns a new server to the static field, with no state
     * from the test that just ran. That new server is what the next test's App will read at its
     * start.
     */
    @After
    public void nextServer() throws Exception {
        server.stop();
        startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        // Only the server started after the last test is still running at this point.
        server.stop();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    protected static void waitFor(BooleanSupplier condition) {
        // Each round idles the main looper 50 ms of virtual time and then sleeps 50 ms of real
        // time for the server's threads. That makes 200 rounds, or about 10 s of wall time.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt is turned into a test failure, so the wait never ends quietly as if
                // the condition had held.
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting");
    }

    protected static void waitForToast(String text) {
        // Only the most recent toast is compared, so an earlier toast with the same text cannot
        // satisfy the wait.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The texts of the shown text views below root, in layout order. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        // EditText extends TextView and is excluded so typed input is not read as a label. A view
        // that is not shown also fails isShown for every descendant, so no text under a hidden
        // container is collected.
        if (root.isShown() && root instanceof TextView && !(root instanceof EditText)) {
            out.add(((TextView) root).getText().toString());
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    /** The shown text view below root with that text, or null. */
    protected static View find(View root, String text) {
        // Unlike collecting texts, this match must be exact, and the first hit in child order
        // wins.
        if (root.isShown() && root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Taps the view as a person can: only when it is enabled. */
    protected static void tap(View v) {
        // performClick would fire even on a disabled view, so the check keeps a test from passing
        // through a control the user could not press.
        assertTrue("tapped a disabled view", v.isEnabled());
        v.performClick();
    }

    protected static void tapText(View root, String text) {
        // The lambda cannot hand back the view it found, so the search runs a second time once the
        // text has appeared.
        waitFor(() -> find(root, text) != null);
        tap(find(root, text));
    }

    /** Pulls the list of a SmartRefreshLayout up from its end and lets go. */
    protected static void pullUp(ViewGroup refresh) {
        // Every child that is not a TextView (the text children being the footer's labels) is
        // scrolled by a huge offset, so the list sits at its last row however long it is.
        for (int i = 0; i < refresh.getChildCount(); i++) {
            if (!(refresh.getChildAt(i) instanceof TextView)) {
                refresh.getChildAt(i).scrollBy(0, 1_000_000);
            }
        }
        float d = refresh.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // At density 1 the finger goes down at y 200, moves to 150 and then to 0, and lifts at 0.
        // That is a 200 px upward drag, with events 20 ms apart at x 50.
        float[] ys = {200 * d, 150 * d, 0, 0};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], 50 * d, ys[i], 0);
            refresh.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** Whether the footer of a SmartRefreshLayout tells that there is no more data. */
    protected static boolean atEnd(ViewGroup refresh) {
        for (int i = 0; i < refresh.getChildCount(); i++) {
            View v = refresh.getChildAt(i);
            // Only direct children of the refresh layout are checked, which is where its footer
            // text is placed.
            if (v instanceof TextView && "没有更多数据了".equals(((TextView) v).getText().toString())) {
                return true;
            }
        }
        return false;
    }

    /** The activity the app started last, which must be of that class. */
    protected static Intent started(Class<?> cls) {
        // The peek leaves the intent in the queue, and the get below then consumes it, so each
        // call uses up exactly one started activity.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup drives the activity through create, start, resume and the first layout, so its
        // views can be searched straight away.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The shown texts of each row of a list. */
    protected static List<List<String>> rows(View list) {
        List<List<String>> out = new ArrayList<>();
        // Each direct child of the list counts as one row. Only rows that are currently laid out
        // are included, not every item in the adapter.
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            out.add(texts(((ViewGroup) list).getChildAt(i)));
        }
        return out;
    }

    /** Signs the user in the way a phone login leaves the app: token, profile and flag. */
    protected JsonObject signIn(int userId) {
        // A random token per call lets repeated sign-ins, even for the same user, each map to
        // their own entry in server.tokens.
        String token = UUID.randomUUID().toString();
        server.tokens.put(token, userId);
        JsonObject user = server.store.byId("users", "userId", userId);
        SharedPreferencesUtils.setParam(Contents.APP_TOKEN, token);
        SharedPreferencesUtils.setParam(Contents.USER_INFO, new Gson().toJson(user));
        // The common header is needed because it is what later XHttp requests send to the server;
        // saving the preferences alone would leave requests unauthenticated.
        XHttp.getInstance().addCommonHeaders(new HttpHeaders("Authorization", token));
        SettingSPUtils.getInstance().setIsLogin(true);
        return user;
    }
}

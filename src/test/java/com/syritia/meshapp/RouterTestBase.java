package com.syritia.meshapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.syritia.meshapp.common.Application;
import com.syritia.meshapp.common.Constants;
import com.syritia.meshapp.common.DataCache;
import com.syritia.meshapp.common.Database;
import com.syritia.meshapp.http_client.FmsAbstractHttpClient;
import com.syritia.meshapp.http_client.FmsHttpClient;
import com.syritia.meshapp.service.DiscoveryService;
import com.syritia.meshapp.user.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import routerstub.RouterStandIn;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test gets a fresh router stand-in on a free loopback port, the app's router_entry setting
 * pointing at it, and fresh app singletons (Robolectric keeps static state between tests).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RouterTestBase {
    protected static final String ADMIN = "admin";
    protected static final String ADMIN_PASSWORD = "admin1234";

    protected RouterStandIn router;

    @Before
    public void startRouter() throws Exception {
        for (Class<?> single : new Class<?>[]{DataCache.class, Application.class, DiscoveryService.class, Database.class}) {
            Field instance = single.getDeclaredField("instance");
            instance.setAccessible(true);
            if (instance.get(null) instanceof Database) {
                ((Database) instance.get(null)).close();
            }
            instance.set(null, null);
        }
        Constants.needConnTipsCount = 0;
        router = RouterStandIn.start(0);
        config().edit().putString("router_entry", router.entry()).commit();
    }

    @After
    public void stopRouter() {
        FmsAbstractHttpClient.removeALlPrevReq();
        router.stop();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static android.content.SharedPreferences config() {
        return context().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /** Reads the settings and finds the router, as StartActivity does. */
    protected static void discovered() {
        Application.getInstance().loadConfig(context());
        Application.getInstance().init();
        waitFor(() -> DataCache.getInstance().getDeviceinfo() != null);
    }

    /** Finds the router and logs in as admin through UserManager. */
    protected static void loggedIn() {
        discovered();
        assertTrue(new UserManager().login(null, ADMIN, ADMIN_PASSWORD));
        waitFor(() -> DataCache.getInstance().isLogin());
    }

    /** Runs the main looper until the condition holds, while the app's background threads work. */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** Lets the screens' delayed messages (2 s success toasts, closes) run. */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Sends one call with a handler of its own and returns the posted reply (null on failure). */
    protected static Object reply(Function<Handler, Boolean> call) {
        final List<Message> messages = new ArrayList<Message>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(Message.obtain(msg));
            }
        };
        assertTrue(call.apply(handler));
        waitFor(() -> !messages.isEmpty());
        return messages.get(0).obj;
    }

    /** Holds the app's one request thread until the latch is counted down; requests sent meanwhile stay queued. */
    protected static CountDownLatch holdWorker() {
        final CountDownLatch hold = new CountDownLatch(1);
        assertTrue(new FmsHttpClient().send(request -> {
            try {
                return hold.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                return false;
            }
        }, null, 0));
        return hold;
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return start(new Intent(context(), screen));
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T start(Intent intent) {
        try {
            return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen the activity opened last, started as Android would start it. */
    protected static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no screen opened", intent != null);
        return start(intent);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Presses OK (the positive button) of the dialog shown last. */
    protected static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no dialog", dialog != null && dialog.isShowing());
        dialog.findViewById(R.id.positiveButton).performClick();
        ShadowLooper.idleMainLooper();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String text(int res) {
        return context().getString(res);
    }

    protected static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}

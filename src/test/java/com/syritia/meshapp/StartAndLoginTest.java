/*
 * Drives the start, login, logout and exit flows through Robolectric activities against the router
 * that RouterTestBase starts for each test, then checks the request layer beneath those screens.
 * Tests build their starting state with discovered() or loggedIn(), open screens with start(), act
 * with click() and confirm(), and poll shared singletons such as DataCache with waitFor(), because
 * replies arrive from the app's background request thread. Some tests stop the router first to
 * reach the failure paths. One test holds the single worker thread so that requests stay queued
 * and can be dropped.
 */
package com.syritia.meshapp;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.EditText;

import com.syritia.meshapp.activity.Login;
import com.syritia.meshapp.activity.MeshSet;
import com.syritia.meshapp.activity.StartActivity;
import com.syritia.meshapp.common.DataCache;
import com.syritia.meshapp.http_client.FmsAbstractHttpClient;
import com.syritia.meshapp.http_message.GetLedStatusResponse;
import com.syritia.meshapp.mesh.MeshManager;
import com.syritia.meshapp.user.UserManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 to 4 and 24: start, login, logout, exit, reconnect; and the network rules under them. */
public class StartAndLoginTest extends RouterTestBase {

    /** Lets StartActivity's own one-second timer run until it opens a screen. */
    private static Intent waitForNextScreen(StartActivity start) {
        // A one-element array lets the lambda, which may only capture effectively final locals,
        // hand the found intent back out.
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the intent is stored in the
        // same call that tests it; a second call would no longer see that screen.
        waitFor(() -> (next[0] = shadowOf(start).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void startFindsTheRouterAndOpensLogin() {
        // start() runs setup(), so onCreate and onResume have fired and StartActivity's timer is
        // already running before the wait begins.
        StartActivity start = start(StartActivity.class);
        assertEquals(Login.class.getName(), waitForNextScreen(start).getComponent().getClassName());
        // The cached entry equals this test's router, which shows that discovery found the router
        // started for this test.
        assertEquals(router.entry(), DataCache.getInstance().getDeviceinfo().getSysEntry());
    }

    @Test
    public void startWithoutRouterShowsTheNoDeviceText() throws Exception {
        // With the router stopped before the screen opens, discovery gets no answer and
        // StartActivity must stay on its own screen.
        router.stop();
        StartActivity start = start(StartActivity.class);
        waitFor(() -> shown(start, R.id.start_txt1));
        assertFalse(shown(start, R.id.welcome));
        assertNull(shadowOf(start).getNextStartedActivity());
        // The activity's timer is fetched by reflection and cancelled because this path never
        // opens a screen; otherwise its thread would outlive the test.
        Field timer = StartActivity.class.getDeclaredField("timer");
        timer.setAccessible(true);
        ((Timer) timer.get(start)).cancel();
    }

    @Test
    public void startWithSavedUserLogsInAndOpensMeshSet() {
        // The saved account and password go into the same config preferences that StartActivity
        // reads, which lets it log in by itself and skip Login.
        config().edit().putString("last_account", ADMIN).putString("last_password", ADMIN_PASSWORD).commit();
        StartActivity start = start(StartActivity.class);
        assertEquals(MeshSet.class.getName(), waitForNextScreen(start).getComponent().getClassName());
        assertTrue(DataCache.getInstance().isLogin());
    }

    private Login loginScreen(String password) {
        // Discovery must come first, because without a known router the managers send nothing.
        discovered();
        Login login = start(Login.class);
        // The user name field already holds admin when the screen opens, so only the password is
        // typed.
        assertEquals(ADMIN, ((EditText) login.findViewById(R.id.user_name)).getText().toString());
        ((EditText) login.findViewById(R.id.password)).setText(password);
        // click() idles the main looper only once, while the request runs on the background
        // thread, so callers wait for its outcome themselves.
        click(login, R.id.login_btn);
        return login;
    }

    @Test
    public void loginWithTheRightPasswordOpensMeshSet() {
        Login login = loginScreen(ADMIN_PASSWORD);
        waitFor(() -> DataCache.getInstance().isLogin());
        // Login finishes only after opening MeshSet, so the next started activity can be read once
        // isFinishing turns true.
        waitFor(login::isFinishing);
        assertEquals(MeshSet.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // A successful login writes last_account, which is the key StartActivity later reads to
        // log in without the Login screen.
        assertEquals(ADMIN, config().getString("last_account", null));
    }

    @Test
    public void loginWithAWrongPasswordShowsTheRoutersError() {
        loginScreen("wrong-password");
        // The router's error code reaches the user as the text mapped to it, and this text appears
        // only once the reply has arrived.
        waitFor(() -> text(R.string.errorcode_31021).equals(toast()));
        assertFalse(DataCache.getInstance().isLogin());
    }

    @Test
    public void loginWithAnEmptyPasswordSendsNothing() {
        Login login = loginScreen("");
        // An empty password is refused synchronously inside the click; the hidden loading view and
        // the absence of a next screen show that no request started.
        assertEquals(text(R.string.tips_enter_valid_info), toast());
        assertFalse(shown(login, R.id.loading));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void logoutFromTheMorePopupReturnsToLogin() {
        loggedIn();
        MeshSet meshSet = start(MeshSet.class);
        click(meshSet, R.id.more_layout);
        assertTrue(shown(meshSet, R.id.more_popup_view));
        click(meshSet, R.id.logout_layout);
        confirm();
        assertFalse(DataCache.getInstance().isLogin());
        assertTrue(meshSet.isFinishing());
        assertEquals(Login.class.getName(), shadowOf(meshSet).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backOnMeshSetAsksAndOkClosesEveryScreen() {
        loggedIn();
        Login login = start(Login.class);
        MeshSet meshSet = start(MeshSet.class);
        // The back press is sent as a full down and up pair, which is how the platform delivers a
        // key press.
        meshSet.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        meshSet.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back alone only asks for confirmation; MeshSet stays open until OK is pressed.
        assertFalse(meshSet.isFinishing());
        confirm();
        assertTrue(meshSet.isFinishing());
        // OK also finishes the Login screen opened earlier, so the exit closes every open screen,
        // not only MeshSet.
        assertTrue(login.isFinishing());
    }

    @Test
    public void aConnectivityChangeRunsDiscoveryAgainUntilMeshSetCloses() {
        loggedIn();
        // The controller is kept so that the test can later drive MeshSet through pause, stop and
        // destroy.
        ActivityController<MeshSet> meshSet = Robolectric.buildActivity(MeshSet.class).setup();
        // Clearing the device info makes the non-null value found later proof that discovery ran
        // again after the broadcast.
        DataCache.getInstance().setDeviceinfo(null);
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> DataCache.getInstance().getDeviceinfo() != null);
        assertEquals(router.entry(), DataCache.getInstance().getDeviceinfo().getSysEntry());
        meshSet.pause().stop().destroy();
        // After destroy, no registered receiver listens for the connectivity action, so later
        // changes no longer start discovery.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(r -> r.getIntentFilter().hasAction(ConnectivityManager.CONNECTIVITY_ACTION)));
    }

    @Test
    public void withNoRouterKnownNothingIsSent() {
        final List<Message> replies = new ArrayList<Message>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(msg);
            }
        };
        // With no router discovered, both managers return false at once, and idling the looper
        // afterwards still posts nothing.
        assertFalse(new MeshManager().getLedStatus(handler));
        assertFalse(new UserManager().login(handler, ADMIN, ADMIN_PASSWORD));
        ShadowLooper.idleMainLooper();
        assertTrue(replies.isEmpty());
    }

    @Test
    public void aFailedRequestPostsNull() {
        loggedIn();
        // Stopping the router after login makes the next request fail at the connection, and
        // reply() then returns the null that was posted.
        router.stop();
        assertNull(reply(h -> new MeshManager().getLedStatus(h)));
    }

    @Test
    public void aStaleTokenGetsTheRoutersError() {
        loggedIn();
        // After logout the app still sends a token the router rejects: the reply has status 401,
        // and its error code maps to errorcode_31221.
        new UserManager().logout();
        GetLedStatusResponse response = (GetLedStatusResponse) reply(h -> new MeshManager().getLedStatus(h));
        assertEquals(401, response.getStatusCode());
        assertEquals(R.string.errorcode_31221, com.syritia.meshapp.common.Constants.getErrorDes(response.getError_code()));
    }

    @Test
    public void removeAllPrevReqDropsQueuedReplies() {
        loggedIn();
        final List<Message> replies = new ArrayList<Message>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(msg);
            }
        };
        // The one worker thread waits on the latch, so the five requests are still queued.
        CountDownLatch hold = holdWorker();
        // Because the worker is held, these five requests are accepted but cannot run yet.
        MeshManager meshManager = new MeshManager();
        for (int i = 0; i < 5; i++) {
            assertTrue(meshManager.getLedStatus(handler));
        }
        // The queued requests are dropped before the worker is released, so their replies are
        // never posted to the handler.
        FmsAbstractHttpClient.removeALlPrevReq();
        hold.countDown();
        // A request sent after the purge still gets 200, showing that the queue and the worker
        // keep working while the first handler receives nothing.
        GetLedStatusResponse after = (GetLedStatusResponse) reply(meshManager::getLedStatus);
        assertEquals(200, after.getStatusCode());
        assertTrue(replies.isEmpty());
    }
}

/*
 * Robolectric tests that drive the MeshSet home screen and several small screens (app update,
 * about, timed restart, LED switch, restart, reset, speed test), using the helpers inherited from
 * RouterTestBase to start screens, click views by id and wait on visible state. After a screen
 * acts, most tests read the router's stored values back through MeshManager calls wrapped in
 * reply(), so they check what was actually sent rather than only what the screen shows. Three
 * small private helpers read a TextView's text, search a view tree for an exact text, and resolve
 * the resource an ImageView's drawable was created from.
 */
package com.syritia.meshapp;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syritia.meshapp.activity.APPUpdate;
import com.syritia.meshapp.activity.About;
import com.syritia.meshapp.activity.GuestWiFiSet;
import com.syritia.meshapp.activity.InternetSet;
import com.syritia.meshapp.activity.InternetSpeedtest;
import com.syritia.meshapp.activity.LanSet;
import com.syritia.meshapp.activity.MeshLedSwitch;
import com.syritia.meshapp.activity.MeshReset;
import com.syritia.meshapp.activity.MeshRestart;
import com.syritia.meshapp.activity.MeshSet;
import com.syritia.meshapp.activity.MeshTopActivity;
import com.syritia.meshapp.activity.RestartTimed;
import com.syritia.meshapp.activity.SystemInputSet;
import com.syritia.meshapp.activity.TerminalManager;
import com.syritia.meshapp.activity.TerminalQosList;
import com.syritia.meshapp.activity.WiFiSet;
import com.syritia.meshapp.activity.WiFiTimedTask;
import com.syritia.meshapp.http_message.GetLedStatusResponse;
import com.syritia.meshapp.http_message.TimeRestartResponse;
import com.syritia.meshapp.mesh.MeshManager;
import com.syritia.meshapp.wheelviews.WheelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MeshSet's entries and jobs 5, 6, 13, 19, 21, 22 and 23; and the version, restart-time rules under them. */
public class HomeAndSmallScreensTest extends RouterTestBase {

    /**
     * Casts the found view to TextView, so an id naming a non-text view fails with
     * ClassCastException, and a missing id fails with NullPointerException at getText().
     */
    private static String textOf(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search that returns true at the first exact match; it ignores visibility, so
     * hidden views also count.
     */
    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Uses Robolectric's drawable shadow to recover the resource id the drawable was built from;
     * callers that expect no drawable check getDrawable() for null directly instead.
     */
    private static int imageOf(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Reads the schedule the router now stores, so save tests verify the request the screen really
     * sent.
     */
    private static TimeRestartResponse restartTime() {
        return (TimeRestartResponse) reply(h -> new MeshManager().getRestartTimeInfo(h));
    }

    /**
     * The tests below expect "1" after the LED is switched off and "0" after it is switched on.
     */
    private static String ledStatus() {
        return ((GetLedStatusResponse) reply(h -> new MeshManager().getLedStatus(h))).getLed_status();
    }

    @Test
    public void everyMeshSetTileAndPopupEntryOpensItsScreen() {
        loggedIn();
        MeshSet meshSet = start(MeshSet.class);
        // Each row pairs the id of a clickable tile with the activity class that tile must open.
        Object[][] tiles = {{R.id.mesh_set_layout, MeshTopActivity.class}, {R.id.wifi_set_layout, WiFiSet.class},
                {R.id.internet_set_layout, InternetSet.class}, {R.id.lan_set_layout, LanSet.class},
                {R.id.black_list_layout, TerminalManager.class}, {R.id.qos_set_layout, TerminalQosList.class},
                {R.id.wifi_timer_layout, WiFiTimedTask.class}, {R.id.reboot_timer_layout, RestartTimed.class},
                {R.id.speed_test_layout, InternetSpeedtest.class}, {R.id.system_set_layout, SystemInputSet.class},
                {R.id.phone_update_layout, APPUpdate.class}};
        Object[][] popup = {{R.id.terminal_set_layout, TerminalManager.class}, {R.id.visitor_wifi_layout, GuestWiFiSet.class},
                {R.id.led_switch_layout, MeshLedSwitch.class}, {R.id.reboot_layout, MeshRestart.class},
                {R.id.reset_layout, MeshReset.class}, {R.id.about_layout, About.class}};
        // Popup entries sit inside more_popup_view, so the popup is opened again before every
        // popup entry and each click lands on a shown popup.
        for (Object[][] entries : new Object[][][]{tiles, popup}) {
            for (Object[] entry : entries) {
                if (entries == popup) {
                    click(meshSet, R.id.more_layout);
                    assertTrue(shown(meshSet, R.id.more_popup_view));
                }
                click(meshSet, (Integer) entry[0]);
                // getNextStartedActivity removes the intent it returns, so each pass sees only the
                // activity its own click started.
                Intent opened = shadowOf(meshSet).getNextStartedActivity();
                assertTrue("nothing opened for " + entry[1], opened != null);
                assertEquals(((Class<?>) entry[1]).getName(), opened.getComponent().getClassName());
                // Both entries open TerminalManager, and only the "type" extra tells them apart:
                // "blacklist" for the tile and "connect list" for the popup entry.
                if (entry[0].equals(R.id.black_list_layout) || entry[0].equals(R.id.terminal_set_layout)) {
                    assertEquals(entry[0].equals(R.id.black_list_layout) ? "blacklist" : "connect list",
                            opened.getStringExtra("type"));
                }
            }
        }
    }

    @Test
    public void appUpdateShowsBothVersionsAndOpensTheStore() {
        // The store version "1.0.12" is passed as an extra and is newer than the installed
        // "1.0.11", so update_tips stays empty.
        APPUpdate update = start(new Intent(context(), APPUpdate.class).putExtra("appVersion", "1.0.12"));
        assertEquals(context().getString(R.string.app_update_current_version, "1.0.11"), textOf(update, R.id.current_version));
        assertEquals(context().getString(R.string.app_update_store_version, "1.0.12"), textOf(update, R.id.store_version));
        assertEquals("", textOf(update, R.id.update_tips));
        click(update, R.id.update_btn);
        Intent store = shadowOf(update).getNextStartedActivity();
        // The update button opens a VIEW intent whose data ends with this app's package id.
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("id=com.syritia.meshapp"));
    }

    @Test
    public void unreachableOrSameStoreVersionOffersNoUpdate() {
        // Collects the AsyncTask runnables instead of running them, so the test decides when the
        // version check runs.
        List<Runnable> versionCheck = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(versionCheck::add);
        MeshSet meshSet = start(MeshSet.class);
        // Forces the update badge visible first, so hiding it can only come from the version
        // check.
        meshSet.findViewById(R.id.have_phone_update_img).setVisibility(View.VISIBLE);
        // Starting MeshSet queues exactly one background task, the version check.
        assertEquals(1, versionCheck.size());
        // Runs that task on its own thread, as a real executor would; when it finishes with no
        // newer store version known, the badge is hidden.
        new Thread(versionCheck.get(0)).start();
        waitFor(() -> !shown(meshSet, R.id.have_phone_update_img));
        click(meshSet, R.id.phone_update_layout);
        // With no store version known, the screen is opened without an appVersion extra, shows an
        // empty store version and the "no newer" tip.
        APPUpdate unknown = next(meshSet);
        assertNull(unknown.getIntent().getStringExtra("appVersion"));
        assertEquals("", textOf(unknown, R.id.store_version));
        assertEquals(text(R.string.app_update_no_newer), textOf(unknown, R.id.update_tips));
        // A store version equal to the installed one also gives the "no newer" tip.
        APPUpdate same = start(new Intent(context(), APPUpdate.class).putExtra("appVersion", "1.0.11"));
        assertEquals(text(R.string.app_update_no_newer), textOf(same, R.id.update_tips));
    }

    @Test
    public void aboutShowsNameAndVersion() {
        About about = start(About.class);
        // The app name may be in any TextView, so the whole decor view tree is searched.
        assertTrue(showsText(about.getWindow().getDecorView(), text(R.string.app_name)));
        assertEquals(context().getString(R.string.app_version_txt, "1.0.11"), textOf(about, R.id.version_txt));
    }

    /**
     * Waits until the loading view is hidden, which is when the router's schedule is on screen.
     */
    private static RestartTimed restartTimedLoaded() {
        loggedIn();
        RestartTimed screen = start(RestartTimed.class);
        waitFor(() -> !shown(screen, R.id.loading));
        return screen;
    }

    @Test
    public void restartTimedLoadsAndSavesDaysTimeAndSwitch() {
        RestartTimed screen = restartTimedLoaded();
        // Seeded schedule: 03:30, enabled, on Sunday and Wednesday, which the router stores as
        // "0,3" (Sunday is day 0).
        assertEquals("03:30", textOf(screen, R.id.restartTimeTxt));
        assertTrue(((CompoundButton) screen.findViewById(R.id.time_restart_switch)).isChecked());
        assertEquals(R.drawable.blue_circle, imageOf(screen, R.id.sunday_img));
        assertEquals(R.drawable.blue_circle, imageOf(screen, R.id.wednesday_img));
        assertNull(((ImageView) screen.findViewById(R.id.monday_img)).getDrawable());

        // Day clicks toggle: Sunday off and Monday on leaves Monday (1) and Wednesday (3), saved
        // below as "1,3".
        click(screen, R.id.sunday);
        click(screen, R.id.monday);
        // Tapping the time opens the wheel selector; wheel items 5 and 45 become "05:45",
        // zero-padded on screen.
        click(screen, R.id.restartTimeTxt);
        assertTrue(shown(screen, R.id.time_selector));
        ((WheelView) screen.findViewById(R.id.hour_select)).setCurrentItem(5);
        ((WheelView) screen.findViewById(R.id.minute_select)).setCurrentItem(45);
        click(screen, R.id.save);
        assertEquals("05:45", textOf(screen, R.id.restartTimeTxt));
        // The switch was checked, so this click turns it off and enable_restart is saved as "0".
        click(screen, R.id.time_restart_switch);
        click(screen, R.id.save_btn);
        // A successful save closes the screen and shows the success toast.
        waitFor(screen::isFinishing);
        assertEquals(text(R.string.loading_txt_set_success), toast());

        TimeRestartResponse saved = restartTime();
        assertEquals("1,3", saved.getRepeat_day());
        // Hour and minute are compared as numbers, so "5" and "05" both pass.
        assertEquals(5, Integer.parseInt(saved.getStart_h()));
        assertEquals(45, Integer.parseInt(saved.getStart_m()));
        assertEquals("0", saved.getEnable_restart());
    }

    @Test
    public void restartTimedNeedsADayAndKeepsTheLoadedTime() {
        RestartTimed screen = restartTimedLoaded();
        // Clearing both seeded days leaves no day selected.
        click(screen, R.id.sunday);
        click(screen, R.id.wednesday);
        // Save is refused before any request: a tip toast, no loading view, and the router still
        // holds "0,3".
        click(screen, R.id.save_btn);
        assertEquals(text(R.string.select_repeat_day_tips), toast());
        assertFalse(shown(screen, R.id.loading));
        assertEquals("0,3", restartTime().getRepeat_day());

        // With only Friday chosen, the untouched time and switch are saved as loaded: day "5",
        // 3:30, enabled "1".
        click(screen, R.id.friday);
        click(screen, R.id.save_btn);
        waitFor(screen::isFinishing);
        TimeRestartResponse saved = restartTime();
        assertEquals("5", saved.getRepeat_day());
        assertEquals("3", saved.getStart_h());
        assertEquals("30", saved.getStart_m());
        assertEquals("1", saved.getEnable_restart());
    }

    @Test
    public void ledSwitchShowsTheStateAndSwitchesBothWays() {
        loggedIn();
        MeshLedSwitch screen = start(MeshLedSwitch.class);
        waitFor(() -> !shown(screen, R.id.loading));
        // The seeded LED state is on.
        assertEquals(R.mipmap.sky_router_lamp_on_img, imageOf(screen, R.id.router_lamp_img));
        click(screen, R.id.led_off_btn);
        // Off is stored as "1"; the screen swaps to the off image and reports success in loadtxt.
        assertEquals("1", ledStatus());
        assertEquals(R.mipmap.sky_router_lamp_off_img, imageOf(screen, R.id.router_lamp_img));
        assertEquals(text(R.string.led_off_success), textOf(screen, R.id.loadtxt));
        // holdWorker's latch keeps the background request waiting, so the spinner can be seen
        // mid-request; countDown lets it finish.
        CountDownLatch hold = holdWorker();
        click(screen, R.id.led_on_btn);
        assertTrue(shown(screen, R.id.loading_img));
        hold.countDown();
        // On is stored as "0", and the image returns to the on picture.
        assertEquals("0", ledStatus());
        assertEquals(R.mipmap.sky_router_lamp_on_img, imageOf(screen, R.id.router_lamp_img));
    }

    @Test
    public void meshRestartConfirmsRestartsAndCloses() {
        loggedIn();
        MeshRestart screen = start(MeshRestart.class);
        click(screen, R.id.restart_btn);
        confirm();
        // After confirming, the screen shows the restarting text but stays open until idle(2000)
        // has run, then finishes.
        waitFor(() -> text(R.string.loading_txt_restarting).equals(textOf(screen, R.id.loadtxt)));
        assertFalse(screen.isFinishing());
        idle(2000);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void meshResetConfirmsRestoresTheSeedAndCloses() {
        loggedIn();
        // Switches the LED off first, so the reset's return of the seed value "0" can be seen.
        reply(h -> new MeshManager().ledControl(h, "1"));
        assertEquals("1", ledStatus());
        MeshReset screen = start(MeshReset.class);
        // The reset screen reuses the restart_btn id for its button.
        click(screen, R.id.restart_btn);
        confirm();
        waitFor(() -> text(R.string.router_reset_success).equals(textOf(screen, R.id.loadtxt)));
        assertEquals("0", ledStatus());
        idle(2000);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void speedtestShowsTheRateOfTheRoutersFile() {
        // Points the speed test at the router's own endpoint, which serves a 200000-byte body.
        config().edit().putString("speedtest_url", router.entry() + "/speedtest?bytes=200000").commit();
        InternetSpeedtest screen = start(InternetSpeedtest.class);
        click(screen, R.id.start_btn);
        // Waits until the result reads as whole digits, a space and the kbps unit, then checks
        // that the number is above zero.
        waitFor(() -> textOf(screen, R.id.speed_txt).matches("\\d+ " + text(R.string.kbps)));
        assertTrue(Long.parseLong(textOf(screen, R.id.speed_txt).split(" ")[0]) > 0);
        assertFalse(shown(screen, R.id.loading));
    }

    @Test
    public void speedtestWithAFailingUrlShowsTheNetworkError() {
        // "none" as the byte count makes the download fail, giving the network error toast and an
        // empty speed text.
        config().edit().putString("speedtest_url", router.entry() + "/speedtest?bytes=none").commit();
        InternetSpeedtest screen = start(InternetSpeedtest.class);
        click(screen, R.id.start_btn);
        waitFor(() -> !shown(screen, R.id.loading));
        assertEquals(text(R.string.device_connect_network), toast());
        assertEquals("", textOf(screen, R.id.speed_txt));
    }
}

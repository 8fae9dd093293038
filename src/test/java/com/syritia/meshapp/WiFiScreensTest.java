/*
 * Covers the Wi-Fi, guest Wi-Fi and Wi-Fi schedule screens and WiFiTimedAdd against the test
 * router's seed settings, such as the HomeMesh names and two seed timers. loaded() logs in and
 * waits for the screen's own load reply. A test then edits fields, saves, confirms where asked,
 * and waits in savedAndClosed() for the restarting text and the delayed close. Finally it reads
 * the router's settings back through wifi(), guest() or timers(). Refusals are shown by a toast
 * plus sendsNothing(): no dialog and no loading view. Schedule rows are reached either through a
 * forced list layout or straight from the adapter.
 */
package com.syritia.meshapp;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syritia.meshapp.activity.GuestWiFiSet;
import com.syritia.meshapp.activity.WiFiSet;
import com.syritia.meshapp.activity.WiFiTimedAdd;
import com.syritia.meshapp.activity.WiFiTimedTask;
import com.syritia.meshapp.entity.WiFiTimerEntry;
import com.syritia.meshapp.http_message.GetVisitorWiFiResponse;
import com.syritia.meshapp.http_message.GetWiFiTimerResponse;
import com.syritia.meshapp.http_message.GetWifiInfoResponse;
import com.syritia.meshapp.mesh.MeshManager;
import com.syritia.meshapp.wheelviews.WheelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 10 to 12: Wi-Fi, guest Wi-Fi and the Wi-Fi schedule; and the rules under them. */
public class WiFiScreensTest extends RouterTestBase {

    /** Logs in, opens the screen and waits until its settings are loaded. */
    private static <T extends Activity> T loaded(Class<T> screen) {
        // Every call logs in again, so a test that opens a screen twice repeats discovery and
        // login each time.
        loggedIn();
        T activity = start(screen);
        waitFor(() -> !shown(activity, R.id.loading));
        return activity;
    }

    /**
     * Takes any parent view, so it serves both list rows and a screen's decor view.
     */
    private static String field(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Waits for the "restarting" text that follows a 200 reply, then for the screen to close itself. */
    private static void savedAndClosed(Activity activity) {
        // Looks up loadtxt through the decor view, which works for any activity handed in.
        waitFor(() -> text(R.string.loading_txt_restarting).equals(field(activity.getWindow().getDecorView(), R.id.loadtxt)));
        idle(2000);
        assertTrue(activity.isFinishing());
    }

    private static void sendsNothing(Activity activity) {
        // Requires that no dialog was ever made in this test, so a test that saved earlier must
        // reset ShadowDialog before calling this.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(shown(activity, R.id.loading));
    }

    private static GetWifiInfoResponse wifi() {
        return (GetWifiInfoResponse) reply(h -> new MeshManager().getWifiInfo(h));
    }

    private static GetVisitorWiFiResponse guest() {
        return (GetVisitorWiFiResponse) reply(h -> new MeshManager().getVisitorWiFi(h));
    }

    private static List<WiFiTimerEntry> timers() {
        return ((GetWiFiTimerResponse) reply(h -> new MeshManager().getWiFiTimer(h))).getList();
    }

    @Test
    public void wifiSetShowsTheNamesAndSavesANewNameAndPassword() {
        WiFiSet screen = loaded(WiFiSet.class);
        View root = screen.getWindow().getDecorView();
        // Seed names are HomeMesh for 2.4G and HomeMesh-5G for 5G.
        assertEquals("HomeMesh", field(root, R.id.wifi_name));
        assertEquals("HomeMesh-5G", field(root, R.id.wifi_5g_name));
        type(screen, R.id.wifi_name, "NewMesh");
        type(screen, R.id.password, "newpass123");
        click(screen, R.id.save_btn);
        confirm();
        savedAndClosed(screen);
        GetWifiInfoResponse wifi = wifi();
        assertEquals("NewMesh", wifi.getName24g());
        assertEquals("newpass123", wifi.getPassword24g());
        // Only the 2.4G name and password were typed; the 5G name keeps its seed value, showing
        // that the untouched band is sent unchanged.
        assertEquals("HomeMesh-5G", wifi.getName5g());
    }

    @Test
    public void aWifiPasswordUnderEightCharactersToastsItsTipAndSendsNothing() {
        WiFiSet screen = loaded(WiFiSet.class);
        // Seven characters, one fewer than the length the tip refers to.
        type(screen, R.id.password_5g, "short12");
        click(screen, R.id.save_btn);
        assertEquals(text(R.string.tips_wifi_pwd_length), toast());
        sendsNothing(screen);
        // The seed 5G password meshpass88 is still stored, so nothing was sent.
        assertEquals("meshpass88", wifi().getPassword5g());
    }

    @Test
    public void unchangedWifiSettingsToastAndASwitchAloneCountsAsAChange() {
        WiFiSet screen = loaded(WiFiSet.class);
        // Saving with no edits at all is refused as repeated content.
        click(screen, R.id.save_btn);
        assertEquals(text(R.string.tips_wifi_content_repeat), toast());
        sendsNothing(screen);
        // Toggling the 5G switch alone counts as a change; afterwards the router stores
        // disable_wifi_5 as "1".
        click(screen, R.id.wifi_5g_switch);
        click(screen, R.id.save_btn);
        confirm();
        savedAndClosed(screen);
        assertEquals("1", wifi().getDisable_wifi_5());
    }

    @Test
    public void wifiNamesStartWithALetterOrDigitDoNotEndWithASpaceAndKeep32Characters() {
        WiFiSet screen = loaded(WiFiSet.class);
        EditText name = (EditText) screen.findViewById(R.id.wifi_name);
        // Exactly 32 characters; the field then refuses a 33rd character inserted at the end and
        // toasts limit_length, built from the field name and 32.
        name.setText("abcdefghijklmnopqrstuvwxyz012345");
        name.setSelection(32);
        name.getText().insert(32, "6");
        assertEquals("abcdefghijklmnopqrstuvwxyz012345", name.getText().toString());
        String field = text(R.string.tips_wifi_name);
        assertEquals(context().getString(R.string.limit_length, field, 32), toast());
        // "_Mesh" starts with an underscore and "Mesh " ends with a space; each is paired with its
        // formatted tip.
        String[][] cases = {{"_Mesh", context().getString(R.string.limit_start_letter, field)},
                {"Mesh ", context().getString(R.string.limit_end_space, field)}};
        for (String[] nameAndTip : cases) {
            // The toast is cleared so that each case is checked against its own toast, not the one
            // from the previous case.
            ShadowToast.reset();
            name.setText(nameAndTip[0]);
            click(screen, R.id.save_btn);
            assertEquals(nameAndTip[1], toast());
            sendsNothing(screen);
        }
        // The stored 2.4G name is still the seed HomeMesh after both refusals.
        assertEquals("HomeMesh", wifi().getName24g());
    }

    /** Opens guest Wi-Fi (both bands off in the seed) and turns the 2.4G band on. */
    private GuestWiFiSet guestWifiWith24gOn() {
        GuestWiFiSet screen = loaded(GuestWiFiSet.class);
        // The seed has the 2.4G guest band off, so the click below turns it on.
        assertFalse(((CompoundButton) screen.findViewById(R.id.wifi_2g_switch)).isChecked());
        click(screen, R.id.wifi_2g_switch);
        return screen;
    }

    @Test
    public void guestWifiShowsAndSavesNamesPasswordsAndOpenHours() {
        GuestWiFiSet screen = guestWifiWith24gOn();
        View root = screen.getWindow().getDecorView();
        assertEquals("HomeMesh-Guest", field(root, R.id.wifi_name));
        assertEquals("guestpass1", field(root, R.id.password));
        assertEquals("HomeMesh-Guest-5G", field(root, R.id.wifi_5g_name));
        // The seed 5G open time is "4" hours.
        assertEquals("4", field(root, R.id.open_5g_time));
        // Turns the 5G guest band on as well; the saved disable_wifi_5 becomes "0".
        click(screen, R.id.wifi_5g_switch);
        type(screen, R.id.wifi_name, "Visitors");
        type(screen, R.id.password, "visitpass9");
        type(screen, R.id.open_time, "12");
        type(screen, R.id.open_5g_time, "72");
        click(screen, R.id.save_btn);
        confirm();
        savedAndClosed(screen);
        GetVisitorWiFiResponse guest = guest();
        assertEquals("Visitors", guest.getName24g());
        assertEquals("visitpass9", guest.getPassword24g());
        assertEquals("12", guest.getOn_duration_24());
        assertEquals("0", guest.getDisable_wifi_24());
        assertEquals("HomeMesh-Guest-5G", guest.getName5g());
        // 72, the top of the allowed 1 to 72 hours, is accepted.
        assertEquals("72", guest.getOn_duration_5());
        assertEquals("0", guest.getDisable_wifi_5());
    }

    @Test
    public void aGuestOpenTimeOutside1To72ToastsItsTip() {
        GuestWiFiSet screen = guestWifiWith24gOn();
        type(screen, R.id.open_time, "73");
        click(screen, R.id.save_btn);
        // 73 is one above the limit and gets the maximum tip.
        assertEquals(text(R.string.guest_open_time_limit_max), toast());
        type(screen, R.id.open_time, "00");
        click(screen, R.id.save_btn);
        // "00" is zero, below the limit, and gets the other tip.
        assertEquals(text(R.string.guest_open_time_limit), toast());
        sendsNothing(screen);
    }

    @Test
    public void withBothGuestBandsOnAChangeToOneBandAloneIsSavedAndNoChangeStillToasts() {
        loggedIn();
        // Guest settings are first rewritten directly through setVisitorWiFi, with both bands on
        // and different names; the reply itself is not checked.
        GetVisitorWiFiResponse both = guest();
        both.setName24g("G-One");
        both.setName5g("G-Five");
        both.setDisable_wifi_24("0");
        both.setDisable_wifi_5("0");
        reply(h -> new MeshManager().setVisitorWiFi(h, both));
        GuestWiFiSet screen = loaded(GuestWiFiSet.class);
        type(screen, R.id.password, "newguest55");
        click(screen, R.id.save_btn);
        confirm();
        savedAndClosed(screen);
        GetVisitorWiFiResponse guest = guest();
        // Changing only the 2.4G password leaves the names, the 5G password and the 5G enabled
        // state as they were.
        assertEquals("newguest55", guest.getPassword24g());
        assertEquals("G-One", guest.getName24g());
        assertEquals("G-Five", guest.getName5g());
        assertEquals("guestpass1", guest.getPassword5g());
        assertEquals("0", guest.getDisable_wifi_5());
        // A second screen changes only the 5G password, the mirror case of the first save.
        GuestWiFiSet fiveOnly = loaded(GuestWiFiSet.class);
        type(fiveOnly, R.id.password_5g, "fiveguest9");
        click(fiveOnly, R.id.save_btn);
        confirm();
        savedAndClosed(fiveOnly);
        assertEquals("fiveguest9", guest().getPassword5g());
        // Each guest() call is a separate request, so both bands are read fresh after the second
        // save.
        assertEquals("newguest55", guest().getPassword24g());
        // Dialogs and toasts from the earlier saves are cleared; otherwise sendsNothing and the
        // toast check would see them.
        ShadowDialog.reset();
        ShadowToast.reset();
        GuestWiFiSet again = loaded(GuestWiFiSet.class);
        click(again, R.id.save_btn);
        assertEquals(text(R.string.tips_wifi_content_repeat), toast());
        sendsNothing(again);
    }

    /** The schedule's row at that position, laid out as the list shows it. */
    private static View row(WiFiTimedTask task, int position) {
        ListView list = (ListView) task.findViewById(R.id.list);
        // A ListView has no child rows until it is measured and laid out, so a 1080 by 1920 pass
        // is forced to make getChildAt return rows whose clicks reach the screen's listeners.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // The child index equals the adapter position only because the list is unscrolled and both
        // rows fit on it.
        return list.getChildAt(position);
    }

    /** A fresh row for that position, as the list's adapter first makes it (layout passes reuse rows). */
    private static View freshRow(WiFiTimedTask task, int position) {
        ListView list = (ListView) task.findViewById(R.id.list);
        // A null convertView makes the adapter build a new row instead of reusing one from an
        // earlier layout pass.
        return list.getAdapter().getView(position, null, list);
    }

    private static boolean switchOn(View row) {
        return ((CompoundButton) row.findViewById(R.id.timed_switch)).isChecked();
    }

    @Test
    public void theScheduleListsTheTimersWithTimesDaysAndCountdown() {
        WiFiTimedTask task = loaded(WiFiTimedTask.class);
        // The master schedule switch is on in the seed.
        assertTrue(((CompoundButton) task.findViewById(R.id.wifi_timed_switch)).isChecked());
        View running = freshRow(task, 0);
        // The first seed timer runs all day and every day, is on, and its countdown shows the
        // doing text.
        assertEquals("00:00-23:59", field(running, R.id.timer_time));
        assertEquals(" " + text(R.string.every_day1), field(running, R.id.time_repeat_day));
        assertTrue(switchOn(running));
        assertEquals(text(R.string.doing), field(running, R.id.timer_countdown));
        View off = freshRow(task, 1);
        assertEquals("22:30-06:30", field(off, R.id.timer_time));
        assertEquals(text(R.string.repeat), field(off, R.id.time_repeat_mode));
        assertEquals(" " + text(R.string.monday) + "," + text(R.string.tuesday) + "," + text(R.string.wednesday) + ","
                + text(R.string.thursday) + "," + text(R.string.friday), field(off, R.id.time_repeat_day));
        assertFalse(switchOn(off));
        // The disabled weekday timer shows an empty countdown.
        assertEquals("", field(off, R.id.timer_countdown));
    }

    @Test
    public void theMasterSwitchTurnsTheScheduleOff() {
        WiFiTimedTask task = loaded(WiFiTimedTask.class);
        click(task, R.id.wifi_timed_switch);
        // Turning the master switch off saves without a confirm dialog, and enable_wifi becomes
        // "0".
        savedAndClosed(task);
        assertEquals("0", ((GetWiFiTimerResponse) reply(h -> new MeshManager().getWiFiTimer(h))).getEnable_wifi());
    }

    @Test
    public void anItemSwitchTurnsThatTimerOnAfterTheConfirm() {
        WiFiTimedTask task = loaded(WiFiTimedTask.class);
        // Row 1 is the disabled 22:30 timer; its switch asks first, and confirm() sends the
        // change.
        row(task, 1).findViewById(R.id.timed_switch).performClick();
        confirm();
        savedAndClosed(task);
        List<WiFiTimerEntry> timers = timers();
        assertEquals("1", timers.get(1).getEnable());
        assertEquals("22", timers.get(1).getStart_h());
        // The other timer stays enabled, so only the tapped entry changed.
        assertEquals("1", timers.get(0).getEnable());
    }

    @Test
    public void deleteRemovesTheTimerAfterTheConfirm() {
        WiFiTimedTask task = loaded(WiFiTimedTask.class);
        click(task, R.id.wifi_timer_edit);
        // In edit mode time_delete reveals the tv_delete button on the same row, which then asks
        // for confirmation.
        row(task, 0).findViewById(R.id.time_delete).performClick();
        row(task, 0).findViewById(R.id.tv_delete).performClick();
        confirm();
        savedAndClosed(task);
        List<WiFiTimerEntry> timers = timers();
        assertEquals(1, timers.size());
        // Only the entry with id "2" remains, so the first timer was removed.
        assertEquals("2", timers.get(0).getId());
    }

    private static WheelView wheel(Activity activity, int id) {
        return (WheelView) activity.findViewById(id);
    }

    /** Saves in WiFiTimedAdd and hands its result to the schedule, which closes on isFinish. */
    private static void saveAndReturn(WiFiTimedTask task, WiFiTimedAdd add, int requestCode) {
        click(add, R.id.save_btn);
        savedAndClosed(add);
        // WiFiTimedAdd's result is read from its shadow and delivered to the schedule by hand
        // through callOnActivityResult, because the screens do not run in a real task stack.
        Intent result = shadowOf(add).getResultIntent();
        assertTrue(result.getBooleanExtra("isFinish", false));
        shadowOf(task).callOnActivityResult(requestCode, shadowOf(add).getResultCode(), result);
        assertTrue(task.isFinishing());
    }

    @Test
    public void wiFiTimedAddAddsATimerAndReturnsIsFinish() {
        WiFiTimedTask task = loaded(WiFiTimedTask.class);
        click(task, R.id.add_btn);
        ShadowActivity.IntentForResult opened = shadowOf(task).getNextStartedActivityForResult();
        WiFiTimedAdd add = start(opened.intent);
        // Wheel indexes equal the values here: index 8 saves hour 8, and index 30 saves minute 30.
        wheel(add, R.id.start_hour).setCurrentItem(8);
        wheel(add, R.id.start_minute).setCurrentItem(0);
        wheel(add, R.id.end_hour).setCurrentItem(9);
        wheel(add, R.id.end_minute).setCurrentItem(30);
        click(add, R.id.monday);
        click(add, R.id.friday);
        saveAndReturn(task, add, opened.requestCode);
        List<WiFiTimerEntry> timers = timers();
        assertEquals(3, timers.size());
        WiFiTimerEntry added = timers.get(2);
        // Stored values have no zero padding, so 08:00 becomes "8:0"; Monday and Friday are days 1
        // and 5, and the new timer is enabled.
        assertEquals("8:0-9:30 1,5 1", added.getStart_h() + ":" + added.getStart_m() + "-" + added.getEnd_h() + ":"
                + added.getEnd_m() + " " + added.getRepeat_day() + " " + added.getEnable());
    }

    @Test
    public void wiFiTimedAddEditsTheTappedTimer() {
        WiFiTimedTask task = loaded(WiFiTimedTask.class);
        click(task, R.id.wifi_timer_edit);
        row(task, 1).findViewById(R.id.content_view).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(task).getNextStartedActivityForResult();
        WiFiTimedAdd edit = start(opened.intent);
        // The wheels show padded text such as "06", while saved hours are not padded, as the "7"
        // below shows.
        assertEquals("22", wheel(edit, R.id.start_hour).getStringCurrentItem());
        assertEquals("06", wheel(edit, R.id.end_hour).getStringCurrentItem());
        assertTrue(((CompoundButton) edit.findViewById(R.id.friday)).isChecked());
        assertFalse(((CompoundButton) edit.findViewById(R.id.saturday)).isChecked());
        wheel(edit, R.id.end_hour).setCurrentItem(7);
        // Adding Saturday extends the days to 1 through 6, and the timer stays disabled with
        // enable "0".
        click(edit, R.id.saturday);
        saveAndReturn(task, edit, opened.requestCode);
        List<WiFiTimerEntry> timers = timers();
        assertEquals(2, timers.size());
        WiFiTimerEntry edited = timers.get(1);
        assertEquals("22:30-7:30 1,2,3,4,5,6 0", edited.getStart_h() + ":" + edited.getStart_m() + "-" + edited.getEnd_h()
                + ":" + edited.getEnd_m() + " " + edited.getRepeat_day() + " " + edited.getEnable());
    }
}

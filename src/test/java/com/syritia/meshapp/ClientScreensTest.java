/*
 * Robolectric tests of the client screens, driven through helpers the class inherits, such as
 * loggedIn, start, click, waitFor and confirm. Each test acts on the UI and waits for the screen
 * to settle. It then checks the router's side by asking MeshManager for the client list or the
 * blocklist through stored, so both what is shown and what was sent are checked. The row helpers
 * lay the ListView out first, because its rows only exist as children after layout.
 */
package com.syritia.meshapp;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syritia.meshapp.activity.MeshSet;
import com.syritia.meshapp.activity.TerminalInfoActivity;
import com.syritia.meshapp.activity.TerminalManager;
import com.syritia.meshapp.activity.TerminalNameActivity;
import com.syritia.meshapp.activity.TerminalQosList;
import com.syritia.meshapp.entity.TerminalInfo;
import com.syritia.meshapp.http_message.TerminalListResponse;
import com.syritia.meshapp.mesh.MeshManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 16 to 18: clients, client details and limits, custom names, blocklist, speed limits list. */
public class ClientScreensTest extends RouterTestBase {
    /**
     * OWN is the phone's own client, expected first in the list; LAPTOP is the client the tests
     * edit.
     */
    private static final String OWN = "02:00:00:00:00:00";
    private static final String LAPTOP = "A4:83:E7:11:22:33";

    /** Lays the list out and returns the row showing that MAC, or null. */
    private static View row(Activity screen, String mac) {
        // Measures and lays out at exactly 1080 by 4000 pixels so the ListView creates its child
        // views; without layout getChildCount is 0 and every lookup returns null. Only rows that
        // fit in that height become children.
        ListView list = (ListView) screen.findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (mac.equals(((TextView) row.findViewById(R.id.terminal_mac)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /**
     * Throws NullPointerException when no row shows the MAC, so callers wait for the row first, as
     * aCustomNameSurvivesAReloadOfTheList does.
     */
    private static String rowText(Activity screen, String mac, int id) {
        return ((TextView) row(screen, mac).findViewById(id)).getText().toString();
    }

    private static void type(View parent, int id, String value) {
        ((EditText) parent.findViewById(id)).setText(value);
    }

    private static void clickIn(View parent, int id) {
        parent.findViewById(id).performClick();
        // Runs the work the click posted to the main looper before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Reads the router's record rather than the screen. "get_blacklist" picks the blocklist and
     * any other string picks the client list, so "getTerminalList" below only means not the
     * blocklist. Returns null when the MAC is absent.
     */
    private static TerminalInfo stored(String listMethod, String mac) {
        MeshManager meshManager = new MeshManager();
        TerminalListResponse response = (TerminalListResponse) reply("get_blacklist".equals(listMethod)
                ? meshManager::getTerminalBlackList : meshManager::getTerminalList);
        for (TerminalInfo terminal : response.getList()) {
            if (terminal.getMac_address().equals(mac)) {
                return terminal;
            }
        }
        return null;
    }

    private static TerminalManager blocklist() {
        TerminalManager screen = start(new Intent(context(), TerminalManager.class).putExtra("type", "blacklist"));
        // Four rows and the loading view gone mean the blocklist has loaded.
        waitFor(() -> ((ListView) screen.findViewById(R.id.list)).getCount() == 4 && !shown(screen, R.id.loading));
        return screen;
    }

    /** Opens TerminalNameActivity from the client's info screen, saves the name and hands back its result. */
    private static void rename(TerminalInfoActivity info, String name) {
        click(info, R.id.terminal_name_layout);
        ShadowActivity.IntentForResult opened = shadowOf(info).getNextStartedActivityForResult();
        // The info screen opens the name screen for a result, with request code 4.
        assertEquals(4, opened.requestCode);
        TerminalNameActivity nameScreen = start(opened.intent);
        ((EditText) nameScreen.findViewById(R.id.input_edit)).setText(name);
        click(nameScreen, R.id.save_btn);
        idle(2000);
        assertTrue(nameScreen.isFinishing());
        // Robolectric does not run the started activity on its own, so its result code and intent
        // are handed to the info screen here.
        shadowOf(info).receiveResult(opened.intent, shadowOf(nameScreen).getResultCode(),
                shadowOf(nameScreen).getResultIntent());
    }

    @Test
    public void clientsListOwnPhoneFirstAndTheInfoScreenSetsLimitsAndName() {
        loggedIn();
        MeshSet meshSet = start(MeshSet.class);
        click(meshSet, R.id.more_layout);
        click(meshSet, R.id.terminal_set_layout);
        Intent opened = shadowOf(meshSet).getNextStartedActivity();
        assertEquals("connect list", opened.getStringExtra("type"));
        TerminalManager clients = start(opened);
        ListView list = (ListView) clients.findViewById(R.id.list);
        waitFor(() -> list.getCount() == 4);
        // The phone's own client comes first, and its row shows the mine marker.
        assertEquals(OWN, ((TerminalInfo) list.getItemAtPosition(0)).getMac_address());
        assertEquals("My Phone", rowText(clients, OWN, R.id.terminal_name));
        assertTrue(row(clients, OWN).findViewById(R.id.mine).getVisibility() == View.VISIBLE);

        row(clients, LAPTOP).performClick();
        TerminalInfoActivity info = next(clients);
        assertEquals("Laptop", ((TextView) info.findViewById(R.id.title)).getText().toString());
        // Each limit is edited in place: the image opens the field, confirm sends it, and the text
        // view shows the value once the reply arrives.
        click(info, R.id.up_speed_edit_img);
        ((EditText) info.findViewById(R.id.up_speed_edit)).setText("1000");
        click(info, R.id.up_speed_edit_confirm);
        waitFor(() -> "1000".equals(((TextView) info.findViewById(R.id.up_speed_txt)).getText().toString()));
        click(info, R.id.down_speed_edit_img);
        ((EditText) info.findViewById(R.id.down_speed_edit)).setText("4096");
        click(info, R.id.down_speed_edit_confirm);
        waitFor(() -> "4096".equals(((TextView) info.findViewById(R.id.down_speed_txt)).getText().toString()));
        assertTrue(shown(info, R.id.down_speed_txt));
        // The limits must also be on the router, not only on the screen.
        TerminalInfo laptop = stored("getTerminalList", LAPTOP);
        assertEquals("1000", laptop.getUpSpeed());
        assertEquals("4096", laptop.getDownSpeed());

        rename(info, "Work Laptop");
        assertEquals("Work Laptop", ((TextView) info.findViewById(R.id.terminal_name_txt)).getText().toString());
        // A volume key must not close the info screen.
        info.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(info.isFinishing());
    }

    @Test
    public void aRowReusedForAClientWithoutANameShowsNoName() {
        loggedIn();
        TerminalManager clients = start(new Intent(context(), TerminalManager.class).putExtra("type", "connect list"));
        ListView list = (ListView) clients.findViewById(R.id.list);
        waitFor(() -> list.getCount() == 4);
        ((TerminalInfo) list.getItemAtPosition(1)).setName("");
        View reused = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
        assertEquals("", ((TextView) reused.findViewById(R.id.terminal_name)).getText().toString());
    }

    @Test
    public void aCustomNameSurvivesAReloadOfTheList() {
        loggedIn();
        TerminalManager clients = start(new Intent(context(), TerminalManager.class).putExtra("type", "connect list"));
        waitFor(() -> ((ListView) clients.findViewById(R.id.list)).getCount() == 4);
        row(clients, LAPTOP).performClick();
        ShadowActivity.IntentForResult detail = shadowOf(clients).getNextStartedActivityForResult();
        // The detail screen is started from the list's intent and renamed before the list gets its
        // result.
        rename(start(detail.intent), "Work Laptop");
        // Back on the list, which fetches the clients from the router again.
        shadowOf(clients).receiveResult(detail.intent, Activity.RESULT_CANCELED, null);
        waitFor(() -> row(clients, LAPTOP) != null && "Work Laptop".equals(rowText(clients, LAPTOP, R.id.terminal_name)));
        // The reloaded name also appears in the speed limits list, which builds its rows from the
        // same clients.
        TerminalQosList limits = start(TerminalQosList.class);
        waitFor(() -> row(limits, LAPTOP) != null);
        assertEquals("Work Laptop", rowText(limits, LAPTOP, R.id.terminal_name));
    }

    @Test
    public void blockingAndUnblockingMoveAClientAfterTheConfirmDialog() {
        loggedIn();
        MeshSet meshSet = start(MeshSet.class);
        click(meshSet, R.id.black_list_layout);
        assertEquals("blacklist", shadowOf(meshSet).peekNextStartedActivity().getStringExtra("type"));
        TerminalManager blocklist = next(meshSet);
        waitFor(() -> ((ListView) blocklist.findViewById(R.id.list)).getCount() == 4 && !shown(blocklist, R.id.loading));
        // The block button only opens a confirm dialog; the router's blocklist stays unchanged
        // until confirm.
        clickIn(row(blocklist, LAPTOP), R.id.terminal_black);
        assertNull(stored("get_blacklist", LAPTOP));
        confirm();
        // After confirm the screen shows loading while the laptop moves from the client list to
        // the blocklist, and then it finishes.
        waitFor(() -> shown(blocklist, R.id.loading) && stored("get_blacklist", LAPTOP) != null);
        assertNull(stored("getTerminalList", LAPTOP));
        idle(2000);
        assertTrue(blocklist.isFinishing());

        TerminalManager again = blocklist();
        // The blocked laptop is listed fourth and flagged black; tapping its button again unblocks
        // it after the same dialog.
        assertTrue(((TerminalInfo) ((ListView) again.findViewById(R.id.list)).getItemAtPosition(3)).isBlack());
        clickIn(row(again, LAPTOP), R.id.terminal_black);
        assertNotNull(stored("get_blacklist", LAPTOP));
        confirm();
        waitFor(() -> stored("getTerminalList", LAPTOP) != null);
        assertNull(stored("get_blacklist", LAPTOP));
    }

    /**
     * Logs in, opens the speed limits list and opens the laptop's edit fields. The fields start
     * with its current limits, which the refusal test reads back as 512 and 2048.
     */
    private static TerminalQosList editingLaptop() {
        loggedIn();
        TerminalQosList limits = start(TerminalQosList.class);
        waitFor(() -> row(limits, LAPTOP) != null);
        clickIn(row(limits, LAPTOP), R.id.speed_edit_img);
        assertTrue(row(limits, LAPTOP).findViewById(R.id.up_input_layout).getVisibility() == View.VISIBLE);
        return limits;
    }

    @Test
    public void qosListSendsTheEditedLimitsAndShowsThemAfterReloading() {
        TerminalQosList limits = editingLaptop();
        View laptop = row(limits, LAPTOP);
        type(laptop, R.id.up_speed_edit, "1024000");
        type(laptop, R.id.down_speed_edit, "300");
        clickIn(laptop, R.id.speed_edit_confirm);
        // 1024000 is the largest accepted value, one less than the refused 1024001; the row shows
        // each limit with a kbps suffix.
        waitFor(() -> "300kbps".equals(rowText(limits, LAPTOP, R.id.down_speed_txt)) && !shown(limits, R.id.loading));
        assertEquals("1024000kbps", rowText(limits, LAPTOP, R.id.up_speed_txt));
        assertEquals("1024000", stored("getTerminalList", LAPTOP).getUpSpeed());
    }

    @Test
    public void qosListRefusesAnEmptyOrTooLargeLimitWithItsTip() {
        TerminalQosList limits = editingLaptop();
        // Each case gives the up and down input and the name of the tip it must toast, used as the
        // assertion message. The tips array holds the same tips' ids in the same order, so case 0,
        // an empty up speed, expects tips_limit_upSpeed_null.
        String[][] cases = {
                {"", "1", "tips_limit_upSpeed_null"}, {"1", "", "tips_limit_downSpeed_null"},
                {"1024001", "1", "tips_limit_upSpeed_size"}, {"1", "1024001", "tips_limit_downSpeed_size"}};
        int[] tips = {R.string.tips_limit_upSpeed_null, R.string.tips_limit_downSpeed_null,
                R.string.tips_limit_upSpeed_size, R.string.tips_limit_downSpeed_size};
        for (int i = 0; i < cases.length; i++) {
            View laptop = row(limits, LAPTOP);
            type(laptop, R.id.up_speed_edit, cases[i][0]);
            type(laptop, R.id.down_speed_edit, cases[i][1]);
            clickIn(laptop, R.id.speed_edit_confirm);
            assertEquals(cases[i][2], text(tips[i]), toast());
            // A refused limit sends nothing, so loading never shows.
            assertFalse(shown(limits, R.id.loading));
        }
        TerminalInfo laptop = stored("getTerminalList", LAPTOP);
        // 512 and 2048 are the laptop's limits before the test, so no refused case changed them.
        assertEquals("512", laptop.getUpSpeed());
        assertEquals("2048", laptop.getDownSpeed());
    }

    @Test
    public void aLimitEqualToTheCurrentOneToastsTheRepeatTip() {
        TerminalQosList limits = editingLaptop();
        // Confirming without typing sends the current limits back; this is refused with the repeat
        // tip and closes the edit fields.
        clickIn(row(limits, LAPTOP), R.id.speed_edit_confirm);
        assertEquals(text(R.string.tips_limit_Speed_repeat), toast());
        assertFalse(shown(limits, R.id.loading));
        assertTrue(row(limits, LAPTOP).findViewById(R.id.speed_edit_confirm).getVisibility() != View.VISIBLE);

        // The info screen refuses an unchanged up speed the same way, with its own tip.
        TerminalInfoActivity info = start(new Intent(context(), TerminalInfoActivity.class).putExtra("mac", LAPTOP));
        click(info, R.id.up_speed_edit_img);
        click(info, R.id.up_speed_edit_confirm);
        assertEquals(text(R.string.tips_limit_upSpeed_repeat), toast());
        assertFalse(shown(info, R.id.loading));
        assertFalse(shown(info, R.id.up_speed_edit_confirm));
    }
}

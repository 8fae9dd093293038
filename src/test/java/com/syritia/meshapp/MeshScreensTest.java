/*
 * Robolectric tests for the mesh map (MeshTopActivity), node details (MeshInfoActivity), adding a
 * node and editing a name (MeshAddActivity, InputEditActivity) and the WiFiSignal screen. A node's
 * details are reached as a user reaches them, by clicking the node's row on the map; the test then
 * performs an action and reads the router's state back through MeshManager calls wrapped in
 * reply(). Reflection reads the map's private refresh task and timer and the router's JSON state,
 * so a test can refresh on demand, mark a node offline or check that the timer was cancelled.
 * Offline announcements are read as notifications from Robolectric's NotificationManager shadow.
 */
package com.syritia.meshapp;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.syritia.meshapp.activity.InputEditActivity;
import com.syritia.meshapp.activity.MeshAddActivity;
import com.syritia.meshapp.activity.MeshInfoActivity;
import com.syritia.meshapp.activity.MeshTopActivity;
import com.syritia.meshapp.activity.TerminalManager;
import com.syritia.meshapp.activity.WiFiSignal;
import com.syritia.meshapp.entity.MeshEntry;
import com.syritia.meshapp.http_message.CurrentMeshTopResponse;
import com.syritia.meshapp.http_message.GetWiFiSignalResponse;
import com.syritia.meshapp.http_message.MeshInfoResponse;
import com.syritia.meshapp.mesh.MeshManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 7 to 9: mesh map, node details, add node; and the offline notice and name rules under them. */
public class MeshScreensTest extends RouterTestBase {
    /**
     * MAC addresses of the seeded Study and Bedroom nodes, used to query the router directly.
     */
    private static final String STUDY = "0A:1B:2C:3D:4E:02";
    private static final String BEDROOM = "0A:1B:2C:3D:4E:03";

    private static String textOf(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Every text shown under the view, in order. */
    private static List<String> texts(View view, List<String> into) {
        // Checks only the view's own visibility, not its parents'.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            into.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    /**
     * Depth-first, returns the first view whose text matches exactly, or null; visibility is not
     * checked.
     */
    private static View viewWithText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> screenTexts(Activity activity) {
        return texts(activity.getWindow().getDecorView(), new ArrayList<String>());
    }

    private static MeshTopActivity meshMap() {
        loggedIn();
        MeshTopActivity top = start(MeshTopActivity.class);
        // Waits until the loading view is hidden, which is when the node tree has been drawn.
        waitFor(() -> !shown(top, R.id.loading));
        return top;
    }

    /** Closes the map with its return button, which also stops its 20 s timer. */
    private static void close(MeshTopActivity top) {
        click(top, R.id.return_btn);
        // Fails the test if the return button does not close the map.
        assertTrue(top.isFinishing());
    }

    /** Clicks the node's row on the map, as a user opens its details, and waits for them. */
    private static MeshInfoActivity openNode(String name) {
        MeshTopActivity top = meshMap();
        View row = viewWithText(top.getWindow().getDecorView(), name);
        // Climbs from the name's TextView to the nearest ancestor with a click listener, which is
        // the node's row; a name not found on the map gives a NullPointerException here.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        MeshInfoActivity info = next(top);
        // Closes the map once details are open, so its timer does not keep running during the rest
        // of the test.
        close(top);
        waitFor(() -> !shown(info, R.id.loading));
        return info;
    }

    private static List<String> nodeNames() {
        List<String> names = new ArrayList<String>();
        addNames(((CurrentMeshTopResponse) reply(h -> new MeshManager().getCurrentMeshTop(h))).getList(), names);
        return names;
    }

    /**
     * Flattens the tree depth-first, listing each parent before its children.
     */
    private static void addNames(List<MeshEntry> nodes, List<String> into) {
        for (MeshEntry node : nodes) {
            into.add(node.getDevice_name());
            if (node.getList() != null) {
                addNames(node.getList(), into);
            }
        }
    }

    private static MeshInfoResponse meshInfo(String mac) {
        return (MeshInfoResponse) reply(h -> new MeshManager().getMeshInfo(h, mac));
    }

    private static List<Notification> notices() {
        return shadowOf(context().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private static String noticeText() {
        // Requires exactly one notification; String.valueOf turns a missing text into "null", so
        // the comparison then fails.
        assertEquals(1, notices().size());
        return String.valueOf(notices().get(0).extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private static void clickItem(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no dialog", dialog != null && dialog.isShowing());
        dialog.findViewById(id).performClick();
        // Runs the work the item click posted to the main looper before the test goes on.
        ShadowLooper.idleMainLooper();
    }

    private static boolean checked(Activity activity, int id) {
        // A level counts as selected when its ImageView shows the check_on_2 image.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId() == R.mipmap.check_on_2;
    }

    @Test
    public void meshMapListsTheNodesAndAnnouncesTheOfflineOne() {
        MeshTopActivity top = meshMap();
        assertEquals("Living Room", textOf(top, R.id.main_device_name));
        assertEquals("192.168.10.1", textOf(top, R.id.main_device_ip));
        assertTrue(screenTexts(top).containsAll(Arrays.asList("Study", "Bedroom", "Garage", "Attic")));
        // Of the seeded nodes only Attic is offline, and it is announced as the offline_mesh text,
        // a space and the node's name.
        assertEquals(text(R.string.offline_mesh) + " Attic", noticeText());
        close(top);
    }

    @Test
    public void aRefreshAnnouncesOnlyNodesNotAnnouncedBefore() throws Exception {
        MeshTopActivity top = meshMap();
        // Reads the map's private refresh task so a refresh can run on demand instead of after the
        // timer's 20 s.
        Field taskField = MeshTopActivity.class.getDeclaredField("MeshTopTask");
        taskField.setAccessible(true);
        TimerTask refresh = (TimerTask) taskField.get(top);
        // Clears the notice from the first load, so any later notice comes only from these
        // refreshes.
        context().getSystemService(NotificationManager.class).cancelAll();

        // Attic was announced already, so this refresh must add nothing; a request of the test's
        // own is made before checking.
        refresh.run();
        reply(h -> new MeshManager().getCurrentMeshTop(h));
        assertTrue(notices().isEmpty());

        // Reaches into the router's private JSON state and sets Study's status to "1", which marks
        // that node offline.
        Field stateField = router.getClass().getDeclaredField("state");
        stateField.setAccessible(true);
        for (JsonElement node : ((JsonObject) stateField.get(router)).getAsJsonArray("nodes")) {
            if (STUDY.equals(node.getAsJsonObject().get("mac_address").getAsString())) {
                node.getAsJsonObject().addProperty("status", "1");
            }
        }
        refresh.run();
        waitFor(() -> !notices().isEmpty());
        // noticeText requires a single notification, so it also proves Attic was not announced
        // again.
        assertEquals(text(R.string.offline_mesh) + " Study", noticeText());
        close(top);
    }

    @Test
    public void nodeDetailsShowTheNodeAndItsClients() {
        MeshInfoActivity info = openNode("Bedroom");
        assertEquals("Bedroom", textOf(info, R.id.title));
        assertEquals("Bedroom", textOf(info, R.id.mesh_name_txt));
        assertEquals(BEDROOM, textOf(info, R.id.mesh_mac));
        assertEquals("192.168.10.3", textOf(info, R.id.mesh_ip));
        // Bedroom is seeded as an agent with a wireless backhaul, a middle signal and one client.
        assertEquals(text(R.string.agent), textOf(info, R.id.role_txt));
        assertEquals(text(R.string.wireless), textOf(info, R.id.backhaul_txt));
        assertEquals(text(R.string.middle), textOf(info, R.id.rssi_txt));
        assertEquals("1", textOf(info, R.id.terminal_count_txt));

        // The client count opens TerminalManager limited to this node: Laptop is listed, Desktop
        // PC is not.
        click(info, R.id.terminal_count_layout);
        TerminalManager clients = next(info);
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((ListView) clients.findViewById(R.id.list)).getAdapter().getCount());
        List<String> rows = screenTexts(clients);
        assertTrue(rows.contains("Laptop"));
        assertFalse(rows.contains("Desktop PC"));
    }

    @Test
    public void renameThroughInputEditChangesTheNodesName() {
        MeshInfoActivity info = openNode("Study");
        click(info, R.id.mesh_name_layout);
        // The name row starts InputEditActivity for a result; the test starts the same intent
        // itself and hands back a result later.
        Intent sent = shadowOf(info).getNextStartedActivityForResult().intent;
        InputEditActivity edit = start(sent);
        assertEquals("Study", textOf(edit, R.id.input_edit));
        ((EditText) edit.findViewById(R.id.input_edit)).setText("Office");
        click(edit, R.id.save_btn);
        confirm();
        waitFor(() -> text(R.string.loading_txt_restarting).equals(textOf(edit, R.id.loadtxt)));
        // After confirming, the router stores the new name even before the details screen hears
        // back.
        assertEquals("Office", meshInfo(STUDY).getDevice_name());

        // Any returned result, here RESULT_CANCELED, makes the details screen reload and show the
        // new name.
        shadowOf(info).receiveResult(sent, Activity.RESULT_CANCELED, null);
        waitFor(() -> "Office".equals(textOf(info, R.id.mesh_name_txt)));
    }

    @Test
    public void roleAndBackhaulDialogsChangeTheNode() {
        MeshInfoActivity info = openNode("Bedroom");
        click(info, R.id.role_layout);
        // The third role item is stored as role "0".
        clickItem(R.id.item3);
        waitFor(() -> text(R.string.mesh_modify_success).equals(textOf(info, R.id.loadtxt)));
        assertEquals("0", meshInfo(BEDROOM).getRole());

        click(info, R.id.backhaul_layout);
        // The first backhaul item is stored as "0", and the role set before stays "0", so one
        // change does not undo the other.
        clickItem(R.id.item1);
        waitFor(() -> text(R.string.mesh_modify_success).equals(textOf(info, R.id.loadtxt)));
        MeshInfoResponse after = meshInfo(BEDROOM);
        assertEquals("0", after.getBackhaul());
        assertEquals("0", after.getRole());
    }

    @Test
    public void deleteRemovesTheNode() {
        MeshInfoActivity info = openNode("Study");
        click(info, R.id.delete_layout);
        confirm();
        waitFor(() -> text(R.string.mesh_delete_success).equals(textOf(info, R.id.loadtxt)));
        List<String> names = nodeNames();
        // Only the deleted node leaves the tree; the others stay.
        assertFalse(names.contains("Study"));
        assertTrue(names.contains("Bedroom"));
    }

    @Test
    public void wifiSignalShowsAndChangesTheNodesLevels() {
        MeshInfoActivity info = openNode("Study");
        click(info, R.id.wifi_signal_layout);
        WiFiSignal signal = next(info);
        waitFor(() -> !shown(signal, R.id.loading));
        // Seeded Study levels: high on 2.4 GHz and middle on 5 GHz.
        assertTrue(checked(signal, R.id.high_img_2));
        assertTrue(checked(signal, R.id.middle_img_5));
        assertFalse(checked(signal, R.id.high_img_5));

        // Choosing low for 2.4 GHz and high for 5 GHz stores "2" and "0", so high is "0" and low
        // is "2"; the screen closes after idle(2000).
        click(signal, R.id.low_layout_2);
        click(signal, R.id.high_layout_5);
        click(signal, R.id.save_btn);
        confirm();
        waitFor(() -> text(R.string.loading_txt_restarting).equals(textOf(signal, R.id.loadtxt)));
        GetWiFiSignalResponse stored = (GetWiFiSignalResponse) reply(h -> new MeshManager().getWiFiSignal(h, STUDY));
        assertEquals("2", stored.getSignal_24());
        assertEquals("0", stored.getSignal_5());
        idle(2000);
        assertTrue(signal.isFinishing());
    }

    @Test
    public void wifiSignalRefusesASaveUntilBothLevelsAreKnown() {
        loggedIn();
        // A MAC the router does not know leaves both levels unloaded, so picking only the 2.4 GHz
        // level is not enough to save.
        WiFiSignal signal = start(new Intent(context(), WiFiSignal.class).putExtra("mac", "0A:1B:2C:3D:4E:99"));
        waitFor(() -> !shown(signal, R.id.loading));
        click(signal, R.id.high_layout_2);
        click(signal, R.id.save_btn);
        assertEquals(text(R.string.tips_enter_valid_info), toast());
        // The refusal comes before any confirm dialog is shown.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void aReplyThatArrivesAfterTheScreenClosedIsIgnored() {
        loggedIn();
        // Built through controllers so the screens can be destroyed while their request is still
        // held.
        ActivityController<InputEditActivity> add = Robolectric.buildActivity(InputEditActivity.class).setup();
        ((EditText) add.get().findViewById(R.id.input_edit)).setText("SN20240001");
        CountDownLatch hold = holdWorker();
        click(add.get(), R.id.save_btn);
        confirm();
        // The screen is destroyed while the held request is still waiting, and only then is the
        // request released.
        add.pause().stop().destroy();
        hold.countDown();
        // The request still reaches the router; idle(2000) then runs any delayed work the late
        // reply posted, and the test passes only if nothing throws.
        waitFor(() -> nodeNames().contains("Node 0001"));
        idle(2000);

        ActivityController<WiFiSignal> signal = Robolectric.buildActivity(WiFiSignal.class,
                new Intent(context(), WiFiSignal.class).putExtra("mac", STUDY)).setup();
        waitFor(() -> !shown(signal.get(), R.id.loading));
        click(signal.get(), R.id.low_layout_2);
        hold = holdWorker();
        click(signal.get(), R.id.save_btn);
        confirm();
        signal.pause().stop().destroy();
        hold.countDown();
        waitFor(() -> "2".equals(((GetWiFiSignalResponse) reply(h -> new MeshManager().getWiFiSignal(h, STUDY))).getSignal_24()));
        idle(2000);
    }

    @Test
    public void closingTheMeshMapStopsItsTimer() throws Exception {
        loggedIn();
        ActivityController<MeshTopActivity> top = Robolectric.buildActivity(MeshTopActivity.class).setup();
        // Destroying the map must cancel its timer.
        top.pause().stop().destroy();
        Field timerField = MeshTopActivity.class.getDeclaredField("MeshTopTimer");
        timerField.setAccessible(true);
        try {
            ((Timer) timerField.get(top.get())).schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 1000);
            fail("the timer still runs");
        } catch (IllegalStateException cancelled) {
            // a cancelled timer takes no task
        }
    }

    @Test
    public void addNodeSendsTheSerialAndTheTreeGainsTheNode() {
        MeshTopActivity top = meshMap();
        click(top, R.id.mesh_add);
        MeshAddActivity add = next(top);
        close(top);
        click(add, R.id.add_btn);
        InputEditActivity edit = next(add);

        // An empty serial is refused with a tip and no confirm dialog.
        click(edit, R.id.save_btn);
        assertEquals(text(R.string.tips_enter_valid_info), toast());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        ((EditText) edit.findViewById(R.id.input_edit)).setText("SN20240001");
        click(edit, R.id.save_btn);
        confirm();
        // The screen shows the restarting text, closes after idle(2000), and the router's tree now
        // holds the new node.
        waitFor(() -> text(R.string.loading_txt_restarting).equals(textOf(edit, R.id.loadtxt)));
        idle(2000);
        assertTrue(edit.isFinishing());
        assertTrue(nodeNames().contains("Node 0001"));
    }

    @Test
    public void renameRejectsEdgeSpacesAndTheUnchangedName() {
        loggedIn();
        InputEditActivity edit = start(new Intent(context(), InputEditActivity.class)
                .putExtra("meshName", "Study").putExtra("mac", STUDY));
        EditText input = (EditText) edit.findViewById(R.id.input_edit);
        // Each case pairs a name with the toast it must give: a leading space, a trailing space,
        // and the unchanged name.
        String[][] cases = {{" Office", context().getString(R.string.limit_start_space, text(R.string.tips_mesh_name))},
                {"Office ", context().getString(R.string.limit_end_space, text(R.string.tips_mesh_name))},
                {"Study", text(R.string.name_repeat_tips)}};
        for (String[] nameAndTip : cases) {
            // Clears earlier toasts so toast() returns only this case's message.
            ShadowToast.reset();
            input.setText(nameAndTip[0]);
            click(edit, R.id.save_btn);
            assertEquals(nameAndTip[0], nameAndTip[1], toast());
        }
        // No case reached the confirm dialog, and the router still holds the old name.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertEquals("Study", meshInfo(STUDY).getDevice_name());
    }
}

/*
 * Exercises the Internet, LAN and admin account screens from start to finish. Each test loads a
 * screen, types into its fields, saves through the restart dialog, and then reads the router's
 * stored settings back through MeshManager to check what was sent. loaded() waits for the screen's
 * first load reply. saveAndClose() walks through save, OK, the restarting text and the close two
 * seconds later. refused() checks that validation stops a save with a tip before any dialog opens.
 * The last tests call the error code lookup and the network error toast counter in Constants
 * directly.
 */
package com.syritia.meshapp;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.syritia.meshapp.activity.InternetSet;
import com.syritia.meshapp.activity.LanSet;
import com.syritia.meshapp.activity.Login;
import com.syritia.meshapp.activity.SystemInputSet;
import com.syritia.meshapp.activity.SystemSet;
import com.syritia.meshapp.common.Constants;
import com.syritia.meshapp.common.DataCache;
import com.syritia.meshapp.http_message.GetLanInfoResponse;
import com.syritia.meshapp.http_message.GetNetworkInfoResponse;
import com.syritia.meshapp.http_message.LoginResponse;
import com.syritia.meshapp.mesh.MeshManager;
import com.syritia.meshapp.user.UserManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 14, 15 and 20: Internet, LAN and the admin account; the address checks and error texts under them. */
public class SystemScreensTest extends RouterTestBase {

    /**
     * Only sets the text and idles no looper; the screen reads the field when save is clicked.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * The loading overlay's text is the screens' way of reporting progress, such as restarting or
     * save success.
     */
    private static String loadText(Activity screen) {
        return ((TextView) screen.findViewById(R.id.loadtxt)).getText().toString();
    }

    /** Waits until the screen's own load reply has filled it. */
    private static <T extends Activity> T loaded(Class<T> screen) {
        T activity = start(screen);
        // The loading view hides once the load reply has arrived, so fields typed afterwards are
        // not refilled by that reply.
        waitFor(() -> !shown(activity, R.id.loading));
        return activity;
    }

    /** Save, OK in the restart dialog, the restarting text, and the close 2 s later. */
    private static void saveAndClose(Activity screen) {
        click(screen, R.id.save_btn);
        confirm();
        // The restarting text appears only after the save reply comes back on the background
        // thread, hence a wait rather than a single idle.
        waitFor(() -> text(R.string.loading_txt_restarting).equals(loadText(screen)));
        // Advances the main looper's clock by two seconds, so the screen's delayed close runs
        // without real waiting.
        idle(2000);
        assertTrue(screen.isFinishing());
    }

    private static GetNetworkInfoResponse wan() {
        // Reads the router's WAN settings with a new request of its own, apart from any screen.
        return (GetNetworkInfoResponse) reply(h -> new MeshManager().getNetworkInfo(h));
    }

    /** Save is refused with the tip, and no confirm dialog opens. */
    private static void refused(Activity screen, int tip) {
        // Clearing the earlier dialogs means the check below only sees a dialog that this click
        // would open.
        ShadowDialog.reset();
        click(screen, R.id.save_btn);
        assertEquals(text(tip), toast());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Passes when no dialog exists or when the latest one is not showing.
        assertFalse(dialog != null && dialog.isShowing());
    }

    @Test
    public void internetSetSavesDhcpPppoeAndStatic() {
        loggedIn();
        InternetSet dhcp = loaded(InternetSet.class);
        click(dhcp, R.id.dynamic_box);
        click(dhcp, R.id.dynamic_define_dns_cheak_layout);
        type(dhcp, R.id.dynamic_dns_edit, "9.9.9.9");
        saveAndClose(dhcp);
        GetNetworkInfoResponse wan = wan();
        // Network type after the DHCP save is "1"; the PPPoE and static saves below give "0" and
        // "2".
        assertEquals("1", wan.getNetwork_type());
        assertEquals("1", wan.getIs_defined_dns_dhcp());
        assertEquals("9.9.9.9", wan.getDefined_dns_dhcp());

        InternetSet pppoe = loaded(InternetSet.class);
        // The reopened screen checks the dynamic radio, showing that it reads back the type that
        // was just saved.
        assertTrue(((RadioButton) pppoe.findViewById(R.id.dynamic_box)).isChecked());
        click(pppoe, R.id.dial_box);
        type(pppoe, R.id.internet_name_edit, "isp-account");
        type(pppoe, R.id.password_edit, "isp-secret");
        saveAndClose(pppoe);
        wan = wan();
        assertEquals("0", wan.getNetwork_type());
        assertEquals("isp-account", wan.getAccount());
        assertEquals("isp-secret", wan.getPassword());

        InternetSet fixed = loaded(InternetSet.class);
        click(fixed, R.id.static_box);
        type(fixed, R.id.ip_address_edit, "203.0.113.40");
        type(fixed, R.id.default_gateway_edit, "203.0.113.254");
        saveAndClose(fixed);
        wan = wan();
        assertEquals("2", wan.getNetwork_type());
        assertEquals("203.0.113.40", wan.getIp_address());
        assertEquals("203.0.113.254", wan.getDefault_gateway());
        // No mask was typed for the static save, yet the router stores 255.255.255.0.
        assertEquals("255.255.255.0", wan.getSubnet_mask());
    }

    @Test
    public void internetSetRefusesBadStaticAddresses() {
        loggedIn();
        InternetSet screen = loaded(InternetSet.class);
        click(screen, R.id.static_box);
        String[][] cases = {
                // ip, mask, gateway, dns
                {"203.0.113", "255.255.255.0", "203.0.113.1", "198.51.100.53"},
                {"127.0.0.5", "255.255.255.0", "203.0.113.1", "198.51.100.53"},
                {"203.0.113.0", "255.255.255.0", "203.0.113.1", "198.51.100.53"},
                {"203.0.113.40", "255.0.255.0", "203.0.113.1", "198.51.100.53"},
                {"203.0.113.40", "255.255.255.0", "203.0.113.255", "198.51.100.53"},
                {"203.0.113.40", "255.255.255.0", "203.0.113.1", "198.51.100"},
                {"192.168.10.50", "255.255.255.0", "192.168.10.1", "198.51.100.53"},
                {"203.0..40", "255.255.255.0", "203.0.113.1", "198.51.100.53"},
                {"203.0.113.40", "255.255..0", "203.0.113.1", "198.51.100.53"},
        };
        int[] tips = {R.string.tips_ip_address_invalid, R.string.tips_ip_address_segment, R.string.tips_ip_end_0,
                R.string.tips_subnetMask_invalid, R.string.tips_defaultGateway_end_255, R.string.tips_dns_invalid,
                R.string.tips_wanIP_equal_lanIP, R.string.tips_ip_address_invalid, R.string.tips_subnetMask_invalid};
        // All four fields are retyped for every row, so a row never keeps a bad value from the row
        // before it.
        for (int i = 0; i < cases.length; i++) {
            String[] c = cases[i];
            type(screen, R.id.ip_address_edit, c[0]);
            type(screen, R.id.subnet_mask_edit, c[1]);
            type(screen, R.id.default_gateway_edit, c[2]);
            type(screen, R.id.dns_edit, c[3]);
            refused(screen, tips[i]);
        }
        // Each test starts a new router, so "0" is the seed type; it is unchanged after all nine
        // refusals, showing that none of them reached the router.
        assertEquals("0", wan().getNetwork_type());
    }

    @Test
    public void lanSetSavesAddressAndRangeAndFollowsTheNewAddress() {
        loggedIn();
        LanSet screen = loaded(LanSet.class);
        // The seed LAN address is 192.168.10.1.
        assertEquals("192.168.10.1", ((EditText) screen.findViewById(R.id.ip_address)).getText().toString());
        type(screen, R.id.ip_address, "192.168.20.1");
        type(screen, R.id.start_ip, "192.168.20.100");
        type(screen, R.id.end_ip, "192.168.20.150");
        type(screen, R.id.lease, "12");
        saveAndClose(screen);
        // The app now talks to the new address, keeping the scheme and the port; nothing is sent there.
        assertEquals("http://192.168.20.1:" + router.port(), DataCache.getInstance().getDeviceinfo().getSysEntry());

        DataCache.getInstance().getDeviceinfo().setSysEntry(router.entry());
        GetLanInfoResponse lan = (GetLanInfoResponse) reply(h -> new MeshManager().getLanInfo(h));
        assertEquals("192.168.20.1", lan.getIp_address());
        assertEquals("192.168.20.100", lan.getDhcp_start());
        assertEquals("192.168.20.150", lan.getDhcp_end());
        assertEquals("12", lan.getDhcp_lease());
    }

    @Test
    public void lanSetRefusesBadAddressesAndARangeOutsideTheSubnet() {
        loggedIn();
        LanSet screen = loaded(LanSet.class);
        String[][] cases = {
                // ip, start, end
                {"", "192.168.10.100", "192.168.10.200"},
                {"0.0.0.0", "192.168.10.100", "192.168.10.200"},
                {"192.168.10.1", "230.1.1.100", "192.168.10.200"},
                {"192.168.10.1", "192.168.10.100", "192.168.10.255"},
                {"192.168.10.1", "192.168.11.100", "192.168.11.200"},
                {"192.168.10.1", "192.168.10.100", "192.168.10.200"},
                {"192.168..1", "192.168.10.100", "192.168.10.200"},
        };
        int[] tips = {R.string.tips_please_input_IP, R.string.tips_ip_address_invalid, R.string.tips_ip_address_segment,
                R.string.tips_ip_end_255, R.string.tips_startIP_equal_endIP, R.string.tips_lan_set_repeat,
                R.string.tips_ip_address_invalid};
        for (int i = 0; i < cases.length; i++) {
            String[] c = cases[i];
            type(screen, R.id.ip_address, c[0]);
            type(screen, R.id.start_ip, c[1]);
            type(screen, R.id.end_ip, c[2]);
            refused(screen, tips[i]);
        }
        // The valid seed address is restored first, so that only the lease can cause this refusal.
        type(screen, R.id.ip_address, "192.168.10.1");
        type(screen, R.id.lease, "99999999999");
        refused(screen, R.string.lan_lease_time_limit_max);
    }

    @Test
    public void adminAccountChangeReturnsToLoginAndFactoryResetRestoresIt() {
        loggedIn();
        SystemSet systemSet = start(SystemSet.class);
        // Turning the switch off opens SystemInputSet, which next() then starts.
        click(systemSet, R.id.open_switch);
        assertFalse(((Switch) systemSet.findViewById(R.id.open_switch)).isChecked());
        SystemInputSet account = next(systemSet);
        type(account, R.id.user_name, "owner1");
        type(account, R.id.password, "newsecret9");
        click(account, R.id.save_btn);
        // Save success is the text expected after the account change, not restarting.
        waitFor(() -> text(R.string.loading_txt_save_success).equals(loadText(account)));
        idle(2000);
        // After the change the login state is cleared and the screen closes into Login, which
        // next() picks up.
        assertFalse(DataCache.getInstance().isLogin());
        assertTrue(account.isFinishing());

        Login login = next(account);
        type(login, R.id.user_name, "owner1");
        type(login, R.id.password, "newsecret9");
        click(login, R.id.login_btn);
        waitFor(() -> DataCache.getInstance().isLogin());

        SystemInputSet reset = start(SystemInputSet.class);
        // The reset link asks first; only confirm() sends the factory reset.
        click(reset, R.id.reset_txt);
        confirm();
        waitFor(() -> text(R.string.router_reset_success).equals(loadText(reset)));
        idle(2000);
        assertTrue(reset.isFinishing());
        // After the reset the seed admin credentials log in again with status 200.
        LoginResponse seedAdmin = (LoginResponse) reply(h -> new UserManager().login(h, ADMIN, ADMIN_PASSWORD));
        assertEquals(200, seedAdmin.getStatusCode());
    }

    @Test
    public void errorCodesMapToTheirTexts() {
        assertEquals(R.string.errorcode_31021, Constants.getErrorDes("31021"));
        // The expired token code maps to 0, while null and unknown codes each map to their own
        // text.
        assertEquals(0, Constants.getErrorDes(Constants.ERROR_CODE_TOKEN_EXPIRED));
        assertEquals(R.string.errorcode_null, Constants.getErrorDes(null));
        assertEquals(R.string.errorcode_unknow, Constants.getErrorDes("99999"));
    }

    @Test
    public void networkErrorBlamesTheDeviceTwiceAfterASaveThenTheConnection() {
        // Setting the counter makes the next two network errors name the device; the third falls
        // back to the connection tip. RouterTestBase zeroes the counter before each test, so the
        // count starts from zero.
        Constants.setNeedConnTipsCount();
        Constants.showNetWorkError(context());
        assertEquals(text(R.string.device_connect_network), toast());
        Constants.showNetWorkError(context());
        assertEquals(text(R.string.device_connect_network), toast());
        Constants.showNetWorkError(context());
        assertEquals(text(R.string.connect_own_app_tips), toast());
    }
}

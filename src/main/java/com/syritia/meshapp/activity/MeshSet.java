/*
 * Builds the router settings screen: onCreate inflates the layout, registers the activity with
 * DataCache, wires every tappable row to a listener that dispatches on view id, and starts a
 * background version lookup. Taps either open another settings activity or slide a "more" panel in
 * and out, and that panel's visibility also decides what the back key does. A
 * ConnectionChangeReceiver is registered in onCreate and unregistered in onDestroy. Logout and
 * exit both go through confirmation dialogs that act through DataCache. VersionChecker scrapes a
 * store page off the UI thread and leaves the result in appLastVersion, which the app-update row
 * passes on.
 */
package com.syritia.meshapp.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syritia.meshapp.R;
import com.syritia.meshapp.common.AnimationController;
import com.syritia.meshapp.common.CustomDialog;
import com.syritia.meshapp.common.DataCache;
import com.syritia.meshapp.common.Util;
import com.syritia.meshapp.entity.UserInfo;
import com.syritia.meshapp.http_client.FmsAbstractHttpClient;
import com.syritia.meshapp.service.ConnectionChangeReceiver;
import com.syritia.meshapp.user.UserManager;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MeshSet extends AppCompatActivity {
    private ConstraintLayout meshSet, wifiSet, internetSet, lanSet, blacklistSet, qosSet;
    /**
     * moreBtn is the row that opens the slide-up panel; the other rows here open their own
     * settings screens directly.
     */
    private ConstraintLayout routerSysUP, phoneUP, speedtestBtn, timerRestart, moreBtn, wifiTimerSet;
    /**
     * routerAppUpImg is the update badge that VersionChecker's onPostExecute shows or hides.
     */
    private TextView routerSysUpImg, routerAppUpImg;
    private ConstraintLayout systemLayout;
    /**
     * Written only in VersionChecker.onPostExecute, on the UI thread; it stays null until the
     * lookup finishes and is also null when the lookup finds nothing or fails.
     */
    private String appLastVersion;
    /**
     * Most of these rows sit inside the slide-up panel, and several of their click cases close the
     * panel after starting the next screen.
     */
    LinearLayout terminalSet, resetSet, rebootSet, visitorWiFiSet, aboutLayout, ledLayout;
    LinearLayout logoutLayout;
    private UserManager mUserManager;
    private AnimationController aController;
    /**
     * The slide-up "more" panel; its VISIBLE or GONE state is the only state that onKeyDown
     * checks.
     */
    private ViewGroup popupView;
    private View popupTopView;
    /**
     * Held in a field so onDestroy can unregister the same instance that onCreate registered.
     */
    private BroadcastReceiver receiver;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.mesh_set);
        DataCache.getInstance().addActivity(this);
        // initSet runs before the version check starts, because onPostExecute writes to
        // routerAppUpImg, which initSet assigns.
        initSet();
        VersionChecker versionChecker = new VersionChecker();
        versionChecker.execute();

        // aController and popupView must exist before openUpLayout or closeDownLayout runs; both
        // are only reached from clicks and the back key, which come after onCreate returns.
        aController = new AnimationController(this);
        popupView = (ViewGroup) findViewById(R.id.more_popup_view);

        // Tapping the strip above the panel closes it, through the popup_view_top case in the
        // listener.
        popupTopView = findViewById(R.id.popup_view_top);
        popupTopView.setOnClickListener(new OnClickListenerImpl());

        // Listens for connectivity changes until onDestroy unregisters it.
        receiver = new ConnectionChangeReceiver();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(receiver, filter);
    }

    /**
     * Each lookup is cast to the view type its field declares, so the layout must use that type
     * for each id or the cast throws. Every row gets its own OnClickListenerImpl, but all
     * instances behave the same because they only switch on the clicked view's id.
     */
    public void initSet() {
        meshSet = (ConstraintLayout) findViewById(R.id.mesh_set_layout);
        wifiSet = (ConstraintLayout) findViewById(R.id.wifi_set_layout);
        internetSet = (ConstraintLayout) findViewById(R.id.internet_set_layout);
        lanSet = (ConstraintLayout) findViewById(R.id.lan_set_layout);
        blacklistSet = (ConstraintLayout) findViewById(R.id.black_list_layout);
        qosSet = (ConstraintLayout) findViewById(R.id.qos_set_layout);

        routerSysUpImg = (TextView) findViewById(R.id.have_sys_update_img);
        routerAppUpImg = (TextView) findViewById(R.id.have_phone_update_img);
        phoneUP = (ConstraintLayout) findViewById(R.id.phone_update_layout);
        speedtestBtn = (ConstraintLayout) findViewById(R.id.speed_test_layout);
        timerRestart = (ConstraintLayout) findViewById(R.id.reboot_timer_layout);
        resetSet = (LinearLayout) findViewById(R.id.reset_layout);
        terminalSet = (LinearLayout) findViewById(R.id.terminal_set_layout);
        rebootSet = (LinearLayout) findViewById(R.id.reboot_layout);
        visitorWiFiSet = (LinearLayout) findViewById(R.id.visitor_wifi_layout);
        wifiTimerSet = (ConstraintLayout) findViewById(R.id.wifi_timer_layout);
        logoutLayout = (LinearLayout) findViewById(R.id.logout_layout);
        ledLayout = (LinearLayout) findViewById(R.id.led_switch_layout);
        aboutLayout = (LinearLayout) findViewById(R.id.about_layout);
        systemLayout = (ConstraintLayout) findViewById(R.id.system_set_layout);
        moreBtn = (ConstraintLayout) findViewById(R.id.more_layout);

        meshSet.setOnClickListener(new OnClickListenerImpl());
        wifiSet.setOnClickListener(new OnClickListenerImpl());
        internetSet.setOnClickListener(new OnClickListenerImpl());
        lanSet.setOnClickListener(new OnClickListenerImpl());
        blacklistSet.setOnClickListener(new OnClickListenerImpl());
        qosSet.setOnClickListener(new OnClickListenerImpl());

        terminalSet.setOnClickListener(new OnClickListenerImpl());
        phoneUP.setOnClickListener(new OnClickListenerImpl());
        speedtestBtn.setOnClickListener(new OnClickListenerImpl());
        timerRestart.setOnClickListener(new OnClickListenerImpl());
        resetSet.setOnClickListener(new OnClickListenerImpl());
        rebootSet.setOnClickListener(new OnClickListenerImpl());
        visitorWiFiSet.setOnClickListener(new OnClickListenerImpl());
        wifiTimerSet.setOnClickListener(new OnClickListenerImpl());
        logoutLayout.setOnClickListener(new OnClickListenerImpl());
        ledLayout.setOnClickListener(new OnClickListenerImpl());
        aboutLayout.setOnClickListener(new OnClickListenerImpl());
        systemLayout.setOnClickListener(new OnClickListenerImpl());
        moreBtn.setOnClickListener(new OnClickListenerImpl());
        // mUserManager is needed later by the logout dialog's confirm button.
        mUserManager = new UserManager();
    }

    /**
     * One dispatcher for every row: each case fills the shared explicit Intent with a target class
     * and starts it. Ids without a case fall to default and do nothing.
     */
    private class OnClickListenerImpl implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.mesh_set_layout:
                    intent.setClass(MeshSet.this, MeshTopActivity.class);
                    startActivity(intent);
                    break;
                case R.id.wifi_set_layout:
                    intent.setClass(MeshSet.this, WiFiSet.class);
                    startActivity(intent);
                    break;
                case R.id.internet_set_layout:
                    intent.setClass(MeshSet.this, InternetSet.class);
                    startActivity(intent);
                    break;
                case R.id.lan_set_layout:
                    intent.setClass(MeshSet.this, LanSet.class);
                    startActivity(intent);
                    break;
                case R.id.black_list_layout:
                    intent.setClass(MeshSet.this, TerminalManager.class);
                    // The blacklist row and the terminal row open the same TerminalManager screen;
                    // only the "type" extra ("blacklist" or "connect list") tells them apart.
                    intent.putExtra("type", "blacklist");
                    startActivity(intent);
                    break;
                case R.id.qos_set_layout:
                    intent.setClass(MeshSet.this, TerminalQosList.class);
                    startActivity(intent);
                    break;
                case R.id.terminal_set_layout:
                    intent.setClass(MeshSet.this, TerminalManager.class);
                    intent.putExtra("type", "connect list");
                    startActivity(intent);
                    closeDownLayout();
                    break;
                case R.id.system_set_layout:
                    intent.setClass(MeshSet.this, SystemInputSet.class);
                    startActivity(intent);
                    break;
                case R.id.speed_test_layout:
                    intent.setClass(MeshSet.this, InternetSpeedtest.class);
                    startActivity(intent);
                    break;
                case R.id.wifi_timer_layout:
                    intent.setClass(MeshSet.this, WiFiTimedTask.class);
                    startActivity(intent);
                    break;
                case R.id.reboot_timer_layout:
                    intent.setClass(MeshSet.this, RestartTimed.class);
                    startActivity(intent);
                    break;
                case R.id.phone_update_layout:
                    intent.setClass(MeshSet.this, APPUpdate.class);
                    // Passes whatever VersionChecker has stored so far, which is null if the
                    // lookup has not finished.
                    intent.putExtra("appVersion", appLastVersion);
                    startActivity(intent);
                    break;
                case R.id.more_layout:
                    openUpLayout();
                    break;
                case R.id.about_layout:
                    intent.setClass(MeshSet.this, About.class);
                    startActivity(intent);
                    closeDownLayout();
                    break;
                case R.id.reboot_layout:
                    intent.setClass(MeshSet.this, MeshRestart.class);
                    startActivity(intent);
                    closeDownLayout();
                    break;
                case R.id.reset_layout:
                    intent.setClass(MeshSet.this, MeshReset.class);
                    startActivity(intent);
                    break;
                case R.id.visitor_wifi_layout:
                    intent.setClass(MeshSet.this, GuestWiFiSet.class);
                    startActivity(intent);
                    closeDownLayout();
                    break;
                case R.id.led_switch_layout:
                    intent.setClass(MeshSet.this, MeshLedSwitch.class);
                    startActivity(intent);
                    closeDownLayout();
                    break;
                case R.id.logout_layout:
                    // Nothing is cleared here; logout waits for the OK button in the confirmation
                    // dialog.
                    onCreateSafeExitDialog().show();
                    break;
                case R.id.popup_view_top:
                    closeDownLayout();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns true when DataCache reports a logged-in user. Otherwise it resets the cached user to
     * a UserInfo(false) default, opens Login with request code 0 and returns false, so a caller
     * can stop before doing work that needs a session.
     */
    public boolean startLogin() {
        Intent intent = new Intent();
        if (!DataCache.getInstance().isLogin()) {
            DataCache.getInstance().setUserInfo(new UserInfo(false));
            intent.setClass(this, Login.class);
            // The result of this login comes back through onActivityResult.
            startActivityForResult(intent, 0);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
            return false;
        }
        return true;
    }

    /**
     * Only builds the dialog; the caller must call show(). Cancel just dismisses it.
     */
    public Dialog onCreateSafeExitDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(R.string.tips_logout_account_confirm)
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                //remove all pending http requests
                                FmsAbstractHttpClient.removeALlPrevReq();
                                mUserManager.logout();
                                //Clean cache info
                                DataCache.getInstance().logOut();
                                //Set default user
                                DataCache.getInstance().setUserInfo(new UserInfo(false));
                                //switch to login page
                                Intent intent = new Intent(MeshSet.this, Login.class);
                                // Login is started before this activity is finished, so a screen
                                // is still in front of the user.
                                startActivity(intent);
                                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                                //finish current activity
                                DataCache.getInstance().finishActivity(MeshSet.this);
                                dialog.dismiss();
                            }
                        });
        return builder.create();
    }

    /**
     * Built the same way as the logout dialog, but OK hands the whole shutdown to
     * DataCache.exitApp.
     */
    public Dialog onExitAppDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(R.string.tips_exit_confirm)
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                DataCache.getInstance().exitApp();
                                dialog.dismiss();
                            }
                        });
        return builder.create();
    }

    public void openUpLayout() {
        // clearAnimation cancels any slide still running, so tapping quickly after a close starts
        // the push-up cleanly.
        popupView.clearAnimation();
        // The push-up animation is prepared on the controller first and then fetched with its
        // getter and started on the panel.
        aController.setPush_up_in();
        popupView.startAnimation(aController.getPush_up_in());
        popupView.setVisibility(View.VISIBLE);
    }

    public void closeDownLayout() {
        popupView.clearAnimation();
        aController.setPush_down_out();
        popupView.startAnimation(aController.getPush_down_out());
        // The panel is set to GONE right after its push-down animation is started, not when the
        // animation ends.
        popupView.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Matches registerReceiver in onCreate; calling it without that registration would throw.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void refreshActivity() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for every result, whatever the request or result code, before the superclass
        // handles it.
        refreshActivity();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while the panel is open only closes the panel and returns false. Back with the
        // panel hidden asks whether to exit and returns true. Other keys get default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (popupView.getVisibility() == View.VISIBLE) {
                closeDownLayout();
                return false;
            } else {
                onExitAppDialog().show();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The String parameters are not used. doInBackground fetches the page, and onPostExecute
     * receives its return value on the UI thread.
     */
    public class VersionChecker extends AsyncTask<String, String, String> {
        /**
         * Starts as null and stays null when the fetch throws or no matching element is found.
         */
        private String newVersion;

        @Override
        protected String doInBackground(String... params) {
            try {
                // The request uses a desktop browser user agent and a referrer header, and waits
                // up to 30000 ms, that is 30 seconds.
                Document doc = Jsoup.connect("https://play.google.com/store/apps/details?id=com.syritia.meshapp")
                        .timeout(30000)//set connection timeout time
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")// set header
                        .referrer("http://www.google.com")//set http referer
                        .get();
                if (doc != null) {
                    // Finds elements whose own text contains "Current Version" and reads the
                    // elements beside them.
                    Elements mElements = doc.getElementsContainingOwnText("Current Version");
                    for (Element mElement : mElements) {
                        if (mElement.siblingElements() != null) {
                            Elements sElements = mElement.siblingElements();
                            // the last sibling's text is taken as the version
                            for (Element sElement : sElements) {
                                // Each pass overwrites newVersion, so the last sibling of the last
                                // matching element wins. For example, with siblings "Current
                                // Version" label, "1.0.12" and "Varies", the result is "Varies".
                                newVersion = sElement.text();
                            }
                        }
                    }
                }
            } catch (IOException e) {
                // On a network or parse failure the stack trace is printed and newVersion keeps
                // whatever it already held.
                e.printStackTrace();
            }
            return newVersion;
        }

        @Override
        protected void onPostExecute(String newVersion) {
            appLastVersion = newVersion;
            // The badge appears only when the comparison with the fixed string "1.0.11" is
            // positive; a zero or negative result hides it.
            if (Util.CompareApkVersion.compare(newVersion, "1.0.11") > 0) {
                routerAppUpImg.setVisibility(View.VISIBLE);
            } else {
                routerAppUpImg.setVisibility(View.GONE);
            }
            super.onPostExecute(newVersion);
        }
    }
}

/*
 * Edits one Wi-Fi timer item. Four cyclic wheels hold the start and end hour and minute, and seven
 * check boxes hold the repeat days. onCreate fills them from the passed item, or from the current
 * hour for a new item. save reads the wheels' strings and the day list and calls addWiFiTimerItem
 * or modifyWiFiTimerItem with mHandler. The reply, code 76 or 84 with a NoBodyResponse, ends the
 * loading view. On 200 it shows the restarting text and posts message 1000, which sets the result
 * and closes after NETWORK_SET_SUCCESS_DELAYED.
 */
package com.syritia.meshapp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syritia.meshapp.R;
import com.syritia.meshapp.common.Constants;
import com.syritia.meshapp.common.DataCache;
import com.syritia.meshapp.entity.WiFiTimerEntry;
import com.syritia.meshapp.http_message.NoBodyResponse;
import com.syritia.meshapp.mesh.MeshManager;
import com.syritia.meshapp.wheelviews.NumericWheelAdapter;
import com.syritia.meshapp.wheelviews.WheelView;

import java.util.Calendar;

/**
 * Adds a Wi-Fi timer item, or edits the one passed as the Serializable "wifiItem". A saved item
 * returns result 3 with isFinish true, so WiFiTimedTask closes too and reloads when reopened.
 */
@SuppressLint("HandlerLeak")
public class WiFiTimedAdd extends AppCompatActivity {

    private Loading mLoading;
    private MeshManager mMeshManager;
    private TextView title;
    private ImageButton returnBtn;
    private Button saveBtn;
    private WheelView startHView, startMView, endHView, endMView;
    /**
     * Index = day number, from 0 for Sunday to 6 for Saturday.
     */
    private CheckBox[] dayBoxes = new CheckBox[7];
    /**
     * Null means add mode. Otherwise it is the item being edited, whose id and enable flag are
     * sent back unchanged.
     */
    private WiFiTimerEntry wifiItem;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mHandler == null) {
                return;
            }
            switch (msg.what) {
                // Both reply codes take the same path, one for each of the two save calls.
                case 76:
                case 84:
                    handleSaveRes(msg);
                    break;
                case 1000:
                    // The result is set before finishing so it reaches the caller.
                    setResult(3, new Intent().putExtra("isFinish", true));
                    DataCache.getInstance().finishActivity(WiFiTimedAdd.this);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.wifi_timed_add);
        DataCache.getInstance().addActivity(this);
        mLoading = new Loading(this, R.id.loading);
        mMeshManager = new MeshManager();
        title = (TextView) findViewById(R.id.title);
        title.setText(R.string.wifi_timed_add_title);
        returnBtn = (ImageButton) findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataCache.getInstance().finishActivity(WiFiTimedAdd.this);
            }
        });
        // The order follows dayBoxes, so index 0 is Sunday.
        int[] dayIds = {R.id.sunday, R.id.monday, R.id.tuesday, R.id.wednesday, R.id.thursday,
                R.id.friday, R.id.saturday};
        for (int i = 0; i < 7; i++) {
            dayBoxes[i] = (CheckBox) findViewById(dayIds[i]);
        }
        // Hours run from 0 to 23 and minutes from 0 to 59. Because the range starts at 0, a wheel
        // index equals its value.
        startHView = initWheel(R.id.start_hour, 23);
        startMView = initWheel(R.id.start_minute, 59);
        endHView = initWheel(R.id.end_hour, 23);
        endMView = initWheel(R.id.end_minute, 59);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            wifiItem = (WiFiTimerEntry) bundle.getSerializable("wifiItem");
        }
        if (wifiItem != null) {
            // The stored strings are parsed straight into wheel indexes, for example "07" becomes
            // 7. A non-numeric value throws NumberFormatException.
            startHView.setCurrentItem(Integer.valueOf(wifiItem.getStart_h()).intValue());
            startMView.setCurrentItem(Integer.valueOf(wifiItem.getStart_m()).intValue());
            endHView.setCurrentItem(Integer.valueOf(wifiItem.getEnd_h()).intValue());
            endMView.setCurrentItem(Integer.valueOf(wifiItem.getEnd_m()).intValue());
            // A null repeat_day leaves every box unchecked.
            if (wifiItem.getRepeat_day() != null) {
                // "-1" and any other value outside 0-6 selects no day.
                for (String day : wifiItem.getRepeat_day().split(",")) {
                    for (int i = 0; i < 7; i++) {
                        // This is an exact string match, so "1,3,5" checks Monday, Wednesday and
                        // Friday, but "01" or " 1" checks nothing.
                        if (day.equals(String.valueOf(i))) {
                            dayBoxes[i].setChecked(true);
                        }
                    }
                }
            }
        } else {
            // A new item starts at the current hour and ends one hour later.
            int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            startHView.setCurrentItem(h);
            // Wraps past midnight: with a current hour of 23, the end hour is 0. Minutes stay at 0
            // from initWheel.
            endHView.setCurrentItem((h + 1) % 24);
        }

        saveBtn = (Button) findViewById(R.id.save_btn);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private WheelView initWheel(int id, int max) {
        WheelView wheel = (WheelView) findViewById(id);
        wheel.setAdapter(new NumericWheelAdapter(0, max, "00"));
        // Cyclic, so scrolling past 59 continues at 0.
        wheel.setCyclic(true);
        // Starts at 0 so that a new item's minutes begin at 00.
        wheel.setCurrentItem(0);
        return wheel;
    }

    /**
     * The chosen day numbers joined by ",", or "-1" when no day is chosen (a one-time timer).
     */
    private String getRepeatDay() {
        String days = "";
        // For example, Sunday and Tuesday checked gives "0,2".
        for (int i = 0; i < 7; i++) {
            if (dayBoxes[i].isChecked()) {
                // A comma is added only before the second and later days, so there is never a
                // leading comma.
                days += (days.isEmpty() ? "" : ",") + i;
            }
        }
        return days.isEmpty() ? "-1" : days;
    }

    private void save() {
        // The wheels' display strings are sent as they are, not the parsed integers.
        String sh = startHView.getStringCurrentItem();
        String sm = startMView.getStringCurrentItem();
        String eh = endHView.getStringCurrentItem();
        String em = endMView.getStringCurrentItem();
        boolean sent;
        // A new item is sent with a fixed "1" in the position where an edit passes the item's
        // getEnable().
        if (wifiItem == null) {
            sent = mMeshManager.addWiFiTimerItem(mHandler, "1", sh, sm, eh, em, getRepeatDay());
        } else {
            sent = mMeshManager.modifyWiFiTimerItem(mHandler, wifiItem.getId(), wifiItem.getEnable(),
                    sh, sm, eh, em, getRepeatDay());
        }
        // The loading view is shown only if the request went out; otherwise the network error
        // appears at once.
        if (sent) {
            mLoading.start(R.string.loading_txt_save);
        } else {
            Constants.showNetWorkError(this);
        }
    }

    private void handleSaveRes(Message msg) {
        mLoading.end();
        // A null obj means no response arrived, so it is treated as a network error.
        if (msg.obj == null) {
            Constants.showNetWorkError(this);
            return;
        }
        NoBodyResponse response = (NoBodyResponse) msg.obj;
        if (response.getStatusCode() == 200) {
            // On success the delayed 1000 message later sets result 3 and closes the screen.
            Constants.setNeedConnTipsCount();
            mLoading.startSet(R.string.loading_txt_restarting);
            mHandler.sendEmptyMessageDelayed(1000, Constants.NETWORK_SET_SUCCESS_DELAYED);
        } else {
            // Non-200 replies show the text for the response's error_code and keep the screen open
            // for another try.
            Constants.showErrowCode(this, response.getError_code());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back while loading only hides the loading view. A queued 1000 still closes the
            // screen with its result.
            if (mLoading.isShow()) {
                mLoading.end();
                return false;
            }
            DataCache.getInstance().finishActivity(this);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Nulling the handler makes a late reply or message 1000 do nothing, so no result is set
        // after destruction.
        mHandler = null;
        setContentView(R.layout.view_null);
        System.gc();
        super.onDestroy();
    }
}

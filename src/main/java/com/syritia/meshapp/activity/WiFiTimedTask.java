/*
 * Shows the router's Wi-Fi timer schedule and lets the user switch the whole timer feature on or
 * off, and toggle, delete, add or edit single entries. Every network action goes through
 * MeshManager with mHandler, and each reply comes back as a Message whose `what` code picks a
 * handler method. onCreate fetches the schedule once; that reply sets the master switch and
 * isWiFiEnable and fills the adapter. A successful set, delete or modify does not reload the list:
 * it shows a restarting overlay and then closes the activity through a delayed 1000 message. The
 * master switch listener is removed while the code sets the switch itself, so that only a user tap
 * sends a request.
 */
package com.syritia.meshapp.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.syritia.meshapp.R;
import com.syritia.meshapp.common.Constants;
import com.syritia.meshapp.common.CustomDialog;
import com.syritia.meshapp.common.DataCache;
import com.syritia.meshapp.common.SwipeMenuLayout;
import com.syritia.meshapp.common.Util;
import com.syritia.meshapp.entity.WiFiTimerEntry;
import com.syritia.meshapp.http_message.GetWiFiTimerResponse;
import com.syritia.meshapp.http_message.NoBodyResponse;
import com.syritia.meshapp.mesh.MeshManager;

/**
 * Every way out of this screen goes through DataCache.finishActivity, whether it is the return
 * button, the back key, a delayed 1000 message or a finish flag from the editor.
 */
public class WiFiTimedTask extends AppCompatActivity {
    private TextView scheduleNull;
    private TextView title;
    private ListView list;
    private WiFiTimerTaskAdapter mAdapter;
    private MeshManager mMeshManager;
    private Switch wifiTimerSwitch;
    private TextView wifiCloseTxt;
    private Loading mLoading;
    private Button addBtn;
    private ImageView addImg;
    private TextView editTxt;
    private ImageButton returnBtn;
    /**
     * Holds the master enable state from the last successful fetch. getView shows an entry's
     * switch as on only when the entry is enabled and this is also true.
     */
    private boolean isWiFiEnable = false;
    /**
     * Set by the edit/done text. getView reads it to show delete and arrow icons in place of the
     * clock and switch, and to decide whether a row click opens the editor.
     */
    private boolean editMode = false;

    /**
     * The Handler is created while the activity is being built, so it runs on that thread's
     * looper. handleMessage, the dialogs and the adapter therefore all touch the views from one
     * thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // onDestroy sets this field to null, so late network replies and a pending delayed
            // 1000 message are dropped once the activity is gone.
            if (mHandler == null) {
                return;
            }
            // Responses to MeshManager requests; 1000 closes the activity after a restart delay
            switch (msg.what) {
                case 78:
                    HandleGetWiFiTimerRes(msg);
                    break;
                case 82:
                    handleSetWiFiTimerEnableResponse(msg);
                    break;
                case 80:
                    handleDeleteWiFiTimerItemResponse(msg);
                    break;
                case 84:
                    handleModifyWiFiTimerItemResponse(msg);
                    break;
                case 1000:
                    DataCache.getInstance().finishActivity(WiFiTimedTask.this);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_timed_task);
        // Registers the activity with DataCache so that later finishActivity calls can close it.
        DataCache.getInstance().addActivity(this);

        title = (TextView) findViewById(R.id.title);
        title.setText(R.string.wifi_timed_task1);
        mLoading = new Loading(this, R.id.loading);
        mMeshManager = new MeshManager();
        returnBtn = (ImageButton) findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataCache.getInstance().finishActivity(WiFiTimedTask.this);
            }
        });

        wifiTimerSwitch = (Switch) findViewById(R.id.wifi_timed_switch);
        // This listener sends a request on every change. HandleGetWiFiTimerRes removes it and adds
        // it back around its own setChecked calls.
        wifiTimerSwitch.setOnCheckedChangeListener(new onCheckChangeImpl());
        wifiCloseTxt = (TextView) findViewById(R.id.wifi_close_table_txt);
        list = (ListView) findViewById(R.id.list);
        editTxt = (TextView) findViewById(R.id.wifi_timer_edit);
        editTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(editMode) {
                    editMode = false;
                    editTxt.setText(R.string.wifi_timed_edit);
                }
                else {
                    editMode = true;
                    editTxt.setText(R.string.wifi_timed_done);
                }
                // Redraws every row so that getView applies the new editMode to icons and click
                // behaviour.
                mAdapter.notifyDataSetChanged();
            }
        });

        addBtn = (Button) findViewById(R.id.add_btn);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WiFiTimedTask.this, WiFiTimedAdd.class);
                // Request code 3 is the one onActivityResult checks. The add image below starts
                // the same screen with the same code.
                startActivityForResult(intent, 3);
            }
        });

        addImg = (ImageView) findViewById(R.id.wifi_timed_add);
        addImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WiFiTimedTask.this, WiFiTimedAdd.class);
                startActivityForResult(intent, 3);
            }
        });

        mAdapter = new WiFiTimerTaskAdapter(this);
        list.setAdapter(mAdapter);
        scheduleNull = (TextView) findViewById(R.id.schedule_list_null);
        // getWiFiTimer returns false when the request could not be sent. In that case no loading
        // overlay starts and the list stays empty.
        if (mMeshManager.getWiFiTimer(mHandler)) {
            mLoading.start();
        } else {
            Constants.showNetWorkError(WiFiTimedTask.this);
        }
    }

    public void HandleGetWiFiTimerRes (Message msg) {
        // The overlay is closed first, so it disappears on every path, including a null reply or
        // an error code.
        mLoading.end();
        if (msg.obj == null) {
            Constants.showNetWorkError(WiFiTimedTask.this);
            return;
        }

        GetWiFiTimerResponse res = (GetWiFiTimerResponse) msg.obj;
        if (res.getStatusCode() == 200) {

            // Without removing the listener, setting the switch from server data would call
            // onCheckChangeImpl and send a setWiFiTimerEnable request back to the router.
            wifiTimerSwitch.setOnCheckedChangeListener(null);
            // Only the string "1" counts as enabled. Any other value, including null, leaves the
            // switch off and isWiFiEnable false.
            if ("1".equals(res.getEnable_wifi())) {
                wifiTimerSwitch.setChecked(true);
                isWiFiEnable = true;
            }
            else {
                wifiTimerSwitch.setChecked(false);
                isWiFiEnable = false;
            }

            if (res.getList() != null) {
                // addAll appends to the adapter. It starts empty because the schedule is fetched
                // only from onCreate.
                mAdapter.addAll(res.getList());
                if(res.getList().size()>0)
                {
                    scheduleNull.setVisibility(View.INVISIBLE);
                }
                else
                {
                    scheduleNull.setVisibility(View.VISIBLE);
                }
            }
            else {
                scheduleNull.setVisibility(View.VISIBLE);
            }
            // Adds the user-facing listener back only after the switch holds the server state.
            wifiTimerSwitch.setOnCheckedChangeListener(new onCheckChangeImpl());

        } else {
            Constants.showErrowCode(WiFiTimedTask.this, res.getError_code());
        }
        // Runs on the error path too; rows are then drawn with whatever isWiFiEnable already
        // holds.
        mAdapter.notifyDataSetChanged();
    }

    public void handleSetWiFiTimerEnableResponse (Message msg) {
        mLoading.end();
        if (msg.obj == null) {
            Constants.showNetWorkError(WiFiTimedTask.this);
            wifiTimerSwitch.setOnCheckedChangeListener(null);
            // The user's tap already flipped the switch before the request went out, so flipping
            // it again restores the earlier state. For example, the user turns it on, the reply is
            // null, and the switch goes back to off with no new request.
            wifiTimerSwitch.setChecked(!wifiTimerSwitch.isChecked());
            wifiTimerSwitch.setOnCheckedChangeListener(new onCheckChangeImpl());
            return;
        }

        NoBodyResponse res = (NoBodyResponse) msg.obj;
        if (res.getStatusCode() == 200) {
            // On success the list is not refreshed. The overlay changes to the restarting text,
            // and message 1000 closes the activity after Constants.NETWORK_SET_SUCCESS_DELAYED.
            Constants.setNeedConnTipsCount();
            mLoading.startSet(R.string.loading_txt_restarting);
            mHandler.sendEmptyMessageDelayed(1000, Constants.NETWORK_SET_SUCCESS_DELAYED);
        } else {
            wifiTimerSwitch.setOnCheckedChangeListener(null);
            wifiTimerSwitch.setChecked(!wifiTimerSwitch.isChecked());
            wifiTimerSwitch.setOnCheckedChangeListener(new onCheckChangeImpl());
            Constants.showErrowCode(WiFiTimedTask.this, res.getError_code());
        }
    }

    /**
     * Same flow as the enable response, minus the switch rollback. Rows are not touched here, so a
     * deleted entry stays visible until the screen closes.
     */
    public void handleDeleteWiFiTimerItemResponse (Message msg) {
        mLoading.end();
        if (msg.obj == null) {
            Constants.showNetWorkError(WiFiTimedTask.this);
            return;
        }

        NoBodyResponse res = (NoBodyResponse) msg.obj;
        if (res.getStatusCode() == 200) {
            Constants.setNeedConnTipsCount();
            mLoading.startSet(R.string.loading_txt_restarting);
            mHandler.sendEmptyMessageDelayed(1000, Constants.NETWORK_SET_SUCCESS_DELAYED);
        } else {
            Constants.showErrowCode(WiFiTimedTask.this, res.getError_code());
        }
    }

    /**
     * Reply to an entry enable/disable sent from setItemDialog. Success follows the same
     * restart-and-close path as the other set replies.
     */
    public void handleModifyWiFiTimerItemResponse (Message msg) {
        mLoading.end();
        if (msg.obj == null) {
            Constants.showNetWorkError(WiFiTimedTask.this);
            return;
        }

        NoBodyResponse res = (NoBodyResponse) msg.obj;
        if (res.getStatusCode() == 200) {
            Constants.setNeedConnTipsCount();
            mLoading.startSet(R.string.loading_txt_restarting);
            mHandler.sendEmptyMessageDelayed(1000, Constants.NETWORK_SET_SUCCESS_DELAYED);
        } else {
            Constants.showErrowCode(WiFiTimedTask.this, res.getError_code());
        }
    }


    /**
     * Draws one row per WiFiTimerEntry. It reads the activity's editMode and isWiFiEnable, and its
     * click handlers call back into setItemDialog and startActivityForResult.
     */
    private class WiFiTimerTaskAdapter extends ArrayAdapter<WiFiTimerEntry> {

        private Context context;
        public WiFiTimerTaskAdapter(Context context) {
            // Resource id 0 is passed because getView inflates wifi_timed_item itself and never
            // uses ArrayAdapter's default view.
            super(context, 0);
            this.context = context;
        }

        @SuppressLint("DefaultLocale")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            final WiFiTimerEntry item = getItem(position);

            // A recycled row already holds its ViewHolder in its tag, so the findViewById lookups
            // and the switch colouring run only once for each inflated row.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.wifi_timed_item, parent, false);
                holder = new ViewHolder();
                holder.swipeMenuLayout = (ViewGroup)convertView.findViewById(R.id.SwipeMenuView);
                holder.itemLayout= (ViewGroup)convertView.findViewById(R.id.content_view);
                holder.timerTime  = (TextView) convertView.findViewById(R.id.timer_time);
                holder.timerRepeatMode  = (TextView) convertView.findViewById(R.id.time_repeat_mode);
                holder.timerRepeatDay  = (TextView) convertView .findViewById(R.id.time_repeat_day);
                holder.timerCountdown  = (TextView) convertView .findViewById(R.id.timer_countdown);
                holder.deleteBtn  = (TextView) convertView .findViewById(R.id.tv_delete);
                holder.timerSwitch  = (SwitchCompat) convertView.findViewById(R.id.timed_switch);
                DataCache.getInstance().setSwitchColor(holder.timerSwitch);

                holder.clockImg  = (ImageView) convertView.findViewById(R.id.left_clock_img);
                holder.timerDelete  = (ImageView) convertView.findViewById(R.id.time_delete);
                holder.timerRight  = (ImageView) convertView.findViewById(R.id.right_img);

                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
            }

            // Edit mode hides the clock and switch and shows the delete icon and arrow. Normal
            // mode reverses this and closes any swipe menu left open.
            if(editMode)
            {
                holder.clockImg.setVisibility(View.INVISIBLE);
                holder.timerSwitch.setVisibility(View.INVISIBLE);
                holder.timerDelete.setVisibility(View.VISIBLE);
                holder.timerRight.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.clockImg.setVisibility(View.VISIBLE);
                holder.timerSwitch.setVisibility(View.VISIBLE);
                holder.timerDelete.setVisibility(View.INVISIBLE);
                holder.timerRight.setVisibility(View.INVISIBLE);
                ((SwipeMenuLayout) holder.swipeMenuLayout).smoothClose();
            }

            String time = Util.toDoubleString(item.getStart_h()) + ":" + Util.toDoubleString(item.getStart_m()) + "-"
                    + Util.toDoubleString(item.getEnd_h()) + ":"+ Util.toDoubleString(item.getEnd_m());

            holder.timerTime.setText(time);
            // A null repeat_day, or a list whose first element is "-1", is shown as a single run
            // with no day text.
            if (item.getRepeat_day() == null) {
                holder.timerRepeatMode.setText(R.string.single);
                holder.timerRepeatDay.setText("");
            } else {
                // For example, "1,3,5" splits into three elements. getDay turns each into Monday,
                // Wednesday and Friday, and the row shows the repeat label followed by those names
                // joined by commas.
                String[] days = item.getRepeat_day().split(",");
                if (days[0].equals("-1")) {
                    holder.timerRepeatMode.setText(R.string.single);
                    holder.timerRepeatDay.setText("");
                } else {
                    String dayStr = "";
                    // Any seven-element list is shown as every day; the values themselves are not
                    // checked.
                    if(days.length==7)
                    {
                        dayStr=WiFiTimedTask.this.getString(R.string.every_day1);
                    }
                    else
                    {
                        for (int i = 0; i < days.length; i++) {
                            // A comma goes before each name except the first, so no comma trails.
                            if (!dayStr.equals(""))
                                dayStr += ",";
                            dayStr += WiFiTimedTask.this.getString(getDay(days[i]));
                        }
                    }

                    holder.timerRepeatMode.setText(R.string.repeat);
                    holder.timerRepeatDay.setText(" "+dayStr);
                }
            }
            // Listeners are set again on every bind because a recycled row may now show a
            // different item, and each closure captures the current item.
            holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setItemDialog(item, true, true).show();
                }
            });
            // The delete icon opens the swipe menu, which reveals deleteBtn; deleteBtn then asks
            // for confirmation.
            holder.timerDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((SwipeMenuLayout) holder.swipeMenuLayout).smoothExpand();
                }
            });

            // The listener is removed before setChecked. Otherwise the listener from the row's
            // previous item would fire and open a confirmation dialog for it.
            holder.timerSwitch.setOnCheckedChangeListener(null);
            if (item.getEnable().equals("1") && isWiFiEnable) {
                holder.timerSwitch.setChecked(true);
            } else {
                holder.timerSwitch.setChecked(false);
            }

            // Countdown text has three cases. An empty countdown_m shows nothing. A checked switch
            // shows "doing" for "0", or else the minutes parsed as a long and formatted by
            // Util.minutesToCountDown, e.g. "90" gives minutesToCountDown(90). An unchecked switch
            // shows the stopped text.
            if("".equals(item.getCountdown_m())) {
                holder.timerCountdown.setText("");
            }
            else if (holder.timerSwitch.isChecked()) {
                if ("0".equals(item.getCountdown_m())) {
                    holder.timerCountdown.setText(R.string.doing);
                } else {
                    holder.timerCountdown.setText(WiFiTimedTask.this.getString(R.string.wifi_plan_count_down) +" "+ Util.minutesToCountDown(Long.parseLong(item.getCountdown_m())) + WiFiTimedTask.this.getString(R.string.later));
                }
            } else {
                holder.timerCountdown.setText(R.string.wifi_plan_stop);
            }
            // A user toggle only opens a confirmation dialog with the new state. The item is not
            // changed until the modify request is sent.
            holder.timerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    setItemDialog(item, false, isChecked).show();
                }
            });

            // Outside edit mode a row click does nothing. In edit mode the entry is passed as the
            // serializable "wifiItem" extra to the editor, again with request code 3.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View click) {
                    if(editMode) {
                        Intent intent = new Intent(context, WiFiTimedAdd.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("wifiItem", item);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 3);
                    }
                }
            });

            return convertView;
        }
        class ViewHolder {
            ViewGroup swipeMenuLayout;
            ViewGroup itemLayout;
            TextView timerTime;
            TextView timerRepeatMode;
            TextView timerRepeatDay;
            TextView timerCountdown;
            TextView deleteBtn;
            ImageView clockImg;
            ImageView timerDelete;
            ImageView timerRight;
            SwitchCompat timerSwitch;
        }
    }

    /**
     * deleteFlag chooses between a delete and an enable/disable confirmation. isChecked is the
     * state the user asks for and only matters when deleteFlag is false; deleteBtn passes true
     * just to fill the argument.
     */
    public Dialog setItemDialog(final WiFiTimerEntry item,final boolean deleteFlag,final boolean isChecked) {
        int titleId;
        if(deleteFlag) {
            titleId = R.string.tips_delete_wifi_item_confirm;
        }
        else {
            if (isChecked) {
                titleId = R.string.tips_enable_wifi_item_confirm;
            } else {
                titleId = R.string.tips_disable_wifi_item_confirm;
            }
        }
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(titleId, false);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Rebinds all rows. Because the item itself was never changed, a switch the user
                // toggled returns to the item's stored state.
                mAdapter.notifyDataSetChanged();
            }
        });
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(deleteFlag) {
                    if (mMeshManager.deleteWiFiTimerItem(mHandler, item.getId())) {
                        mLoading.start(R.string.loading_txt_save);
                    } else {
                        Constants.showNetWorkError(WiFiTimedTask.this);
                    }
                }
                else {
                    String enable = "0";
                    if (isChecked) {
                        enable = "1";
                    } else {
                        enable = "0";
                    }
                    // Sends the entry with every field unchanged except enable, so only the on/off
                    // state is altered on the router.
                    if (mMeshManager.modifyWiFiTimerItem(mHandler, item.getId(), enable, item.getStart_h(), item.getStart_m(), item.getEnd_h(), item.getEnd_m(), item.getRepeat_day())) {
                        mLoading.start(R.string.loading_txt_save);
                    } else {
                        Constants.showNetWorkError(WiFiTimedTask.this);
                    }
                }
                // The dialog closes whether or not the request could be sent.
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    /**
     * Maps "0" through "6" to Sunday through Saturday. Any other string, such as "7" or an empty
     * string, gives the none text.
     */
    public int getDay(String day) {
        if (day.equals("0")) {
            return R.string.sunday;
        } else if (day.equals("1")) {
            return R.string.monday;
        } else if (day.equals("2")) {
            return R.string.tuesday;
        } else if (day.equals("3")) {
            return R.string.wednesday;
        } else if (day.equals("4")) {
            return R.string.thursday;
        } else if (day.equals("5")) {
            return R.string.friday;
        } else if (day.equals("6")) {
            return R.string.saturday;
        } else {
            return R.string.none;
        }
    }

    /**
     * Listens only for the master timer switch. A change from any other view id is ignored.
     */
    private class onCheckChangeImpl implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView.getId() == R.id.wifi_timed_switch) {
                String enable;
                if (isChecked) {
                    enable = "1";
                } else {
                    enable = "0";
                }
                // The request is sent at once. The switch is reverted here when it cannot be sent,
                // and in handleSetWiFiTimerEnableResponse if it fails.
                if (mMeshManager.setWiFiTimerEnable(mHandler, enable)) {
                    mLoading.start(R.string.loading_txt_setting);
                } else {
                    Constants.showNetWorkError(WiFiTimedTask.this);
                    // The listener is removed while the switch is reverted, so the rollback does
                    // not send a second request; the same instance is then added back.
                    buttonView.setOnCheckedChangeListener(null);
                    buttonView.setChecked(!isChecked);
                    buttonView.setOnCheckedChangeListener(this);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When the overlay is showing, the first back press only hides it. Returning before
            // super keeps the activity open on that press.
            if (mLoading.isShow()) {
                mLoading.end();
                return false;
            }
            // finishActivity runs first, and super.onKeyDown still runs after it for this back
            // press.
            DataCache.getInstance().finishActivity(WiFiTimedTask.this);
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onDestroy() {
        // Clearing the handler makes handleMessage return at once for any message still queued or
        // delayed.
        mHandler = null;
        setContentView(R.layout.view_null);
        System.gc();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // data is null when the editor returns without an intent. Only request code 3 with
        // isFinish true also closes this activity, so a save in the editor leads back past this
        // screen.
        if(data!=null)
        {
            if ((requestCode == 3) && data.getBooleanExtra("isFinish", false)) {
                DataCache.getInstance().finishActivity(this);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}

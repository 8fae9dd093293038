/*
 * Shows two groups of three selectable rows (high, middle, low) for a device's Wi-Fi signal
 * setting, reads the current choice from the device, and lets the user change and save it.
 * onCreate sends a read request through MeshManager with mHandler; reply code 72 marks one row per
 * group and fills signal_24 and signal_5. Row taps overwrite those two fields, and Save sends both
 * after a confirmation dialog. Reply code 74 shows a restarting loader, then a delayed message
 * 1000 closes the activity. Every close goes through DataCache, and onDestroy nulls mHandler so
 * late messages are dropped.
 */
package com.syritia.meshapp.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syritia.meshapp.R;
import com.syritia.meshapp.common.Constants;
import com.syritia.meshapp.common.CustomDialog;
import com.syritia.meshapp.common.DataCache;
import com.syritia.meshapp.http_message.GetWiFiSignalResponse;
import com.syritia.meshapp.http_message.NoBodyResponse;
import com.syritia.meshapp.mesh.MeshManager;

import java.net.HttpURLConnection;

public class WiFiSignal extends AppCompatActivity {

    /**
     * Rows are the tap targets; the image inside each row only shows whether that row is the
     * checked one in its group.
     */
    private LinearLayout high_2_Layout,middle_2_Layout,low_2_Layout;
    private LinearLayout high_5_layout, middle_5_layout, low_5_layout;
    private ImageView high_2_Img,middle_2_Img,low_2_Img;
    private ImageView high_5_Img, middle_5_Img, low_5_Img;
    private ImageButton returnBtn;
    private TextView title;
    private Button saveBtn;

    /**
     * Read from the "mac" extra, which is null if the caller did not put one; it is passed
     * unchanged to both the read and the save request.
     */
    private String mac;//当前设备的mac地址
    /**
     * These stay null until the read response arrives or a row is tapped; save is refused while
     * either is null.
     */
    private String signal_24,signal_5;
    private MeshManager mMeshManager;
    /**
     * Shown while a request is pending; Back hides it instead of leaving the activity.
     */
    private Loading mLoading;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_signal);
        // Registering here is what lets DataCache.finishActivity close this screen from the return
        // button, the Back key and the delayed 1000 message.
        DataCache.getInstance().addActivity(this);
        Intent i = getIntent();
        title = (TextView)findViewById(R.id.title);
        title.setText(R.string.wifi_signal2);
        mac = i.getStringExtra("mac");

        // Its calls return whether the request could be sent, and the device's answer arrives
        // later as a message on mHandler.
        mMeshManager = new MeshManager();
        mLoading = new Loading(this, R.id.loading);

        high_2_Layout = (LinearLayout)findViewById(R.id.high_layout_2);
        middle_2_Layout = (LinearLayout)findViewById(R.id.middle_layout_2);
        low_2_Layout = (LinearLayout)findViewById(R.id.low_layout_2);
        high_2_Img = (ImageView)findViewById(R.id.high_img_2);
        middle_2_Img = (ImageView)findViewById(R.id.middle_img_2);
        low_2_Img = (ImageView)findViewById(R.id.low_img_2);

        high_5_layout =(LinearLayout) findViewById(R.id.high_layout_5);
        middle_5_layout = (LinearLayout)findViewById(R.id.middle_layout_5);
        low_5_layout = (LinearLayout)findViewById(R.id.low_layout_5);
        high_5_Img = (ImageView)findViewById(R.id.high_img_5);
        middle_5_Img = (ImageView)findViewById(R.id.middle_img_5);
        low_5_Img = (ImageView)findViewById(R.id.low_img_5);

        // Each row gets its own listener instance, but they all share one switch on the view id,
        // so a row's meaning comes from its layout id alone.
        high_2_Layout.setOnClickListener(new onclickImpl());
        middle_2_Layout.setOnClickListener(new onclickImpl());
        low_2_Layout.setOnClickListener(new onclickImpl());
        high_5_layout.setOnClickListener(new onclickImpl());
        middle_5_layout.setOnClickListener(new onclickImpl());
        low_5_layout.setOnClickListener(new onclickImpl());

        saveBtn = (Button)findViewById(R.id.save_btn);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both levels must be known, from the read reply or a tapped row, before one is sent.
                if(signal_24 == null || signal_5 == null) {
                    Toast.makeText(WiFiSignal.this, R.string.tips_enter_valid_info, Toast.LENGTH_SHORT).show();
                    return;
                }
                CustomDialog.Builder dialog = new CustomDialog.Builder(WiFiSignal.this);
                dialog.setMessage(R.string.sky_wifi_signal_restart_tips,false)
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The fields are read when OK is pressed, not when the dialog
                                // opened. The loader starts only if the request went out;
                                // otherwise the error is shown at once and no 74 reply is
                                // expected.
                                if(mMeshManager.setWiFiSignal(mHandler,mac,signal_24,signal_5))
                                    mLoading.start(R.string.loading_txt_save);
                                else
                                    Constants.showNetWorkError(WiFiSignal.this);
                                dialogInterface.dismiss();
                            }
                        });
                dialog.create().show();
            }
        });

        returnBtn = (ImageButton)findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DataCache.getInstance().finishActivity(WiFiSignal.this);
            }
        });

        // mHandler is a field initializer, so it already exists here. The read request goes out
        // last, after every image view has been found, because its reply handler updates those
        // images.
        if(mMeshManager.getWiFiSignal(mHandler, mac)){
            mLoading.start();
        }
        else{
            Constants.showNetWorkError(this);
        }
    }

    /**
     * The first image gets the checked icon and the other two the unchecked one, so exactly one
     * row per group looks selected; for a middle tap, middle is on and high and low are off.
     */
    private void setImgStatus(ImageView checkImg, ImageView img1, ImageView img2){
        checkImg.setImageDrawable(getResources().getDrawable(R.mipmap.check_on_2));
        img1.setImageDrawable(getResources().getDrawable(R.mipmap.check_off_2));
        img2.setImageDrawable(getResources().getDrawable(R.mipmap.check_off_2));
    }

    /**
     * Codes are "0" for high, "1" for middle and "2" for low, the same mapping the read reply
     * handler uses, so tapped and read values are sent in one format.
     */
    private class onclickImpl implements View.OnClickListener{

        @Override
        public void onClick(View view) {

            switch (view.getId()){
                case R.id.high_layout_2:
                    signal_24 = "0";
                    setImgStatus(high_2_Img,middle_2_Img,low_2_Img);
                    break;
                case R.id.middle_layout_2:
                    signal_24 = "1";
                    setImgStatus(middle_2_Img,high_2_Img,low_2_Img);
                    break;
                case R.id.low_layout_2:
                    signal_24 = "2";
                    setImgStatus(low_2_Img,high_2_Img,middle_2_Img);
                    break;
                case R.id.high_layout_5:
                    signal_5 ="0";
                    setImgStatus(high_5_Img, middle_5_Img, low_5_Img);
                    break;
                case R.id.middle_layout_5:
                    signal_5 = "1";
                    setImgStatus(middle_5_Img, high_5_Img, low_5_Img);
                    break;
                case R.id.low_layout_5:
                    signal_5 ="2";
                    setImgStatus(low_5_Img, high_5_Img, middle_5_Img);
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread creating the activity, so replies
     * run on that thread and may touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (mHandler == null) {
                return;
            }
            switch (msg.what) {
                // 72 carries the read reply and 74 the save reply, as their handlers cast msg.obj
                // to GetWiFiSignalResponse and NoBodyResponse respectively.
                case 72:
                    HandleGetWiFiSignalRes(msg);
                    break;
                case 74:
                    HandleSetWiFiSignalRes(msg);
                    break;
                case 1000:
                    // delayed close after the device was told to restart
                    DataCache.getInstance().finishActivity(WiFiSignal.this);
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * The loader is ended first on every path. A null obj means the request failed and shows a
     * network error; a non-200 status shows the device's error code and leaves the fields
     * unchanged.
     */
    public void HandleGetWiFiSignalRes(Message msg) {
        mLoading.end();
        if (msg.obj != null) {

            GetWiFiSignalResponse response = ((GetWiFiSignalResponse)msg.obj);

            if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                // Any value other than "0" or "1", including null, falls to low "2"; a reply of
                // "1" and "7" marks middle in the first group and low in the second.
                if("0".equals(response.getSignal_24())){
                    signal_24 = "0";
                    setImgStatus(high_2_Img,middle_2_Img,low_2_Img);
                }
                else if("1".equals(response.getSignal_24())){
                    signal_24 = "1";
                    setImgStatus(middle_2_Img,high_2_Img,low_2_Img);
                }
                else{
                    signal_24 = "2";
                    setImgStatus(low_2_Img,high_2_Img,middle_2_Img);
                }

                if("0".equals(response.getSignal_5())){
                    signal_5 ="0";
                    setImgStatus(high_5_Img,middle_5_Img,low_5_Img);
                }
                else if("1".equals(response.getSignal_5())){
                    signal_5 = "1";
                    setImgStatus(middle_5_Img,high_5_Img,low_5_Img);
                }
                else{
                    signal_5 = "2";
                    setImgStatus(low_5_Img,high_5_Img,middle_5_Img);
                }

            }
            else{
                Constants.showErrowCode(this,response.getError_code());
            }
        }
        else{
            Constants.showNetWorkError(this);
        }
    }

    /**
     * On a 200 the loader is switched to a restarting text rather than ended, so the user stays
     * blocked until message 1000 closes the screen after Constants.NETWORK_SET_SUCCESS_DELAYED.
     */
    public void HandleSetWiFiSignalRes(Message msg) {
        mLoading.end();
        if (msg.obj != null) {
            NoBodyResponse response = (NoBodyResponse)msg.obj;
            if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                Constants.setNeedConnTipsCount();
                mLoading.startSet(R.string.loading_txt_restarting);
                // mHandler is known to be non-null here because handleMessage returned early
                // otherwise.
                mHandler.sendEmptyMessageDelayed(1000, Constants.NETWORK_SET_SUCCESS_DELAYED);
            }
            else{
                Constants.showErrowCode(this,response.getError_code());
            }
        }
        else{
            Constants.showNetWorkError(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // A press while the loader shows only hides it and returns without calling super, so
            // this press does not leave the screen.
            if (mLoading.isShow()) {
                mLoading.end();
                return false;
            } else {
                // Without a loader the screen is closed through DataCache, and the key is still
                // passed on to the superclass.
                DataCache.getInstance().finishActivity(this);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Messages already queued, such as a pending 1000 or a late reply, still reach the handler,
        // which ignores them once this field is null.
        mHandler = null;
        setContentView(R.layout.view_null);
        System.gc();
        super.onDestroy();
    }
}

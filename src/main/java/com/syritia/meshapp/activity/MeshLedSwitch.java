/*
 * Shows the router LED state and switches it on or off. onCreate asks MeshManager for the current
 * state, and each button sends an on or off command, all through mHandler. The handler passes code
 * 316 replies to HandleGetLedStatusRes and code 86 replies to HandleLedControlRes. Each of those
 * closes the loading view and sets the lamp image. onDestroy clears mHandler, so replies arriving
 * after the screen is gone are dropped.
 */
package com.syritia.meshapp.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syritia.meshapp.R;
import com.syritia.meshapp.common.Constants;
import com.syritia.meshapp.common.DataCache;
import com.syritia.meshapp.http_message.GetLedStatusResponse;
import com.syritia.meshapp.http_message.LedControlResponse;
import com.syritia.meshapp.mesh.MeshManager;

@SuppressLint("HandlerLeak")//警告处理
public class MeshLedSwitch extends AppCompatActivity {

    private Loading mLoading;
    private MeshManager mMeshManager;
    private Button routerLedOn;
    private Button routerLedOff;
    private ImageView ledImg;
    private Context mContext;
    /**
     * The null check pairs with onDestroy. Once the field is cleared, any message still delivered
     * to this handler returns before touching views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mHandler == null) {
                return;
            }
            switch (msg.what) {
                case 86:
                    HandleLedControlRes(msg);
                    break;
                case 316:
                    HandleGetLedStatusRes(msg);
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private ImageButton returnBtn;//返回按钮
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.mesh_led_switch);
        DataCache.getInstance().addActivity(this);
        mContext = this;
        title = (TextView) findViewById(R.id.title);
        title.setText(R.string.mesh_lamp_switch);
        ledImg = (ImageView) findViewById(R.id.router_lamp_img);
        mMeshManager = new MeshManager();
        mLoading = new Loading(MeshLedSwitch.this, R.id.loading);
        // The loading view starts only if the status request was sent. A failed send shows neither
        // the loading view nor an error.
        if (mMeshManager.getLedStatus(mHandler)) {
            mLoading.start(R.string.loading);
        }
        returnBtn = (ImageButton) findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataCache.getInstance().finishActivity(MeshLedSwitch.this);
            }
        });
        routerLedOn = (Button) findViewById(R.id.led_on_btn);
        routerLedOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "0" turns the LED on and "1" turns it off. These are the same codes
                // HandleLedControlRes reads back from close_led.
                if (mMeshManager.ledControl(mHandler, "0"))
                    mLoading.start(R.string.loading_txt_setting);
                else
                    Constants.showNetWorkError(MeshLedSwitch.this);
            }
        });
        routerLedOff = (Button) findViewById(R.id.led_off_btn);
        routerLedOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMeshManager.ledControl(mHandler, "1"))
                    mLoading.start(R.string.loading_txt_setting);
                else
                    Constants.showNetWorkError(MeshLedSwitch.this);
            }
        });
    }

    /**
     * 获取设备灯信息
     *
     * @param msg
     */
    public void HandleGetLedStatusRes(Message msg) {
        // Loading ends on every path. A non-200 reply sets no image and shows no error.
        mLoading.end();
        if (null == msg.obj) {//判断请求是否失败
            Constants.showNetWorkError(MeshLedSwitch.this);
            return;
        }
        GetLedStatusResponse getLedStatusResponse = (GetLedStatusResponse) msg.obj;
        if (getLedStatusResponse.getStatusCode() == 200) {
            // A led_status of "1" shows the lamp off. Any other value, including null, shows it
            // on.
            if ("1".equals(getLedStatusResponse.getLed_status())) {
                ledImg.setImageResource(R.mipmap.sky_router_lamp_off_img);
            } else {
                ledImg.setImageResource(R.mipmap.sky_router_lamp_on_img);
            }
        }
    }

    /**
     * LED灯点击反馈
     *
     * @param msg
     */
    public void HandleLedControlRes(Message msg) {
        mLoading.end();
        if (null == msg.obj) {//判断请求是否失败
            Constants.showNetWorkError(MeshLedSwitch.this);
            return;
        }
        LedControlResponse ledControlResponse = (LedControlResponse) msg.obj;
        if (ledControlResponse.getStatusCode() == 200) {
            // The on message is the default. For example, close_led "1" switches the image to off
            // and the message to led_off_success.
            int resTxt = R.string.led_on_success;//设置LED灯成功
            if (ledControlResponse.getClose_led().equals("0")) {
                ledImg.setImageResource(R.mipmap.sky_router_lamp_on_img);
            } else {
                ledImg.setImageResource(R.mipmap.sky_router_lamp_off_img);
                resTxt = R.string.led_off_success;//设置LED灯成功
            }
            mLoading.startSet(resTxt);//设置LED灯成功
        } else {
            // A failed command leaves the lamp image unchanged and shows the error description as
            // a short toast.
            Toast.makeText(mContext, Constants.getErrorDes(ledControlResponse.getError_code()), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While loading, back only closes the loading view and skips super, so the screen
            // stays.
            if (mLoading.isShow()) {
                mLoading.end();
                return false;
            } else {
                DataCache.getInstance().finishActivity(this);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Clearing mHandler makes handleMessage ignore later replies. The content is then swapped
        // for the view_null layout before the superclass teardown.
        mHandler = null;
        setContentView(R.layout.view_null);
        System.gc();
        super.onDestroy();
    }
}

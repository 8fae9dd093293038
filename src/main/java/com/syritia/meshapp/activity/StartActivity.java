/*
 * Runs the launch screen, which decides where the user goes once device discovery has had time to
 * run. After loading config and initialising Application, a Timer fires every second; each tick is
 * posted through mHandler to the main thread, where startAPP counts it and checks DataCache. From
 * the fifth tick on, it shows a no-device message if no device is known, goes to Login if no
 * account is stored, and forces Login from the seventh tick. A logged-in user is sent to MeshSet
 * at any tick. Discovery is restarted every third tick.
 */
package com.syritia.meshapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.syritia.meshapp.R;
import com.syritia.meshapp.common.Application;
import com.syritia.meshapp.common.DataCache;
import com.syritia.meshapp.service.DiscoveryService;

import java.util.Timer;
import java.util.TimerTask;

public class StartActivity extends AppCompatActivity {
    private TextView welcomeTxt;         //欢迎语
    private TextView start_Txt1;         //无设备提示

    private Timer timer;
    private static final int DEVIEC_FOUND = 0;

    /**
     * Counts the timer ticks handled so far; it is changed only in startAPP, on the main thread.
     */
    private int timesCount = 0;    //已执行的秒数

    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                //查找设备
                case DEVIEC_FOUND:
                    startAPP();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.startactivity);

        DataCache.getInstance().addActivity(this);

        welcomeTxt = (TextView) findViewById(R.id.welcome);
        start_Txt1 = (TextView) findViewById(R.id.start_txt1);

        //加载当前设备配置
        Application.getInstance().loadConfig(getApplicationContext());
        //初始化define
        Application.getInstance().init();

        // The Timer runs on its own thread, so startTask only posts a message and all UI work
        // happens in the handler.
        timer = new Timer();
        //定义一个startTask,在0秒后执行,每秒执行1次
        timer.schedule(new startTask(), 0, 1000);
    }

    private void startAPP() {
        // Traced with a known device and stored login data: ticks 1 to 6 do nothing unless the
        // user is logged in, and tick 7 calls gotoLogin. With no device, tick 5 swaps the welcome
        // text for the no-device text.
        this.timesCount++;

        //desc: 如果设备扫描一段时间没有查看到设备，则显示
        if (this.timesCount > 4) {
            //desc: 无设备，显示无设备信息
            if (DataCache.getInstance().getDeviceinfo() == null) {
                welcomeTxt.setVisibility(View.GONE);
                start_Txt1.setVisibility(View.VISIBLE);
                //desc: 无保存的用户信息，直接进入用户登录
            } else if (DataCache.getInstance().getUserInfo().getAccount() == null
                    && DataCache.getInstance().getLastLoginUserInfo() == null) {
                gotoLogin();
                return;
                //desc: 超时后强制进入登录
            } else if (this.timesCount > 6) {
                gotoLogin();
            }
        }
        //用户已登录则进入设备配置界面
        if (DataCache.getInstance().getUserInfo().isLogined()) {
            // Cancelling the timer stops further ticks before MeshSet is opened; this activity
            // itself is not finished here.
            if (timer != null)
                timer.cancel();
            Intent intent = new Intent(StartActivity.this, MeshSet.class);
            startActivity(intent);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        }

        //desc: 每3秒重新开启一次设备发现
        if (this.timesCount > 4 && this.timesCount % 3 == 0) {
            //开启发现Mesh设备
            DiscoveryService.getInstance().onConnectionOpened();
        }
    }

    public void gotoLogin() {
        if (timer != null)
            timer.cancel();
        Intent intent = new Intent(this, Login.class);
        startActivity(intent);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }


    /*
 * 线程定时执行startTask
 */
    public class startTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer thread; the null check skips posting if there is no handler.
            Message message = new Message();
            message.what = DEVIEC_FOUND;
            if (mHandler == null) {
                return;
            }
            mHandler.sendMessage(message);
        }

    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back exits the whole app through DataCache before the default handling runs.
                DataCache.getInstance().exitApp();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

}

/*
 * Measures download throughput. The start button reads the URL from the "config" preferences,
 * shows the loading view, and runs download on a new thread. That thread posts SPEED_TEST_DONE
 * with the rate, or SPEED_TEST_FAIL, to the handler, which runs on the main thread. The handler
 * hides the loading view and shows the rate or a toast. onDestroy nulls mHandler, so a reply
 * arriving after the screen is gone is dropped.
 */
package com.syritia.meshapp.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.syritia.meshapp.R;
import com.syritia.meshapp.common.DataCache;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the file at the "speedtest_url" setting on a background thread and shows the rate
 * in kilobits per second.
 */
@SuppressLint("HandlerLeak")
public class InternetSpeedtest extends AppCompatActivity {

    /**
     * Public test file used when the "config" preferences hold no "speedtest_url".
     */
    private static final String DEFAULT_SPEEDTEST_URL = "http://speedtest.tele2.net/10MB.zip";
    /**
     * Message codes between the download thread and mHandler. DONE carries the rate as a Long in
     * obj.
     */
    private static final int SPEED_TEST_DONE = 1;
    private static final int SPEED_TEST_FAIL = 2;

    private Loading mLoading;
    private TextView title;
    private ImageButton returnBtn;
    private Button startBtn;
    private TextView speedTxt;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The field is nulled in onDestroy. A reply the thread posts later is still delivered,
            // but it is ignored here.
            if (mHandler == null) {
                return;
            }
            // Every reply, success or failure, ends the loading view first.
            mLoading.end();
            switch (msg.what) {
                case SPEED_TEST_DONE:
                    // obj is the boxed long from the thread, shown followed by the unit text, for
                    // example "16777" plus the kbps string.
                    speedTxt.setText(msg.obj + " " + getString(R.string.kbps));
                    break;
                case SPEED_TEST_FAIL:
                    Toast.makeText(InternetSpeedtest.this, R.string.device_connect_network, Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.internet_speedtest);
        DataCache.getInstance().addActivity(this);
        mLoading = new Loading(this, R.id.loading);
        title = (TextView) findViewById(R.id.title);
        title.setText(R.string.speedtest_title);
        returnBtn = (ImageButton) findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataCache.getInstance().finishActivity(InternetSpeedtest.this);
            }
        });
        speedTxt = (TextView) findViewById(R.id.speed_txt);
        startBtn = (Button) findViewById(R.id.start_btn);
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String url = getSharedPreferences("config", MODE_PRIVATE)
                        .getString("speedtest_url", DEFAULT_SPEEDTEST_URL);
                // The thread keeps its own reference to the handler, because the field may be
                // nulled before the download ends.
                final Handler handler = mHandler;
                mLoading.start(R.string.loading);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs off the main thread because the download blocks for the whole
                        // transfer.
                        long kbps = download(url);
                        if (kbps < 0) {
                            handler.sendEmptyMessage(SPEED_TEST_FAIL);
                        } else {
                            // obtainMessage boxes the long into obj for the handler to print.
                            handler.obtainMessage(SPEED_TEST_DONE, kbps).sendToTarget();
                        }
                    }
                }).start();
            }
        });
    }

    /**
     * Returns the rate in kilobits per second (bits per millisecond), or -1 on a failure or a
     * status other than 200.
     */
    private static long download(String url) {
        HttpURLConnection conn = null;
        try {
            // The clock starts before connecting, so connection and header time count in the rate.
            long begin = System.currentTimeMillis();
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Each timeout is 10 s. A timeout raises an IOException, which becomes -1.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // getResponseCode sends the request. Any status other than 200 fails without reading
            // the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return -1;
            }
            InputStream in = conn.getInputStream();
            byte[] buf = new byte[8192];
            long bytes = 0;
            int n;
            // Reads to end of stream, only counting bytes. The data itself is discarded.
            while ((n = in.read(buf)) != -1) {
                bytes += n;
            }
            in.close();
            // At least 1 ms, so a very fast response cannot divide by zero.
            long elapsed = Math.max(1, System.currentTimeMillis() - begin);
            // Bits per millisecond equals kilobits per second. For example, 10,485,760 bytes in
            // 5000 ms gives 83,886,080 / 5000 = 16777 after integer division.
            return bytes * 8 / elapsed;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        } finally {
            // Runs on every path, including the early -1 return, so the connection is always
            // released.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back while loading only hides the loading view and consumes the key. The thread
            // keeps running, and its reply still updates the text.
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
        // Nulling the field makes handleMessage drop any reply that is still pending.
        mHandler = null;
        setContentView(R.layout.view_null);
        System.gc();
        super.onDestroy();
    }
}

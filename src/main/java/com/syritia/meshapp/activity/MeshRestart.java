/*
 * A confirm-then-send screen shared with the factory reset. A subclass replaces the protected text
 * ids in its constructor and overrides send. The button opens a CustomDialog, and OK calls send
 * with mHandler, showing the loading view only if the call went out. The reply comes back as code
 * 94 or 33 with a NoBodyResponse. On 200 it sets the connection-tips count, shows the success
 * text, and posts message 1000 to close the screen after Constants.NETWORK_SET_SUCCESS_DELAYED.
 */
package com.syritia.meshapp.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syritia.meshapp.R;
import com.syritia.meshapp.common.Constants;
import com.syritia.meshapp.common.CustomDialog;
import com.syritia.meshapp.common.DataCache;
import com.syritia.meshapp.http_message.NoBodyResponse;
import com.syritia.meshapp.mesh.MeshManager;

/**
 * Restarts the router after a confirmation. On a 200 reply the restart text shows and the screen
 * closes 2 s later through message 1000. MeshReset is the same screen for the factory reset.
 */
@SuppressLint("HandlerLeak")
public class MeshRestart extends AppCompatActivity {

    /** The title, button, confirmation, loading and success texts. */
    protected int titleRes = R.string.mesh_restart_title;
    /**
     * Protected and non-final so a subclass constructor can replace them. onCreate reads them only
     * after construction ends.
     */
    protected int buttonRes = R.string.mesh_restart_btn_txt;
    protected int confirmRes = R.string.tips_router_restart_confirm;
    protected int loadingRes = R.string.loading_txt_setting;
    protected int successRes = R.string.loading_txt_restarting;

    private Loading mLoading;
    /**
     * Protected so an overriding send can call a different MeshManager method, such as restore.
     */
    protected MeshManager mMeshManager;
    private TextView title;
    private ImageButton returnBtn;
    private Button restartBtn;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mHandler == null) {
                return;
            }
            switch (msg.what) {
                // Both reply codes take the same path. MeshReset's restore call replies with 33.
                case 94:
                case 33:
                    handleRestartRes(msg);
                    break;
                // Posted by handleRestartRes after a successful reply.
                case 1000:
                    DataCache.getInstance().finishActivity(MeshRestart.this);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.mesh_restart);
        DataCache.getInstance().addActivity(this);
        mLoading = new Loading(this, R.id.loading);
        mMeshManager = new MeshManager();
        title = (TextView) findViewById(R.id.title);
        // Field initializers here run before the subclass constructor body, so MeshReset's text
        // ids replace these defaults before they are read.
        title.setText(titleRes);
        returnBtn = (ImageButton) findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataCache.getInstance().finishActivity(MeshRestart.this);
            }
        });
        restartBtn = (Button) findViewById(R.id.restart_btn);
        restartBtn.setText(buttonRes);
        restartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRestartDialog().show();
            }
        });
    }

    public Dialog onRestartDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(confirmRes, false).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // OK dismisses the dialog in both cases. If the call could not be sent, the
                // network error shows and no loading view appears.
                if (send(mHandler)) {
                    mLoading.start(loadingRes);
                } else {
                    Constants.showNetWorkError(MeshRestart.this);
                }
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    /** Sends the call; false when it could not be sent. */
    protected boolean send(Handler handler) {
        return mMeshManager.restart(handler);
    }

    private void handleRestartRes(Message msg) {
        mLoading.end();
        // A null obj means no response arrived, so it is treated as a network error.
        if (msg.obj == null) {
            Constants.showNetWorkError(this);
            return;
        }
        NoBodyResponse response = (NoBodyResponse) msg.obj;
        if (response.getStatusCode() == 200) {
            Constants.setNeedConnTipsCount();
            // Shows the success text, then the delayed message 1000 closes the screen.
            mLoading.startSet(successRes);
            mHandler.sendEmptyMessageDelayed(1000, Constants.NETWORK_SET_SUCCESS_DELAYED);
        } else {
            // Non-200 replies show the text for the response's error_code, and the screen stays
            // open.
            Constants.showErrowCode(this, response.getError_code());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back while loading only hides the loading view. If the delayed 1000 is already
            // queued, it still closes the screen later.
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
        // Nulling the handler makes a queued reply or message 1000 do nothing once the screen is
        // destroyed.
        mHandler = null;
        setContentView(R.layout.view_null);
        System.gc();
        super.onDestroy();
    }
}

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
 * Restores the router to factory settings after a confirmation. On a 200 reply the reset text
 * shows and the screen closes 2 s later through message 1000.
 */
@SuppressLint("HandlerLeak")
public class MeshReset extends AppCompatActivity {

    private Loading mLoading;
    private MeshManager mMeshManager;
    private TextView title;
    private ImageButton returnBtn;
    private Button resetBtn;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mHandler == null) {
                return;
            }
            switch (msg.what) {
                case 33:
                    handleResetRes(msg);
                    break;
                case 1000:
                    DataCache.getInstance().finishActivity(MeshReset.this);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.mesh_reset);
        DataCache.getInstance().addActivity(this);
        mLoading = new Loading(this, R.id.loading);
        mMeshManager = new MeshManager();
        title = (TextView) findViewById(R.id.title);
        title.setText(R.string.mesh_reset_title);
        returnBtn = (ImageButton) findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataCache.getInstance().finishActivity(MeshReset.this);
            }
        });
        resetBtn = (Button) findViewById(R.id.reset_btn);
        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onResetDialog().show();
            }
        });
    }

    public Dialog onResetDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(R.string.tips_router_reset_confirm, false).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (mMeshManager.restore(mHandler)) {
                    mLoading.start(R.string.start_reset_router);
                } else {
                    Constants.showNetWorkError(MeshReset.this);
                }
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    private void handleResetRes(Message msg) {
        mLoading.end();
        if (msg.obj == null) {
            Constants.showNetWorkError(this);
            return;
        }
        NoBodyResponse response = (NoBodyResponse) msg.obj;
        if (response.getStatusCode() == 200) {
            Constants.setNeedConnTipsCount();
            mLoading.startSet(R.string.router_reset_success);
            mHandler.sendEmptyMessageDelayed(1000, 2000);
        } else {
            Constants.showErrowCode(this, response.getError_code());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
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
        mHandler = null;
        setContentView(R.layout.view_null);
        System.gc();
        super.onDestroy();
    }
}

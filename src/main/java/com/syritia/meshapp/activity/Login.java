/*
 * The login button checks that both fields are non-empty, calls UserManager.login with mHandler,
 * and shows the loading view only if the request was sent. The reply comes back as
 * UserManager.LOGIN with a LoginResponse in obj. A missing obj shows the network error, a 200
 * status moves on to MeshSet, and any other status shows its error code. Back while loading only
 * hides the loading view; otherwise it exits the whole app through DataCache.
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
import android.widget.EditText;
import android.widget.Toast;

import com.syritia.meshapp.R;
import com.syritia.meshapp.common.Constants;
import com.syritia.meshapp.common.DataCache;
import com.syritia.meshapp.entity.UserInfo;
import com.syritia.meshapp.http_message.LoginResponse;
import com.syritia.meshapp.user.UserManager;

/**
 * Login screen of the local router. The user name starts with the last logged-in account, or the
 * default admin account. A 200 reply opens MeshSet; UserManager has already put the user in
 * DataCache by then.
 */
@SuppressLint("HandlerLeak")
public class Login extends AppCompatActivity {

    private Loading mLoading;
    private EditText userNameEdit;
    private EditText pwdEdit;
    private Button loginBtn;
    /**
     * One UserManager per screen, created in onCreate before the button can be pressed.
     */
    private UserManager mUserManager;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mHandler == null) {
                return;
            }
            switch (msg.what) {
                case UserManager.LOGIN:
                    handleLoginRes(msg);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.login);
        // Registered so DataCache can finish this screen, or close all screens in exitApp.
        DataCache.getInstance().addActivity(this);
        mLoading = new Loading(this, R.id.loading);
        mUserManager = new UserManager();
        userNameEdit = (EditText) findViewById(R.id.user_name);
        pwdEdit = (EditText) findViewById(R.id.password);
        // Application.loadConfig fills this from the saved "last_account" setting, so a prior
        // login pre-fills the name.
        UserInfo lastUser = DataCache.getInstance().getLastLoginUserInfo();
        if (lastUser != null && lastUser.getAccount() != null) {
            userNameEdit.setText(lastUser.getAccount());
        } else {
            userNameEdit.setText(Constants.ADMIN_USER);
        }
        loginBtn = (Button) findViewById(R.id.login_btn);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = userNameEdit.getText().toString();
                String password = pwdEdit.getText().toString();
                // Empty fields stop here with a tip, and no request is sent.
                if (account.isEmpty() || password.isEmpty()) {
                    Toast.makeText(Login.this, R.string.tips_enter_valid_info, Toast.LENGTH_SHORT).show();
                    return;
                }
                // login returns false when the request could not be sent. In that case no loading
                // view is shown and the network error appears at once.
                if (mUserManager.login(mHandler, account, password)) {
                    mLoading.start(R.string.loading);
                } else {
                    Constants.showNetWorkError(Login.this);
                }
            }
        });
    }

    private void handleLoginRes(Message msg) {
        mLoading.end();
        // A null obj means no response arrived, so it is treated as a network error.
        if (msg.obj == null) {
            Constants.showNetWorkError(this);
            return;
        }
        LoginResponse response = (LoginResponse) msg.obj;
        if (response.getStatusCode() == 200) {
            startActivity(new Intent(this, MeshSet.class));
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
            // Closed through DataCache after starting MeshSet, so this screen does not stay behind
            // it.
            DataCache.getInstance().finishActivity(this);
        } else {
            // Non-200 replies show the text for the response's error_code.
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
            // Unlike the other screens, back here exits the whole app instead of closing one
            // screen.
            DataCache.getInstance().exitApp();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Nulling the handler makes a late login reply do nothing.
        mHandler = null;
        setContentView(R.layout.view_null);
        System.gc();
        super.onDestroy();
    }
}

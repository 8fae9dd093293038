/*
 * Runs the screen where the admin name and password are changed and where a router factory reset
 * is started. Two text watchers record the field lengths into canSave and apply length limits as
 * the user types. The save listener validates the input and sends the change through UserManager
 * with mHandler as the reply target. The reset path goes through a confirmation dialog and then
 * MeshManager.restore. Both replies come back to mHandler, which drives the loading overlay and
 * posts a delayed follow-up message: after a password change it logs out and opens Login, and
 * after a restore it only closes this screen.
 */
package com.syritia.meshapp.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.syritia.meshapp.R;
import com.syritia.meshapp.common.Constants;
import com.syritia.meshapp.common.CustomDialog;
import com.syritia.meshapp.common.DataCache;
import com.syritia.meshapp.common.EditTextLimit;
import com.syritia.meshapp.entity.UserInfo;
import com.syritia.meshapp.http_client.FmsAbstractHttpClient;
import com.syritia.meshapp.http_message.NoBodyResponse;
import com.syritia.meshapp.mesh.MeshManager;
import com.syritia.meshapp.user.UserManager;

public class SystemInputSet extends AppCompatActivity {
    /**
     * Overlay bound to R.id.loading; whether it is showing decides what Back does in onKeyDown.
     */
    private Loading mLoading;
    /**
     * What-code of the message posted 2000 ms after a successful password change; handling it runs
     * finishActivity.
     */
    public static final int SYSTEM_CHANGE_PWD = 1010;
    private TextView title;
    private ImageButton returnBtn;
    private Button saveBtn;
    private EditText userNameEdit;
    private EditText pwdEdit;
    private CheckBox eyeBox;
    private UserManager mUserManager;
    private EditTextLimit editTextLimit;
    /**
     * True when at least one of the two fields holds text; recomputed by setSaveBackground on
     * every text change and once at the end of onCreate.
     */
    private boolean canSave;
    /**
     * Kept current by the watchers' onTextChanged, not read from the views at save time.
     */
    private int userNameEditLength;
    private int pwdEditLength;
    private MeshManager mMeshManager;

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.system_input_set);
        // Registers with DataCache so its finishActivity helpers can close this screen later.
        DataCache.getInstance().addActivity(this);
        mLoading = new Loading(this, R.id.loading);
        mUserManager = new UserManager();
        mMeshManager = new MeshManager();
        title = findViewById(R.id.title);
        title.setText(R.string.system_set);
        saveBtn = findViewById(R.id.save_btn);
        saveBtn.setOnClickListener(new saveOnClick());
        editTextLimit = new EditTextLimit(this);
        userNameEdit = findViewById(R.id.user_name);
        // The name is preset before the watcher is attached, so it does not update
        // userNameEditLength and canSave starts false until either field is edited.
        userNameEdit.setText("admin");
        userNameEdit.addTextChangedListener(new TextWatcher() {
            private int selectionStart;
            private int selectionEnd;

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: clearing the name while the password is empty leaves both lengths at 0,
                // so canSave becomes false.
                userNameEditLength = s.length();
                setSaveBackground();
            }

            public void afterTextChanged(Editable editable) {
                // Selection is read after the edit; the limit below is skipped when the cursor
                // sits at position 0.
                selectionStart = userNameEdit.getSelectionStart();
                selectionEnd = userNameEdit.getSelectionEnd();
                if (editable == null || editable.length() == 0) {
                    return;
                }
                // setMsg names the field for the limit's message, and 32 is passed as the maximum
                // length.
                editTextLimit.setMsg(getString(R.string.user_name));
                if (selectionStart > 0) {
                    editTextLimit.LengthLimit(editable, editable.length(), 32, selectionStart, selectionEnd);
                }
            }
        });


        pwdEdit = findViewById(R.id.password);
        pwdEdit.addTextChangedListener(new TextWatcher() {
            private int selectionStart;
            private int selectionEnd;

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                pwdEditLength = s.length();
                setSaveBackground();
            }

            public void afterTextChanged(Editable editable) {
                selectionStart = pwdEdit.getSelectionStart();
                selectionEnd = pwdEdit.getSelectionEnd();
                if (editable == null || editable.length() <= 0) {
                    return;
                }
                // Same pattern as the name field, with Constants.PWD_MAXIMUM_LENGTH as the
                // maximum.
                editTextLimit.setMsg(getString(R.string.password_txt1));
                if (selectionStart > 0) {
                    editTextLimit.LengthLimit(editable, editable.length(), Constants.PWD_MAXIMUM_LENGTH, selectionStart, selectionEnd);
                }
            }
        });
        returnBtn = findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Closes through DataCache, passing editTextLimit along with the activity.
                DataCache.getInstance().finishActivity(SystemInputSet.this, editTextLimit);
            }
        });
        eyeBox = findViewById(R.id.open_pwd);
        eyeBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    // Checked shows the password as plain text; unchecked restores password
                    // masking.
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // After the input type changes, the cursor is put back at the end of the text.
                pwdEdit.setSelection(pwdEdit.getText().toString().length());
            }
        });
        // The reset image and the reset text both build and show a new confirmation dialog on each
        // tap.
        findViewById(R.id.reset_img).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onHintDialog().show();
            }
        });
        findViewById(R.id.reset_txt).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onHintDialog().show();
            }
        });
        // Sets the starting value of canSave.
        setSaveBackground();
    }

    /**
     * Reached only through SYSTEM_CHANGE_PWD. It cancels pending requests, logs out in UserManager
     * and DataCache, and replaces the cached user with new UserInfo(false). It then opens Login
     * with a slide animation and finishes this screen last.
     */
    public void finishActivity() {
        FmsAbstractHttpClient.removeALlPrevReq();
        mUserManager.logout();
        DataCache.getInstance().logOut();
        DataCache.getInstance().setUserInfo(new UserInfo(false));
        startActivity(new Intent(this, Login.class));
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        DataCache.getInstance().finishActivity(this, editTextLimit);
    }

    /**
     * Created during construction on the main thread, so every reply and delayed message is
     * handled there.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UserManager.ADMIN_PASSWORD_CHANGE:
                    // Returns early once onDestroy has set the field to null.
                    if (mHandler == null) {
                        return;
                    }
                    handleSetAdminPasswordResponse(msg);
                    break;
                case 33:
                    // router restore response
                    if (mHandler == null) {
                        return;
                    }
                    ResponseRestoreMethod(msg);
                    break;
                // Posted after a successful restore; it closes this screen without logging out.
                case 1000:
                    DataCache.getInstance().finishActivity(SystemInputSet.this);
                    break;
                case SYSTEM_CHANGE_PWD:
                    finishActivity();
                    break;
            }
        }

    };

    private void setSaveBackground() {
        // canSave is false only when both fields are empty. For example, a name of length 3 with
        // an empty password gives true, and saveOnClick's checks then reject it.
        if (userNameEditLength == 0 && pwdEditLength == 0) {
            canSave = false;
        } else {
            canSave = true;
        }
    }


    /**
     * 处理管理员密码设置响应
     *
     * @param msg
     */
    private void handleSetAdminPasswordResponse(Message msg) {
        // A null obj is treated as a network failure.
        if (msg.obj == null) {
            mLoading.end();
            Constants.showNetWorkError(SystemInputSet.this);
        } else {
            NoBodyResponse response = (NoBodyResponse) msg.obj;
            // On 200 the overlay stays up with the success text; 2000 ms later SYSTEM_CHANGE_PWD
            // triggers the logout.
            if (response.getStatusCode() == 200) {
                mLoading.startSet(R.string.loading_txt_save_success);
                mHandler.sendEmptyMessageDelayed(SYSTEM_CHANGE_PWD, 2000);
            } else {
                // Any other status hides the overlay and shows the returned error code.
                mLoading.end();
                Constants.showErrowCode(SystemInputSet.this, response.getError_code());
            }

        }
    }

    /**
     * The checks run in order: at least one field filled, name format, name length, password
     * length. Each failure returns before anything is sent.
     */
    private class saveOnClick implements View.OnClickListener {
        public void onClick(View view) {
            if (!canSave) {
                Toast toast = Toast.makeText(SystemInputSet.this, R.string.tips_enter_valid_info, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            String userName = userNameEdit.getText().toString();
            String password = pwdEdit.getText().toString();
            editTextLimit.setMsg(getString(R.string.user_name1));
            // An empty name skips both name checks, so a password-only change can pass.
            if (!userName.equals("") && !editTextLimit.startWithLetterAndNumber(userName))
                return;
            // Example: " ab c " trims to "ab c", length 4, which is under 5, so the length toast
            // is shown.
            if (!userName.equals("") && userName.trim().length() < 5) {
                Toast toast = Toast.makeText(SystemInputSet.this, R.string.tips_username_length, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            // Example: " abc1234 " trims to 7 characters and is rejected; an empty password skips
            // this check.
            if (!password.equals("") && password.trim().length() < 8) {
                Toast toast = Toast.makeText(SystemInputSet.this, R.string.tips_pwd_length, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            // The keyboard is hidden before the request goes out.
            DataCache.getInstance().hideInputMethodManager(SystemInputSet.this);
            // Lengths are checked on the trimmed values, which are what is sent. A false result
            // means the request was not sent; otherwise the reply comes back as message 12.
            if (mUserManager.adminPasswordChange(mHandler, userName.trim(), password.trim())) {
                // The overlay stays up until the reply is handled.
                mLoading.start(R.string.loading_txt_save);
            } else {
                Constants.showNetWorkError(SystemInputSet.this);
            }
        }
    }

    /**
     * 路由器恢复出厂设置响应
     *
     * @param msg
     */
    public void ResponseRestoreMethod(Message msg) {
        // A null obj is reported with the reset-failure toast, not the network error.
        if (msg.obj == null) {
            mLoading.end();
            Toast.makeText(SystemInputSet.this, R.string.router_reset_fail, Toast.LENGTH_SHORT).show();
        } else {
            NoBodyResponse response = (NoBodyResponse) msg.obj;
            if (response.getStatusCode() == 200) {
                // On 200, setNeedConnTipsCount runs before the success text is shown; message 1000
                // then closes the screen after Constants.NETWORK_SET_SUCCESS_DELAYED.
                Constants.setNeedConnTipsCount();
                mLoading.startSet(R.string.router_reset_success);
                mHandler.sendEmptyMessageDelayed(1000, Constants.NETWORK_SET_SUCCESS_DELAYED);
            } else {
                mLoading.end();
                Constants.showErrowCode(SystemInputSet.this, response.getError_code());
            }
        }
    }

    /**
     * Builds a new dialog on each call. Cancel only dismisses it; OK sends the restore with
     * mHandler and shows the overlay only if the request was sent, then dismisses in both cases.
     */
    public Dialog onHintDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(SystemInputSet.this);
        builder.setMessage(R.string.tips_router_reset_confirm, false).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (mMeshManager.restore(mHandler)) {
                    mLoading.setLoadTxt(R.string.start_reset_router);
                    mLoading.start();
                } else {
                    Constants.showNetWorkError(SystemInputSet.this);
                }
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the loading overlay shows, Back only closes the overlay and
        // the screen stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mLoading.isShow()) {
                mLoading.end();
                return false;
            }
            // With no overlay showing, the screen finishes through DataCache and the key is still
            // passed to super.
            DataCache.getInstance().finishActivity(SystemInputSet.this, editTextLimit);
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void onDestroy() {
        // After this, later password-change or restore replies return early in handleMessage.
        mHandler = null;
        // The view_null layout replaces this screen's layout before super.onDestroy runs.
        setContentView(R.layout.view_null);
        System.gc();
        super.onDestroy();
    }
}

/*
 * An Android screen that reads and edits the router's Wi-Fi settings: name, password and on/off
 * switch for the 2.4G and 5G radios, plus a prefer flag that hides the 5G fields. onCreate asks
 * MeshManager for the current settings, and the reply, posted to mHandler as message 35, fills the
 * fields. Four text watchers record field lengths that setSaveBackground turns into canSave. On
 * save, the inputs are checked against DataCache's current Wi-Fi and a confirmation dialog is
 * shown. Its OK button calls setWifi, whose reply (41) shows a restarting state and later posts
 * 1000, which closes the screen.
 */
package com.syritia.meshapp.activity;

import android.app.Dialog;
import android.content.DialogInterface;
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.syritia.meshapp.R;
import com.syritia.meshapp.common.Constants;
import com.syritia.meshapp.common.CustomDialog;
import com.syritia.meshapp.common.DataCache;
import com.syritia.meshapp.common.EditTextLimit;
import com.syritia.meshapp.common.ExpandAnimation;
import com.syritia.meshapp.http_message.GetWifiInfoResponse;
import com.syritia.meshapp.http_message.NoBodyResponse;
import com.syritia.meshapp.mesh.MeshManager;

public class WiFiSet extends AppCompatActivity {

    private EditText wifiEdit;
    private EditText FgWifiEdit;
    /**
     * Lengths are written only by the text watchers' onTextChanged. They feed setSaveBackground
     * and the minimum password length check on save.
     */
    private int wifiEditLength;
    private int FgWifiEditLength;
    private EditText pwdEdit;
    private EditText FgPwdEdit;
    private int pwdEditLength;
    private int FgPwdEditLength;
    private Switch TgSwitch;
    private Switch FgSwitch;
    private Button saveBtn;
    /**
     * Recomputed by setSaveBackground after every text change, prefer toggle and settings reply;
     * read only by saveOnClick.
     */
    private boolean canSave;
    private TextView wifiTips;
    private ImageButton returnBtn;
    private EditTextLimit editTextLimit;
    private MeshManager mMeshManager;
    private Loading mLoading;
    private TextView title;
    private CheckBox eyeBox;
    private CheckBox eyeFgBox;
    private ViewGroup wifi_5g_Layout;
    private RelativeLayout fgCheckLayout;
    private ImageView fgCheckImg;
    /**
     * Holds "0" or "1" and is sent unchanged to setWifi. "1" hides the 5G block, so only the 2.4G
     * name and password count toward canSave and the unchanged-settings check.
     */
    private String preferDefault = "0";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.wifi_set);
        // Registers the screen with DataCache; both close paths later hand it back to
        // DataCache.finishActivity.
        DataCache.getInstance().addActivity(this);

        mLoading = new Loading(this, R.id.loading);
        mMeshManager = new MeshManager();
        title = (TextView) findViewById(R.id.title);
        title.setText(R.string.wifi_set);
        wifiTips = (TextView) findViewById(R.id.wifi_tips);
        saveBtn = (Button) findViewById(R.id.save_btn);
        saveBtn.setOnClickListener(new saveOnClick());
        editTextLimit = new EditTextLimit(this);

        wifi_5g_Layout = (ViewGroup)findViewById(R.id.wifi_5g_layout);
        fgCheckImg = (ImageView)findViewById(R.id.prefer_cheak_img);
        fgCheckLayout = (RelativeLayout)findViewById(R.id.prefer_cheak_layout);
        fgCheckLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The expand animation runs on every toggle, whichever way the flag flips.
                ExpandAnimation animation = new ExpandAnimation(wifi_5g_Layout, 140);
                wifi_5g_Layout.startAnimation(animation);
                // Flips the flag and swaps the check image and tip text to match. "0" becomes "1"
                // with check_on, and "1" becomes "0" with check_off.
                if ("0".equals(preferDefault)){
                    preferDefault = "1";
                    fgCheckImg.setImageResource(R.mipmap.check_on);
                    wifiTips.setText(R.string.wifi);
                }else {
                    preferDefault = "0";
                    fgCheckImg.setImageResource(R.mipmap.check_off);
                    wifiTips.setText(R.string.two_G);
                }
                // The canSave rule depends on preferDefault, so it must be recomputed after every
                // flip.
                setSaveBackground();
                DataCache.getInstance().hideInputMethodManager(WiFiSet.this);
            }
        });

        TgSwitch = (Switch)findViewById(R.id.wifi_2g_switch);
        FgSwitch = (Switch)findViewById(R.id.wifi_5g_switch);

        wifiEdit = (EditText) findViewById(R.id.wifi_name);
        wifiEdit.addTextChangedListener(new TextWatcher() {
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Records the new length at once, so canSave follows each keystroke before
                // afterTextChanged runs the character check.
                wifiEditLength = s.length();
                setSaveBackground();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The caret is read after the edit, so selectionStart - 1 is the character just
                // typed. For example, typing "x" at the end of "ab" gives caret 3 and checks
                // charAt(2), which is 'x'.
                selectionStart = wifiEdit.getSelectionStart();
                selectionEnd = wifiEdit.getSelectionEnd();
                if (s == null || s.length() == 0) {
                    return;
                }
                // editTextLimit is shared by all four watchers, so each one sets its own message
                // before calling it.
                editTextLimit.setMsg(getString(R.string.tips_wifi_name));
                // A caret at position 0 (for example after deleting the first character) has no
                // previous character. Skipping it avoids charAt(-1).
                if (selectionStart > 0) {
                    editTextLimit.wifiNameLimit(s, s.charAt(selectionStart - 1), s.length(), Constants.WIFI_NAME_LENGTH, selectionStart, selectionEnd);
                }
            }
        });

        pwdEdit = (EditText) findViewById(R.id.password);
        pwdEdit.addTextChangedListener(new TextWatcher() {
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                pwdEditLength = s.length();
                setSaveBackground();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = pwdEdit.getSelectionStart();
                selectionEnd = pwdEdit.getSelectionEnd();
                if (s == null || s.length() <= 0) {
                    return;
                }
                // Password fields use the Chinese-and-length check with PWD_MAXIMUM_LENGTH instead
                // of the Wi-Fi name rule.
                editTextLimit.setMsg(getString(R.string.tips_wifi_pwd));
                if (selectionStart > 0) {
                    editTextLimit.ChineseAndLength(s, s.charAt(selectionStart - 1), s.length(), Constants.PWD_MAXIMUM_LENGTH, selectionStart, selectionEnd);
                }
            }
        });

        // The 5G name watcher repeats the 2.4G name logic but writes FgWifiEditLength.
        FgWifiEdit = (EditText) findViewById(R.id.wifi_5g_name);
        FgWifiEdit.addTextChangedListener(new TextWatcher() {
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                FgWifiEditLength = s.length();
                setSaveBackground();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = FgWifiEdit.getSelectionStart();
                selectionEnd = FgWifiEdit.getSelectionEnd();
                if (s == null || s.length() == 0) {
                    return;
                }
                editTextLimit.setMsg(getString(R.string.tips_wifi_name));
                if (selectionStart > 0) {
                    editTextLimit.wifiNameLimit(s, s.charAt(selectionStart - 1), s.length(), Constants.WIFI_NAME_LENGTH, selectionStart, selectionEnd);
                }
            }
        });

        // The 5G password watcher repeats the 2.4G password logic but writes FgPwdEditLength.
        FgPwdEdit = (EditText) findViewById(R.id.password_5g);
        FgPwdEdit.addTextChangedListener(new TextWatcher() {
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                FgPwdEditLength = s.length();
                setSaveBackground();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = FgPwdEdit.getSelectionStart();
                selectionEnd = FgPwdEdit.getSelectionEnd();
                if (s == null || s.length() <= 0) {
                    return;
                }
                editTextLimit.setMsg(getString(R.string.tips_wifi_pwd));
                if (selectionStart > 0) {
                    editTextLimit.ChineseAndLength(s, s.charAt(selectionStart - 1), s.length(), Constants.PWD_MAXIMUM_LENGTH, selectionStart, selectionEnd);
                }
            }
        });

        returnBtn = (ImageButton) findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finishActivity();
            }
        });

        eyeBox = (CheckBox) findViewById(R.id.open_pwd);
        eyeBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == true) {
                    // TYPE_CLASS_TEXT alone shows plain text, and adding
                    // TYPE_TEXT_VARIATION_PASSWORD masks it again. The caret is then put after the
                    // last character.
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    pwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
                pwdEdit.setSelection(pwdEdit.getText().toString().length());
            }
        });

        eyeFgBox = (CheckBox) findViewById(R.id.open_5g_pwd);
        eyeFgBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == true) {
                    // The same show and hide behaviour applies to the 5G password field.
                    FgPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    FgPwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
                FgPwdEdit.setSelection(FgPwdEdit.getText().toString().length());
            }
        });

        // getWifiInfo returns false when no request is sent. In that case the loading view never
        // starts and canSave is computed from the empty fields (all lengths 0, so false).
        // Otherwise the reply arrives as message 35.
        if(mMeshManager.getWifiInfo(mHandler)){
            mLoading.start();
        }else{
            setSaveBackground();
            Constants.showNetWorkError(this);
        }
    }

    public void finishActivity() {
        DataCache.getInstance().finishActivity(this, editTextLimit);
    }

    /**
     * With "0", any non-empty field among the four allows saving. With "1", only the 2.4G name or
     * password counts. For example, with "1", an empty 2.4G name and password and a 6-character 5G
     * name give canSave false.
     */
    private void setSaveBackground(){
        if ("0".equals(preferDefault)) {
            if (wifiEditLength == 0 && FgWifiEditLength == 0 && pwdEditLength == 0 && FgPwdEditLength == 0) {
                canSave = false;
            } else {
                canSave = true;
            }
        } else {
            if (wifiEditLength == 0 && pwdEditLength == 0) {
                canSave = false;
            } else {
                canSave = true;
            }
        }
    }

    private class saveOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A centred toast is shown and nothing is sent when every counted field is empty.
            if (!canSave) {
                Toast toast = Toast.makeText(WiFiSet.this, R.string.tips_enter_valid_info, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }

            String name24g = wifiEdit.getText().toString();
            String name5g = FgWifiEdit.getText().toString();
            String password24g = pwdEdit.getText().toString();
            String password5g = FgPwdEdit.getText().toString();
            // A checked switch means the radio is on, so its disable flag is "0"; unchecked sends
            // "1". This is the reverse of the mapping in handleGetWifiInfoRes.
            String disable_wifi_24 = TgSwitch.isChecked()?"0":"1";
            String disable_wifi_5 = FgSwitch.isChecked()?"0":"1";

            // Each value equal to the cached setting is blanked to "", so only changed values
            // count below. The cached response must be non-null here.
            GetWifiInfoResponse currentWiFi = DataCache.getInstance().getCurrentWiFi();
            if(name24g.equals(currentWiFi.getName24g()))name24g = "";
            if(name5g.equals(currentWiFi.getName5g()))name5g = "";
            if(password24g.equals(currentWiFi.getPassword24g()))password24g = "";
            if(password5g.equals(currentWiFi.getPassword5g()))password5g = "";
            // In prefer mode the 5G name and password are ignored. Saving is refused only when
            // nothing counted changed, including the prefer flag and both disable flags. For
            // example, turning one switch off alone is enough to continue.
            if("1".equals(preferDefault)){
                if(name24g.equals("") && password24g.equals("") && preferDefault.equals(currentWiFi.getPrefer_5g())
                        && disable_wifi_24.equals(currentWiFi.getDisable_wifi_24())
                        && disable_wifi_5.equals(currentWiFi.getDisable_wifi_5())){
                    Toast toast = Toast.makeText(WiFiSet.this, R.string.tips_wifi_content_repeat, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
            }else{
                if( name24g.equals("") && password24g.equals("")
                        && name5g.equals("") && password5g.equals("") && preferDefault.equals(currentWiFi.getPrefer_5g())
                        && disable_wifi_24.equals(currentWiFi.getDisable_wifi_24())
                        && disable_wifi_5.equals(currentWiFi.getDisable_wifi_5())){
                    Toast toast = Toast.makeText(WiFiSet.this, R.string.tips_wifi_content_repeat, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
            }

            // Only changed names are validated. A name that fails the start rule or ends in a
            // space stops the save with no toast here, and editTextLimit holds the name message
            // set on this line.
            editTextLimit.setMsg(getString(R.string.tips_wifi_name));
            if(!name24g.equals("")) {
                if (!editTextLimit.startWithLetterAndNumber(name24g)) {
                    return;
                }
                if (editTextLimit.endWidthSpace(name24g)) {
                    return;
                }
            }
            if(!name5g.equals("")) {
                if (!editTextLimit.startWithLetterAndNumber(name5g)) {
                    return;
                }
                if (editTextLimit.endWidthSpace(name5g)) {
                    return;
                }
            }

            // A changed password needs at least 8 characters, measured by the tracked field
            // length. A field blanked as unchanged, or an emptied one, is never checked here.
            if ((!password24g.equals("") && pwdEditLength < 8) ||
                    (!password5g.equals("") && FgPwdEditLength < 8)) {
                Toast toast = Toast.makeText(WiFiSet.this, R.string.tips_wifi_pwd_length, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            DataCache.getInstance().hideInputMethodManager(WiFiSet.this);

            //show setting tips
            String wifiName = wifiEdit.getText().toString();
            // The dialog gets the full field texts, not the blanked copies, so unchanged values
            // are sent as well. The argument order matches the dialog's parameters: 2.4G name,
            // password and flag, then the 5G ones.
            String FgWifiName = FgWifiEdit.getText().toString();
            String pwd = pwdEdit.getText().toString();
            String FgPwd = FgPwdEdit.getText().toString();
            modifyWIFIDialog(wifiName,pwd,disable_wifi_24,FgWifiName,FgPwd,disable_wifi_5).show();
        }
    }

    /**
     * Built during field setup on the UI thread, so it runs on the main looper. Message 41 is the
     * set reply and 35 is the get reply. 1000 is posted by this screen itself after a successful
     * set.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 41://set wifi info
                    // onDestroy nulls mHandler, so replies that arrive after the screen is torn
                    // down are dropped.
                    if (mHandler == null)return;
                    handleSetWiFiResponse(msg);
                    break;
                case 35://get wifi info
                    if (mHandler == null)return;
                    handleGetWifiInfoRes(msg);
                    // preferDefault is assigned after the fields are filled, so canSave is
                    // recomputed here with the final mode.
                    setSaveBackground();
                    break;
                case 1000://reboot
                    finishActivity();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A null obj means no response and gives a network error. A 200 keeps the loading view up with
     * the restarting text and closes the screen after NETWORK_SET_SUCCESS_DELAYED by way of
     * message 1000. Any other status ends the loading view and shows the error code.
     */
    private void handleSetWiFiResponse(Message msg) {
        if (msg.obj == null) {
            mLoading.end();
            Constants.showNetWorkError(this);
            return;
        }

        NoBodyResponse response = (NoBodyResponse) msg.obj;
        if (response.getStatusCode() == 200) {
            Constants.setNeedConnTipsCount();
            mLoading.startSet(R.string.loading_txt_restarting);
            mHandler.sendEmptyMessageDelayed(1000, Constants.NETWORK_SET_SUCCESS_DELAYED);
        } else {
            mLoading.end();
            Constants.showErrowCode(this, response.getError_code());
        }
    }

    private void handleGetWifiInfoRes(Message msg) {
        // The back key ends the loading view while waiting. A reply that arrives after that is
        // ignored, so the fields are not filled behind the user's back.
        if(!mLoading.isShow())return;
        mLoading.end();
        if (msg.obj == null) {
            Constants.showNetWorkError(this);
            return;
        }
        GetWifiInfoResponse response = (GetWifiInfoResponse) msg.obj;
        if (response.getStatusCode() == 200) {
            wifiEdit.setText(response.getName24g());
            // setText fires the watcher first, so the recorded length already matches the new
            // text. For example, setText("Home") sets wifiEditLength to 4, and setSelection(4)
            // puts the caret at the end.
            wifiEdit.setSelection(wifiEditLength);
            FgWifiEdit.setText(response.getName5g());
            FgWifiEdit.setSelection(FgWifiEditLength);
            pwdEdit.setText(response.getPassword24g());
            FgPwdEdit.setText(response.getPassword5g());
            // With prefer "1", the check row becomes INVISIBLE (its space is kept) and the 5G
            // block is removed with GONE. A null value or anything else shows the row and animates
            // the 5G block open.
            if(null != response.getPrefer_5g() && "1".equals(response.getPrefer_5g())){
                preferDefault = "1";
                fgCheckLayout.setVisibility(View.INVISIBLE);
                fgCheckImg.setImageResource(R.mipmap.check_on);
                wifiTips.setText(R.string.wifi);
                wifi_5g_Layout.setVisibility(View.GONE);
            }else{
                preferDefault = "0";
                fgCheckLayout.setVisibility(View.VISIBLE);
                ExpandAnimation animation = new ExpandAnimation(wifi_5g_Layout, 140);
                wifi_5g_Layout.startAnimation(animation);
                fgCheckImg.setImageResource(R.mipmap.check_off);
                wifiTips.setText(R.string.two_G);
            }
            // Only a disable value of "1" turns a switch off. null or any other value leaves the
            // radio shown as on.
            if(null != response.getDisable_wifi_24() && "1".equals(response.getDisable_wifi_24())){
                TgSwitch.setChecked(false);
            }else{
                TgSwitch.setChecked(true);
            }
            if(null != response.getDisable_wifi_5() && "1".equals(response.getDisable_wifi_5())){
                FgSwitch.setChecked(false);
            }else{
                FgSwitch.setChecked(true);
            }
        } else {
            Constants.showErrowCode(this, response.getError_code());
        }
    }

    /**
     * The OK handler reads preferDefault when it is clicked, not when the dialog is built. Only a
     * request that setWifi accepts starts the saving state; otherwise a network error is shown.
     * The dialog is dismissed in both cases.
     */
    public Dialog modifyWIFIDialog(final String name24g, final String password24g, final String disable_wifi_24,
                                   final String name5g, final String password5g, final String disable_wifi_5){
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(R.string.sky_wifi_set_restart_tips,false)
                .setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    };
                }).setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //save click
                if(mMeshManager.setWifi(mHandler,name24g,password24g,disable_wifi_24,name5g,password5g,disable_wifi_5,preferDefault)){
                    mLoading.start(R.string.loading_txt_save);
                }else {
                    Constants.showNetWorkError(WiFiSet.this);
                }
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While loading, Back only ends the loading view and returns false without closing the
        // screen, which makes a late settings reply be ignored. Otherwise it closes through the
        // DataCache overload without editTextLimit, unlike finishActivity().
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
        // Nulling mHandler makes the 41 and 35 cases return early for messages still queued. A
        // blank layout is then set before the GC request.
        mHandler = null;
        setContentView(R.layout.view_null);
        System.gc();
        super.onDestroy();
    }
}

/*
 * Lets the user choose how the device reaches the internet: a PPPoE dial account, DHCP with
 * optional custom DNS, or a static address. The choice is sent through MeshManager. onCreate
 * builds three pages for a ViewPager, ties three radio buttons to them and requests the current
 * settings. The reply goes through mHandler to handleGetNetworkInfoRes, and initEdit then fills
 * the fields and picks the mode. Text watchers record field lengths that setSaveBackground turns
 * into the canSave flag, which saveOnClick checks before it validates, asks for confirmation and
 * sends; a 200 reply later closes the activity through a delayed handler message.
 */
package com.syritia.meshapp.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syritia.meshapp.R;
import com.syritia.meshapp.common.Constants;
import com.syritia.meshapp.common.CustomDialog;
import com.syritia.meshapp.common.DataCache;
import com.syritia.meshapp.common.ExpandAnimation;
import com.syritia.meshapp.http_message.GetNetworkInfoResponse;
import com.syritia.meshapp.http_message.InternetSetResponse;
import com.syritia.meshapp.mesh.MeshManager;

import java.util.ArrayList;
import java.util.List;

public class InternetSet extends AppCompatActivity{
    private TextView title;
    private ImageButton returnBtn;
    private RadioButton dialBox, staticBox, dynamicBox;
    private Button saveBtn;
    private Loading mLoading;
    /**
     * Last settings read from the device. It starts as an empty response, so saveOnClick always
     * has an object to compare against, and handleGetNetworkInfoRes replaces it only on a 200
     * reply.
     */
    private GetNetworkInfoResponse getNetworkInfo;

    /**
     * Page indices into listViews. They must match the order in which onCreate adds the three
     * views, because both the radio handler and the page listener map between boxes and pages
     * through them.
     */
    private int dialPage = 0, dynamicPage = 1, staticPage = 2;

    private ViewPageAdapter pagerAdapter;
    private ViewPager viewPager;
    /**
     * Holds the three page views in page order for ViewPageAdapter.
     */
    private List<View> listViews = new ArrayList<>();

    private View dialContent, dynamicContent, staticContent;

    private EditText internetEdit, pwdEdit, dialDnsEdit, dialDnsbEdit,
            dynamicDnsEdit, dynamicDnsbEdit,
            ipAddressEdit, subnetMaskEdit, defaultGatewayEdit, dnsEdit, dnsbEdit;
    private ImageView dialDnsCheckImg, dynamicDnsCheckImg;
    private RelativeLayout dialDnsCheckLayout, dynamicDnsCheckLayout;
    private LinearLayout dialDnsLayout, dynamicDnsLayout;
    private CheckBox cBox;

    /**
     * Current text lengths, written by each watched field's onTextChanged and read by
     * setSaveBackground. The secondary DNS fields have no watcher, so they never block saving.
     */
    private int internetEditLength, pwdEditLength, dialDnsEditLength, dynamicDnsEditLength,
            ipAddressEditLength, subnetMaskEditLength, defaultGatewayEditLength, dnsEditLength;

    private static final int ACCOUNT_LENGTH = 64;

    /**
     * LAN address that isSameNetworkSegment compares a static WAN address against. initEdit
     * replaces this default when the reply carries a value.
     */
    private String mLan_gateway = "192.168.1.254";
    /**
     * Custom-DNS switches for the dial and DHCP pages, held as the strings "0" (off) and "1" (on).
     * They are compared with the reply's string fields and passed unchanged to setDial and
     * setDynamicIP.
     */
    private String dialDefineDns = "0";
    private String dynamicDefineDns = "0";

    /**
     * Written only through canSave(boolean) from setSaveBackground; saveOnClick goes no further
     * while it is false.
     */
    private boolean canSave;

    private MeshManager mMeshManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.internet_set);
        DataCache.getInstance().addActivity(this);

        mLoading = new Loading(this, R.id.loading);
        mMeshManager = new MeshManager();

        title = (TextView) findViewById(R.id.title);
        title.setText(R.string.internet_set);

        getNetworkInfo = new GetNetworkInfoResponse();

        returnBtn = (ImageButton) findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes through DataCache, the same registry this activity joined at the start of
                // onCreate.
                DataCache.getInstance().finishActivity(InternetSet.this);
            }
        });

        dialBox = (RadioButton) findViewById(R.id.dial_box);
        dynamicBox = (RadioButton) findViewById(R.id.dynamic_box);
        staticBox = (RadioButton) findViewById(R.id.static_box);

        // One listener class serves all three boxes. It unchecks the other two, so the boxes act
        // as a single exclusive choice.
        dialBox.setOnCheckedChangeListener(new OnCheckedChangeImpl());
        dynamicBox.setOnCheckedChangeListener(new OnCheckedChangeImpl());
        staticBox.setOnCheckedChangeListener(new OnCheckedChangeImpl());

        //init dial content
        initDialContent();
        //init dynamic content
        initDynamicContent();
        //init static content
        initStaticContent();

        // The order of adding fixes the page indices: dial at 0, DHCP at 1, static at 2.
        listViews.add(dialContent);
        listViews.add(dynamicContent);
        listViews.add(staticContent);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new ViewPageAdapter(listViews);
        viewPager.setAdapter(pagerAdapter);

        // Swiping checks the matching box, whose listener then calls setCurrentItem on the page
        // already shown and re-runs setSaveBackground. Checking a box that is already checked
        // fires no listener, so the two listeners do not loop.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == dialPage) {
                    dialBox.setChecked(true);
                } else if (position == dynamicPage){
                    dynamicBox.setChecked(true);
                } else if (position == staticPage){
                    staticBox.setChecked(true);
                }

            }
        });

        saveBtn = (Button) findViewById(R.id.save_btn);
        saveBtn.setOnClickListener(new saveOnClick());
        // On true the loading overlay stays up until the reply, delivered through mHandler,
        // reaches handleGetNetworkInfoRes, which ends it. On false a network error is shown at
        // once and the fields stay empty.
        if (mMeshManager.getNetworkInfo(mHandler)){
            mLoading.setLoadTxt(R.string.loading);
            mLoading.start();
        } else {
            Constants.showNetWorkError(this);
        }
    }

    /**
     * Update whether the current settings can be saved
     */
    private void setSaveBackground(){
        // Only the checked mode's fields count. Dial needs account and password, plus the first
        // DNS field while custom DNS is on. DHCP needs nothing unless custom DNS is on. Static
        // needs address, mask, gateway and first DNS. For example, dial with account and password
        // typed and custom DNS on but the DNS field empty gives false. With no box checked,
        // canSave keeps its last value.
        if (dialBox.isChecked()){
            if (internetEditLength != 0 && pwdEditLength!= 0){
                if ("0".equals(dialDefineDns)){
                    canSave(true);
                } else if (dialDnsEditLength != 0){
                    canSave(true);
                } else {
                    canSave(false);
                }
            } else {
                canSave(false);
            }
        } else if (dynamicBox.isChecked()){
            if (dynamicDefineDns.equals("0")){
                canSave(true);
            } else if (dynamicDnsEditLength != 0){
                canSave(true);
            } else {
                canSave(false);
            }
        } else if (staticBox.isChecked()){
            if (ipAddressEditLength != 0 && subnetMaskEditLength != 0 &&
                    defaultGatewayEditLength != 0 && dnsEditLength != 0){
                canSave(true);
            } else {
                canSave(false);
            }
        }
    }

    /**
     * Stores the flag only; nothing here changes how the save button looks.
     */
    public void canSave(boolean flag){
        canSave = flag;
    }

    /**
     * Initialise PPPOE layout
     */
    public void initDialContent(){
        dialContent = LayoutInflater.from(this).inflate(R.layout.internet_pppoe, null);
        internetEdit = (EditText) dialContent.findViewById(R.id.internet_name_edit);
        internetEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Records the length and re-evaluates at once, so canSave follows every keystroke.
                internetEditLength = s.length();
                setSaveBackground();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            private int selectionStart;
            private int selectionEnd;
            @Override
            public void afterTextChanged(Editable s) {
                // The selection is read after the edit, so selectionStart-1 points at the
                // character just typed.
                selectionStart = internetEdit.getSelectionStart();
                selectionEnd = internetEdit.getSelectionEnd();
                if (s != null && s.length()!= 0){
                    // Past 64 characters a toast is shown and the character before the cursor is
                    // removed. Every "1" in the resource text is replaced by "64". Deleting from
                    // the Editable inside afterTextChanged fires this watcher again, so
                    // onTextChanged records the shorter length and the check repeats on the new
                    // text.
                    if (s.length() > ACCOUNT_LENGTH){
                        String tips = getString(R.string.tips_account_length);
                        CharSequence target = "1";
                        CharSequence replaceValue = ACCOUNT_LENGTH + "";
                        tips = tips.replace(target, replaceValue);
                        Toast toast = Toast.makeText(InternetSet.this, tips, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        // With the cursor after a 65th character, selectionStart and selectionEnd
                        // are both 65, so delete(64, 65) removes that character and leaves 64.
                        s.delete(selectionStart-1, selectionEnd);
                    }
                }
            }
        });

        pwdEdit = (EditText) dialContent.findViewById(R.id.password_edit);
        pwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                pwdEditLength = s.length();
                setSaveBackground();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            private int selectionStart;
            private int selectionEnd;
            @Override
            public void afterTextChanged(Editable s) {
                // Same length limit and trimming as the account field, sharing ACCOUNT_LENGTH.
                selectionStart = pwdEdit.getSelectionStart();
                selectionEnd = pwdEdit.getSelectionEnd();
                if (s != null && s.length()!= 0){
                    if (s.length() > ACCOUNT_LENGTH){
                        String tips = getString(R.string.tips_account_length);
                        CharSequence target = "1";
                        CharSequence replaceValue = ACCOUNT_LENGTH + "";
                        tips = tips.replace(target, replaceValue);
                        Toast toast = Toast.makeText(InternetSet.this, tips, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        s.delete(selectionStart-1, selectionEnd);
                    }
                }
            }
        });
        cBox = (CheckBox) dialContent.findViewById(R.id.open_pwd);
        cBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When checked, the password is shown as plain text by leaving the password
                // variation; when unchecked, it is masked again.
                if (isChecked) {
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                } else {
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Puts the cursor back at the end of the text after the input type change, using
                // the length the watcher keeps.
                pwdEdit.setSelection(pwdEditLength);
            }
        });
        // Only the first custom DNS field is watched, because setSaveBackground requires only it.
        // The second is optional and is checked only at save time.
        dialDnsEdit = (EditText) dialContent.findViewById(R.id.dial_dns_edit);
        dialDnsEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                dialDnsEditLength = s.length();
                setSaveBackground();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        dialDnsbEdit = (EditText) dialContent.findViewById(R.id.dial_dnsb_edit);

        //init layout and image
        dialDnsLayout = (LinearLayout) dialContent.findViewById(R.id.dial_define_dns_layout);
        dialDnsCheckImg = (ImageView) dialContent.findViewById(R.id.dial_define_dns_cheak_img);
        dialDnsCheckLayout = (RelativeLayout) dialContent.findViewById(R.id.dial_define_dns_cheak_layout);
        dialDnsCheckLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The animation runs on every tap, for both opening and closing, while the flag
                // and icon toggle. setSaveBackground runs again because the flag decides whether
                // the DNS field is required.
                ExpandAnimation animation = new ExpandAnimation(dialDnsLayout, 130);
                dialDnsLayout.startAnimation(animation);
                if ("0".equals(dialDefineDns)){
                    dialDefineDns = "1";
                    dialDnsCheckImg.setImageResource(R.mipmap.check_on);
                } else {
                    dialDefineDns = "0";
                    dialDnsCheckImg.setImageResource(R.mipmap.check_off);
                }
                setSaveBackground();
            }
        });
    }

    /**
     * Initialise DHCP layout
     */
    public void initDynamicContent(){
        dynamicContent = LayoutInflater.from(this).inflate(R.layout.internet_dhcp, null);

        // On the DHCP page the only required input is the first DNS field, and only while custom
        // DNS is on.
        dynamicDnsEdit = (EditText) dynamicContent.findViewById(R.id.dynamic_dns_edit);
        dynamicDnsEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                dynamicDnsEditLength = s.length();
                setSaveBackground();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        dynamicDnsbEdit = (EditText) dynamicContent.findViewById(R.id.dynamic_dnsb_edit);

        //init layout and image
        dynamicDnsLayout = (LinearLayout) dynamicContent.findViewById(R.id.dynamic_define_dns_layout);
        dynamicDnsCheckImg = (ImageView) dynamicContent.findViewById(R.id.dynamic_define_dns_cheak_img);
        dynamicDnsCheckLayout = (RelativeLayout) dynamicContent.findViewById(R.id.dynamic_define_dns_cheak_layout);
        dynamicDnsCheckLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as on the dial page, but for the DHCP flag and layout.
                ExpandAnimation animation = new ExpandAnimation(dynamicDnsLayout, 130);
                dynamicDnsLayout.startAnimation(animation);
                if ("0".equals(dynamicDefineDns)){
                    dynamicDefineDns = "1";
                    dynamicDnsCheckImg.setImageResource(R.mipmap.check_on);
                } else {
                    dynamicDefineDns = "0";
                    dynamicDnsCheckImg.setImageResource(R.mipmap.check_off);
                }
                setSaveBackground();
            }
        });
    }

    /**
     * Initialise static layout
     */
    public void initStaticContent(){
        staticContent = LayoutInflater.from(this).inflate(R.layout.internet_static, null);

        ipAddressEdit = (EditText) staticContent.findViewById(R.id.ip_address_edit);
        subnetMaskEdit = (EditText) staticContent.findViewById(R.id.subnet_mask_edit);
        defaultGatewayEdit = (EditText) staticContent.findViewById(R.id.default_gateway_edit);
        dnsEdit = (EditText) staticContent.findViewById(R.id.dns_edit);
        dnsbEdit = (EditText) staticContent.findViewById(R.id.dnsb_edit);

        // When the mask or gateway field gains focus and is still empty, it is filled from the IP
        // address (see setSubnetMask and setDefaultGateway).
        subnetMaskEdit.setOnFocusChangeListener(new OnFocusChangeImpl());
        defaultGatewayEdit.setOnFocusChangeListener(new OnFocusChangeImpl());

        // These four watchers feed the static-mode rule in setSaveBackground. The secondary DNS
        // field has no watcher because it is optional.
        ipAddressEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ipAddressEditLength = s.length();
                setSaveBackground();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        subnetMaskEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                subnetMaskEditLength = s.length();
                setSaveBackground();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        defaultGatewayEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                defaultGatewayEditLength = s.length();
                setSaveBackground();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        dnsEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                dnsEditLength = s.length();
                setSaveBackground();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * The first box gets the accent colour and the other two the normal text colour, so callers
     * pass the selected box first.
     */
    public void setBoxTxtColor(RadioButton r1, RadioButton r2, RadioButton r3){
        r1.setTextColor(getResources().getColor(R.color.sky_green_color));
        r2.setTextColor(getResources().getColor(R.color.colorMeshInfoTxt));
        r3.setTextColor(getResources().getColor(R.color.colorMeshInfoTxt));
    }

    private class OnCheckedChangeImpl implements CompoundButton.OnCheckedChangeListener{
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // Only the newly checked box acts. The setChecked(false) calls below fire this
            // listener again with b false, which does nothing.
            if (b){
                switch (compoundButton.getId()){
                    case R.id.dial_box:
                        dynamicBox.setChecked(false);
                        staticBox.setChecked(false);
                        // setCurrentItem fires onPageSelected, which calls setChecked(true) on
                        // this box that is already checked, so no further callback follows.
                        viewPager.setCurrentItem(dialPage);
                        setBoxTxtColor(dialBox, dynamicBox, staticBox);
                        break;
                    case R.id.dynamic_box:
                        dialBox.setChecked(false);
                        staticBox.setChecked(false);
                        viewPager.setCurrentItem(dynamicPage);
                        setBoxTxtColor(dynamicBox, dialBox, staticBox);
                        break;
                    case R.id.static_box:
                        dynamicBox.setChecked(false);
                        dialBox.setChecked(false);
                        viewPager.setCurrentItem(staticPage);
                        setBoxTxtColor(staticBox, dialBox, dynamicBox);
                        break;
                }
                // Re-evaluated because each mode requires different fields.
                setSaveBackground();
            }
        }
    }

    /**
     * Shows a short toast centred on the screen; the validation helpers use it for their messages.
     */
    public void showToast(int id){
        Toast toast = Toast.makeText(this, id, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Attached only to the mask and gateway fields, in initStaticContent.
     */
    private class OnFocusChangeImpl implements View.OnFocusChangeListener{
        @Override
        public void onFocusChange(View view, boolean b) {
            // Acts only on gaining focus; losing focus leaves the field as typed.
            switch (view.getId()){
                case R.id.subnet_mask_edit:
                    if (b){
                        setSubnetMask(subnetMaskEdit, ipAddressEdit.getText().toString());
                    }
                    break;
                case R.id.default_gateway_edit:
                    if (b){
                        setDefaultGateway(defaultGatewayEdit, ipAddressEdit.getText().toString(),
                                subnetMaskEdit.getText().toString());
                    }
                    break;
            }
        }
    }


    public boolean isSameNetworkSegment(String ip, String mask){
        if (mLan_gateway != null){
            if (!mLan_gateway.equals("")){
                String[] ipList = ip.split("\\.");
                String[] lanIpList = mLan_gateway.split("\\.");
                String[] maskList = mask.split("\\.");
                String ipResult = "", lanIpResult = "";
                for (int i = 0; i < ipList.length; i ++){
                    ipResult += (Integer.valueOf(ipList[i]) & Integer.valueOf(maskList[i])) + ".";
                    lanIpResult += (Integer.valueOf(lanIpList[i]) & Integer.valueOf(maskList[i])) + ".";
                }
                if (ipResult.equals(lanIpResult)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Automatically fill in the subnet mask from the IP address class
     */
    public void setSubnetMask(EditText edit, String ip){
        // Never overwrites a mask the user already entered.
        if (!edit.getText().toString().equals("")){
            return;
        }
        // With no address to derive from, focus is removed and the keyboard hidden before the
        // toast, and the field stays empty.
        if (ip.equals("")){
            edit.clearFocus();
            DataCache.getInstance().hideInputMethodManager(this);
            showToast(R.string.tips_please_input_IP);
            return;
        }

        // checkIP shows its own toast, so none is added here.
        if (!checkIP(ip, 1)){
            edit.clearFocus();
            DataCache.getInstance().hideInputMethodManager(this);
            return;
        }
        String[] str = ip.split("\\.");
        int number = Integer.valueOf(str[0]);
        if (number >= 0 && number < 128){
            edit.setText("255.0.0.0");
        } else if (number >= 128 && number < 192){
            edit.setText("255.255.0.0");
        } else if (number >= 192 && number < 224){
            edit.setText("255.255.255.0");
        }
    }

    /**
     * Automatically fill in the gateway
     */
    public void setDefaultGateway(EditText edit, String ip, String mask){
        // Like setSubnetMask, it keeps any text already entered and needs an address first; it
        // also needs a mask.
        if (!edit.getText().toString().equals("")){
            return;
        }
        if (ip.equals("")){
            edit.clearFocus();
            DataCache.getInstance().hideInputMethodManager(this);
            showToast(R.string.tips_please_input_IP);
            return;
        }

        if (mask.equals("")){
            edit.clearFocus();
            DataCache.getInstance().hideInputMethodManager(this);
            showToast(R.string.tips_please_input_subnetMask);
            return;
        }

        if (!checkIP(ip, 1)){
            edit.clearFocus();
            DataCache.getInstance().hideInputMethodManager(this);
            return;
        }

        // checkSubnetMask shows no toast of its own, unlike checkIP, so the message is shown here.
        if (!checkSubnetMask(mask)){
            edit.clearFocus();
            DataCache.getInstance().hideInputMethodManager(this);
            showToast(R.string.tips_subnetMask_invalid);
            return;
        }

        String[] str = ip.split("\\.");
        int number = Integer.valueOf(str[0]);
        if (number >= 0 && number < 128){
            edit.setText(str[0]+".1.1.1");
        } else if (number >= 128 && number < 192){
            edit.setText(str[0]+"."+str[1]+".1.1");
        } else if (number >= 192 && number < 224){
            edit.setText(str[0]+"."+str[1]+"."+str[2]+".1");
        }
    }

    /**
     * Validates a dotted address and shows a toast naming the failure. type picks the wording: 1
     * for an IP address, 2 for a default gateway, any other value for DNS. An empty string returns
     * true, which lets the optional secondary DNS fields pass. The first octet must be 0 to 223
     * and not 127, and the last octet may not be 0 or 255. A part that is empty or not one to
     * three digits makes the address invalid.
     */
    public boolean checkIP(String ip, int type){
        if (ip.equals("")){
            return true;
        }
        String[] str = ip.split("\\.");
        // split drops trailing empty strings, so "10.0.0." yields three parts and takes the
        // invalid branch, as does an empty or over-long part such as "10..0.1".
        if (str.length == 4 && ip.matches("(\\d{1,3}\\.){3}\\d{1,3}")){
            // parseInt cannot fail here, because the pattern allows only one to three digits per
            // part, at most 999.
            int str0 = Integer.parseInt(str[0]);
            int str1 = Integer.parseInt(str[1]);
            int str2 = Integer.parseInt(str[2]);
            int str3 = Integer.parseInt(str[3]);
            if (!(str0 >= 0 && str0 <= 223) || (str0 == 127) || !(str1 >= 0 & str1 <= 255)
                    || !(str2 >= 0 && str2 <= 255) || !(str3 >= 0 && str3 <= 255)){
                showToast(R.string.tips_ip_address_segment);
                return false;
            } else {
                if (str3 == 0){
                    if (type == 1){
                        showToast(R.string.tips_ip_end_0);
                    } else if (type == 2){
                        showToast(R.string.tips_defaultGateway_end_0);
                    } else {
                        showToast(R.string.tips_dns_end_0);
                    }
                    return false;
                } else if (str3 == 255){
                    if (type == 1){
                        showToast(R.string.tips_ip_end_255);
                    } else if (type == 2){
                        showToast(R.string.tips_defaultGateway_end_255);
                    } else {
                        showToast(R.string.tips_dns_end_255);
                    }
                    return false;
                } else {
                    return true;
                }
            }
        } else {
            if (type == 1){
                showToast(R.string.tips_ip_address_invalid);
            } else if (type == 2){
                showToast(R.string.tips_default_gateway_invalid);
            } else {
                showToast(R.string.tips_dns_invalid);
            }
            return false;
        }
    }

    /**
     * Validates a dotted subnet mask. An empty string returns true. Anything that is not four parts
     * of one to three digits, or has a part outside 0 to 255, returns false. No toast is shown
     * here, so callers show their own message.
     */
    public boolean checkSubnetMask(String ip){
        if (ip.equals("")){
            return true;
        }
        String[] str = ip.split("\\.");
        // As in checkIP, the part count and the pattern together reject forms such as
        // "255.255.255." and "255..255.0".
        if (str.length == 4 && ip.matches("(\\d{1,3}\\.){3}\\d{1,3}")){
            int str0 = Integer.parseInt(str[0]);
            int str1 = Integer.parseInt(str[1]);
            int str2 = Integer.parseInt(str[2]);
            int str3 = Integer.parseInt(str[3]);
            if (!(str0 >= 0 && str0 <= 255) || !(str1 >= 0 & str1 <= 255)
                    || !(str2 >= 0 && str2 <= 255) || !(str3 >= 0 && str3 <= 255)){
                return false;
            } else {
                String ipStr = "";
                for(int i= 0;i<str.length;i++){
                    String binaryString = Integer.toBinaryString(Integer.parseInt(str[i]));
                    int temp = 8 - binaryString.length();
                    for(int j = 0;j< temp;j++){
                        binaryString = "0" + binaryString;
                    }
                    ipStr = ipStr + binaryString;
                }
                String regex = "^[1]*[0]*$";
                if (ipStr.matches(regex)){
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Handles the save button. It checks canSave, reads and validates the checked mode's fields,
     * stops when they equal the last reply, and then asks for confirmation before sending.
     */
    private class saveOnClick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // canSave only says that the required fields are non-empty; the format checks come
            // later in this method.
            if (!canSave){
                Toast toast = Toast.makeText(InternetSet.this, R.string.tips_enter_valid_info, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            // Values that belong to other modes stay null.
            String account = null, password = null, definedDns = null, definedDnsb = null,
                ipAddress = null, subnetMask = null, defaultGateway = null, dns = null, dnsb = null;
            if (dialBox.isChecked()){
                account = internetEdit.getText().toString();
                password = pwdEdit.getText().toString();
                definedDns = dialDnsEdit.getText().toString();
                definedDnsb = dialDnsbEdit.getText().toString();
                // Duplicate check for dial mode, made only when the device reports network type
                // "0". The same account, password and custom-DNS flag, plus the same two DNS
                // values while custom DNS is on, show the repeat toast and stop. String.equals
                // returns false for a null reply value, so a missing field never counts as
                // unchanged.
                if ("0".equals(getNetworkInfo.getNetwork_type())){
                    if (account.equals(getNetworkInfo.getAccount())
                            && password.equals(getNetworkInfo.getPassword())){
                        if (dialDefineDns.equals(getNetworkInfo.getIs_defined_dns())){
                            if ("0".equals(dialDefineDns)){
                                Toast toast = Toast.makeText(InternetSet.this, R.string.tips_broad_band_repeat, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                return;
                            } else if ("1".equals(dialDefineDns)){
                                if (definedDns.equals(getNetworkInfo.getDefined_dns())){
                                    if (definedDnsb.equals(getNetworkInfo.getDefined_dns_b())){
                                        Toast toast = Toast.makeText(InternetSet.this, R.string.tips_broad_band_repeat, Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
                // With custom DNS on, both fields go through checkIP as DNS (type 3); the second
                // may be empty because checkIP accepts an empty string. With it off, the DNS
                // values are set to null, so setDial receives null for them.
                if ("1".equals(dialDefineDns)){
                    if (!checkIP(definedDns, 3)){
                        return;
                    }
                    if (!checkIP(definedDnsb, 3)){
                        return;
                    }
                } else {
                    definedDns = null;
                    definedDnsb = null;
                }
            } else if (dynamicBox.isChecked()){
                definedDns = dynamicDnsEdit.getText().toString();
                definedDnsb = dynamicDnsbEdit.getText().toString();
                // Duplicate check for DHCP, made only when the reported type is "1". It compares
                // the custom-DNS flag and, while that is on, both DHCP DNS values, which
                // handleGetNetworkInfoRes fills from the dial values when the reply lacks them.
                if ("1".equals(getNetworkInfo.getNetwork_type())){
                    if (dynamicDefineDns.equals(getNetworkInfo.getIs_defined_dns_dhcp())){
                        if ("0".equals(dynamicDefineDns)){
                            Toast toast = Toast.makeText(InternetSet.this, R.string.tips_webacces_method_repeat, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            return;
                        } else if ("1".equals(dynamicDefineDns)){
                            if (definedDns.equals(getNetworkInfo.getDefined_dns_dhcp())){
                                if (definedDnsb.equals(getNetworkInfo.getDefined_dns_b_dhcp())){
                                    Toast toast = Toast.makeText(InternetSet.this, R.string.tips_webacces_method_repeat, Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    return;
                                }
                            }
                        }
                    }
                }
                // Same DNS validation and clearing as the dial branch.
                if (dynamicDefineDns.equals("1")){
                    if (!checkIP(definedDns, 3)){
                        return;
                    }
                    if (!checkIP(definedDnsb, 3)){
                        return;
                    }
                } else {
                    definedDns = null;
                    definedDnsb = null;
                }
            } else if (staticBox.isChecked()){
                ipAddress = ipAddressEdit.getText().toString();
                subnetMask = subnetMaskEdit.getText().toString();
                defaultGateway = defaultGatewayEdit.getText().toString();
                dns = dnsEdit.getText().toString();
                dnsb = dnsbEdit.getText().toString();
                // Checked in the order address, mask, gateway, DNS, secondary DNS. The first
                // failure shows its toast and stops. The secondary DNS may be empty.
                if (!checkIP(ipAddress, 1)){
                    return;
                }
                if (!checkSubnetMask(subnetMask)){
                    showToast(R.string.tips_subnetMask_invalid);
                    return;
                }
                if (!checkIP(defaultGateway, 2)){
                    return;
                }
                if (!checkIP(dns, 3)){
                    return;
                }
                if (!checkIP(dnsb, 3)){
                    return;
                }
                // A WAN address inside the LAN's segment is refused.
                if (isSameNetworkSegment(ipAddress, subnetMask)){
                    showToast(R.string.tips_wanIP_equal_lanIP);
                    return;
                }
                // All five values equal to the last reply while the reported type is "2" counts as
                // no change.
                if (ipAddress.equals(getNetworkInfo.getIp_address())){
                    if (subnetMask.equals(getNetworkInfo.getSubnet_mask())){
                        if (defaultGateway.equals(getNetworkInfo.getDefault_gateway())){
                            if (dns.equals(getNetworkInfo.getDns())){
                                if (dnsb.equals(getNetworkInfo.getDns_b())){
                                    if ("2".equals(getNetworkInfo.getNetwork_type())){
                                        showToast(R.string.tips_static_ip_repeat);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
                // Empty DNS entries become null. Only dnsb can be empty here, because canSave
                // requires the first DNS field.
                if (dns.equals("")){
                    dns = null;
                }
                if (dnsb.equals("")){
                    dnsb = null;
                }
            }

            // The keyboard is hidden before the confirmation dialog opens.
            DataCache.getInstance().hideInputMethodManager(InternetSet.this);
            // Final copies let the dialog's anonymous listener capture values that were reassigned
            // above.
            final String finalDefinedDns = definedDns;
            final String finalDns = dns;
            final String finalDefinedDnsb = definedDnsb;
            final String finalDnsb = dnsb;
            final String finalDefaultGateway = defaultGateway;
            final String finalIpAddress = ipAddress;
            final String finalSubnetMask = subnetMask;
            final String finalAccount = account;
            final String finalPassword = password;
            CustomDialog.Builder builder = new CustomDialog.Builder(InternetSet.this);
            builder.setMessage(R.string.sky_internet_set_restart_tips, false)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            boolean flag = false;
                            // Branches on the box checked when OK is pressed and sends the copies
                            // made above through the matching MeshManager call.
                            if (dialBox.isChecked()) {
                                flag = mMeshManager.setDial(mHandler, dialDefineDns, finalAccount, finalPassword, finalDefinedDns, finalDefinedDnsb);
                            } else if (dynamicBox.isChecked()) {
                                flag = mMeshManager.setDynamicIP(mHandler, dynamicDefineDns, finalDefinedDns, finalDefinedDnsb);
                            } else if (staticBox.isChecked()) {
                                flag = mMeshManager.setStaticIP(mHandler, finalDefaultGateway, finalDns, finalDnsb, finalIpAddress, finalSubnetMask);
                            }
                            // As at start-up, true shows the saving overlay until
                            // handleInternetResponse runs, and false shows a network error at
                            // once.
                            if (flag) {
                                mLoading.setLoadTxt(R.string.loading_txt_save);
                                mLoading.start();
                            } else {
                                Constants.showNetWorkError(InternetSet.this);
                            }
                            dialogInterface.dismiss();
                        }
                    });
            builder.create().show();
        }
    }

    /**
     * Handles the reply to any of the three save requests. A null object ends the overlay and
     * shows a network error. A 200 status switches the overlay to the restarting text and posts
     * message 1000, which handleMessage turns into closing the activity after
     * Constants.NETWORK_SET_SUCCESS_DELAYED. Any other status ends the overlay and shows the
     * reply's error code.
     */
    private void handleInternetResponse(Message msg){
        if (msg.obj == null){
            mLoading.end();
            Constants.showNetWorkError(this);
            return;
        }
        InternetSetResponse response = (InternetSetResponse) msg.obj;
        if (response.getStatusCode() == 200){
            Constants.setNeedConnTipsCount();
            mLoading.startSet(R.string.loading_txt_restarting);
            mHandler.sendEmptyMessageDelayed(1000, Constants.NETWORK_SET_SUCCESS_DELAYED);
        } else {
            mLoading.end();
            Constants.showErrowCode(this, response.getError_code());
        }
    }

    private void handleGetNetworkInfoRes(Message msg) {
        // Ignores the reply once the loading overlay is no longer showing, as after the back key
        // has ended it in onKeyDown.
        if (!mLoading.isShow()) {
            return;
        }
        mLoading.end();
        // Without a reply, initEdit is skipped: both custom-DNS layouts are animated here,
        // getNetworkInfo keeps its empty value, and both flags stay "0".
        if (msg.obj == null) {
            ExpandAnimation animation = new ExpandAnimation(dynamicDnsLayout, 130);
            dynamicDnsLayout.startAnimation(animation);
            animation = new ExpandAnimation(dialDnsLayout, 130);
            dialDnsLayout.startAnimation(animation);
            Constants.showNetWorkError(this);
            return;
        }
        GetNetworkInfoResponse response = (GetNetworkInfoResponse) msg.obj;
        if (response.getStatusCode() == 200) {
            if (response != null) {
                getNetworkInfo = response;
                // When the reply has no DHCP-specific DNS values, the dial ones are copied into
                // it, so the DHCP page and the DHCP duplicate check in saveOnClick use them.
                if (response.getIs_defined_dns_dhcp() == null) {
                    response.setIs_defined_dns_dhcp(response.getIs_defined_dns());
                    response.setDefined_dns_dhcp(response.getDefined_dns());
                    response.setDefined_dns_b_dhcp(response.getDefined_dns_b());
                }
                initEdit(response);
            }
        } else {
            ExpandAnimation animation = new ExpandAnimation(dynamicDnsLayout, 130);
            dynamicDnsLayout.startAnimation(animation);
            animation = new ExpandAnimation(dialDnsLayout, 130);
            dialDnsLayout.startAnimation(animation);
            Constants.showErrowCode(this, response.getError_code());
        }
    }


    /**
     * Fills the pages from a successful reply. Each setText fires that field's watcher, so the
     * lengths and canSave follow the loaded values. Fields whose reply value is null keep their
     * text.
     */
    private void initEdit(GetNetworkInfoResponse rsp) {
        if (rsp.getLan_gateway() != null) {
            mLan_gateway = rsp.getLan_gateway();
        }

        // Type null or "0" selects dial mode, falling back to DHCP when the dial box is not
        // visible. "1" or "3" selects DHCP, and any other value selects static. Checking a box
        // also moves the pager through OnCheckedChangeImpl.
        if (rsp.getNetwork_type() == null || rsp.getNetwork_type().equals("0")) {
            if (dialBox.getVisibility() == View.VISIBLE) {
                dialBox.setChecked(true);
            } else {
                dynamicBox.setChecked(true);
            }
        } else if (rsp.getNetwork_type().equals("1")
                || rsp.getNetwork_type().equals("3")) {
            dynamicBox.setChecked(true);
        } else {
            staticBox.setChecked(true);
        }

        if (rsp.getAccount() != null) {
            internetEdit.setText(rsp.getAccount());
        }

        if (rsp.getPassword() != null) {
            pwdEdit.setText(rsp.getPassword());
        }

        if (rsp.getDefined_dns_dhcp() != null) {
            dynamicDnsEdit.setText(rsp.getDefined_dns_dhcp());
        }

        if (rsp.getDefined_dns() != null) {
            dialDnsEdit.setText(rsp.getDefined_dns());
        }

        if (rsp.getDefined_dns_b_dhcp() != null) {
            dynamicDnsbEdit.setText(rsp.getDefined_dns_b_dhcp());
        }

        if (rsp.getDefined_dns_b() != null) {
            dialDnsbEdit.setText(rsp.getDefined_dns_b());
        }

        if (rsp.getIp_address() != null) {
            ipAddressEdit.setText(rsp.getIp_address());
        }

        if (rsp.getSubnet_mask() != null) {
            subnetMaskEdit.setText(rsp.getSubnet_mask());
        }

        if (rsp.getDefault_gateway() != null) {
            defaultGatewayEdit.setText(rsp.getDefault_gateway());
        }

        if (rsp.getDns() != null) {
            dnsEdit.setText(rsp.getDns());
        }

        if (rsp.getDns_b() != null) {
            dnsbEdit.setText(rsp.getDns_b());
        }


        // A flag of "1" opens the custom-DNS layout and turns the switch on; any other value, null
        // included, hides the layout and turns it off. The DNS fields above are filled in either
        // case.
        if (rsp.getIs_defined_dns() != null && "1".equals(rsp.getIs_defined_dns())) {
            ExpandAnimation animation = new ExpandAnimation(dialDnsLayout, 140);
            dialDnsLayout.startAnimation(animation);
            dialDefineDns = "1";
            dialDnsCheckImg.setImageResource(R.mipmap.check_on);
        } else {
            dialDnsLayout.setVisibility(View.GONE);
            dialDefineDns = "0";
            dialDnsCheckImg.setImageResource(R.mipmap.check_off);
        }

        if (rsp.getIs_defined_dns_dhcp() != null && "1".equals(rsp.getIs_defined_dns_dhcp())) {
            ExpandAnimation animation = new ExpandAnimation(dynamicDnsLayout, 140);
            dynamicDnsLayout.startAnimation(animation);
            dynamicDefineDns = "1";
            dynamicDnsCheckImg.setImageResource(R.mipmap.check_on);
        } else {
            dynamicDnsLayout.setVisibility(View.GONE);
            dynamicDefineDns = "0";
            dynamicDnsCheckImg.setImageResource(R.mipmap.check_off);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // While loading is shown, back only ends the overlay and returns without calling super, so
        // the activity stays open. Otherwise the activity is closed through DataCache before the
        // default key handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //use the back key
            if (mLoading.isShow()){
                mLoading.end();
                return false;
            }
            DataCache.getInstance().finishActivity(this);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // With mHandler null, the response cases in handleMessage return early, so replies
        // delivered after destruction do not reach the views.
        mHandler = null;
        setContentView(R.layout.view_null);
        System.gc();
        super.onDestroy();
    }

    /**
     * Handler for the responses of the MeshManager requests.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Routes the reply codes: 37 goes to handleGetNetworkInfoRes, while 39, 43 and 45 all
            // share handleInternetResponse. 1000 is the message this class posts to itself in
            // handleInternetResponse.
            switch (msg.what){
                case 37:
                    if (mHandler == null) return;
                    handleGetNetworkInfoRes(msg);
                    break;
                case 39:
                    if (mHandler == null) return;
                    handleInternetResponse(msg);
                    break;
                case 43:
                    if (mHandler == null) return;
                    handleInternetResponse(msg);
                    break;
                case 45:
                    if (mHandler == null) return;
                    handleInternetResponse(msg);
                    break;
                case 1000:
                    // delayed close after a successful save
                    DataCache.getInstance().finishActivity(InternetSet.this);
                    break;
            }
        }
    };
}

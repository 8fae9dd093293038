/*
 * Lets the user view and edit the guest Wi-Fi for the 2.4G and 5G bands: name, password, whether
 * the band is on, and how many hours it stays open. onCreate wires the views and asks MeshManager
 * for the current settings. The reply comes back through mHandler as message 302, which fills the
 * form and stores it in visitorWiFi as the baseline. saveOnClick checks each enabled band against
 * that baseline and its input rules, then builds a new GetVisitorWiFiResponse. The confirm dialog
 * sends it as message 304, and on success a delayed message 1000 closes the screen.
 */
package com.syritia.meshapp.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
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
import com.syritia.meshapp.http_message.GetVisitorWiFiResponse;
import com.syritia.meshapp.http_message.NoBodyResponse;
import com.syritia.meshapp.mesh.MeshManager;

public class GuestWiFiSet extends AppCompatActivity{
	private MeshManager mMeshManager;
	private EditTextLimit editTextLimit;
	private ImageButton returnBtn;
	private TextView title;
	private Button saveBtn;
	private boolean canSave ;
	/**
	 * The lengths below are written by each field's onTextChanged. saveOnClick uses them instead
	 * of measuring the text again.
	 */
	private EditText wifiEdit ;//2.4G WiFi名称
	private EditText pwdEdit ;//2.4G WiFi密码
	private EditText openTimeEdit ;//2.4G 开启时间

	private EditText FgWifiEdit ;//5G WiFi名称
	private EditText FgPwdEdit ;//5G WiFi密码
	private EditText FgOpenTimeEdit ;//5G 开启时间
	private CheckBox eyeBox;//显示密码
	private CheckBox eyeFgBox;//5G 显示密码
	private SwitchCompat TgSwitch;//2.4G开关按钮
	private SwitchCompat FgSwitch;//5G开关按钮
	private int wifiEditLength;
	private int pwdEditLength;
	private int openTimeLength;
	private int FgWifiEditLength;
	private int FgPwdEditLength;
	private int FgOpenTimeLength;
	private Loading mLoading;
	/**
	 * Baseline from the last successful read; setSaveBackground and saveOnClick compare the form
	 * against it.
	 */
	private GetVisitorWiFiResponse visitorWiFi;
	/**
	 * Message codes: 302 is the reply to the read request, 304 is the reply to the save request,
	 * and 1000 is the delayed close that follows a successful save.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1000:
				finishActivity();
				break;
			case 304:
				// onDestroy sets mHandler to null, so a reply that arrives after that is dropped
				// here instead of touching views that are gone.
				if (mHandler == null) {
					return;
				}
				handleSetVisitorWiFiResponse(msg);
				break;
			case 302:
				if (mHandler == null) {
					return;
				}
				handleGetVisitorWifiInfoRes(msg);
				// Runs after the form is filled, because the save state depends on the switch
				// states just loaded and on the new baseline.
				setSaveBackground();
				break;
			default:
				break;
			}
		};
	};

	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.guest_wifi_set);
		DataCache.getInstance().addActivity(this);
		mLoading = new Loading(this, R.id.loading);
		mMeshManager = new MeshManager();
		visitorWiFi = new GetVisitorWiFiResponse();
		title = (TextView) this.findViewById(R.id.title);
		title.setText(R.string.guest_wifi);
		saveBtn = (Button) findViewById(R.id.save_btn);
		saveBtn.setOnClickListener(new saveOnClick());
		editTextLimit = new EditTextLimit(this);
		TgSwitch = (SwitchCompat) findViewById(R.id.wifi_2g_switch);
		TgSwitch.setOnCheckedChangeListener(new onCheckChangeImpl());
		FgSwitch = (SwitchCompat) findViewById(R.id.wifi_5g_switch);
		FgSwitch.setOnCheckedChangeListener(new onCheckChangeImpl());
		DataCache.getInstance().setSwitchColor(TgSwitch);
		DataCache.getInstance().setSwitchColor(FgSwitch);
		wifiEdit = (EditText) findViewById(R.id.wifi_name);
		wifiEdit.addTextChangedListener(new TextWatcher() {
			private int selectionStart;
			private int selectionEnd;
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// setText also fires this listener at once, so handleGetVisitorWifiInfoRes can use
				// this length to put the cursor at the end.
				wifiEditLength = s.length() ;
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable editable) {
				selectionStart = wifiEdit.getSelectionStart();
				selectionEnd = wifiEdit.getSelectionEnd();
				if( editable != null && editable.length() != 0){
					editTextLimit.setMsg(getString(R.string.tips_wifi_name));
					// The check looks at the character just before the cursor, so it only runs
					// when the cursor is not at position 0.
					if (selectionStart > 0 ) {
						editTextLimit.wifiNameLimit(editable, editable.charAt(selectionStart - 1 ), editable.length(), Constants.WIFI_NAME_LENGTH, selectionStart, selectionEnd);
					}

				}
			}
		});
		pwdEdit = (EditText) findViewById(R.id.password);
		pwdEdit.addTextChangedListener(new TextWatcher() {
			private int selectionStart;
			private int selectionEnd;
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				pwdEditLength = s.length() ;

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable editable) {
				selectionStart = pwdEdit.getSelectionStart();
				selectionEnd = pwdEdit.getSelectionEnd();
				if( editable != null && editable.length() > 0){
					editTextLimit.setMsg(getString(R.string.tips_wifi_pwd));
					if (selectionStart > 0 ) {
						editTextLimit.ChineseAndLength(editable, editable.charAt(selectionStart - 1 ), editable.length(), Constants.PWD_MAXIMUM_LENGTH, selectionStart, selectionEnd);
					}

				}
			}
		});
		FgWifiEdit = (EditText) findViewById(R.id.wifi_5g_name);
		FgWifiEdit.addTextChangedListener(new TextWatcher() {
			private int selectionStart;
			private int selectionEnd;
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				FgWifiEditLength = s.length() ;
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}
			@Override
			public void afterTextChanged(Editable editable) {
				selectionStart = FgWifiEdit.getSelectionStart();
				selectionEnd = FgWifiEdit.getSelectionEnd();
				if( editable != null && editable.length() != 0){
					editTextLimit.setMsg(getString(R.string.tips_wifi_name));
					if (selectionStart > 0 ) {
						editTextLimit.wifiNameLimit(editable, editable.charAt(selectionStart - 1 ), editable.length(), Constants.WIFI_NAME_LENGTH, selectionStart, selectionEnd);
					}

				}
			}
		});
		FgPwdEdit = (EditText) findViewById(R.id.password_5g);
		FgPwdEdit.addTextChangedListener(new TextWatcher() {
			private int selectionStart;
			private int selectionEnd;
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				FgPwdEditLength = s.length() ;

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}
			@Override
			public void afterTextChanged(Editable editable) {
				selectionStart = FgPwdEdit.getSelectionStart();
				selectionEnd = FgPwdEdit.getSelectionEnd();
				if( editable != null && editable.length() > 0){
					editTextLimit.setMsg(getString(R.string.tips_wifi_pwd));
					if (selectionStart > 0 ) {
						editTextLimit.ChineseAndLength(editable, editable.charAt(selectionStart - 1 ), editable.length(), Constants.PWD_MAXIMUM_LENGTH, selectionStart, selectionEnd);
					}

				}
			}
		});
		openTimeEdit = (EditText) findViewById(R.id.open_time);
		openTimeEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				openTimeLength = s.length() ;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
		// Default of 8 hours, shown until the read request replaces it with the stored value.
		openTimeEdit.setText("8");
		FgOpenTimeEdit = (EditText) findViewById(R.id.open_5g_time);
		FgOpenTimeEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				FgOpenTimeLength = s.length() ;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
		FgOpenTimeEdit.setText("8");
		returnBtn = (ImageButton) findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});

		eyeBox = (CheckBox) findViewById(R.id.open_pwd);
		eyeBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {

				// 如果选中，显示密码
				if (isChecked) {
					// A plain text input type shows the password; adding the password variation
					// masks it again.
					pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT);
				} else {
					pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				// Puts the cursor back at the end of the text after the input type changes.
				pwdEdit.setSelection(pwdEdit.getText().toString().length());
			}
		});
		eyeFgBox = (CheckBox) findViewById(R.id.open_5g_pwd);
		eyeFgBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {

				// 如果选中，显示密码
				if (isChecked) {
					FgPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT);
				} else {
					FgPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				FgPwdEdit.setSelection(FgPwdEdit.getText().toString().length());
			}
		});
		// Run once before any data arrives, so the button starts with a state that matches the
		// switches.
		setSaveBackground();
		// A false return means the request was not sent, so no loading indicator is started and a
		// network error is shown instead.
		if (mMeshManager.getVisitorWiFi(mHandler)) {
			mLoading.start();
		} else {
			Constants.showNetWorkError(this);
		}
	}
	/**
	 * 关闭当前activity
	 */
	public void finishActivity() {
		DataCache.getInstance().finishActivity(this, editTextLimit);
	}
	/**
	 * @Title: setSaveBackground
	 * @Description: 判断保存是否可以点击
	 * @return: void
	 */
	private void setSaveBackground() {
		// A "1" means disabled and a "0" means enabled, the same encoding the response uses.
		String disable_wifi_24 = TgSwitch.isChecked() ? "0" : "1";
		String disable_wifi_5 = FgSwitch.isChecked() ? "0" : "1";
		// Saving is blocked only when both switches are off and both match the baseline. Example:
		// the baseline has "1" for both bands and both switches are off, so canSave is false. If
		// the baseline has 2.4G on ("0") and the user turns it off, the values differ and saving
		// is allowed.
		if(disable_wifi_24.equals(visitorWiFi.getDisable_wifi_24()) && disable_wifi_5.equals(visitorWiFi.getDisable_wifi_5()) && !TgSwitch.isChecked() && !FgSwitch.isChecked())
		{
			canSave = false;
			saveBtn.setBackgroundResource(R.mipmap.sky_btn_off);
		}
		else
		{
			canSave = true;
			saveBtn.setBackgroundResource(R.drawable.btn_press);
		}
	}

	private void handleSetVisitorWiFiResponse(Message msg) {
		if (msg.obj == null) {
			mLoading.end();
			Constants.showNetWorkError(this);
			return;
		}
		NoBodyResponse response = (NoBodyResponse) msg.obj;
		// On status 200 the loading text changes to restarting. The screen then closes after
		// Constants.NETWORK_SET_SUCCESS_DELAYED through message 1000.
		if (response.getStatusCode() == 200) {
			Constants.setNeedConnTipsCount();
			mLoading.startSet(R.string.loading_txt_restarting);
			mHandler.sendEmptyMessageDelayed(1000, Constants.NETWORK_SET_SUCCESS_DELAYED);
		} else {
            //根据返回码显示错误
			mLoading.end();
            Constants.showErrowCode(GuestWiFiSet.this,response.getError_code());
		}
	}

	private void handleGetVisitorWifiInfoRes(Message msg) {
		// onKeyDown ends the loading when back is pressed, so a reply that arrives after the user
		// cancelled is ignored.
		if (mLoading.isShow() == false) {// 已经结束
			return;
		}
		mLoading.end();
		if (msg.obj == null) {
			Constants.showNetWorkError(this);
			return;
		}
		GetVisitorWiFiResponse response = (GetVisitorWiFiResponse) msg.obj;
		if (response.getStatusCode() == 200) {// 请求成功
			// From here on, this reply is the baseline for later change checks.
			this.visitorWiFi = response;
			wifiEdit.setText(response.getName24g());
			wifiEdit.setSelection(wifiEditLength);
			FgWifiEdit.setText(response.getName5g());
			FgWifiEdit.setSelection(FgWifiEditLength);
			pwdEdit.setText(response.getPassword24g());
			FgPwdEdit.setText(response.getPassword5g());
			openTimeEdit.setText(response.getOn_duration_24());
			FgOpenTimeEdit.setText(response.getOn_duration_5());
			// Only the exact string "1" turns a band off; a null or any other value shows it as
			// on.
			if(response.getDisable_wifi_24() == null || !"1".equals(response.getDisable_wifi_24()))
			{
				// setChecked calls onCheckChangeImpl only when the state really changes, so the
				// fields are enabled here directly as well, to cover a switch that is already in
				// this state.
				TgSwitch.setChecked(true);
				wifiEdit.setEnabled(true);
				pwdEdit.setEnabled(true);
				openTimeEdit.setEnabled(true);
			}
			else
			{
				TgSwitch.setChecked(false);
				wifiEdit.setEnabled(false);
				pwdEdit.setEnabled(false);
				openTimeEdit.setEnabled(false);
			}
			if(response.getDisable_wifi_5() == null || !"1".equals(response.getDisable_wifi_5()))
			{
				FgSwitch.setChecked(true);
				FgWifiEdit.setEnabled(true);
				FgPwdEdit.setEnabled(true);
				FgOpenTimeEdit.setEnabled(true);
			}
			else
			{
				FgSwitch.setChecked(false);
				FgWifiEdit.setEnabled(false);
				FgPwdEdit.setEnabled(false);
				FgOpenTimeEdit.setEnabled(false);
			}

		} else {

            //根据返回码显示错误
			Constants.showErrowCode(GuestWiFiSet.this,response.getError_code());

		}
	}

	/**
	 * Shared by both band switches. It refreshes the save state and enables or disables only the
	 * three fields of the switch that changed.
	 */
	private class onCheckChangeImpl implements CompoundButton.OnCheckedChangeListener
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
		{
			setSaveBackground();
			switch (buttonView.getId()) {
				case R.id.wifi_2g_switch:
					wifiEdit.setEnabled(isChecked);
					pwdEdit.setEnabled(isChecked);
					openTimeEdit.setEnabled(isChecked);
					break;
				case R.id.wifi_5g_switch:
					FgWifiEdit.setEnabled(isChecked);
					FgPwdEdit.setEnabled(isChecked);
					FgOpenTimeEdit.setEnabled(isChecked);
					break;
			}
		}
		  
	}
	private class saveOnClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			// canSave comes from setSaveBackground. It is false only when both bands are off and
			// nothing differs from the baseline.
			if(!canSave)
			{
				Toast toast = Toast.makeText(GuestWiFiSet.this, R.string.guest_wifi_open_tips, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			String wifi_name = wifiEdit.getText().toString();
			String Fg_wifi_name = FgWifiEdit.getText().toString();
			String password = pwdEdit.getText().toString();
			String Fg_password = FgPwdEdit.getText().toString();
			String on_duration = openTimeEdit.getText().toString();
			String Fg_on_duration = FgOpenTimeEdit.getText().toString();
			// The same "0" for on and "1" for off encoding that is sent to the device.
			String disable_wifi_24 = TgSwitch.isChecked()?"0":"1";
			String disable_wifi_5 = FgSwitch.isChecked()?"0":"1";
			// A band has changed when its switch changed or, while it is on, its name, password or
			// open hours changed.
			boolean unchanged = disable_wifi_24.equals(visitorWiFi.getDisable_wifi_24()) && disable_wifi_5.equals(visitorWiFi.getDisable_wifi_5())
					&& ("1".equals(disable_wifi_24) || wifi_name.equals(visitorWiFi.getName24g()) && password.equals(visitorWiFi.getPassword24g()) && on_duration.equals(visitorWiFi.getOn_duration_24()))
					&& ("1".equals(disable_wifi_5) || Fg_wifi_name.equals(visitorWiFi.getName5g()) && Fg_password.equals(visitorWiFi.getPassword5g()) && Fg_on_duration.equals(visitorWiFi.getOn_duration_5()));
			// Sets the message before the name checks below, because the password watchers may
			// have changed it.
			editTextLimit.setMsg(getString(R.string.tips_wifi_name));
			if("0".equals(disable_wifi_24))
			{
				// Empty name, open time or password in an enabled band stops the save. The lengths
				// come from the onTextChanged trackers.
				if(wifiEditLength <=0 || openTimeLength<=0 || pwdEditLength<=0)
				{
					Toast toast = Toast.makeText(GuestWiFiSet.this, R.string.tips_enter_valid_info, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}
				// The raw text is compared before leading zeros are removed. The save stops here
				// only when neither band changed.
				if(unchanged)
				{
					Toast toast = Toast.makeText(GuestWiFiSet.this, R.string.tips_wifi_content_repeat, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}
				// Removes leading zeros, so "08" becomes "8" and "00" becomes "", which the empty
				// check below rejects.
				while (on_duration.startsWith("0")) {
					on_duration = on_duration.substring(1, on_duration.length()); // 过滤首位'0'
				}
				// Returns with no toast of its own; any message is left to editTextLimit.
				if (!editTextLimit.startWithLetterAndNumber(wifi_name) || editTextLimit.endWidthSpace(wifi_name))
					return;
				if (pwdEditLength < 8) {
					Toast toast = Toast.makeText(GuestWiFiSet.this, R.string.tips_wifi_pwd_length, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				} else {
					// Uses the length of the raw text, before zeros are removed, so "008" is
					// rejected even though its value is 8.
					if(openTimeLength >2)
					{
						Toast.makeText(GuestWiFiSet.this, R.string.guest_open_time_limit_max,Toast.LENGTH_SHORT).show();
						return;
					}

					// Accepts 1 through 72 hours. For example, "0" becomes "" and is rejected as
					// too small, and "99" passes the length check but fails the 72-hour limit.
					if("".equals(on_duration) || Integer.valueOf(on_duration) < 1 )
					{
						Toast.makeText(GuestWiFiSet.this, R.string.guest_open_time_limit,Toast.LENGTH_SHORT).show();
						return;
					}
					//最大72小时
					if(Integer.valueOf(on_duration) > 72 )
					{
						Toast.makeText(GuestWiFiSet.this, R.string.guest_open_time_limit_max,Toast.LENGTH_SHORT).show();
						return;
					}

				}
			}
			else
			{
				// A disabled band sends its baseline values back unchanged, so only its on/off
				// flag is updated.
				wifi_name = visitorWiFi.getName24g();
				password = visitorWiFi.getPassword24g();
				on_duration = visitorWiFi.getOn_duration_24();
			}
			if("0".equals(disable_wifi_5))
			{
				if(FgWifiEditLength <=0 || FgOpenTimeLength<=0 || FgPwdEditLength<=0)
				{
					Toast toast = Toast.makeText(GuestWiFiSet.this, R.string.tips_enter_valid_info, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}
				// The 5G band reaches this check only if 2.4G is off or already counted as
				// changed. If both bands are on and unchanged, the 2.4G branch has already
				// returned.
				if(unchanged)
				{
					Toast toast = Toast.makeText(GuestWiFiSet.this, R.string.tips_wifi_content_repeat, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}
				while (Fg_on_duration.startsWith("0")) {
					Fg_on_duration = Fg_on_duration.substring(1, Fg_on_duration.length()); // 过滤首位'0'
				}
				if (!editTextLimit.startWithLetterAndNumber(Fg_wifi_name) || editTextLimit.endWidthSpace(Fg_wifi_name))
					return;
				if (FgPwdEditLength < 8) {
					Toast toast = Toast.makeText(GuestWiFiSet.this, R.string.tips_wifi_pwd_length, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				} else {
					if(FgOpenTimeLength >2)
					{
						Toast.makeText(GuestWiFiSet.this, R.string.guest_open_time_limit_max,Toast.LENGTH_SHORT).show();
						return;
					}
					if("".equals(Fg_on_duration) || Integer.valueOf(Fg_on_duration) < 1 )
					{
						Toast.makeText(GuestWiFiSet.this, R.string.guest_open_time_limit,Toast.LENGTH_SHORT).show();
						return;
					}
					//最大72小时
					if(Integer.valueOf(Fg_on_duration) > 72 )
					{
						Toast.makeText(GuestWiFiSet.this, R.string.guest_open_time_limit_max,Toast.LENGTH_SHORT).show();
						return;
					}
				}
			}
			else
			{
				// Same as the 2.4G case: an off band keeps the values it was read with.
				Fg_wifi_name = visitorWiFi.getName5g();
				Fg_password = visitorWiFi.getPassword5g();
				Fg_on_duration = visitorWiFi.getOn_duration_5();
			}
            //隐藏软键盘
            DataCache.getInstance().hideInputMethodManager(GuestWiFiSet.this);
			// A new object is built instead of changing the baseline, so if the save fails or is
			// cancelled the baseline still matches the device.
			GetVisitorWiFiResponse savewifi = new GetVisitorWiFiResponse();
			savewifi.setName24g(wifi_name);
			savewifi.setPassword24g(password);
			savewifi.setDisable_wifi_24(disable_wifi_24);
			savewifi.setOn_duration_24(on_duration);
			savewifi.setName5g(Fg_wifi_name);
			savewifi.setPassword5g(Fg_password);
			savewifi.setDisable_wifi_5(disable_wifi_5);
			savewifi.setOn_duration_5(Fg_on_duration);
			// Nothing is sent until the user confirms in the dialog.
			setGuestWiFiDialog(savewifi).show();
		}
	}

	/**
	 * The parameter hides the visitorWiFi field. The object sent is the newly built one, and the
	 * stored baseline is left unchanged.
	 */
	public Dialog setGuestWiFiDialog(final GetVisitorWiFiResponse visitorWiFi) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage(R.string.sky_guest_wifi_restart_tips, false).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				// The reply comes back as message 304. A false return means nothing was sent, so
				// no loading indicator is shown.
				if (mMeshManager.setVisitorWiFi(mHandler, visitorWiFi)) {
					mLoading.start(R.string.loading_txt_save);
				} else {
					Constants.showNetWorkError(GuestWiFiSet.this);
				}
				dialog.dismiss();
			}
		});
		return builder.create();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While loading, back only ends the indicator and returns without calling super, so
			// the screen stays open. A late 302 reply is then ignored, because the loading is no
			// longer shown.
			if (mLoading.isShow()) {
				mLoading.end();
				return false;
			}
			finishActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Clearing the field makes the handler drop 302 and 304 replies that arrive later. Message
		// 1000 is not checked.
		mHandler = null;
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}
}

/*
 * Shows and changes the LAN settings: router address, DHCP range, lease time and whether DHCP is
 * on. onCreate requests the current settings, and the overlay waits for the reply. When the reply
 * reaches mHandler, the fields are filled and the reply is kept in lanInfo as the baseline. Save
 * checks each address, the lease range, that all three addresses share their first three octets
 * and that something changed, then asks for confirmation before calling setLanConfig. A successful
 * set rewrites the cached device entry to the new address and closes the screen after a delay
 * through message 1000.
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.syritia.meshapp.R;
import com.syritia.meshapp.common.Constants;
import com.syritia.meshapp.common.CustomDialog;
import com.syritia.meshapp.common.DataCache;
import com.syritia.meshapp.http_message.GetLanInfoResponse;
import com.syritia.meshapp.http_message.NoBodyResponse;
import com.syritia.meshapp.mesh.MeshManager;

public class LanSet extends AppCompatActivity {
	private TextView title;
	private Button saveBtn;

	private ImageButton returnBtn;
	/**
	 * Starts as an empty response and is replaced only by a successful query reply; the unchanged
	 * check on save compares against it.
	 */
	private GetLanInfoResponse lanInfo;
	private Loading mLoading;
	private EditText ipEdit, startIpEdit, endIpEdit, leaseEdit;
	private SwitchCompat dhcpEnable;
	private MeshManager mMeshManager;

	/**
	 * The two reply cases are dropped once onDestroy has cleared mHandler; 1000 is the delayed
	 * close posted after a successful set.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 27: {
					if (mHandler == null)
						return;
					handleGetLanInfoRes(msg);
					break;
				}
				case 47: {
					if (mHandler == null)
						return;
					handleSetLanResponse(msg);
					break;
				}
				case 1000: {
					finishActivity();
					break;
				}
			}
		}
	};

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.lan_set);
		DataCache.getInstance().addActivity(this);
		mLoading = new Loading(this, R.id.loading);
		mMeshManager = new MeshManager();
		lanInfo = new GetLanInfoResponse();
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.lan_set);
		saveBtn = (Button) findViewById(R.id.save_btn);
		saveBtn.setOnClickListener(new saveOnClick());
		returnBtn = (ImageButton) findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		ipEdit = (EditText) findViewById(R.id.ip_address);
		startIpEdit = (EditText) findViewById(R.id.start_ip);
		endIpEdit = (EditText) findViewById(R.id.end_ip);
		leaseEdit = (EditText) findViewById(R.id.lease);
		dhcpEnable = (SwitchCompat) findViewById(R.id.dhcp_enable);
		DataCache.setSwitchColor(dhcpEnable);
		//最后获取数据
		if (mMeshManager.getLanInfo(mHandler))
			mLoading.start();
		else
			Constants.showNetWorkError(this);
	}

	/**
	 * The field values are read once into finals that the dialog's OK sends, so edits made while
	 * the dialog is open are not sent.
	 */
	private class saveOnClick implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			final String ipAddress = ipEdit.getText().toString();
			final String startIp = startIpEdit.getText().toString();
			final String endIp = endIpEdit.getText().toString();
			final String leaseTime = leaseEdit.getText().toString();
			// The switch is sent as "1" or "0", the same form that handleGetLanInfoRes reads back
			// to set it.
			final String enableDhcp = dhcpEnable.isChecked() ? "1" : "0";
			// Each failing checkIP call has already shown its own toast, so these lines only stop.
			if (!checkIP(ipAddress))
				return;
			if (!checkIP(startIp))
				return;
			if (!checkIP(endIp))
				return;
			if (leaseTime.equals("")) {
				showToast(R.string.tips_enter_lease_time);
				return;
			}
			// The lease is accepted only from 1 to 168 inclusive. More than three digits is over
			// the limit before it is parsed.
			if (leaseTime.length() > 3) {
				showToast(R.string.lan_lease_time_limit_max);
				return;
			}
			// Example: "0" fails here, "200" fails the next check and "24" passes both.
			if (Integer.valueOf(leaseTime) < 1) {
				showToast(R.string.guest_open_time_limit);
				return;
			}
			if (Integer.valueOf(leaseTime) > 168) {
				showToast(R.string.lan_lease_time_limit_max);
				return;
			}
			if (!isSameNetworkSegment(startIp, endIp, ipAddress)) {
				showToast(R.string.tips_startIP_equal_endIP);
				return;
			}
			// When no field differs from the last loaded values, nothing is sent; String.equals
			// returns false against a null getter, so unset baseline values count as changed.
			if (ipAddress.equals(lanInfo.getIp_address())
					&& startIp.equals(lanInfo.getDhcp_start())
					&& endIp.equals(lanInfo.getDhcp_end())
					&& leaseTime.equals(lanInfo.getDhcp_lease())
					&& enableDhcp.equals(lanInfo.getDhcp_enable())) {
				showToast(R.string.tips_lan_set_repeat);
				return;
			}
			CustomDialog.Builder builder = new CustomDialog.Builder(LanSet.this);
			builder.setMessage(R.string.sky_lan_set_restart_tips, false)
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					boolean result = mMeshManager.setLanConfig(mHandler, ipAddress, enableDhcp, startIp, endIp, leaseTime);
					DataCache.getInstance().hideInputMethodManager(LanSet.this);
					// A false result means the request was not sent, and the overlay stays closed.
					if (result) {
						mLoading.setLoadTxt(R.string.loading_txt_save);
						mLoading.start();
					} else {
						Constants.showNetWorkError(LanSet.this);
					}
					dialog.dismiss();
				}
			});
			Dialog dialog = builder.create();
			dialog.show();
		}
	}

	public void showToast(int id) {
		Toast toast = Toast.makeText(this, id, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	private void handleSetLanResponse(Message msg) {

		// Only the null case and the non-200 case end the overlay here; on 200, startSet replaces
		// the spinner and the overlay hides itself two seconds later.
		if (msg.obj == null) {
			mLoading.end();
			Constants.showNetWorkError(this);
			return;
		}
		NoBodyResponse response = (NoBodyResponse) msg.obj;
		if (response.getStatusCode() == 200) {
			Constants.setNeedConnTipsCount();
			mLoading.startSet(R.string.loading_txt_restarting);
			// The cached entry's host is replaced by the new address; the scheme (index 0) and the
			// port (index 2) of entry split on ':' are kept. Entry must contain at least two ':'.
			String entry = DataCache.getInstance().getDeviceinfo().getSysEntry();
			if (entry != null) {
				String address = ipEdit.getText().toString().trim();
				String[] urlParts = entry.split(":");
				DataCache.getInstance().getDeviceinfo().setSysEntry(urlParts[0] + "://" + address + ":" + urlParts[2]);
			}
			// The close runs through case 1000 of mHandler once NETWORK_SET_SUCCESS_DELAYED has
			// passed.
			mHandler.sendEmptyMessageDelayed(1000, Constants.NETWORK_SET_SUCCESS_DELAYED);
		} else {
			mLoading.end();
			Constants.showErrowCode(this, response.getError_code());
		}
	}

	/**
	 * 验证IP是否合法
	 */
	public boolean checkIP(String ip) {
		// The checks run in order, and each failing one shows its own tip and returns false.
		if (ip.equals("")) {
			showToast(R.string.tips_please_input_IP);
			return false;
		}
		String regex = "\\.";
		// split drops trailing empty strings, so "1.2.3." gives three parts and is rejected below,
		// as is a part that is empty or not one to three digits, such as "1..2.3" or "1.2.3.4.".
		String[] ss = ip.split(regex);

		// The pattern allows only one to three digits per part, so the parseInt calls below cannot
		// fail and each part is between 0 and 999.
		if (ss.length != 4 || !ip.matches("(\\d{1,3}\\.){3}\\d{1,3}")) {
			showToast(R.string.tips_ip_address_invalid);
			return false;
		}
		int num1 = Integer.parseInt(ss[0]);
		int num2 = Integer.parseInt(ss[1]);
		int num3 = Integer.parseInt(ss[2]);
		int num4 = Integer.parseInt(ss[3]);
		if (num1 == 0 && num2 == 0 && num3 == 0 && num4 == 0) {
			showToast(R.string.tips_ip_address_invalid);
			return false;
		}
		if (!(num1 >= 0 && num1 <= 223 && (num1 != 127)
				& num2 >= 0 & num2 <= 255 & num3 >= 0 & num3 <= 255
				& num4 >= 0 & num4 <= 255)) {
			showToast(R.string.tips_ip_address_segment);
			return false;
		}

		if (num4 == 0) {
			showToast(R.string.tips_ip_end_0);
			return false;
		}
		if (num4 == 255) {
			showToast(R.string.tips_ip_end_255);
			return false;
		}
		return true;
	}

	// 判断是否处于同一网段
	public boolean isSameNetworkSegment(String startIP, String endIP, String newIP) {
		// Only the first three dot parts are compared, as text, so no netmask is used and "010"
		// differs from "10". Each address needs at least three parts; save calls this only after
		// all three have passed checkIP.
		if (startIP == null || endIP == null || newIP == null)
			return false;
		String startSegment = "";
		String endSegment = "";
		String newSegment = "";

		String regex = "\\.";
		String[] sIp = startIP.split(regex);
		String[] eIp = endIP.split(regex);
		String[] nIp = newIP.split(regex);
		startSegment = sIp[0] + "." + sIp[1] + "." + sIp[2];
		endSegment = eIp[0] + "." + eIp[1] + "." + eIp[2];
		newSegment = nIp[0] + "." + nIp[1] + "." + nIp[2];
		if (!startSegment.equals(endSegment)
				|| !startSegment.equals(newSegment)) {
			return false;
		}
		return true;
	}

	/**
	 * 处理查询回执
	 */
	private void handleGetLanInfoRes(Message msg) {
		// A reply that arrives after back has hidden the overlay is dropped, so the fields and
		// lanInfo keep their previous values.
		if (!mLoading.isShow())
			return;
		mLoading.end();
		if (msg.obj == null) {
			Constants.showNetWorkError(this);
			return;
		}
		GetLanInfoResponse response = (GetLanInfoResponse) msg.obj;
		if (response.getStatusCode() == 200) {
			lanInfo = response;
			ipEdit.setText(response.getIp_address());
			startIpEdit.setText(response.getDhcp_start());
			endIpEdit.setText(response.getDhcp_end());
			leaseEdit.setText(response.getDhcp_lease());
			// Only the exact value "1" turns the switch on; null or any other value leaves it off.
			if (response.getDhcp_enable() != null && "1".equals(response.getDhcp_enable())) {
				dhcpEnable.setChecked(true);
			} else {
				dhcpEnable.setChecked(false);
			}
		} else {
			Constants.showErrowCode(this, response.getError_code());
		}
	}

	public void finishActivity() {
		DataCache.getInstance().finishActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While the overlay shows, back only hides it and returns without calling super;
			// otherwise finishActivity runs and the key still goes on to super.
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
		// Cleared so that the null checks in mHandler's reply cases drop replies that arrive after
		// destruction.
		mHandler = null;
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}


}

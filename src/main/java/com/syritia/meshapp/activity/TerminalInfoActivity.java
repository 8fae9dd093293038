/*
 * Shows one mesh terminal, looked up by the "mac" extra through DataCache, and lets the user edit
 * its upload and download speed limits. onCreate builds a main-thread Handler, wires the listeners
 * and calls initContent to fill the views from terminalInfo. Each speed row switches between
 * read-only text and an edit field. Confirming sends both speeds through MeshManager with
 * mHandler, and the reply comes back as message 318 to handleSetTerminalQosResponse. Tapping the
 * name opens TerminalNameActivity with request code 4, and on return the terminal is read again
 * from DataCache.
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.HttpURLConnection;

import com.syritia.meshapp.R;
import com.syritia.meshapp.common.Constants;
import com.syritia.meshapp.common.DataCache;
import com.syritia.meshapp.entity.TerminalInfo;
import com.syritia.meshapp.http_message.NoBodyResponse;
import com.syritia.meshapp.mesh.MeshManager;

public class TerminalInfoActivity extends AppCompatActivity{
	private TextView title;
	private ImageButton returnBtn;

	private ViewGroup terminalNameLayout;
	private TextView terminalNameTxt;
	private ImageView signalImg;
	private TextView terminalMacTxt;
	private TextView terminalIPTxt;
	private TextView nodeTxt;
	private TextView backhaulTxt;
	private EditText upSpeedEdit;
	private TextView upSpeedTxt;
	private EditText downSpeedEdit;
	private TextView downSpeedTxt;
	private ImageButton upSpeedEditImg;
	private ImageButton downSpeedEditImg;
	private Button upSpeedConfirmBtn;
	private Button downSpeedConfirmBtn;
	private TextView upSpeedKB;
	private TextView downSpeedKB;

	private Loading mLoading;

	private Handler mHandler;
	private MeshManager mMeshManager;

	/**
	 * The terminal being shown. It is replaced in onActivityResult, and each speed editor resets
	 * its text from it when it leaves edit mode.
	 */
	private TerminalInfo terminalInfo;
	private String mac;
	private String role;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.terminal_info);
		// Registering with DataCache lets the return button and back key close this screen through
		// DataCache.finishActivity.
		DataCache.getInstance().addActivity(this);

		if (mHandler == null) {
			// The no-argument Handler binds to the looper of the thread running onCreate, so
			// replies from MeshManager are handled on the UI thread and may touch views.
			mHandler = new Handler() {

				public void handleMessage(android.os.Message msg) {
					if (mHandler == null) {
						return;
					}
					switch (msg.what) {
						// Only the speed-limit reply is handled; any other what value is ignored.
						case 318:
							handleSetTerminalQosResponse(msg);
							break;
						default:
							break;
					}
				};
			};
		}

		mLoading = new Loading(this,R.id.loading);
		mMeshManager = new MeshManager();

		Intent intent = getIntent();
		title = (TextView) findViewById(R.id.title);

		mac = intent.getStringExtra("mac");
		role = intent.getStringExtra("role");

		// A missing or empty MAC gives a blank TerminalInfo, so initContent still has an object to
		// read from, though its fields may be null.
		if (mac != null && !mac.equals("")) {
			terminalInfo = DataCache.getInstance().getTerminal(mac);
		} else {
			terminalInfo = new TerminalInfo();
		}

		terminalMacTxt = (TextView) findViewById(R.id.terminal_mac);
		terminalNameTxt = (TextView) findViewById(R.id.terminal_name_txt);
		terminalIPTxt = (TextView) findViewById(R.id.terminal_ip);
		nodeTxt = (TextView) findViewById(R.id.node_txt);
		signalImg = (ImageView) findViewById(R.id.signal_img);
		backhaulTxt = (TextView) findViewById(R.id.backhaul_txt);
		returnBtn = (ImageButton) findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DataCache.getInstance().finishActivity(TerminalInfoActivity.this);
			}
		});


		terminalNameLayout = (ViewGroup) findViewById(R.id.terminal_name_layout);
		terminalNameLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent nameIntent = new Intent(TerminalInfoActivity.this, TerminalNameActivity.class);
				nameIntent.putExtra("name", terminalInfo.getName());
				nameIntent.putExtra("mac", mac);
				// Request code 4 is matched in onActivityResult to refresh the name after the
				// editor closes.
				startActivityForResult(nameIntent, 4);
			}
		});

		upSpeedEdit = (EditText) findViewById(R.id.up_speed_edit);
		upSpeedTxt = (TextView) findViewById(R.id.up_speed_txt);
		upSpeedKB = (TextView) findViewById(R.id.up_speed_kb);
		downSpeedEdit = (EditText) findViewById(R.id.down_speed_edit);
		downSpeedTxt = (TextView) findViewById(R.id.down_speed_txt);
		downSpeedKB = (TextView) findViewById(R.id.down_speed_kb);
		upSpeedEditImg = (ImageButton) findViewById(R.id.up_speed_edit_img);
		upSpeedConfirmBtn = (Button) findViewById(R.id.up_speed_edit_confirm);
		upSpeedEditImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Enters edit mode. The edit icon becomes INVISIBLE rather than GONE, so it keeps
				// its space and the row does not shift.
				upSpeedTxt.setVisibility(View.GONE);
				upSpeedKB.setText(R.string.kbps);
				upSpeedEdit.setVisibility(View.VISIBLE);
				upSpeedConfirmBtn.setVisibility(View.VISIBLE);
				upSpeedEditImg.setVisibility(View.INVISIBLE);

			}
		});
		upSpeedConfirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String speed = upSpeedEdit.getText().toString();
				// Empty input shows a toast and keeps edit mode open, with nothing sent.
				if(speed.equals("")){
					Toast.makeText(TerminalInfoActivity.this,
							R.string.tips_limit_upSpeed_null, Toast.LENGTH_SHORT).show();
					return;
				}
				long speed_long = Long.valueOf(speed);
				// The limit is inclusive: 1024000 is accepted and 1024001 is rejected.
				if (speed_long > 1024000) {
					Toast.makeText(TerminalInfoActivity.this,
							R.string.tips_limit_upSpeed_size, Toast.LENGTH_SHORT).show();
					return;
				}
				// A request goes out only when the entered value differs from the cached up speed.
				// The same value shows a toast and leaves edit mode instead. Both speeds are
				// always sent together; the down editor is closed first, so its field holds the
				// cached value.
				if (speed_long != Long.valueOf(terminalInfo.getUpSpeed())) {
					returnEditDownSpeed();
					// A true return means the request went out. The loading view then stays until
					// the handler reply ends it. A false return shows the network error at once
					// and leaves the editor open.
					if (mMeshManager.setTerminalQos(mHandler,mac,
							String.valueOf(speed_long), downSpeedEdit.getText()
							.toString())) {
						mLoading.start(R.string.loading);
						// Hides the keyboard so it does not cover the loading view.
						DataCache.getInstance().hideInputMethodManager(TerminalInfoActivity.this);
					} else {
						Constants.showNetWorkError(TerminalInfoActivity.this);
					}
				} else {
					Toast.makeText(TerminalInfoActivity.this,
							R.string.tips_limit_upSpeed_repeat, Toast.LENGTH_SHORT).show();
					returnEditUpSpeed();
				}

			}
		});
		downSpeedEditImg = (ImageButton) findViewById(R.id.down_speed_edit_img);
		downSpeedConfirmBtn = (Button) findViewById(R.id.down_speed_edit_confirm);
		// Same edit-mode switch as the up-speed row, applied to the download controls.
		downSpeedEditImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				downSpeedTxt.setVisibility(View.GONE);
				downSpeedKB.setText(R.string.kbps);
				downSpeedEdit.setVisibility(View.VISIBLE);
				downSpeedConfirmBtn.setVisibility(View.VISIBLE);
				downSpeedEditImg.setVisibility(View.INVISIBLE);
			}
		});
		downSpeedConfirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String speed = downSpeedEdit.getText().toString();
				if(speed.equals("")){
					Toast.makeText(TerminalInfoActivity.this,
							R.string.tips_limit_downSpeed_null, Toast.LENGTH_SHORT).show();
					return;
				}
				long speed_long = Long.valueOf(speed);
				if (speed_long > 1024000) {
					Toast.makeText(TerminalInfoActivity.this,
							R.string.tips_limit_downSpeed_size, Toast.LENGTH_SHORT).show();
					return;
				}
				// Mirrors the up-speed check: an unchanged down speed is not sent, and the up
				// editor is closed first, so the cached up speed is sent with it.
				if (speed_long != Long.valueOf(terminalInfo.getDownSpeed())) {
					returnEditUpSpeed();
					if (mMeshManager.setTerminalQos(mHandler,mac,
							upSpeedEdit.getText().toString(),
							String.valueOf(speed_long))) {
						mLoading.start(R.string.loading);
						DataCache.getInstance().hideInputMethodManager(TerminalInfoActivity.this);
					} else {
						Constants.showNetWorkError(TerminalInfoActivity.this);
					}
				} else {
					Toast.makeText(TerminalInfoActivity.this,
							R.string.tips_limit_downSpeed_repeat, Toast.LENGTH_SHORT).show();
					returnEditDownSpeed();
				}

			}
		});
		initContent();

	}

	/**
	 * Fills every view from terminalInfo plus the mac and role extras. The title falls back to the
	 * generic string when the name is null, empty or "Unknown".
	 */
	private void initContent() {
		if (terminalInfo.getName() != null && !"".equals(terminalInfo.getName())
                && !"Unknown".equals(terminalInfo.getName())) {
			title.setText(terminalInfo.getName());
		} else {
			title.setText(R.string.terminal_info);
		}
		terminalMacTxt.setText(mac);
		terminalNameTxt.setText(terminalInfo.getName());
		terminalIPTxt.setText(terminalInfo.getIp_addr());
		if ("1".equals(terminalInfo.getNode())) { // 控制器
			nodeTxt.setText(getResources().getString(R.string.controller));
		} else { // 代理
			nodeTxt.setText(getResources().getString(R.string.agent));
		}

		// A non-empty "role" extra overrides the controller/agent label chosen from the node field
		// just above.
		if (role != null && !"".equals(role)) {
			nodeTxt.setText(role);
		}

		// RSSI picks one of four icons by thresholds 20, 40 and 60. For example, 35 fails the
		// check below 20 and passes the check below 40, giving signal_2. A value of 60 or more, or
		// a missing RSSI, gives signal_4.
		if (terminalInfo.getRssi() != null && !"".equals(terminalInfo.getRssi())) {
			if (Integer.parseInt(terminalInfo.getRssi()) < 20) {
				signalImg
						.setImageResource(R.mipmap.sky_signal_1);
			} else if (Integer.parseInt(terminalInfo.getRssi()) < 40) {
				signalImg
						.setImageResource(R.mipmap.sky_signal_2);
			} else if (Integer.parseInt(terminalInfo.getRssi()) < 60) {
				signalImg
						.setImageResource(R.mipmap.sky_signal_3);
			} else {
				signalImg
						.setImageResource(R.mipmap.sky_signal_4);
			}
		} else {
			signalImg
					.setImageResource(R.mipmap.sky_signal_4);
		}

		// Connect type "0" replaces the signal icon with the wired icon, overriding the RSSI
		// choice above. Types "1" and "2" set the backhaul label only.
		if ("0".equals(terminalInfo.getConnect_type())) {
			backhaulTxt.setText(R.string.wired);
			signalImg
					.setImageResource(R.mipmap.sky_terminal_wan);
		} else if ("1".equals(terminalInfo.getConnect_type())) {
			backhaulTxt.setText(R.string.two_G);
		} else if ("2".equals(terminalInfo.getConnect_type())) {
			backhaulTxt.setText(R.string.five_G);
		} else {
			backhaulTxt.setText(R.string.unknown);

		}
		upSpeedTxt.setText(terminalInfo.getUpSpeed());
		upSpeedEdit.setText(terminalInfo.getUpSpeed());
		downSpeedEdit.setText(terminalInfo.getDownSpeed());
		downSpeedTxt.setText(terminalInfo.getDownSpeed());
		// Places the cursor after the existing text, so typing in edit mode appends to the current
		// value.
		upSpeedEdit.setSelection(upSpeedEdit.getText().toString().length());
		downSpeedEdit.setSelection(downSpeedEdit.getText().toString().length());
		
		

	}

	/**
	 * Leaves up-speed edit mode and rewrites both the text and the edit field from terminalInfo,
	 * discarding any unsent input. The confirm handlers rely on this so the field they do not edit
	 * carries the stored value.
	 */
	public void returnEditUpSpeed() {
		upSpeedEdit.setVisibility(View.GONE);
		upSpeedTxt.setVisibility(View.VISIBLE);
		upSpeedTxt.setText(terminalInfo.getUpSpeed());
		upSpeedEdit.setText(terminalInfo.getUpSpeed());
		upSpeedConfirmBtn.setVisibility(View.INVISIBLE);
		upSpeedEditImg.setVisibility(View.VISIBLE);
	}

	/**
	 * Down-speed counterpart of returnEditUpSpeed, with the same reset of both views from
	 * terminalInfo.
	 */
	public void returnEditDownSpeed() {

		downSpeedEdit.setVisibility(View.GONE);
		downSpeedTxt.setVisibility(View.VISIBLE);
		downSpeedTxt.setText(terminalInfo.getDownSpeed());
		downSpeedEdit.setText(terminalInfo.getDownSpeed());
		downSpeedConfirmBtn.setVisibility(View.INVISIBLE);
		downSpeedEditImg.setVisibility(View.VISIBLE);
	}

	private void handleSetTerminalQosResponse(Message msg) {
		// The loading view is ended first on every path, including a null reply, so the spinner
		// never stays up.
		mLoading.end();
		if(msg.obj == null){
			Constants.showNetWorkError(TerminalInfoActivity.this);
			return;
		}
		NoBodyResponse rsp = (NoBodyResponse) msg.obj;
		if(rsp.getStatusCode() == HttpURLConnection.HTTP_OK) {
			// On HTTP 200 the edit fields hold exactly what was sent: the edited value plus the
			// other speed reset by its return method. Copying them into terminalInfo must happen
			// before returnEdit*, because those methods rewrite the fields from terminalInfo and
			// would otherwise restore the old values.
			mLoading.startSet(R.string.loading_txt_set_success);
			String upspeed = upSpeedEdit.getText().toString();
			if(!upspeed.equals(terminalInfo.getUpSpeed())){
				terminalInfo.setUpSpeed(upspeed);
			}

			String downspeed = downSpeedEdit.getText().toString();
			if(!downspeed.equals(terminalInfo.getDownSpeed())){
				terminalInfo.setDownSpeed(downspeed);
			}
			returnEditDownSpeed();
			returnEditUpSpeed();
		} else {
			// On a non-200 status the editors stay open with the user's input, so the value can be
			// corrected and confirmed again.
			Constants.showErrowCode(this,rsp.getError_code());
		}

	}

	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		// The result code is not checked, so a cancelled name edit also rereads the terminal. Only
		// the name row is refreshed; the title keeps its earlier text.
		if (requestCode == 4) {
			if (mac != null && !mac.equals("")) {
				terminalInfo = DataCache.getInstance().getTerminal(mac);
			} else {
				terminalInfo = new TerminalInfo();
			}
			terminalNameTxt.setText(terminalInfo.getName());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Keys other than back get the default handling.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		// Back while either editor is open closes both without calling super, so the default back
		// handling is not started and the screen stays open.
		if (upSpeedConfirmBtn.getVisibility() == View.VISIBLE
				|| downSpeedConfirmBtn.getVisibility() == View.VISIBLE) {
			returnEditUpSpeed();
			returnEditDownSpeed();
			return false;
		}

        // Otherwise the screen is closed through DataCache, the same way as the return button,
        // before the default handling runs.
        DataCache.getInstance().finishActivity(this);

		return super.onKeyDown(keyCode, event);

	}

}

/*
 * Edits one text value on a single screen. It renames an existing mesh when the intent carries
 * "meshName"; otherwise it takes a serial to add a mesh node. A text watcher keeps canSave in step
 * with the field's length and passes each typed character to EditTextLimit with the limit for the
 * current mode. Save checks the input and opens a confirmation dialog whose OK starts a
 * MeshManager request with mHandler as the reply target. Replies arrive as Messages on mHandler,
 * which drives the Loading overlay; after a successful add, a delayed message 1000 closes the
 * screen.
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
import android.text.TextWatcher;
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
import com.syritia.meshapp.common.EditTextLimit;
import com.syritia.meshapp.http_message.NoBodyResponse;
import com.syritia.meshapp.mesh.MeshManager;

public class InputEditActivity extends AppCompatActivity {
	/**
	 * Non-null only in rename mode; the watcher, the save click and the layout setup all choose
	 * their branch from it.
	 */
	private String meshName;        //已有的mesh名称
	/**
	 * Passed on to modifyMesh; the dialog treats a null or empty value as the add path.
	 */
	private String mac;
	private ImageButton returnBtn;
	private EditText inputEdit;
	private Button saveBtn;
	private TextView title, tipsTxt;
	/**
	 * True whenever the field holds at least one character; save shows a tip and stops while it is
	 * false.
	 */
	private boolean canSave;
	private MeshManager mMeshManger;
	private Loading mLoading;
	private EditTextLimit editTextLimit;
	private int inputEditLength;

	/**
	 * Dispatches on msg.what: two codes route to the modify and add handlers, and 1000 is the
	 * delayed close that HandleAddMeshRes posts.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// A reply or the delayed close that arrives after onDestroy is ignored.
			if (mHandler == null) {
				return;
			}
			switch (msg.what) {
				case 57: {
					HandleMeshModifyRes(msg);
					break;
				}
				case 88: {
					HandleAddMeshRes(msg);
					break;
				}
				case 1000: {
					DataCache.getInstance().finishActivity(InputEditActivity.this);
				}
			}

			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.input_layout);
		DataCache.getInstance().addActivity(this);
		inputEdit = (EditText) findViewById(R.id.input_edit);
		title = (TextView) findViewById(R.id.title);
		tipsTxt = (TextView) findViewById(R.id.input_tips);
		saveBtn = (Button) this.findViewById(R.id.save_btn);
		returnBtn = (ImageButton) this.findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DataCache.getInstance().finishActivity
						(InputEditActivity.this,editTextLimit);
			}
		});
		mMeshManger = new MeshManager();
		mLoading = new Loading(this, R.id.loading);
		inputEdit.addTextChangedListener(new TextWatcher() {
			// 显示中文长度
			int selectionStart;
			int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// This is the length after the edit, so deleting the last character makes canSave
				// false.
				inputEditLength = s.length();
				setSaveBackground();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				selectionStart = inputEdit.getSelectionStart();
				selectionEnd = inputEdit.getSelectionEnd();
				int inputLen = 0; //允许输入的最大长度

				//判断是否为输入mesh名称，并获得对应的长度限制
				if (meshName != null) {
					inputLen = Constants.ROUTER_NAME_LENGTH;
				} else {
					inputLen = Constants.ROUTER_SN_LENGTH;
				}

				// The character before the cursor is the one just typed; the check is skipped when
				// the cursor is at 0, because there is no character before it to read.
				if (s != null && s.length() != 0 && selectionStart > 0) {
					editTextLimit.ChineseAndLength(s, s.charAt(selectionStart - 1), s.length(),
							inputLen, selectionStart, selectionEnd);
				}

			}
		});
		// setText below fires the watcher registered above, so editTextLimit and meshName must
		// both be set before those calls.
		editTextLimit = new EditTextLimit(this);
		Intent intent = getIntent();
		meshName = intent.getStringExtra("meshName");
		mac = intent.getStringExtra("mac");
		if (meshName != null) {
			title.setText(R.string.modify_name);
			inputEdit.setText(meshName);
			inputEdit.setHint(R.string.enter_name_hint);
			editTextLimit.setMsg(getString(R.string.tips_mesh_name));
			tipsTxt.setText(R.string.tips_mesh_name1);
			// Puts the cursor after the current name so typing appends to it.
			inputEdit.setSelection(meshName.length());

		} else {
			editTextLimit.setMsg(getString(R.string.sn));
			tipsTxt.setText(R.string.tips_mesh_sn);
			inputEdit.setText("");
			inputEdit.setHint(R.string.enter_mac_hint);
			title.setText(R.string.mesh_add_mac);
		}

		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast toast;
				if (!canSave) {
					toast = Toast.makeText(InputEditActivity.this, R.string.tips_enter_valid_info, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}
				// Hides the keyboard before the dialog shows.
				DataCache.getInstance().hideInputMethodManager(InputEditActivity.this);
				String inputTxt = inputEdit.getText().toString();
				if (meshName != null) {
					// In rename mode, a name with a leading or trailing space, or one equal to the
					// current name, stops here without sending a request.
					if (editTextLimit.startWithSpace(inputTxt))
						return;
					if (editTextLimit.endWidthSpace(inputTxt))
						return;
					if (inputTxt.equals(meshName)) {
						toast = Toast.makeText(InputEditActivity.this, R.string.name_repeat_tips, Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						return;
					}
					onRestartNetworkDialog(inputTxt, mac).show();
				} else {
					// The empty mac makes the dialog take the add path, with the text as the
					// serial.
					onRestartNetworkDialog(inputTxt, "").show();
				}
			}
		});
	}

	/**
	 * 添加mesh节点
	 */
	private void addMesh(String sn) {
		// addMesh returns whether the request was sent; only then is the overlay shown to wait for
		// the reply on mHandler.
		if (mMeshManger.addMesh(mHandler, sn)) {
			Constants.needConnTipsCount = 3;
			mLoading.setLoadTxt(R.string.loading_txt_save);
			mLoading.start();
		} else {
			Constants.showNetWorkError(this);
		}
	}

	/**
	 * Only sets canSave; nothing here changes the button's look.
	 */
	private void setSaveBackground() {
		if (inputEditLength == 0) {
			canSave = false;
		} else {
			canSave = true;
		}
	}

	/**
	 * 处理mesh修改
	 */
	public void HandleMeshModifyRes(Message msg) {
		mLoading.end();
		// A null obj is reported as a network error after the spinner has been ended.
		if (msg.obj == null) {
			Constants.showNetWorkError(this);
			return;
		}
		NoBodyResponse response = (NoBodyResponse) msg.obj;
		// On status 200 the overlay switches to its done state, which Loading hides by itself
		// after two seconds; after a rename this screen stays open.
		if (response.getStatusCode() == 200) {
			//重启网络
			Constants.setNeedConnTipsCount();
			mLoading.startSet(R.string.loading_txt_restarting);
		} else {
			Constants.showErrowCode(this, response.getError_code());
		}
	}

	/**
	 * 处理新增MESH节点
	 */
	public void HandleAddMeshRes(Message msg) {
		mLoading.end();
		if (msg.obj == null) {
			Constants.showNetWorkError(this);
			return;
		}
		NoBodyResponse response = (NoBodyResponse) msg.obj;
		if (response.getStatusCode() == 200) {
			Constants.needConnTipsCount = 3;
			mLoading.startSet(R.string.loading_txt_restarting);
			// Unlike a rename, a successful add also posts 1000 to close the screen after
			// NETWORK_SET_SUCCESS_DELAYED; if onDestroy has cleared mHandler by then, the handler
			// ignores it.
			mHandler.sendEmptyMessageDelayed(1000, Constants.NETWORK_SET_SUCCESS_DELAYED);
		} else {
			Constants.showErrowCode(this, response.getError_code());
		}
	}

	//重新启动网络的确认对话框
	public Dialog onRestartNetworkDialog(final String inputTxt, final String mac) {

		CustomDialog.Builder builder;
		// A null or empty mac picks the add-node text and any other mac picks the rename text; the
		// same test picks the action in the OK listener below.
		int contentId = ("".equals(mac) || mac == null ? R.string.sky_add_mesh_node_tips :
				R.string.sky_mesh_name_modify_tips);
		builder = new CustomDialog.Builder(this);
		builder.setMessage(contentId, false).setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if ("".equals(mac) || mac == null) {
							addMesh(inputTxt);
						} else {
							// Only the name is sent; the two empty strings are passed as they
							// stand.
							boolean result = mMeshManger.modifyMesh(mHandler, mac, inputTxt, "", "");
							if (result) {
								mLoading.setLoadTxt(R.string.loading_txt_save);
								mLoading.start();
							} else {
								Constants.showNetWorkError(InputEditActivity.this);
							}
						}
						// The dialog closes on OK whether or not the request was sent.
						dialog.dismiss();
					}
				});
		return builder.create();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the overlay shows, back only hides it and returns without calling super, so the
		// screen stays; otherwise the screen is finished through DataCache and the key is still
		// passed on.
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
		// Cleared first so that the handler's null check drops any reply or delayed close that
		// arrives after this point.
		mHandler = null;
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}
}

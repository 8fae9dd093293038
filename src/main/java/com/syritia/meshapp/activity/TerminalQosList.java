/*
 * Shows the mesh network's terminals and lets the user set an upload and download speed limit for
 * one terminal at a time. onCreate asks MeshManager for the list. The reply arrives on mHandler as
 * message 51, and the list is then drawn from DataCache's terminal list. Saving a limit sends a
 * request whose reply arrives as message 318; on success it triggers a fresh list request. The
 * Loading overlay is started with each request and ended by the response handlers, while
 * editQosMac, shared by getView and the row click listeners, marks the single row in edit mode.
 */
package com.syritia.meshapp.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syritia.meshapp.R;
import com.syritia.meshapp.common.Constants;
import com.syritia.meshapp.common.DataCache;
import com.syritia.meshapp.entity.TerminalInfo;
import com.syritia.meshapp.http_message.NoBodyResponse;
import com.syritia.meshapp.http_message.TerminalListResponse;
import com.syritia.meshapp.mesh.MeshManager;

import java.util.ArrayList;
import java.util.List;

/**
 * QOS设置
 *
 */
@SuppressLint("HandlerLeak")
public class TerminalQosList extends AppCompatActivity {
	
	private ListView list;
	//标题
	private TextView title;
	//终端信息为空
	private TextView terminalNull;
	//限速提示
	private TextView terminalTips;
	//加载中提示
	private Loading mLoading;
	//返回事件按钮
	private ImageButton returnBtn;
	//终端列表适配器
	private TerminalAdapter mAdapter;
	private MeshManager mMeshManager;
	/**
	 * Dispatches MeshManager replies by message code; once onDestroy clears mHandler, late replies
	 * are dropped here instead of touching a destroyed screen.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(mHandler == null){
				return;
			}
			switch(msg.what){
				case 51:
					//终端列表
					handleTerminalListResponse(msg);
					break;
				case 318:
					handleSetTerminalQosResponse(msg);
					break;
			}
		}
	};

	//记录需要编辑Qos的终端
	private String editQosMac = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.terminal_manager);
		DataCache.getInstance().addActivity(this);
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.qos_service1);
		mLoading = new Loading(TerminalQosList.this, R.id.loading);
		mMeshManager = new MeshManager();
		terminalNull = (TextView) findViewById(R.id.terminal_list_null);
		terminalNull.setText(R.string.terminal_list_null);
		terminalTips = (TextView) findViewById(R.id.terminal_tips_txt);
		terminalTips.setText(R.string.sky_qos_list_tips);
		returnBtn = (ImageButton) findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DataCache.getInstance().finishActivity(TerminalQosList.this);
			}
		});

		list = (ListView) findViewById(R.id.list);
		mAdapter = new TerminalAdapter(this);
		list.setAdapter(mAdapter);
		getTerminalList();
	}
	
	/**
	 * 获取终端列表
	 */
	public void getTerminalList(){
		// The overlay is shown only when MeshManager accepted the request; a false return means it
		// could not be sent, so a network error is shown instead.
		if(mMeshManager.getTerminalList(mHandler)){
			mLoading.setLoadTxt(R.string.loading);
			mLoading.start();
		}else{
			Constants.showNetWorkError(this);
		}
	}
	
	/**
	 * 更新终端列表
	 */
	public void refreshTerminals(){	
		if(mLoading.isShow()){
			mLoading.end();
		}
		// Rebuilds the adapter from DataCache: the terminal whose MAC matches this device's MAC
		// (case-insensitive) goes first and every other terminal follows in cache order, so cache
		// order A, B (this device), C becomes B, A, C.
		mAdapter.clear();
		List<TerminalInfo> terminals = DataCache.getInstance().getTerminalList();
		List<TerminalInfo> otherTerminals = new ArrayList<TerminalInfo>();
		for(int i = 0;i<terminals.size();i++){
			TerminalInfo item = terminals.get(i);
			if(item.getMac_address() != null && item.getMac_address().equalsIgnoreCase(DataCache.getInstance().getMac()))
				mAdapter.add(item);
			else
				otherTerminals.add(item);
		}
		for(int i = 0;i<otherTerminals.size();i++){
			mAdapter.add(otherTerminals.get(i));
		}

		// The empty-list label is toggled after rebuilding so it reflects whether any terminal was
		// added.
		if(mAdapter.getCount() == 0){
			terminalNull.setVisibility(View.VISIBLE);
		}else{
			terminalNull.setVisibility(View.GONE);
		}
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 获取终端列表响应
	 * @param msg
	 */
	private void handleTerminalListResponse(Message msg){
		// The overlay is ended before the null check, so even an empty reply clears it.
		mLoading.end();

		if(msg.obj == null)
			return;
		// The list is redrawn from the cache before the status is checked, so a non-200 reply
		// still shows whatever DataCache holds; the error code is shown only when DataCache
		// reports remote access.
		refreshTerminals();
		TerminalListResponse response = (TerminalListResponse) msg.obj;
		if(response.getStatusCode() != 200){
			String code = response.getError_code();
			if(DataCache.getInstance().isRemote()){
				Constants.showErrowCode(TerminalQosList.this, code);
			}
			return;
		}
	}

	/**
	 * 限制速度设置响应
	 * @param msg
	 */
	private void handleSetTerminalQosResponse(Message msg){
		// A null reply is treated as a network failure and ends the overlay.
		if(msg.obj == null){
			Constants.showNetWorkError(TerminalQosList.this);
			mLoading.end();
			return;
		}
		NoBodyResponse response = (NoBodyResponse) msg.obj;
		if(response.getStatusCode() != 200){
			mLoading.end();
			String code = response.getError_code();
			Constants.showErrowCode(TerminalQosList.this, code);
			return;
		}
		// On success the overlay stays up; the follow-up list reply (message 51) ends it and
		// redraws the rows with the new limits.
		mMeshManager.getTerminalList(mHandler);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// While loading, back only hides the overlay and the activity stays open; otherwise
			// the activity is finished through DataCache before the default key handling runs.
			if(mLoading.isShow()){
				mLoading.end();
				return false;//消费掉返回按钮
			}
			DataCache.getInstance().finishActivity(TerminalQosList.this);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		// Clearing the field makes the guard in handleMessage ignore replies that arrive after
		// destruction.
		mHandler = null;
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}

	private class TerminalAdapter extends ArrayAdapter<TerminalInfo>{
		private Context context;
		public TerminalAdapter(Context context) {
			super(context, 0);
			this.context = context;
		}
		
		@SuppressLint("DefaultLocale")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final TerminalInfo item = getItem(position);
			final ViewHolder holder;
			// Rows are recycled; the ViewHolder stored as the view's tag saves repeating the
			// findViewById lookups for a reused row.
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.terminal_qos_list_item, parent, false);
				holder = new ViewHolder();
				holder.mine = (ImageView) convertView
						.findViewById(R.id.mine);
				holder.terminalType = (ImageView) convertView
						.findViewById(R.id.terminal_type);
				holder.name = (TextView)convertView.findViewById(R.id.terminal_name);
				holder.mac = (TextView)convertView.findViewById(R.id.terminal_mac);
				holder.ip = (TextView)convertView.findViewById(R.id.terminal_ip);
				holder.upSpeedEdit = (EditText) convertView.findViewById(R.id.up_speed_edit);
				holder.downSpeedEdit = (EditText) convertView.findViewById(R.id.down_speed_edit);
				holder.upSpeedTxt = (TextView) convertView.findViewById(R.id.up_speed_txt);
				holder.downSpeedTxt = (TextView) convertView.findViewById(R.id.down_speed_txt);
				holder.upSpeedInputLayout = (LinearLayout) convertView.findViewById(R.id.up_input_layout);
				holder.downSpeedInputLayout = (LinearLayout) convertView.findViewById(R.id.down_input_layout);
				holder.qosEditBtn = (ImageButton) convertView.findViewById(R.id.speed_edit_img);
				holder.qosSaveBtn = (Button) convertView.findViewById(R.id.speed_edit_confirm);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			if(item.getName() != null && !"".equals(item.getName()))
				holder.name.setText(item.getName());
			holder.mac.setText(item.getMac_address());
			holder.ip.setText(item.getIp_addr());
			if(item.getMac_address() != null
					&& item.getMac_address().equalsIgnoreCase(DataCache.getInstance().getMac())){
				holder.mine.setVisibility(View.VISIBLE);
			} else {
				holder.mine.setVisibility(View.GONE);
			}

			//按信号强度显示图标，有线连接显示wan图标
			if(item.getRssi() != null && !"".equals(item.getRssi())){
				// The RSSI string is parsed and bucketed as below 20, below 40, below 60, or
				// higher, so "45" gets the third icon; a null or empty RSSI gets the strongest
				// icon.
				if(Integer.parseInt(item.getRssi())<20)
					holder.terminalType.setImageResource(R.mipmap.sky_terminal_wifi_1);
				else if(Integer.parseInt(item.getRssi())<40)
					holder.terminalType.setImageResource(R.mipmap.sky_terminal_wifi_2);
				else if(Integer.parseInt(item.getRssi())<60)
					holder.terminalType.setImageResource(R.mipmap.sky_terminal_wifi_3);
				else
					holder.terminalType.setImageResource(R.mipmap.sky_terminal_wifi_4);
			}else{
				holder.terminalType.setImageResource(R.mipmap.sky_terminal_wifi_4);
			}
			// Connect type "0" replaces whichever signal icon was set with the wired icon.
			if("0".equals(item.getConnect_type())){
				holder.terminalType.setImageResource(R.mipmap.sky_terminal_wan);
			}
			// Both the read-only labels and the edit fields are refilled on every bind, so a
			// recycled row shows this terminal's speeds.
			holder.upSpeedTxt.setText(item.getUpSpeed() + "kbps");
			holder.downSpeedTxt.setText(item.getDownSpeed() + "kbps");
			holder.upSpeedEdit.setText(item.getUpSpeed());
			holder.downSpeedEdit.setText(item.getDownSpeed());

			// Only the row whose MAC equals editQosMac (case-sensitive) shows the input fields and
			// save button; every other row shows the text labels and the edit button.
			if(editQosMac.equals(item.getMac_address())){
				holder.upSpeedInputLayout.setVisibility(View.VISIBLE);
				holder.downSpeedInputLayout.setVisibility(View.VISIBLE);
				holder.qosEditBtn.setVisibility(View.INVISIBLE);
				holder.qosSaveBtn.setVisibility(View.VISIBLE);
				holder.upSpeedTxt.setVisibility(View.INVISIBLE);
				holder.downSpeedTxt.setVisibility(View.INVISIBLE);
			}else{
				holder.upSpeedInputLayout.setVisibility(View.INVISIBLE);
				holder.downSpeedInputLayout.setVisibility(View.INVISIBLE);
				holder.qosEditBtn.setVisibility(View.VISIBLE);
				holder.qosSaveBtn.setVisibility(View.INVISIBLE);
				holder.upSpeedTxt.setVisibility(View.VISIBLE);
				holder.downSpeedTxt.setVisibility(View.VISIBLE);
			}

			holder.qosEditBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Selecting a row replaces any earlier selection, so at most one row is
					// editable; notifyDataSetChanged redraws all rows in their new mode.
					editQosMac = item.getMac_address();
					notifyDataSetChanged();
				}
			});

			holder.qosSaveBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String upSpeed = holder.upSpeedEdit.getText().toString();
					String downSpeed = holder.downSpeedEdit.getText().toString();
					// Each validation failure returns early, keeping the row in edit mode so the
					// user can correct the input.
					if(upSpeed.equals("")){
						Toast.makeText(TerminalQosList.this,R.string.tips_limit_upSpeed_null,Toast.LENGTH_SHORT).show();
						return;
					}
					if(downSpeed.equals("")){
						Toast.makeText(TerminalQosList.this,R.string.tips_limit_downSpeed_null,Toast.LENGTH_SHORT).show();
						return;
					}
					long _upSpeed = Long.valueOf(upSpeed);
					long _downSpeed = Long.valueOf(downSpeed);
					// Limits are in kbps and capped at 1024000; an upload of 2000000 is rejected
					// with the upload-size toast, and the upload check runs before the download
					// check.
					if(_upSpeed > 1024000){
						Toast.makeText(TerminalQosList.this,R.string.tips_limit_upSpeed_size,Toast.LENGTH_SHORT).show();
						return;
					}else if(_downSpeed > 1024000){
						Toast.makeText(TerminalQosList.this,R.string.tips_limit_downSpeed_size,Toast.LENGTH_SHORT).show();
						return;
					}
					// The new values are compared as text with the terminal's current ones; if
					// both match, nothing is sent.
					if(upSpeed.equals(item.getUpSpeed())&&downSpeed.equals(item.getDownSpeed())){
						Toast.makeText(TerminalQosList.this,R.string.tips_limit_Speed_repeat,Toast.LENGTH_SHORT).show();
					}else{
						// The overlay starts only if the request was queued; its reply comes back
						// as message 318.
						if(mMeshManager.setTerminalQos(mHandler, item.getMac_address(),upSpeed,downSpeed)){
							mLoading.start(R.string.loading_txt_setting);
							DataCache.getInstance().hideInputMethodManager(TerminalQosList.this);
						} else {
							Constants.showNetWorkError(TerminalQosList.this);
						}
					}
					// Once validation passes, edit mode is cleared and the rows are redrawn,
					// whether the values repeated, the request was sent, or it could not be sent.
					editQosMac = "";
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
		
		class ViewHolder{
			ImageView mine;
			ImageView terminalType;
			TextView name;
			TextView mac;
			TextView ip;
			EditText upSpeedEdit;
			EditText downSpeedEdit;
			TextView upSpeedTxt;
			TextView downSpeedTxt;
			LinearLayout upSpeedInputLayout;
			LinearLayout downSpeedInputLayout;
			ImageButton qosEditBtn;
			Button qosSaveBtn;
		}
	}
}

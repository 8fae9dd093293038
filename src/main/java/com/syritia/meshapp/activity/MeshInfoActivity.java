/*
 * Shows the details of one mesh node and lets the user rename it, change its role or backhaul,
 * remove it, or open its terminal and WiFi signal screens. The node's MAC, role title and name
 * come from the starting intent. The role title decides which rows are hidden and whether node
 * details are fetched at all. Each network call goes through MeshManager with mHandler and shows
 * the loading view when the request is sent, or a network error when it is not. Replies come back
 * on mHandler, which routes them by message code to HandleMeshInfoRes, HandleMeshDeleteRes or
 * HandleMeshModifyRes. The shared mac field is used by every request and by the child screens, and
 * is replaced by the MAC the info reply carries.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syritia.meshapp.R;
import com.syritia.meshapp.common.BottomDialog;
import com.syritia.meshapp.common.Constants;
import com.syritia.meshapp.common.CustomDialog;
import com.syritia.meshapp.common.DataCache;
import com.syritia.meshapp.http_message.MeshInfoResponse;
import com.syritia.meshapp.http_message.NoBodyResponse;
import com.syritia.meshapp.mesh.MeshManager;

/**
 * Mesh信息
 */
public class MeshInfoActivity extends AppCompatActivity {
    private RelativeLayout backhaulLayout;//Mesh Backhual 布局
    private RelativeLayout rssiLayout;//Rssi 布局
    private TextView rssiTxt;//Rssi 内容
    private TextView meshNameTxt;//Mesh 名称
    private RelativeLayout terminalCountLayout;//终端数量 布局
    private TextView terminalCountTxt;//终端数量 内容
    private RelativeLayout deleteLayout;//删除布局
    private RelativeLayout roleLayout;//Role 布局
    private RelativeLayout wifiSignalLayout;//WiFi Signal Frequency布局
    private RelativeLayout nameLayout;//Name 布局


    private TextView meshIPTxt;//Mesh IP地址
    private TextView roleTxt;//Mesh role
    private TextView backhaulTxt;//Mesh backhal
    private TextView meshMacTxt;//Mesh MAC

    private MeshManager mMeshManger;
    private Loading mLoading;

    /**
     * Comes from the intent and is overwritten by HandleMeshInfoRes when the reply has a MAC.
     * Every modify and delete request, and every child screen opened from here, uses the current
     * value.
     */
    private String mac;//要显示详情Mesh的MAC地址
    /**
     * Display title of the role as passed in the intent, compared against the controller, disabled
     * AP and offline strings. It is never updated from the info reply, so row visibility, the
     * delete mode and the controller override in HandleMeshInfoRes all follow the title the screen
     * was opened with.
     */
    private String role;//Role title
    private String name;//设备名称

    /**
     * Request code for the name editor. onActivityResult refetches the node info when it sees this
     * code.
     */
    private static final int MODIFY_DEVICE_NAME = 1;
    private TextView title;
    private ImageButton returnBtn;//返回按钮

    /**
     * 获取到消息队列,实现子线程与主线程通信
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 55:
                    HandleMeshInfoRes(msg);
                    break;
                case 90:
                    HandleMeshDeleteRes(msg);
                    break;
                case 57:
                    HandleMeshModifyRes(msg);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.mesh_info);
        DataCache.getInstance().addActivity(this);
        Intent intent = getIntent();
        title = (TextView) findViewById(R.id.title);
        // Any of these extras may be missing and then stays null. A null role matches none of the
        // role strings below, so the node is treated as an online agent: no row is hidden and its
        // info is fetched.
        mac = intent.getStringExtra("mac");
        role = intent.getStringExtra("role");
        name = intent.getStringExtra("name");
        //标题显示设备名称，没有名称时显示默认标题
        if (name != null && !name.equals(""))
            title.setText(name);
        else
            title.setText(R.string.mesh_info);
        //Mesh MAC
        meshMacTxt = (TextView) findViewById(R.id.mesh_mac);
        meshMacTxt.setText(mac);
        mMeshManger = new MeshManager();
        // One loading view, bound to R.id.loading, is shared by all requests on this screen. The
        // back key checks it in onKeyDown.
        mLoading = new Loading(MeshInfoActivity.this, R.id.loading);
        meshNameTxt = (TextView) findViewById(R.id.mesh_name_txt);
        meshNameTxt.setText(name);
        returnBtn = (ImageButton) findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses DataCache, where onCreate registered this activity, to close the screen.
                DataCache.getInstance().finishActivity(MeshInfoActivity.this);
            }
        });

        meshIPTxt = (TextView) findViewById(R.id.mesh_ip);

        roleTxt = (TextView) findViewById(R.id.role_txt);
        roleTxt.setText(role);

        nameLayout = (RelativeLayout) findViewById(R.id.mesh_name_layout);
        // Each clickable row gets its own onclickImpl, and all of them dispatch on the view id.
        // The Rssi row gets no listener and is display only.
        nameLayout.setOnClickListener(new onclickImpl());
        roleLayout = (RelativeLayout) findViewById(R.id.role_layout);
        roleLayout.setOnClickListener(new onclickImpl());

        backhaulTxt = (TextView) findViewById(R.id.backhaul_txt);
        backhaulLayout = (RelativeLayout) findViewById(R.id.backhaul_layout);
        backhaulLayout.setOnClickListener(new onclickImpl());
        rssiLayout = (RelativeLayout) findViewById(R.id.rssi_layout);
        rssiTxt = (TextView) findViewById(R.id.rssi_txt);
        terminalCountTxt = (TextView) findViewById(R.id.terminal_count_txt);
        terminalCountLayout = (RelativeLayout) findViewById(R.id.terminal_count_layout);
        terminalCountLayout.setOnClickListener(new onclickImpl());
        deleteLayout = (RelativeLayout) findViewById(R.id.delete_layout);
        deleteLayout.setOnClickListener(new onclickImpl());
        wifiSignalLayout = (RelativeLayout) findViewById(R.id.wifi_signal_layout);
        wifiSignalLayout.setOnClickListener(new onclickImpl());
        //controller或disabled AP设备不显示Rssi和删除
        if (!getResources().getString(R.string.controller).equals(role) &&
                !getResources().getString(R.string.disabled_ap).equals(role)) {
            //离线设备隐藏IP、Backhaul、Rssi、终端数量和WiFi信号
            if (getResources().getString(R.string.offline).equals(role)) {
                // Nodes opened as offline have no live data to fetch, so every row filled only
                // from the info reply is hidden. The delete row stays visible so that an offline
                // node can still be removed.
                findViewById(R.id.ip_layout).setVisibility(View.GONE);
                backhaulLayout.setVisibility(View.GONE);
                rssiLayout.setVisibility(View.GONE);
                terminalCountLayout.setVisibility(View.GONE);
                wifiSignalLayout.setVisibility(View.GONE);
            }
        } else {
            // Controller and disabled AP nodes keep every data row but lose Rssi and delete, so
            // neither can be removed from this screen.
            rssiLayout.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.GONE);
        }
        // Nodes opened as offline are never queried, so their screen shows only the MAC, name and
        // role from the intent.
        if (!getResources().getString(R.string.offline).equals(role)) {
            getMeshInfo();
        }
    }

    /**
     * A true return only means the request was sent. The reply is handled later by
     * HandleMeshInfoRes. Both onCreate and onActivityResult call this.
     */
    private void getMeshInfo() {
        if (mMeshManger.getMeshInfo(mHandler, mac)) {
            mLoading.setLoadTxt(R.string.loading);
            mLoading.start();
        } else {
            Constants.showNetWorkError(MeshInfoActivity.this);
        }
    }

    /**
     * Bottom sheet offering controller, agent and disabled AP. Each choice passes a role code to
     * modifyMesh in the fourth argument, with empty strings in the other two. The codes are 1, 2
     * and 0, the same mapping HandleMeshInfoRes uses to show the role. The reply is handled by
     * HandleMeshModifyRes.
     */
    public Dialog roleDialog() {
        final BottomDialog dialog = new BottomDialog(MeshInfoActivity.this,
                getResources().getString(R.string.controller),
                getResources().getString(R.string.agent),
                getResources().getString(R.string.disabled_ap));
        dialog.setClickListener(new BottomDialog.BottomDialogListener() {
            // Holds only the outcome of the latest send, which decides between the loading view
            // and the network error.
            boolean isSuccess = true;

            @Override
            public void onItem1Listener() {
                isSuccess = mMeshManger.modifyMesh(mHandler, mac, "", "1", "");
                if (isSuccess) {
                    mLoading.setLoadTxt(R.string.loading);
                    mLoading.start();
                } else {
                    Constants.showNetWorkError(MeshInfoActivity.this);
                }
                // The sheet closes whether or not the request could be sent.
                dialog.dismiss();
            }

            @Override
            public void onItem2Listener() {
                isSuccess = mMeshManger.modifyMesh(mHandler, mac, "", "2", "");
                if (isSuccess) {
                    mLoading.setLoadTxt(R.string.loading);
                    mLoading.start();
                } else {
                    Constants.showNetWorkError(MeshInfoActivity.this);
                }
                dialog.dismiss();
            }

            @Override
            public void onItem3Listener() {
                isSuccess = mMeshManger.modifyMesh(mHandler, mac, "", "0", "");
                if (isSuccess) {
                    mLoading.setLoadTxt(R.string.loading);
                    mLoading.start();
                } else {
                    Constants.showNetWorkError(MeshInfoActivity.this);
                }
                dialog.dismiss();
            }

            @Override
            public void onItemCancelListener() {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Two-choice sheet. Wired sends backhaul code 0 and wireless sends 1 in the last modifyMesh
     * argument, matching the codes HandleMeshInfoRes shows. Code 2 (5G) is never offered here.
     */
    public Dialog backhaulDialog() {
        final BottomDialog dialog = new BottomDialog(MeshInfoActivity.this,
                getResources().getString(R.string.wired), getResources().getString(R.string.wireless));
        dialog.setClickListener(new BottomDialog.BottomDialogListener() {
            boolean isSuccess = true;

            @Override
            public void onItem1Listener() {//wired
                isSuccess = mMeshManger.modifyMesh(mHandler, mac, "", "", "0");
                if (isSuccess) {
                    mLoading.setLoadTxt(R.string.loading);
                    mLoading.start();
                } else {
                    Constants.showNetWorkError(MeshInfoActivity.this);
                }
                dialog.dismiss();
            }

            @Override
            public void onItem2Listener() {//wireless
                isSuccess = mMeshManger.modifyMesh(mHandler, mac, "", "", "1");
                if (isSuccess) {
                    mLoading.setLoadTxt(R.string.loading);
                    mLoading.start();
                } else {
                    Constants.showNetWorkError(MeshInfoActivity.this);
                }
                dialog.dismiss();
            }

            @Override
            public void onItem3Listener() {

            }

            @Override
            public void onItemCancelListener() {
                dialog.dismiss();
            }
        });
        return dialog;
    }


    /**
     * Mesh信息
     *
     * @param msg
     */
    public void HandleMeshInfoRes(Message msg) {
        // The loading view ends first so that it closes on every path. A null obj means the
        // request failed, and a network error is shown instead of data.
        mLoading.end();
        if (null == msg.obj) {//判断获取Mesh信息是否失败
            Constants.showNetWorkError(MeshInfoActivity.this);
            return;
        }
        MeshInfoResponse meshInfoResponse = (MeshInfoResponse) msg.obj;
        if (meshInfoResponse.getStatusCode() == 200) {
            meshNameTxt.setText(meshInfoResponse.getDevice_name());//设置设备名称
            // The MAC is taken from the reply only when present. It then also replaces mac, so
            // later requests and child screens use the reply's value.
            if (meshInfoResponse.getMac_address() != null) {//设置Mesh MAC
                meshMacTxt.setText(meshInfoResponse.getMac_address());
                mac = meshMacTxt.getText().toString();
            }
            meshIPTxt.setText(meshInfoResponse.getIp_addr());//设置Mesh IP
            // Example levels: "-1" shows high. A value below MESH_RSSI_LOW shows low. A value at
            // or above that but below MESH_RSSI_MIDDLE shows middle. A null rssi or any larger
            // value shows high. The backhaul and controller checks below can still override this.
            if (meshInfoResponse.getRssi() != null &&
                    Integer.parseInt(meshInfoResponse.getRssi()) == -1) {
                rssiTxt.setText(R.string.high);
            } else if (meshInfoResponse.getRssi() != null &&
                    Integer.parseInt(meshInfoResponse.getRssi()) < Constants.MESH_RSSI_LOW) {
                rssiTxt.setText(R.string.low);
            } else if (meshInfoResponse.getRssi() != null &&
                    Integer.parseInt(meshInfoResponse.getRssi()) < Constants.MESH_RSSI_MIDDLE) {
                rssiTxt.setText(R.string.middle);
            } else {
                rssiTxt.setText(R.string.high);
            }
            terminalCountTxt.setText(meshInfoResponse.getTerminal_count());//设置终端数量
            /**
             * Role 1：Controller
             *      2：Agent
             *      0：Disable AP
             */
            if ("0".equals(meshInfoResponse.getRole())) {
                // A role code other than 0, 1 or 2 leaves the role text from the intent unchanged.
                roleTxt.setText(getResources().getString(R.string.disabled_ap));
            } else if ("1".equals(meshInfoResponse.getRole())) {
                roleTxt.setText(getResources().getString(R.string.controller));
            } else if ("2".equals(meshInfoResponse.getRole())) {
                roleTxt.setText(getResources().getString(R.string.agent));
            }
            /**
             * Backhaul 0：有线；
             *          1：无线；
             *          2：5G
             */
            if ("0".equals(meshInfoResponse.getBackhaul())) {
                // A wired backhaul forces Rssi to high, overriding the level computed from the
                // rssi field above.
                backhaulTxt.setText(getResources().getString(R.string.wired));
                rssiTxt.setText(R.string.high);
            } else if ("1".equals(meshInfoResponse.getBackhaul())) {
                backhaulTxt.setText(getResources().getString(R.string.wireless));
            } else if ("2".equals(meshInfoResponse.getBackhaul())) {
                backhaulTxt.setText(getResources().getString(R.string.five_G));
            } else {
                backhaulTxt.setText(getResources().getString(R.string.unknown));
            }
            // Checked against the intent role, not the reply. A node opened as controller always
            // shows wired and high, whatever backhaul and rssi the reply reports.
            if (getResources().getString(R.string.controller).equals(role)) {
                backhaulTxt.setText(getResources().getString(R.string.wired));
                rssiTxt.setText(R.string.high);
            }
        } else {
            // A non-200 reply shows the message for its error code, and the rows keep their
            // earlier text.
            Constants.showErrowCode(MeshInfoActivity.this, meshInfoResponse.getError_code());
        }
    }

    /**
     * 删除Mesh是否成功
     *
     * @param msg
     */
    public void HandleMeshDeleteRes(Message msg) {
        // Success shows a confirmation through the loading view's startSet. No row changes here,
        // and the screen stays open.
        mLoading.end();
        if (null == msg.obj) {
            Constants.showNetWorkError(MeshInfoActivity.this);
            return;
        }
        NoBodyResponse noBodyResponse = (NoBodyResponse) msg.obj;
        if (noBodyResponse.getStatusCode() == 200) {
            mLoading.startSet(R.string.mesh_delete_success);
        } else {
            Constants.showErrowCode(MeshInfoActivity.this, noBodyResponse.getError_code());
        }
    }

    /**
     * 修改Mesh信息是否成功
     *
     * @param msg
     */
    public void HandleMeshModifyRes(Message msg) {
        // Success only shows the confirmation. The rows keep their previous text until the info is
        // fetched again.
        mLoading.end();
        if (null == msg.obj) {
            Constants.showNetWorkError(MeshInfoActivity.this);
            return;
        }
        NoBodyResponse noBodyResponse = (NoBodyResponse) msg.obj;
        if (noBodyResponse.getStatusCode() == 200) {
            mLoading.startSet(R.string.mesh_modify_success);
        } else {
            Constants.showErrowCode(MeshInfoActivity.this, noBodyResponse.getError_code());
        }
    }

    public Dialog quitMeshDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(MeshInfoActivity.this);
        builder.setMessage(R.string.tips_quit_mesh_confirm)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        /**
                         * 1：删除离线设备；
                         * 0:离开组网
                         */
                        String isOff = getResources().getString(R.string.offline).equals(role) ? "1" : "0";
                        // isOff is 1 only when the screen was opened for an offline node. That
                        // node is deleted, while any other node is sent the code for leaving the
                        // network. The reply is handled by HandleMeshDeleteRes.
                        if (mMeshManger.deleteMesh(mHandler, mac, isOff)) {
                            mLoading.setLoadTxt(R.string.loading);
                            mLoading.start();
                        } else {
                            Constants.showNetWorkError(MeshInfoActivity.this);
                        }

                        dialog.dismiss();
                    }
                });
        return builder.create();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While a request is loading, back only closes the loading view. super is skipped and
            // false is returned, so the screen stays. Otherwise the activity is closed through
            // DataCache.
            if (mLoading.isShow()) {
                mLoading.end();
                return false;
            } else {
                DataCache.getInstance().finishActivity(this);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shared click handler for all clickable rows, switching on the view id. Child screens receive
     * the current mac and the name text as shown, so any refresh from the info reply carries over.
     */
    private class onclickImpl implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = null;
            switch (v.getId()) {
                case R.id.mesh_name_layout:
                    /**
                     * 离线模式下,不能修改设备名称
                     */
                    if (getResources().getString(R.string.offline).equals(role))
                        break;
                    // Reached only for nodes not opened as offline. The editor's return is caught
                    // in onActivityResult under MODIFY_DEVICE_NAME.
                    intent = new Intent(MeshInfoActivity.this, InputEditActivity.class);
                    intent.putExtra("meshName", meshNameTxt.getText().toString());
                    intent.putExtra("mac", mac);
                    startActivityForResult(intent, MODIFY_DEVICE_NAME);
                    break;
                case R.id.terminal_count_layout:
                    intent = new Intent(MeshInfoActivity.this, TerminalManager.class);
                    intent.putExtra("meshName", meshNameTxt.getText().toString());
                    // The terminal screen also gets the intent role title, not the role the info
                    // reply showed.
                    intent.putExtra("role", role);
                    intent.putExtra("mac", mac);
                    startActivity(intent);
                    break;
                case R.id.backhaul_layout:
                    // Dialogs are built fresh on every click, so no listener state carries over
                    // between openings.
                    backhaulDialog().show();
                    break;
                case R.id.delete_layout:
                    quitMeshDialog().show();
                    break;
                case R.id.role_layout:
                    roleDialog().show();
                    break;
                case R.id.wifi_signal_layout:
                    intent = new Intent(MeshInfoActivity.this, WiFiSignal.class);
                    intent.putExtra("mac", mac);
                    startActivity(intent);
                    break;
                default:
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        /**
         * 修改设备名称后,重新获取Mesh信息
         */
        if (requestCode == MODIFY_DEVICE_NAME) {
            // Runs for any result code, including a cancelled edit, because only the request code
            // is checked. Offline nodes never open the editor, so they are never fetched here.
            getMeshInfo();//Mesh 信息
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}

/*
 * Shows the mesh's terminals and lets the user block or unblock a device; in blocklist mode it
 * also shows the blocked ones. onCreate reads the intent extras. With no mac extra it asks
 * MeshManager for fresh lists, whose replies come back through mHandler; otherwise it draws only
 * from DataCache. Every reply handler redraws through refreshTerminals, which rebuilds the adapter
 * from DataCache's cached lists. Row taps open TerminalInfoActivity, and its result triggers the
 * same reload. A successful block request shows a restarting message and closes the screen after a
 * delay.
 */
package com.syritia.meshapp.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syritia.meshapp.R;
import com.syritia.meshapp.common.Constants;
import com.syritia.meshapp.common.CustomDialog;
import com.syritia.meshapp.common.DataCache;
import com.syritia.meshapp.entity.TerminalInfo;
import com.syritia.meshapp.http_message.MeshInfoResponse;
import com.syritia.meshapp.http_message.NoBodyResponse;
import com.syritia.meshapp.http_message.TerminalListResponse;
import com.syritia.meshapp.mesh.MeshManager;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class TerminalManager extends AppCompatActivity {
    private TextView terminalNull;
    private ImageButton returnBtn;
    private MeshManager mMeshManager;

    private TextView title;
    private ListView list;
    private TerminalAdapter mAdapter;
    /**
     * Set once in onCreate from the type extra. It decides which rows refreshTerminals keeps,
     * whether the blocked list is fetched and appended, and whether the block toggle can appear.
     */
    private boolean isBlackList = false;
    private TextView terminalTips;
    private TextView blackTips;
    private Loading mLoading;
    private String type;

    /**
     * When non-empty, the screen never fetches from the network and every row's block toggle is
     * hidden. An empty or absent value means the lists are fetched.
     */
    private String mac;
    /**
     * When non-empty, replaces the controller/agent label on every row and is forwarded to
     * TerminalInfoActivity.
     */
    private String role;
    /**
     * Fills in the AP name of any row whose own AP name is blank.
     */
    private String meshName;

    /**
     * Request code for TerminalInfoActivity; onActivityResult reloads only for this code.
     */
    private static final int TERMINAL_MANAGER_DETIAL = 1;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // onDestroy clears mHandler, so messages still queued after the activity is gone are
            // dropped here.
            if (mHandler == null) {
                return;
            }
            switch (msg.what) {
                case 51:
                    handleTerminalListResponse(msg);
                    break;
                case 308:
                    handleTerminalBlackListResponse(msg);
                    break;
                case 310:
                    handleTerminalSetBlackResponse(msg);
                    break;
                case 55:
                    handleMeshInfoResponse(msg);
                    break;
                // Posted by handleTerminalSetBlackResponse after a successful change, so the
                // screen closes once that delay ends.
                case 1000:
                    DataCache.getInstance().finishActivity(TerminalManager.this);
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.terminal_manager);
        DataCache.getInstance().addActivity(this);

        title = (TextView) findViewById(R.id.title);
        mLoading = new Loading(this, R.id.loading);
        mMeshManager = new MeshManager();
        terminalNull = (TextView) findViewById(R.id.terminal_list_null);
        returnBtn = (ImageButton) findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DataCache.getInstance().finishActivity(TerminalManager.this);
            }
        });

        list = (ListView) findViewById(R.id.list);
        mAdapter = new TerminalAdapter(this);
        list.setAdapter(mAdapter);

        terminalTips = (TextView) findViewById(R.id.terminal_tips_txt);
        blackTips = (TextView) findViewById(R.id.black_terminal_tips_txt);

        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        mac = intent.getStringExtra("mac");
        role = intent.getStringExtra("role");
        meshName = intent.getStringExtra("meshName");

        // Any type other than exactly "blacklist", including null, gives the plain terminal list.
        if ("blacklist".equals(type)) {
            isBlackList = true;
            title.setText(R.string.blocklist_device);
            terminalTips.setVisibility(View.GONE);
            blackTips.setVisibility(View.VISIBLE);
        } else {
            isBlackList = false;
            title.setText(R.string.terminal_list);
            terminalTips.setVisibility(View.VISIBLE);
            blackTips.setVisibility(View.GONE);
        }

        if (mac == null || "".equals(mac)) {
            getTerminalStatus();
        } else {
            refreshTerminals();
        }
    }

    /**
     * Clears the rows and requests the terminal list. The spinner starts only when getTerminalList
     * returns true; otherwise a network error shows. In blocklist mode the blocked list is
     * requested too, whatever the first call returned, and each reply redraws the list on its own.
     */
    public void getTerminalStatus() {
        mAdapter.clear();
        if (mMeshManager.getTerminalList(mHandler)) {
            mLoading.setLoadTxt(R.string.loading);
            mLoading.start();
        } else {
            Constants.showNetWorkError(this);
        }
        if (isBlackList) {
            mMeshManager.getTerminalBlackList(mHandler);
        }

    }

    /**
     * Stops the spinner and redraws from DataCache. The response is read only for its status, and
     * a non-200 error code is shown only when DataCache reports remote access. A null reply
     * returns before any redraw.
     */
    private void handleTerminalListResponse(Message msg) {
        mLoading.end();
        if (msg.obj == null) {
            return;
        }
        refreshTerminals();
        TerminalListResponse response = (TerminalListResponse) msg.obj;
        if (response.getStatusCode() != 200) {
            if (DataCache.getInstance().isRemote()) {
                Constants.showErrowCode(this, response.getError_code());
            }
        }
    }

    /**
     * Same pattern as handleTerminalListResponse, applied to the mesh-info reply.
     */
    private void handleMeshInfoResponse(Message msg) {
        mLoading.end();
        if (msg.obj == null) {
            return;
        }
        refreshTerminals();
        MeshInfoResponse response = (MeshInfoResponse) msg.obj;
        if (response.getStatusCode() != 200) {
            if (DataCache.getInstance().isRemote()) {
                Constants.showErrowCode(this, response.getError_code());
            }
        }
    }

    /**
     * Rebuilds the adapter from DataCache. The entry whose MAC matches DataCache.getMac(),
     * compared ignoring case, goes first; all others follow in cache order; in blocklist mode the
     * cached blocked list is appended. Blocklist mode also drops non-own entries whose connect
     * type is "0". Example: cache [A(type 0), Me, B] gives Me, A, B normally, and Me, B plus the
     * blocked entries in blocklist mode.
     */
    public void refreshTerminals() {
        // Redraws also come from paths that never started the spinner, so it is ended only when
        // shown.
        if (mLoading.isShow()) {
            mLoading.end();
        }
        mAdapter.clear();
        List<TerminalInfo> terminalList = DataCache.getInstance()
                .getTerminalList();
        List<TerminalInfo> otherTerminalList = new ArrayList<TerminalInfo>();
        for (int i = 0; i < terminalList.size(); i++) {
            TerminalInfo terminalInfo = terminalList.get(i);
            if ((terminalInfo.getMac_address() != null)
                    && (terminalInfo.getMac_address()
                    .equalsIgnoreCase(DataCache.getInstance().getMac()))) {
                mAdapter.add(terminalInfo);
            } else {
                if (isBlackList) {
                    if (!"0".equals(terminalInfo.getConnect_type())) {
                        otherTerminalList.add(terminalInfo);
                    }
                } else {
                    otherTerminalList.add(terminalInfo);
                }
            }
        }
        for (int i = 0; i < otherTerminalList.size(); i++) {
            mAdapter.add(otherTerminalList.get(i));
        }

        if (isBlackList) {
            List<TerminalInfo> blackTerminalList = DataCache.getInstance()
                    .getBlackTerminalList();
            mAdapter.addAll(blackTerminalList);
        }

        // The empty-state text follows the final count, taken after blocked entries are added.
        if (mAdapter.getCount() == 0) {
            terminalNull.setVisibility(View.VISIBLE);
        } else {
            terminalNull.setVisibility(View.GONE);

        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Redraws, and reports a non-200 error code only in remote mode, like the other list replies.
     * The rows come from DataCache through refreshTerminals, not from this response.
     */
    private void handleTerminalBlackListResponse(Message msg) {
        mLoading.end();
        if (msg.obj == null) {
            return;
        }
        refreshTerminals();
        TerminalListResponse response = (TerminalListResponse) msg.obj;
        if (response.getStatusCode() == 200) {
            response.getList();
        } else {
            if (DataCache.getInstance().isRemote()) {
                Constants.showErrowCode(this, response.getError_code());
            }
        }
    }

    /**
     * A null reply means the request failed, so the network error shows and the spinner closes. On
     * 200 the spinner switches to the restarting text, and message 1000 closes the screen after
     * Constants.NETWORK_SET_SUCCESS_DELAYED. Any other status ends the spinner and shows the error
     * code whether or not the app is remote, unlike the list replies.
     */
    private void handleTerminalSetBlackResponse(Message msg) {
        if (msg.obj == null) {
            Constants.showNetWorkError(this);
            mLoading.end();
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

    /**
     * Builds, but does not show, a confirm dialog with the given tip text. OK calls setBlackList
     * with name, mac and the isblack flag, and starts the spinner only when that call returns
     * true. Both buttons dismiss the dialog; the reply arrives as message 310.
     */
    public Dialog setBlackDialog(final String name, final String mac,
                                 final int tips, final String isblack) {

        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(tips, false)
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if (mMeshManager.setBlackList(mHandler, name,
                                        mac, isblack)) {
                                    mLoading.setLoadTxt(R.string.loading_txt_setting);
                                    mLoading.start();

                                } else {
                                    Constants
                                            .showNetWorkError(TerminalManager.this);
                                }
                                dialog.dismiss();
                            }
                        });
        return builder.create();
    }

    /**
     * Returning from TerminalInfoActivity reloads the same way onCreate did, fetching again only
     * when no mac extra was given.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case TERMINAL_MANAGER_DETIAL:
                if (mac == null || "".equals(mac)) {
                    getTerminalStatus();
                } else {
                    refreshTerminals();
                }
                break;

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Binds TerminalInfo rows. The resource id passed to super is 0 because getView inflates
     * terminal_list_item itself.
     */
    private class TerminalAdapter extends ArrayAdapter<TerminalInfo> {
        private Context context;

        public TerminalAdapter(Context context) {
            super(context, 0);
            this.context = context;
        }

        class ViewHolder {
            ImageView mine;
            ImageView terminalType;
            TextView name;
            TextView terminalMac;
            TextView terminalIP;
            ImageView terminalBlack;
        }

        /**
         * Reuses convertView through a ViewHolder tag. Every visibility and image set in one case
         * must therefore be set again in the other, or a recycled row keeps the previous item's
         * state.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final TerminalInfo item = getItem(position);
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.terminal_list_item, parent, false);
                holder = new ViewHolder();
                holder.mine = (ImageView) convertView.findViewById(R.id.mine);
                holder.terminalType = (ImageView) convertView
                        .findViewById(R.id.terminal_type);
                holder.name = (TextView) convertView
                        .findViewById(R.id.terminal_name);
                holder.terminalMac = (TextView) convertView
                        .findViewById(R.id.terminal_mac);
                holder.terminalIP = (TextView) convertView
                        .findViewById(R.id.terminal_ip);
                holder.terminalBlack = (ImageView) convertView
                        .findViewById(R.id.terminal_black);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (item.getName() != null && !"".equals(item.getName())) {
                holder.name.setText(item.getName());
            } else {
                holder.name.setText("");
            }
            holder.terminalMac.setText(item.getMac_address());
            // Node "1" labels the row controller; anything else, including null, labels it agent.
            String roleTxt = "1".equals(item.getNode()) ? getResources()
                    .getString(R.string.controller)
                    : getResources().getString(R.string.agent);
            if (TerminalManager.this.role != null && !"".equals(TerminalManager.this.role)) {
                roleTxt = TerminalManager.this.role;
            }
            // Writes meshName into the item itself, so the item keeps that AP name after this
            // bind.
            if (item.getAp_name() == null || "".equals(item.getAp_name())) {
                item.setAp_name(TerminalManager.this.meshName);
            }
            holder.terminalIP.setText(roleTxt + "/" + item.getAp_name());

            if (item.getMac_address() != null
                    && item.getMac_address().equalsIgnoreCase(DataCache.getInstance().getMac())) {
                holder.mine.setVisibility(View.VISIBLE);
            } else {
                holder.mine.setVisibility(View.GONE);
            }

            // The rssi text must parse as a decimal integer. The value picks the icon: below 20
            // gives level 1, below 40 level 2, below 60 level 3, otherwise level 4. For example
            // "35" gives level 2, and a missing value also gives level 4.
            if (item.getRssi() != null && !"".equals(item.getRssi())) {
                if (Integer.parseInt(item.getRssi()) < 20) {
                    holder.terminalType
                            .setImageResource(R.mipmap.sky_terminal_wifi_1);
                } else if (Integer.parseInt(item.getRssi()) < 40) {
                    holder.terminalType
                            .setImageResource(R.mipmap.sky_terminal_wifi_2);
                } else if (Integer.parseInt(item.getRssi()) < 60) {
                    holder.terminalType
                            .setImageResource(R.mipmap.sky_terminal_wifi_3);
                } else {
                    holder.terminalType
                            .setImageResource(R.mipmap.sky_terminal_wifi_4);
                }
            } else {
                holder.terminalType
                        .setImageResource(R.mipmap.sky_terminal_wifi_4);
            }
            // Connect type "0" replaces the signal icon with the wired icon and hides the block
            // toggle. The blocklist branch below may change the toggle again.
            if ("0".equals(item.getConnect_type())) {
                holder.terminalType
                        .setImageResource(R.mipmap.sky_terminal_wan);
                holder.terminalBlack.setVisibility(View.INVISIBLE);
            } else {
                holder.terminalBlack.setVisibility(View.VISIBLE);
            }
            // The toggle sends "0" for an entry already marked blocked and "1" otherwise. Entries
            // that are this device get their own warning text.
            holder.terminalBlack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (item.isBlack()) {
                        setBlackDialog(item.getName(),
                                item.getMac_address(),
                                R.string.terminal_set_own_black_tips3, "0")
                                .show();
                    } else {
                        if (item.getMac_address() != null
                                && item.getMac_address()
                                .equalsIgnoreCase(
                                        DataCache.getInstance().getMac())) {
                            setBlackDialog(item.getName(),
                                    item.getMac_address(),
                                    R.string.terminal_set_own_black_tips, "1")
                                    .show();
                        } else {
                            setBlackDialog(item.getName(),
                                    item.getMac_address(),
                                    R.string.terminal_set_own_black_tips2,
                                    "1").show();
                        }
                    }
                }
            });
            // The toggle ends up shown only in blocklist mode with no mac extra. Even there,
            // unblocked entries with connect type "0" keep the INVISIBLE state set above. Blocked
            // rows hide the role/AP line and take the level-4 icon.
            if (isBlackList) {
                if (item.isBlack()) {
                    holder.terminalIP.setVisibility(View.GONE);
                    holder.terminalBlack
                            .setImageResource(R.mipmap.sky_no_black_img);
                    holder.terminalType
                            .setImageResource(R.mipmap.sky_terminal_wifi_4);
                } else {
                    holder.terminalIP.setVisibility(View.VISIBLE);
                    holder.terminalBlack
                            .setImageResource(R.mipmap.sky_black_img);
                }
                if (mac == null || "".equals(mac)) {
                    if ("0".equals(item.getConnect_type())
                            && !item.isBlack()) {
                    } else {
                        holder.terminalBlack.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.terminalBlack.setVisibility(View.INVISIBLE);
                }

            } else {
                holder.terminalBlack.setVisibility(View.INVISIBLE);
            }

            // Opening details is skipped for blocked entries and for every row in blocklist mode.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (item.isBlack() || isBlackList) {
                        return;
                    }
                    final Intent intent = new Intent(TerminalManager.this,
                            TerminalInfoActivity.class);
                    intent.putExtra("mac", item.getMac_address());
                    intent.putExtra("role", TerminalManager.this.role);
                    startActivityForResult(intent,
                            TerminalManager.TERMINAL_MANAGER_DETIAL);
                }
            });
            return convertView;
        }

    }

    /**
     * Nulling mHandler makes handleMessage ignore the delayed message 1000 and any late replies.
     */
    @Override
    protected void onDestroy() {
        mHandler = null;
        setContentView(R.layout.view_null);
        System.gc();
        super.onDestroy();
    }

    /**
     * While the spinner shows, Back only closes it and returns without calling super, so the
     * activity stays open. Otherwise the activity is finished through DataCache before the default
     * handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mLoading.isShow()) {
                mLoading.end();
                return false;
            } else {
                DataCache.getInstance().finishActivity(this);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}

/*
 * Shows the mesh network as a tree: the main device's name and IP at the top, then one list row
 * per first-level node, with deeper nodes drawn as nested child views down to five levels.
 * onCreate asks MeshManager for the topology and passes mHandler. Messages with what 101 reach
 * HandleCurrentMeshTopRes, which refills MeshListAdapter, stores the role, and posts a
 * notification naming offline nodes not reported before. A Timer runs refreshTask every 20 seconds
 * to re-request the topology. The return button, the back key and onDestroy all cancel that timer.
 */
package com.syritia.meshapp.activity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syritia.meshapp.R;
import com.syritia.meshapp.common.Constants;
import com.syritia.meshapp.common.DataCache;
import com.syritia.meshapp.common.Logger;
import com.syritia.meshapp.common.NetworkStatus;
import com.syritia.meshapp.entity.MeshEntry;
import com.syritia.meshapp.http_message.CurrentMeshTopResponse;
import com.syritia.meshapp.mesh.MeshManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MeshTopActivity extends AppCompatActivity {

    private ImageButton returnBtn;
    private ImageView imageLine0;
    private MeshManager mMeshManger;
    private LinearLayout meshInfoLayout;
    private TextView title, meshName, meshIp;
    /**
     * Holds the last response with status 200. It starts as an empty response, so the top device's
     * click handler has an object to read before the first reply arrives.
     */
    private CurrentMeshTopResponse currentMeshList = new CurrentMeshTopResponse();
    private Loading mLoading;
    private ListView listView;
    private ImageView addNodeImg;
    /**
     * Created in onCreate and cancelled on every exit path. Timer.cancel can be called more than
     * once, so the repeated cancels in onKeyDown and onDestroy are harmless.
     */
    private Timer MeshTopTimer;
    private TimerTask MeshTopTask;
    /**
     * In seconds, multiplied by 1000 for the Timer: 20 * 1000 = 20000 ms for both the first delay
     * and the period.
     */
    private static final int MESH_TOP_REFRESH_TIME = 20;
    private MeshListAdapter meshListAdapter;
    private String meshRole;
    /**
     * Counts refreshTask runs from 0. It is read and incremented only on the Timer thread, and
     * refreshTask uses it to space out remote refreshes.
     */
    private int mRefreshCount = 0;
    /**
     * Built up by addOfflineMesh as a comma-separated list of device names during one response,
     * then prefixed and shown by HandleCurrentMeshTopRes. Empty means there is nothing new to
     * report.
     */
    private String notifyMsg = "";
    /**
     * Every offline entry already reported across all responses so far; it only grows.
     * addOfflineMesh compares MAC addresses against it so that the same node is not announced
     * again on later refreshes.
     */
    private List<MeshEntry> meshOffList = new ArrayList<>();
    /**
     * Child band value compared case-insensitively. A match draws solid connector images; any
     * other value, including null, draws dotted ones.
     */
    private String WAN_ETH = "ETH";
    /**
     * Offset used to find the last adapter row: with 1, position + 1 >= getCount() is true only
     * for position getCount() - 1.
     */
    private int adapterAddPostion = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.mesh_top);
        DataCache.getInstance().addActivity(this);

        // One MeshManager per screen; both the first request below and each timed refresh go
        // through it.
        mMeshManger = new MeshManager();
        mLoading = new Loading(this, R.id.loading);

        title = (TextView)findViewById(R.id.title);
        title.setText(R.string.my_network);

        returnBtn = (ImageButton)findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MeshTopTimer != null) {
                    MeshTopTimer.cancel();
                }
                DataCache.getInstance().finishActivity(MeshTopActivity.this);
            }
        });

        imageLine0 = (ImageView)findViewById(R.id.mesh_line_0);
        meshInfoLayout = (LinearLayout)findViewById(R.id.mesh_info_layout);
        meshInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentMeshList == null) {
                    return;
                }
                Intent intent = new Intent(MeshTopActivity.this, MeshInfoActivity.class);
                intent.putExtra("mac", currentMeshList.getMac_address());
                // meshRole is null until the first successful response, so a tap before then sends
                // the controller label. Only role "0" sends the disabled-AP label.
                if ("0".equals(meshRole)) {
                    intent.putExtra("role", getResources().getString(R.string.disabled_ap));
                } else {
                    intent.putExtra("role", getResources().getString(R.string.controller));
                }
                intent.putExtra("name", currentMeshList.getDevice_name());
                startActivity(intent);
            }
        });
        meshName = (TextView) findViewById(R.id.main_device_name);
        meshIp = (TextView) findViewById(R.id.main_device_ip);

        listView = (ListView) findViewById(R.id.list);
        meshListAdapter = new MeshListAdapter(this);
        listView.setAdapter(meshListAdapter);

        addNodeImg = (ImageView) findViewById(R.id.mesh_add);
        addNodeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MeshTopActivity.this, MeshAddActivity.class);
                startActivity(intent);
            }
        });

        // A true return is taken to mean the request is under way, so the loading view is shown
        // until HandleCurrentMeshTopRes ends it. This first request skips the isLogin check that
        // the timed refresh applies.
        if (mMeshManger.getCurrentMeshTop(mHandler)) {
            mLoading.setLoadTxt(R.string.loading);
            mLoading.start();
        } else {
            Constants.showNetWorkError(this);
        }

        // The first timed refresh runs 20 s after creation, so the request above covers the
        // initial load.
        MeshTopTimer = new Timer();
        MeshTopTask = new refreshTask();
        MeshTopTimer.schedule(MeshTopTask, MESH_TOP_REFRESH_TIME * 1000,
                MESH_TOP_REFRESH_TIME * 1000);
    }

    /**
     * Called from refreshTask on the Timer thread. It only issues the request when logged in, and
     * it passes mHandler so the reply is handled in HandleCurrentMeshTopRes.
     */
    private void getCurrentMeshTop() {
        if (mMeshManger != null && DataCache.getInstance().isLogin()) {
            mMeshManger.getCurrentMeshTop(mHandler);
        }
    }

    /**
     * Created during activity construction, so it uses the looper of the thread that builds the
     * activity. That lets HandleCurrentMeshTopRes touch views even when the request started from
     * the Timer thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what 101 is handled; any other code just falls through to the default handling.
            switch (msg.what) {
                case 101:
                    HandleCurrentMeshTopRes(msg);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Ends the loading view, then on status 200 rebuilds the list from the response. Any other
     * status shows the error code instead.
     */
    public void HandleCurrentMeshTopRes(Message message) {
        // Runs before the null check, so the spinner stops even when the message carries no
        // response.
        mLoading.end();
        if (message.obj == null) {
            return;
        }

        CurrentMeshTopResponse res = (CurrentMeshTopResponse) message.obj;
        // On status 200 everything shown is replaced. currentMeshList, the header texts, the
        // adapter contents and meshRole all come from this one response.
        if (res.getStatusCode() == 200) {
            currentMeshList = res;
            // Cleared first so rows from the previous refresh do not stay alongside the new ones.
            meshListAdapter.clear();
            meshName.setText(res.getDevice_name());
            meshIp.setText(res.getIp_addr());
            // Reset for each response so that names from an earlier refresh are not announced
            // again.
            notifyMsg = "";
            List<MeshEntry> offlineList = new ArrayList<>();
            if (res.getList() != null) {
                for (MeshEntry item1 : res.getList()) {
                    // Top-level entries whose name is the literal text "null" (any case) are left
                    // out of the list and out of the offline check. Their children are skipped
                    // with them.
                    if ("null".equalsIgnoreCase(item1.getDevice_name())) {
                        continue;
                    }

                    meshListAdapter.add(item1);
                    // Offline checks cover first-level entries and their direct children only.
                    // Entries at the third level and deeper are drawn but never announced.
                    addOfflineMesh(offlineList, item1);

                    if (item1.getList() != null) {
                        for (MeshEntry item2 : item1.getList()) {
                            addOfflineMesh(offlineList, item2);
                        }
                    }
                }
            }
            // Added after the loop, so entries found in this pass are not compared with each
            // other. If the same MAC is offline twice in one response, it is listed twice in the
            // message.
            meshOffList.addAll(offlineList);
            // Example: the first response has A offline with offline child B, so notifyMsg is
            // "A,B" and the notification reads the offline_mesh text, a space, then "A,B". If the
            // next refresh is the same, both MACs are already in meshOffList and no notification
            // is posted.
            if (!notifyMsg.equals("")) {
                notifyMsg = getString(R.string.offline_mesh) + " " + notifyMsg;
                notifyMessage(getString(R.string.offline_notice), notifyMsg);
            }
            Logger.log_info("notifyMsg:" + notifyMsg);

            // The trunk line above the list appears only when at least one row was added.
            if (meshListAdapter.getCount() > 0) {
                imageLine0.setVisibility(View.VISIBLE);
            } else {
                imageLine0.setVisibility(View.INVISIBLE);
            }
            // Stored after the list is built; the top device's click handler reads it to choose
            // the role label.
            meshRole = res.getRole();
            meshListAdapter.notifyDataSetChanged();
        } else {
            Constants.showErrowCode(this, res.getError_code());
        }
    }

    /**
     * Adds an offline entry (status "1") to offlineList and appends its name to notifyMsg, unless
     * its MAC is already in meshOffList. Entries with any other status are ignored.
     */
    private void addOfflineMesh(List<MeshEntry> offlineList, MeshEntry entry) {
        if ("1".equals(entry.getStatus())) {
            // When nothing has been reported yet, there is nothing to compare against, so the
            // entry is added straight away.
            if (meshOffList.size() == 0) {
                offlineList.add(entry);
                if (notifyMsg.equals("")) {
                    notifyMsg = entry.getDevice_name();
                } else {
                    notifyMsg = notifyMsg + "," + entry.getDevice_name();
                }
            } else {
                // Scans the whole list even after a match; the only result is whether some earlier
                // report had the same MAC.
                boolean isExsit = false;
                for (MeshEntry meshOffEntry: meshOffList) {
                    if (entry.getMac_address().equals(meshOffEntry.getMac_address())) {
                        isExsit = true;
                    }
                }
                if (!isExsit) {
                    offlineList.add(entry);
                    if (notifyMsg.equals("")) {
                        notifyMsg = entry.getDevice_name();
                    } else {
                        notifyMsg = notifyMsg + "," + entry.getDevice_name();
                    }
                }
            }
        }
    }

    /**
     * Each call posts under the same id 101, so a new offline notice replaces the previous one
     * instead of stacking.
     */
    public void notifyMessage(String title , String content) {
        int id = 101;
        String CHANNEL_ID = "SkyMESH";
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // From Android O a channel must exist before posting. Creating it again with the same id
        // on later calls does not add a second channel.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            CharSequence name = "Message";
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH);
            mNotificationManager.createNotificationChannel(mChannel);
        }
        // The tap target is an intent carrying only the action "notification_clicked", wrapped
        // with request code 101 and no flags.
        Intent notify_intent  = new Intent("notification_clicked");
        Notification notify = new NotificationCompat.Builder(this,CHANNEL_ID)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.mipmap.app_small_icon)
                .setTicker(getString(R.string.app_name))
                .setContentTitle(title)
                .setContentText(content)
                .setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setOngoing(false)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setContentIntent(PendingIntent.getActivity(this,101,notify_intent,0))
                .build();
        mNotificationManager.notify(id, notify);
    }

    /**
     * Removes the notification that notifyMessage posts, because both use id 101.
     */
    private void cancelNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(101);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While loading is shown, a back press only closes the loading view. Returning false
            // before reaching super skips the default back handling for this press.
            if (mLoading.isShow()) {
                mLoading.end();
                return false;
            }

            // The timer is cancelled before the screen is finished so no refresh can be queued
            // against a closing activity.
            if (MeshTopTimer != null) {
                MeshTopTimer.cancel();
            }

            DataCache.getInstance().finishActivity(this);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Stops the refresh timer however the screen is closed.
        if (MeshTopTimer != null) {
            MeshTopTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Decides on each tick whether to re-request the topology. A local session refreshes on every
     * tick; a remote session refreshes less often at first.
     */
    private class refreshTask extends TimerTask {
        @Override
        public void run() {
            // Snapshot of the run count; the increment at the end of run applies to the next tick.
            int refreshTime = mRefreshCount;
            boolean refresh = false;
            if (DataCache.getInstance().isLogin()) {
                if (DataCache.getInstance().isRemote()) {
                    // Remote example: run n happens at (n + 1) * 20 s. On Wi-Fi, runs 0 and 6
                    // refresh, at 20 s and 140 s. Off Wi-Fi, none of runs 0 to 11 refresh. From
                    // run 12 (260 s) every run refreshes on any network. If not logged in, nothing
                    // refreshes.
                    if ((NetworkStatus.isWifi(MeshTopActivity.this) && refreshTime % 6 == 0)
                            || refreshTime >= 12) {
                        refresh = true;
                    }
                } else {
                    refresh = true;
                }
            }

            if (refresh) {
                getCurrentMeshTop();
            }
            // Counted whether or not a refresh was sent, so the remote schedule moves on with time
            // rather than with requests.
            mRefreshCount++;
            // Only a request to the VM to collect garbage.
            System.gc();
        }
    }

    /**
     * Draws one row per first-level node. Nested views for deeper nodes are built inside the row
     * on each bind, and connector images are chosen so solid lines join ETH links and dotted lines
     * join the rest.
     */
    private class MeshListAdapter extends ArrayAdapter<MeshEntry> {

        private Context mContext;

        public MeshListAdapter(@NonNull Context context) {
            // Resource 0 is passed because getView inflates its own layout and never uses the
            // ArrayAdapter default view.
            super(context, 0);
            mContext = context;
        }

        /**
         * Caches the row's views in the view tag so that a recycled row skips the findViewById
         * calls.
         */
        class ViewHolder {
            TextView meshName;
            ImageView statusImg;
            ImageView item1MeshLine;
            ImageView itemMeshLine4;
            ViewGroup item2Layout;
            ViewGroup item1Layout;
            ViewGroup addLayout;
        }
        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

            final MeshEntry item = getItem(position);
            ViewHolder holder = null;
            View view;

            // A new row inflates mesh_list_item1 and stores its holder in the tag. A recycled row
            // reuses that holder.
            if (convertView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(mContext).inflate(R.layout.mesh_list_item1, null);
                holder.statusImg = (ImageView) view.findViewById(R.id.item1_img);
                holder.meshName = (TextView) view.findViewById(R.id.item1_name);
                holder.item2Layout = (ViewGroup) view.findViewById(R.id.item2_layout);
                holder.item1Layout = (ViewGroup)view.findViewById(R.id.item1_layout);
                holder.item1MeshLine = view.findViewById(R.id.mesh_line_1);
                holder.itemMeshLine4 = view.findViewById(R.id.mesh_line_1_4);
                holder.addLayout = (ViewGroup)view.findViewById(R.id.add_layout);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
                // Nested views are added again on every bind, so a recycled row must drop its old
                // children first or they would pile up under the new ones.
                holder.item2Layout.removeAllViews();
            }

            //Add new logo layout start
            if ("add#".equals(item.getDevice_name())) {
                // An entry named "add#" is drawn as the add-node button instead of a device row.
                holder.item1Layout.setVisibility(View.GONE);
                holder.addLayout.setVisibility(View.VISIBLE);
            } else {
                holder.item1Layout.setVisibility(View.VISIBLE);
                holder.addLayout.setVisibility(View.GONE);
            }
            //Add new logo layout end

            if (item.getChild_rssi() != null && Integer.parseInt(item.getChild_rssi()) == -1) {
                holder.statusImg.setImageResource(R.mipmap.sky_mesh_status_blue);
            } else if (item.getChild_rssi() != null && Integer.parseInt(item.getChild_rssi()) < Constants.MESH_RSSI_LOW) {
                holder.statusImg.setImageResource(R.mipmap.sky_mesh_status_orange);
            } else if (item.getChild_rssi() != null && Integer.parseInt(item.getChild_rssi()) < Constants.MESH_RSSI_MIDDLE) {
                holder.statusImg.setImageResource(R.mipmap.sky_mesh_status_green);
            } else {
                holder.statusImg.setImageResource(R.mipmap.sky_mesh_status_blue);
            }

            // Status "1" always shows the off icon, overriding the signal colour above. In that
            // colour chain, -1 is tested first and gives blue; below MESH_RSSI_LOW gives orange,
            // below MESH_RSSI_MIDDLE gives green, and null or higher values give blue.
            if ("1".equals(item.getStatus())) {
                holder.statusImg.setImageResource(R.mipmap.sky_mesh_status_off);
            }
            if (item.getDevice_name() != null) {
                holder.meshName.setText(item.getDevice_name());
            }

            // Chooses this row's connector from its own band and the next row's band. Example with
            // rows A (ETH) and B (5G), count 2: at A (position 0), the trunk is solid; 0 + 1 >= 2
            // is false and B is not ETH, so A gets dotted_1_up and is flagged dotted. At B
            // (position 1), 1 + 1 >= 2, so B gets the dotted end piece dotted_2.
            if (WAN_ETH.equalsIgnoreCase(item.getChild_band())) {
                if (position == 0) {
                    // Only the first row sets the shared trunk image above the list, so the trunk
                    // matches how the first node is linked.
                    imageLine0.setImageResource(R.mipmap.mesh_line_0);
                }

                // The last row gets an end piece, and getItem(position + 1) is only reached when a
                // next row exists.
                if (position + adapterAddPostion >= getCount()) {
                    holder.item1MeshLine.setImageResource(R.mipmap.mesh_line_2);
                } else {
                    final MeshEntry itemNext = getItem(position + 1);
                    if (WAN_ETH.equalsIgnoreCase(itemNext.getChild_band())) {
                        holder.item1MeshLine.setImageResource(R.mipmap.mesh_line_1);
                    } else {
                        holder.item1MeshLine.setImageResource(R.mipmap.mesh_line_dotted_1_up);
                        // The flag is set whenever the next sibling is not ETH. Deeper levels read
                        // it to draw a dotted pass-through line in this row's column, down to that
                        // sibling.
                        item.setLine1dotted(true);
                    }
                }
            } else {
                if (position == 0) {
                    imageLine0.setImageResource(R.mipmap.mesh_line_dotted_0);
                }
                if (position + adapterAddPostion >= getCount()) {
                    holder.item1MeshLine.setImageResource(R.mipmap.mesh_line_dotted_2);
                } else {
                    final MeshEntry itemNext = getItem(position + 1);
                    if (WAN_ETH.equalsIgnoreCase(itemNext.getChild_band())) {
                        holder.item1MeshLine.setImageResource(R.mipmap.mesh_line_dotted_1_down);
                    } else {
                        holder.item1MeshLine.setImageResource(R.mipmap.mesh_line_dotted_1);
                        // Same rule as the ETH branch: the next sibling is not ETH, so this row is
                        // flagged dotted. When the next sibling is ETH (dotted_1_down), the flag
                        // is left unchanged.
                        item.setLine1dotted(true);
                    }
                }
            }

            // itemMeshLine4 is the stub from this node down to its first child. It is visible only
            // when the child list is non-empty, and addOtherMesh picks its image from the first
            // child's band.
            if (item.getList() != null) {
                if (item.getList().size() > 0) {
                    holder.itemMeshLine4.setVisibility(View.VISIBLE);
                } else {
                    holder.itemMeshLine4.setVisibility(View.INVISIBLE);
                }
                // Must run after the connector block above, because the nested views read
                // item.isLine1dotted(), which that block may have just set.
                addOtherMesh(item, position, holder);
            } else {
                holder.itemMeshLine4.setVisibility(View.INVISIBLE);
            }

            //Add new logo start
            holder.addLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, MeshAddActivity.class);
                    startActivity(intent);
                }
            });
            //Add new logo end

            holder.item1Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Bound again on each getView, so a recycled row opens the entry it now shows.
                    // Status "1" sends the offline label; any other status sends the agent label.
                    Intent intent = new Intent(mContext, MeshInfoActivity.class);
                    intent.putExtra("mac", item.getMac_address());
                    if ("1".equals(item.getStatus())) {
                        intent.putExtra("role", getResources().getString(R.string.offline));
                    } else {
                        intent.putExtra("role", getResources().getString(R.string.agent));
                    }
                    intent.putExtra("name", item.getDevice_name());
                    startActivity(intent);
                }
            });

            return view;
        }

        /**
         * Builds levels two to five under a first-level item: one inflated view per descendant,
         * each with a status icon, a name, a click handler and connector images. Each descendant's
         * connector uses the same band rule as the rows. Each deeper view also repeats one
         * pass-through line per ancestor column, chosen dotted or solid from that ancestor's
         * line1dotted flag and hidden when that ancestor is the last of its siblings. Children of
         * fifth-level entries are not drawn.
         */
        private void addOtherMesh(final MeshEntry item, final int index1, ViewHolder holder) {
            for (int i = 0; i < item.getList().size(); i++) {

                final MeshEntry item2 = item.getList().get(i);
                // Inflated again on every bind; removeAllViews in getView discards the previous
                // set.
                View text2View = LayoutInflater.from(mContext).inflate(R.layout.mesh_list_item2, null);
                ImageView statusImg_2 = (ImageView) text2View.findViewById(R.id.item2_img);

                ImageView MeshLine2 = (ImageView) text2View.findViewById(R.id.mesh_line_2);
                ImageView imageLine2_1 = (ImageView) text2View.findViewById(R.id.mesh_line_2_1);
                ImageView imageLine2_4 = (ImageView) text2View.findViewById(R.id.mesh_line_2_4);

                TextView name_2 = (TextView) text2View.findViewById(R.id.item2_name);
                final LinearLayout item3Layout = (LinearLayout) text2View.findViewById(R.id.item3_layout);
                name_2.setText(item2.getDevice_name());

                if (item2.getChild_rssi() != null && Integer.parseInt(item2.getChild_rssi()) == -1) {
                    statusImg_2.setImageResource(R.mipmap.sky_mesh_status_blue);
                } else if (item2.getChild_rssi() != null && Integer.parseInt(item2.getChild_rssi()) < Constants.MESH_RSSI_LOW) {
                    statusImg_2.setImageResource(R.mipmap.sky_mesh_status_orange);
                } else if (item2.getChild_rssi() != null && Integer.parseInt(item2.getChild_rssi()) < Constants.MESH_RSSI_MIDDLE) {
                    statusImg_2.setImageResource(R.mipmap.sky_mesh_status_green);
                } else {
                    statusImg_2.setImageResource(R.mipmap.sky_mesh_status_blue);
                }
                if ("1".equals(item2.getStatus())) {
                    statusImg_2.setImageResource(R.mipmap.sky_mesh_status_off);
                }

                // When the parent is the last adapter row, nothing follows it below, so the
                // column-1 pass-through line is hidden. index1 + 1 == getCount() is the same
                // last-row test used in getView.
                if (getCount() == index1 + adapterAddPostion) {
                    imageLine2_1.setVisibility(View.GONE);
                }

                // Dotted when the parent's next sibling row is not ETH, matching the flag set in
                // getView.
                imageLine2_1.setImageResource(item.isLine1dotted()? R.mipmap.mesh_line_dotted_3:R.mipmap.mesh_line_3);

                // Same band rule as getView, applied among this item's children: i + 1 at or past
                // the list size gives an end piece, otherwise the next child's band chooses the
                // piece and may flag item2.
                if (WAN_ETH.equalsIgnoreCase(item2.getChild_band())) {
                    if (i == 0) {
                        // The first child decides whether the parent's stub line down to this
                        // level is solid or dotted.
                        holder.itemMeshLine4.setImageResource(R.mipmap.mesh_line_4);
                    }

                    int index2 = i + 1;
                    if (index2 >= item.getList().size()) {
                        MeshLine2.setImageResource(R.mipmap.mesh_line_2);
                    } else {
                        if (WAN_ETH.equalsIgnoreCase(item.getList().get(index2).getChild_band())) {
                            MeshLine2.setImageResource(R.mipmap.mesh_line_1);
                        } else {
                            MeshLine2.setImageResource(R.mipmap.mesh_line_dotted_1_up);
                            // Set before item2's own children are built below, which read it for
                            // their column-2 pass-through line.
                            item2.setLine1dotted(true);
                        }
                    }
                } else {
                    if (i == 0) {
                        holder.itemMeshLine4.setImageResource(R.mipmap.mesh_line_dotted_4);
                    }
                    int index2 = i + 1;
                    if (index2 >= item.getList().size()) {
                        MeshLine2.setImageResource(R.mipmap.mesh_line_dotted_2);
                    } else {
                        if (WAN_ETH.equalsIgnoreCase(item.getList().get(index2).getChild_band())) {
                            MeshLine2.setImageResource(R.mipmap.mesh_line_dotted_1_down);
                        } else {
                            MeshLine2.setImageResource(R.mipmap.mesh_line_dotted_1);
                            item2.setLine1dotted(true);
                        }
                    }
                }


                text2View.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, MeshInfoActivity.class);
                        intent.putExtra("mac", item2.getMac_address());
                        if ("1".equals(item2.getStatus())) {
                            intent.putExtra("role", getResources().getString(R.string.offline));
                        } else {
                            intent.putExtra("role", getResources().getString(R.string.agent));
                        }
                        intent.putExtra("name", item2.getDevice_name());
                        startActivity(intent);
                    }
                });

                // Third level. imageLine2_4 is item2's stub down to its first child and is shown
                // only when that list is non-empty.
                if (item2.getList() != null) {

                    if (item2.getList().size() > 0) {
                        imageLine2_4.setVisibility(View.VISIBLE);
                    } else {
                        imageLine2_4.setVisibility(View.INVISIBLE);
                    }
                    for (int j = 0; j < item2.getList().size(); j++) {

                        final MeshEntry item3 = item2.getList().get(j);

                        View text3View = LayoutInflater.from(mContext).inflate(R.layout.mesh_list_item3, null);
                        ImageView statusImg_3 = (ImageView) text3View.findViewById(R.id.item3_img);
                        ImageView MeshLine3 = (ImageView) text3View.findViewById(R.id.mesh_line_3);
                        ImageView imageLine3_1 = (ImageView) text3View.findViewById(R.id.mesh_line_3_1);
                        ImageView imageLine3_2 = (ImageView) text3View.findViewById(R.id.mesh_line_3_2);
                        ImageView imageLine3_4 = (ImageView) text3View.findViewById(R.id.mesh_line_3_4);

                        TextView name_3 = (TextView) text3View.findViewById(R.id.item3_name);
                        final LinearLayout item4Layout = (LinearLayout) text3View.findViewById(R.id.item4_layout);

                        name_3.setText(item3.getDevice_name());

                        if (item3.getChild_rssi() != null && Integer.parseInt(item3.getChild_rssi()) == -1) {
                            statusImg_3.setImageResource(R.mipmap.sky_mesh_status_blue);
                        } else if (item3.getChild_rssi() != null && Integer.parseInt(item3.getChild_rssi()) < Constants.MESH_RSSI_LOW) {
                            statusImg_3.setImageResource(R.mipmap.sky_mesh_status_orange);
                        } else if (item3.getChild_rssi() != null && Integer.parseInt(item3.getChild_rssi()) < Constants.MESH_RSSI_MIDDLE) {
                            statusImg_3.setImageResource(R.mipmap.sky_mesh_status_green);
                        } else {
                            statusImg_3.setImageResource(R.mipmap.sky_mesh_status_blue);
                        }

                        if ("1".equals(item3.getStatus())) {
                            statusImg_3.setImageResource(R.mipmap.sky_mesh_status_off);
                        }

                        // Column 1 follows the first-level parent, column 2 follows item2. Each is
                        // hidden when its owner is the last of its siblings, so no line runs past
                        // the last branch.
                        imageLine3_1.setImageResource(item.isLine1dotted()? R.mipmap.mesh_line_dotted_3:R.mipmap.mesh_line_3);

                        if (meshListAdapter.getCount() == index1 + adapterAddPostion) {
                            imageLine3_1.setVisibility(View.GONE);
                        }

                        imageLine3_2.setImageResource(item2.isLine1dotted()? R.mipmap.mesh_line_dotted_3:R.mipmap.mesh_line_3);

                        // i + 1 equal to the size means item2 is the last child of item, so no
                        // column-2 line is needed below it.
                        if (item.getList().size() == i + 1) {
                            imageLine3_2.setVisibility(View.GONE);
                        }

                        // Same band rule one level down: j and item2's list choose MeshLine3. The
                        // first grandchild picks item2's stub image.
                        if (WAN_ETH.equalsIgnoreCase(item3.getChild_band())) {
                            if (j == 0) {
                                imageLine2_4.setImageResource(R.mipmap.mesh_line_4);
                            }
                            int index3 = j + 1;
                            if (index3 >= item2.getList().size()) {
                                MeshLine3.setImageResource(R.mipmap.mesh_line_2);
                            } else {
                                if (WAN_ETH.equalsIgnoreCase(item2.getList().get(index3).getChild_band())) {
                                    MeshLine3.setImageResource(R.mipmap.mesh_line_1);
                                } else {
                                    MeshLine3.setImageResource(R.mipmap.mesh_line_dotted_1_up);
                                    item3.setLine1dotted(true);
                                }
                            }
                        } else {
                            if (j == 0) {
                                imageLine2_4.setImageResource(R.mipmap.mesh_line_dotted_4);
                            }
                            int index3 = j + 1;
                            if (index3 >= item2.getList().size()) {
                                MeshLine3.setImageResource(R.mipmap.mesh_line_dotted_2);
                            } else {
                                if (WAN_ETH.equalsIgnoreCase(item2.getList().get(index3).getChild_band())) {
                                    MeshLine3.setImageResource(R.mipmap.mesh_line_dotted_1_down);
                                } else {
                                    MeshLine3.setImageResource(R.mipmap.mesh_line_dotted_1);
                                    item3.setLine1dotted(true);
                                }
                            }
                        }

                        text3View.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(mContext, MeshInfoActivity.class);
                                intent.putExtra("mac", item3.getMac_address());
                                if ("1".equals(item3.getStatus())) {
                                    intent.putExtra("role", getResources().getString(R.string.offline));
                                } else {
                                    intent.putExtra("role", getResources().getString(R.string.agent));
                                }
                                intent.putExtra("name", item3.getDevice_name());
                                startActivity(intent);
                            }
                        });

                        // Fourth level, built the same way, with one more pass-through column
                        // (imageLine4_3) that follows item3.
                        if (item3.getList() != null) {

                            if (item3.getList().size() > 0) {
                                imageLine3_4.setVisibility(View.VISIBLE);
                            } else {
                                imageLine3_4.setVisibility(View.INVISIBLE);
                            }
                            for (int k = 0; k < item3.getList().size(); k++) {
                                final MeshEntry item4 = item3.getList().get(k);

                                View text4View = LayoutInflater.from(mContext).inflate(R.layout.mesh_list_item4, null);
                                ImageView statusImg_4 = (ImageView) text4View.findViewById(R.id.item4_img);

                                ImageView MeshLine4 = (ImageView) text4View.findViewById(R.id.mesh_line_4);
                                ImageView imageLine4_1 = (ImageView) text4View.findViewById(R.id.mesh_line_4_1);
                                ImageView imageLine4_2 = (ImageView) text4View.findViewById(R.id.mesh_line_4_2);
                                ImageView imageLine4_3 = (ImageView) text4View.findViewById(R.id.mesh_line_4_3);
                                ImageView imageLine4_4 = (ImageView) text4View.findViewById(R.id.mesh_line_4_4);

                                TextView name_4 = (TextView) text4View.findViewById(R.id.item4_name);
                                final LinearLayout item5Layout = (LinearLayout) text4View.findViewById(R.id.item5_layout);

                                name_4.setText(item4.getDevice_name());

                                if (item4.getChild_rssi() != null && Integer.parseInt(item4.getChild_rssi()) == -1) {
                                    statusImg_4.setImageResource(R.mipmap.sky_mesh_status_blue);
                                } else if (item4.getChild_rssi() != null && Integer.parseInt(item4.getChild_rssi()) < Constants.MESH_RSSI_LOW) {
                                    statusImg_4.setImageResource(R.mipmap.sky_mesh_status_orange);
                                } else if (item4.getChild_rssi() != null && Integer.parseInt(item4.getChild_rssi()) < Constants.MESH_RSSI_MIDDLE) {
                                    statusImg_4.setImageResource(R.mipmap.sky_mesh_status_green);
                                } else {
                                    statusImg_4.setImageResource(R.mipmap.sky_mesh_status_blue);
                                }

                                if ("1".equals(item4.getStatus())) {
                                    statusImg_4.setImageResource(R.mipmap.sky_mesh_status_off);
                                }

                                imageLine4_1.setImageResource(item.isLine1dotted()? R.mipmap.mesh_line_dotted_3:R.mipmap.mesh_line_3);
                                if (meshListAdapter.getCount() == index1 + adapterAddPostion) {
                                    imageLine4_1.setVisibility(View.GONE);
                                }
                                imageLine4_2.setImageResource(item2.isLine1dotted()? R.mipmap.mesh_line_dotted_3:R.mipmap.mesh_line_3);
                                if (item.getList().size() == i + 1) {
                                    imageLine4_2.setVisibility(View.GONE);
                                }
                                imageLine4_3.setImageResource(item3.isLine1dotted()? R.mipmap.mesh_line_dotted_3:R.mipmap.mesh_line_3);
                                // j + 1 equal to item2's list size means item3 is the last child,
                                // so column 3 ends here.
                                if (item2.getList().size() == j + 1) {
                                    imageLine4_3.setVisibility(View.GONE);
                                }

                                // k and item3's list choose MeshLine4 with the same band rule. The
                                // first entry sets item3's stub image.
                                if (WAN_ETH.equalsIgnoreCase(item4.getChild_band())) {
                                    if (k == 0) {
                                        imageLine3_4.setImageResource(R.mipmap.mesh_line_4);
                                    }
                                    int index4 = k + 1;
                                    if (index4 >= item3.getList().size()) {
                                        MeshLine4.setImageResource(R.mipmap.mesh_line_2);
                                    } else {
                                        if (WAN_ETH.equalsIgnoreCase(item3.getList().get(index4).getChild_band())) {
                                            MeshLine4.setImageResource(R.mipmap.mesh_line_1);
                                        } else {
                                            MeshLine4.setImageResource(R.mipmap.mesh_line_dotted_1_up);
                                            item4.setLine1dotted(true);
                                        }
                                    }
                                } else {
                                    if (k == 0) {
                                        imageLine3_4.setImageResource(R.mipmap.mesh_line_dotted_4);
                                    }
                                    int index4 = k + 1;
                                    if (index4 >= item3.getList().size()) {
                                        MeshLine4.setImageResource(R.mipmap.mesh_line_dotted_2);
                                    } else {
                                        if (WAN_ETH.equalsIgnoreCase(item3.getList().get(index4).getChild_band())) {
                                            MeshLine4.setImageResource(R.mipmap.mesh_line_dotted_1_down);
                                        } else {
                                            MeshLine4.setImageResource(R.mipmap.mesh_line_dotted_1);
                                            item4.setLine1dotted(true);
                                        }
                                    }
                                }


                                text4View.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(mContext, MeshInfoActivity.class);
                                        intent.putExtra("mac", item4.getMac_address());
                                        if ("1".equals(item4.getStatus())) {
                                            intent.putExtra("role", getResources().getString(R.string.offline));
                                        } else {
                                            intent.putExtra("role", getResources().getString(R.string.agent));
                                        }
                                        intent.putExtra("name", item4.getDevice_name());
                                        startActivity(intent);
                                    }
                                });

                                // Fifth and deepest level; these views have no layout for further
                                // children.
                                if (item4.getList() != null) {

                                    if (item4.getList().size() > 0) {
                                        imageLine4_4.setVisibility(View.VISIBLE);
                                    } else {
                                        imageLine4_4.setVisibility(View.INVISIBLE);
                                    }
                                    for (int m = 0; m < item4.getList().size(); m++) {
                                        final MeshEntry item5 = item4.getList().get(m);

                                        View text5View = LayoutInflater.from(mContext).inflate(R.layout.mesh_list_item5, null);
                                        ImageView statusImg_5 = (ImageView) text5View.findViewById(R.id.item5_img);

                                        ImageView MeshLine5 = (ImageView) text5View.findViewById(R.id.mesh_line_5);
                                        ImageView imageLine5_1 = (ImageView) text5View.findViewById(R.id.mesh_line_5_1);
                                        ImageView imageLine5_2 = (ImageView) text5View.findViewById(R.id.mesh_line_5_2);
                                        ImageView imageLine5_3 = (ImageView) text5View.findViewById(R.id.mesh_line_5_3);
                                        ImageView imageLine5_4 = (ImageView) text5View.findViewById(R.id.mesh_line_5_4);

                                        TextView name_5 = (TextView) text5View.findViewById(R.id.item5_name);
                                        name_5.setText(item5.getDevice_name());

                                        if (item5.getChild_rssi() != null && Integer.parseInt(item5.getChild_rssi()) == -1) {
                                            statusImg_5.setImageResource(R.mipmap.sky_mesh_status_blue);
                                        } else if (item5.getChild_rssi() != null && Integer.parseInt(item5.getChild_rssi()) < Constants.MESH_RSSI_LOW) {
                                            statusImg_5.setImageResource(R.mipmap.sky_mesh_status_orange);
                                        } else if (item5.getChild_rssi() != null && Integer.parseInt(item5.getChild_rssi()) < Constants.MESH_RSSI_MIDDLE) {
                                            statusImg_5.setImageResource(R.mipmap.sky_mesh_status_green);
                                        } else {
                                            statusImg_5.setImageResource(R.mipmap.sky_mesh_status_blue);
                                        }

                                        if ("1".equals(item5.getStatus())) {
                                            statusImg_5.setImageResource(R.mipmap.sky_mesh_status_off);
                                        }

                                        imageLine5_1.setImageResource(item.isLine1dotted()? R.mipmap.mesh_line_dotted_3:R.mipmap.mesh_line_3);
                                        if (meshListAdapter.getCount() == index1 + adapterAddPostion) {
                                            imageLine5_1.setVisibility(View.GONE);
                                        }
                                        imageLine5_2.setImageResource(item2.isLine1dotted()? R.mipmap.mesh_line_dotted_3:R.mipmap.mesh_line_3);
                                        if (item.getList().size() == i + 1) {
                                            imageLine5_2.setVisibility(View.GONE);
                                        }
                                        imageLine5_3.setImageResource(item3.isLine1dotted()? R.mipmap.mesh_line_dotted_3:R.mipmap.mesh_line_3);
                                        if (item2.getList().size() == j + 1) {
                                            imageLine5_3.setVisibility(View.GONE);
                                        }
                                        imageLine5_4.setImageResource(item4.isLine1dotted()? R.mipmap.mesh_line_dotted_3:R.mipmap.mesh_line_3);
                                        // Column 4 follows item4 and ends when item4 is the last
                                        // of item3's children.
                                        if (item3.getList().size() == k + 1) {
                                            imageLine5_4.setVisibility(View.GONE);
                                        }
                                        // Picks the end piece or the plain connector from position
                                        // alone. The band check that follows replaces MeshLine5's
                                        // image in every branch.
                                        if (item4.getList().size() == m + 1) {
                                            MeshLine5.setImageResource(R.mipmap.mesh_line_2);
                                        } else {
                                            MeshLine5.setImageResource(R.mipmap.mesh_line_1);
                                        }

                                        // Same band rule as the levels above, using m and item4's
                                        // list. The first fifth-level entry sets item4's stub
                                        // image.
                                        if (WAN_ETH.equalsIgnoreCase(item5.getChild_band())) {
                                            if (m == 0) {
                                                imageLine4_4.setImageResource(R.mipmap.mesh_line_4);
                                            }
                                            int index5 = m + 1;
                                            if (index5 >= item4.getList().size()) {
                                                MeshLine5.setImageResource(R.mipmap.mesh_line_2);
                                            } else {
                                                if (WAN_ETH.equalsIgnoreCase(item4.getList().get(index5).getChild_band())) {
                                                    MeshLine5.setImageResource(R.mipmap.mesh_line_1);
                                                } else {
                                                    MeshLine5.setImageResource(R.mipmap.mesh_line_dotted_1_up);
                                                    item5.setLine1dotted(true);
                                                }
                                            }
                                        } else {
                                            if (m == 0) {
                                                imageLine4_4.setImageResource(R.mipmap.mesh_line_dotted_4);
                                            }
                                            int index5 = m + 1;
                                            if (index5 >= item4.getList().size()) {
                                                MeshLine5.setImageResource(R.mipmap.mesh_line_dotted_2);
                                            } else {
                                                if (WAN_ETH.equalsIgnoreCase(item4.getList().get(index5).getChild_band())) {
                                                    MeshLine5.setImageResource(R.mipmap.mesh_line_dotted_1_down);
                                                } else {
                                                    MeshLine5.setImageResource(R.mipmap.mesh_line_dotted_1);
                                                    item5.setLine1dotted(true);
                                                }
                                            }
                                        }
                                        text5View.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(mContext, MeshInfoActivity.class);
                                                intent.putExtra("mac", item5.getMac_address());
                                                if ("1".equals(item5.getStatus())) {
                                                    intent.putExtra("role", getResources().getString(R.string.offline));
                                                } else {
                                                    intent.putExtra("role", getResources().getString(R.string.agent));
                                                }
                                                intent.putExtra("name", item5.getDevice_name());
                                                startActivity(intent);
                                            }
                                        });

                                        // Each view is attached to its parent's container after
                                        // its own children are added, and the whole second-level
                                        // view goes into holder.item2Layout last.
                                        item5Layout.addView(text5View);
                                    }
                                } else {
                                    // Without a child list, item4's stub line stays hidden.
                                    imageLine4_4.setVisibility(View.INVISIBLE);
                                }

                                item4Layout.addView(text4View);
                            }
                        } else {
                            // Without a child list, item3's stub line stays hidden.
                            imageLine3_4.setVisibility(View.INVISIBLE);
                        }

                        item3Layout.addView(text3View);
                    }
                } else {
                    // Without a child list, item2's stub line stays hidden.
                    imageLine2_4.setVisibility(View.INVISIBLE);
                }

                holder.item2Layout.addView(text2View);
            }
        }
    }
}

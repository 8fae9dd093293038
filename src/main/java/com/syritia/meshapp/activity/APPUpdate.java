/*
 * Reads the installed versionName from the package manager and the store version from the
 * "appVersion" extra, then fills both version texts. The tip switches to the no-newer text unless
 * Util.CompareApkVersion finds the store version higher. The screen registers with DataCache in
 * onCreate, and both the return button and the back key close it through DataCache. The update
 * button sends a VIEW intent for the store URL built from this package's name.
 */
package com.syritia.meshapp.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syritia.meshapp.R;
import com.syritia.meshapp.common.DataCache;
import com.syritia.meshapp.common.Util;

/**
 * Shows the installed version and the store version that MeshSet passes as "appVersion" (null
 * when the store page could not be read), and opens the app's store page.
 */
public class APPUpdate extends AppCompatActivity {

    private TextView title;
    private ImageButton returnBtn;
    private TextView currentVersionTxt;
    private TextView storeVersionTxt;
    private TextView updateTipsTxt;
    private Button updateBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.app_update);
        // Registered so that DataCache.finishActivity can close this screen later from the return
        // button or the back key.
        DataCache.getInstance().addActivity(this);
        title = (TextView) findViewById(R.id.title);
        title.setText(R.string.app_update_title);
        returnBtn = (ImageButton) findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataCache.getInstance().finishActivity(APPUpdate.this);
            }
        });
        // Starts empty so the current-version text and the comparison still get a string when the
        // package lookup throws.
        String installedVersion = "";
        try {
            installedVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String appVersion = getIntent().getStringExtra("appVersion");
        currentVersionTxt = (TextView) findViewById(R.id.current_version);
        currentVersionTxt.setText(getString(R.string.app_update_current_version, installedVersion));
        storeVersionTxt = (TextView) findViewById(R.id.store_version);
        updateTipsTxt = (TextView) findViewById(R.id.update_tips);
        // Without the extra, the store-version view keeps whatever its layout holds.
        if (appVersion != null) {
            storeVersionTxt.setText(getString(R.string.app_update_store_version, appVersion));
        }
        // A missing store version, or a compare result of zero or less (store not newer than
        // installed), shows the no-newer tip. Otherwise the tip keeps its layout text.
        if (appVersion == null || Util.CompareApkVersion.compare(appVersion, installedVersion) <= 0) {
            updateTipsTxt.setText(R.string.app_update_no_newer);
        }
        updateBtn = (Button) findViewById(R.id.update_btn);
        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The details page id is appended from getPackageName(), so the link always points
                // at the running package.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen through DataCache, and the default key handling still runs
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DataCache.getInstance().finishActivity(this);
        }
        return super.onKeyDown(keyCode, event);
    }
}

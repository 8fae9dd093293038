/*
 * Fills the about screen's version text from the installed package's versionName. The screen
 * registers with DataCache and closes through it, either from the return button or from the back
 * key.
 */
package com.syritia.meshapp.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syritia.meshapp.R;
import com.syritia.meshapp.common.DataCache;

/**
 * Shows the app name and the installed versionName.
 */
public class About extends AppCompatActivity {

    private TextView title;
    private TextView versionTxt;
    private ImageButton returnBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.about);
        // Registered so that DataCache.finishActivity can close it.
        DataCache.getInstance().addActivity(this);
        title = (TextView) findViewById(R.id.title);
        title.setText(R.string.about_title);
        returnBtn = (ImageButton) findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataCache.getInstance().finishActivity(About.this);
            }
        });
        versionTxt = (TextView) findViewById(R.id.version_txt);
        // If the package lookup throws, the stack trace is printed and the version text keeps its
        // layout value.
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            versionTxt.setText(getString(R.string.app_version_txt, versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen through DataCache before the default key handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DataCache.getInstance().finishActivity(this);
        }
        return super.onKeyDown(keyCode, event);
    }
}

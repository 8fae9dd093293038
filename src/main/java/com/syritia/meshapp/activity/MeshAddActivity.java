/*
 * A static instruction screen. Its add button starts InputEditActivity and leaves this screen open
 * underneath. The screen registers with DataCache, and both the return button and the back key
 * close it through DataCache.
 */
package com.syritia.meshapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syritia.meshapp.R;
import com.syritia.meshapp.common.DataCache;

/**
 * Explains how a new node is added and opens InputEditActivity without extras, which is its
 * serial-number (add) mode.
 */
public class MeshAddActivity extends AppCompatActivity {

    private TextView title;
    private ImageButton returnBtn;
    private Button addBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.mesh_add);
        // Registered so that DataCache.finishActivity can close it.
        DataCache.getInstance().addActivity(this);
        title = (TextView) findViewById(R.id.title);
        title.setText(R.string.mesh_add_title);
        returnBtn = (ImageButton) findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataCache.getInstance().finishActivity(MeshAddActivity.this);
            }
        });
        addBtn = (Button) findViewById(R.id.add_btn);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent carries no extras, which selects the add mode of the next screen.
                // This screen is not finished, so coming back returns here.
                startActivity(new Intent(MeshAddActivity.this, InputEditActivity.class));
            }
        });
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

/*
 * Shows the system settings screen, where a switch acts as a one-shot button. Turning the switch
 * on opens SystemInputSet and at once sets the switch back to off. The return button closes the
 * screen through DataCache.
 */
package com.syritia.meshapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import com.syritia.meshapp.R;
import com.syritia.meshapp.common.DataCache;

public class SystemSet extends AppCompatActivity {
    private TextView title;
    private ImageButton returnBtn;
    private Switch openSwitch;

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.system_set);
        // Registers with DataCache, which the return button relies on to close this screen.
        DataCache.getInstance().addActivity(this);
        title = findViewById(R.id.title);
        title.setText(R.string.system_set);
        returnBtn = findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                DataCache.getInstance().finishActivity(SystemSet.this);
            }
        });
        openSwitch = findViewById(R.id.open_switch);
        openSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Only the on transition opens the input screen; turning the switch off does
                // nothing.
                if (isChecked) {
                    Intent intent = new Intent(SystemSet.this, SystemInputSet.class);
                    startActivity(intent);
                    // This call fires the listener again with isChecked false, which takes no
                    // action, so one tap opens only one screen.
                    openSwitch.setChecked(false);
                }
            }
        });
    }

    /**
     * Adds nothing to the default key handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}

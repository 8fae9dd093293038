/*
 * Lets the user rename the terminal identified by the mac extra, starting from the name extra. The
 * text watcher keeps canSave in step with whether the field is empty and trims input through
 * EditTextLimit. Saving stores the new name in Database and in the cached DataCache terminal, with
 * no network request, and shows a success message. After 2000 ms the handler sets result code 4
 * and finishes.
 */
package com.syritia.meshapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.syritia.meshapp.R;
import com.syritia.meshapp.common.Constants;
import com.syritia.meshapp.common.DataCache;
import com.syritia.meshapp.common.Database;
import com.syritia.meshapp.common.EditTextLimit;
import com.syritia.meshapp.mesh.MeshManager;

public class TerminalNameActivity extends AppCompatActivity {

    private EditText inputEdit;
    private Button saveBtn;
    private ImageButton returnBtn;
    private TextView tipsTxt;

    private TextView title;

    private String mac;
    private String name;
    private MeshManager mMeshManger;

    /**
     * True once the field holds at least one character; setSaveBackground updates it on every text
     * change.
     */
    private boolean canSave;

    private int inputEditLength;

    private Loading mLoading;

    private EditTextLimit editTextLimit;

    /**
     * Handles only message 1000, which the save button posts. It returns result code 4 with an
     * empty intent, then finishes through DataCache.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    Intent intent = new Intent();
                    setResult(4, intent);
                    DataCache.getInstance().finishActivity(TerminalNameActivity.this);
                    break;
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
        title = (TextView)findViewById(R.id.title);
        tipsTxt = (TextView)findViewById(R.id.input_tips);
        saveBtn = (Button) findViewById(R.id.save_btn);
        returnBtn = (ImageButton) findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DataCache.getInstance().finishActivity(TerminalNameActivity.this, editTextLimit);
            }
        });

        mMeshManger = new MeshManager();
        mLoading = new Loading(this, R.id.loading);

        editTextLimit = new EditTextLimit(this);
        inputEdit.addTextChangedListener(new TextWatcher() {
            private int selectionStart;
            private int selectionEnd;
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                inputEditLength = s.length();
                setSaveBackground();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            // Applies the length limit from Constants.ROUTER_NAME_LENGTH using the current
            // selection. It is skipped for empty text or a cursor at the start.
            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = inputEdit.getSelectionStart();
                selectionEnd = inputEdit.getSelectionEnd();
                if (s == null || s.length() == 0 || selectionStart <= 0) {
                    return;
                }
                editTextLimit.LengthLimit(s, s.length(), Constants.ROUTER_NAME_LENGTH, selectionStart, selectionEnd);
            }
        });
        Intent intent = getIntent();

        name = intent.getStringExtra("name");
        mac = intent.getStringExtra("mac");
        title.setText(R.string.modify_name);
        inputEdit.setText(name);
        inputEdit.setHint(R.string.enter_name_hint);
        editTextLimit.setMsg(getString(R.string.tips_mesh_name));
        tipsTxt.setText(R.string.tips_mesh_name1);
        // The name extra must be present, since its length places the cursor at the end of the
        // prefilled text.
        inputEdit.setSelection(name.length());
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Empty input shows a centred toast and saves nothing.
                if (!canSave) {
                    Toast toast = Toast.makeText(TerminalNameActivity.this,
                            R.string.tips_enter_valid_info,Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                DataCache.getInstance().hideInputMethodManager(TerminalNameActivity.this);
                final String newName = inputEdit.getText().toString();
                // An unchanged name, compared case-sensitively, is rejected the same way.
                if (newName.equals(name)) {
                    Toast toast = Toast.makeText(TerminalNameActivity.this,
                            R.string.name_repeat_tips,Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                Database.getInstance().addTerminal(mac, newName);
                // DataCache must already hold a terminal for this mac, since the result of
                // getTerminal is used directly.
                DataCache.getInstance().getTerminal(mac).setName(newName);
                mLoading.startSet(R.string.loading_txt_save_success);
                mHandler.sendEmptyMessageDelayed(1000, 2000);
            }
        });


    }

    /**
     * Only updates canSave from the tracked length; no view is changed here.
     */
    private void setSaveBackground() {
        if (inputEditLength == 0) {
            canSave = false;
        } else {
            canSave = true;
        }
    }


}

package com.syritia.meshapp.common;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.syritia.meshapp.R;

/**
 * A choice list shown at the bottom of the window: two or three items and a cancel line.
 * Taps are passed to the BottomDialogListener, which dismisses the dialog itself.
 */
public class BottomDialog extends Dialog implements View.OnClickListener {

    private BottomDialogListener listener;

    public BottomDialog(Context context, String item1, String item2, String item3) {
        super(context, R.style.Dialog);
        setContentView(R.layout.bottom_dialog);
        ((TextView) findViewById(R.id.item1)).setText(item1);
        ((TextView) findViewById(R.id.item2)).setText(item2);
        TextView item3View = (TextView) findViewById(R.id.item3);
        if (item3 == null) {
            item3View.setVisibility(View.GONE);
        } else {
            item3View.setText(item3);
        }
        findViewById(R.id.item1).setOnClickListener(this);
        findViewById(R.id.item2).setOnClickListener(this);
        item3View.setOnClickListener(this);
        findViewById(R.id.item_cancel).setOnClickListener(this);

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Two items; the third line is hidden.
     */
    public BottomDialog(Context context, String item1, String item2) {
        this(context, item1, item2, null);
    }

    public void setClickListener(BottomDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            dismiss();
            return;
        }
        int id = v.getId();
        if (id == R.id.item1) {
            listener.onItem1Listener();
        } else if (id == R.id.item2) {
            listener.onItem2Listener();
        } else if (id == R.id.item3) {
            listener.onItem3Listener();
        } else {
            listener.onItemCancelListener();
        }
    }

    public interface BottomDialogListener {
        void onItem1Listener();

        void onItem2Listener();

        void onItem3Listener();

        void onItemCancelListener();
    }
}

package com.syritia.meshapp.common;

import android.content.Context;
import android.text.Editable;
import android.view.Gravity;
import android.widget.Toast;

import com.syritia.meshapp.R;

/**
 * Input checks for EditText fields. The limit methods are called from afterTextChanged: they
 * remove what breaks the rule just before the cursor and toast the rule for the field named
 * through setMsg. The check methods toast the broken rule on a failure.
 */
public class EditTextLimit {

    private Context context;
    /** The field named in the toasts, such as tips_wifi_name. */
    private String msg = "";
    private Toast toast;

    public EditTextLimit(Context context) {
        this.context = context;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Wi-Fi name: any character, Chinese included, at most maxLen characters.
     */
    public void wifiNameLimit(Editable s, char lastTyped, int length, int maxLen, int selectionStart,
                              int selectionEnd) {
        LengthLimit(s, length, maxLen, selectionStart, selectionEnd);
    }

    /**
     * Passwords, mesh names and serial numbers: printable ASCII only (no Chinese), at most maxLen
     * characters. A rejected last typed character is removed.
     */
    public void ChineseAndLength(Editable s, char lastTyped, int length, int maxLen, int selectionStart,
                                 int selectionEnd) {
        if (lastTyped < 0x20 || lastTyped > 0x7E) {
            showToast(context.getString(R.string.limit_ascii, msg));
            s.delete(selectionStart - 1, selectionStart);
            return;
        }
        LengthLimit(s, length, maxLen, selectionStart, selectionEnd);
    }

    /**
     * At most maxLen characters; the extra ones typed before the cursor are removed.
     */
    public void LengthLimit(Editable s, int length, int maxLen, int selectionStart, int selectionEnd) {
        if (length > maxLen) {
            showToast(context.getString(R.string.limit_length, msg, maxLen));
            s.delete(Math.max(0, selectionStart - (length - maxLen)), selectionStart);
        }
    }

    /**
     * @return true when the text starts with a letter or a digit; otherwise toasts and returns false
     */
    public boolean startWithLetterAndNumber(String text) {
        if (text.length() > 0) {
            char c = text.charAt(0);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                return true;
            }
        }
        showToast(context.getString(R.string.limit_start_letter, msg));
        return false;
    }

    /**
     * @return true (and toasts) when the text ends with a space
     */
    public boolean endWidthSpace(String text) {
        if (text.endsWith(" ")) {
            showToast(context.getString(R.string.limit_end_space, msg));
            return true;
        }
        return false;
    }

    /**
     * @return true (and toasts) when the text starts with a space
     */
    public boolean startWithSpace(String text) {
        if (text.startsWith(" ")) {
            showToast(context.getString(R.string.limit_start_space, msg));
            return true;
        }
        return false;
    }

    /**
     * Cancels the toast this limiter is showing, so it does not outlive the screen.
     */
    public void cancelToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    /**
     * Shows one toast at a time: a new one replaces the previous one.
     */
    private void showToast(String text) {
        cancelToast();
        toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}

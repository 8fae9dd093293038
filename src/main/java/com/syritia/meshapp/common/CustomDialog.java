/*
 * Builds a modal dialog from R.layout.dialog with an optional message or custom view, up to two
 * buttons and a close icon. Builder collects text and listeners through chained setters. create()
 * inflates the layout, sets it to 80% of the screen width, hides the parts that were not set and
 * wires clicks to the stored listeners. Nothing appears until the caller calls show() on the
 * returned dialog.
 */
package com.syritia.meshapp.common;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syritia.meshapp.R;

/**
 * 弹出对话框，带相应内容和按钮
 *
 * Example:
 * CustomDialog.Builder dialog = new CustomDialog.Builder(context);
 * dialog.setMessage(R.string.sure_exit);
 * dialog.setPositiveButton(R.string.sure,
 *     new android.content.DialogInterface.OnClickListener() {
 *         @Override
 *         public void onClick(DialogInterface dialog, int which) {
 *         }
 *     }
 * );
 * dialog.setNegativeButton(R.string.cancel,
 *     new android.content.DialogInterface.OnClickListener() {
 *         @Override
 *         public void onClick(DialogInterface dialog, int which) {
 *         }
 *     }
 * );
 * dialog.create().show();
 */
@SuppressLint("HandlerLeak")
public class CustomDialog extends Dialog {

    /**
     * Builder.create uses this constructor with R.style.Dialog; the plain constructor below keeps
     * the default theme.
     */
    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public CustomDialog(Context context) {
        super(context);
    }

    public static class Builder {

        private Context context;
        private String message;
        private OnClickListener positiveButtonClickListener;
        private OnClickListener negativeButtonClickListener;
        private String positiveButtonText;
        private String negativeButtonText;
        private View contentView;
        //隐藏确认信息 ： 默认true 隐藏
        private boolean isHiddenMsgConfirm = true;

        /**
         * The context is kept to resolve string resources in the setters and to inflate the layout
         * in create().
         */
        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * The resource is resolved at once, so the builder's context must be valid when this is
         * called.
         */
        public Builder setMessage(int message) {
            this.message = (String) context.getText(message);
            return this;
        }
        /**
         * Same as setMessage(int). Passing false also shows the message_confirm view, which
         * create() hides by default.
         */
        public Builder setMessage(int message, boolean isHiddenMsgConfirm) {
            this.message = (String) context.getText(message);
            this.isHiddenMsgConfirm = isHiddenMsgConfirm;
            return this;
        }

        /**
         * Used only when no message is set, because create() always gives a message priority.
         */
        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * With a null listener the button still shows this text, but create() attaches no click
         * handler to it.
         */
        public Builder setPositiveButton(int positiveButtonText, OnClickListener listener) {
            this.positiveButtonText = (String) context.getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText, OnClickListener listener) {
            this.negativeButtonText = (String) context.getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public CustomDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Each create() call inflates a fresh layout and builds a new dialog, so one builder
            // can produce several dialogs.
            final CustomDialog dialog = new CustomDialog(context,R.style.Dialog);
            View layout = inflater.inflate(R.layout.dialog, null);
            final LinearLayout dialogWidthLayout = (LinearLayout) layout.findViewById(R.id.dialog_width_layout);
            ViewGroup.LayoutParams lr =dialogWidthLayout.getLayoutParams();
            // Width is 80% of the screen width, truncated to int: a screen 1080 pixels wide gives
            // 864.
            lr.width = (int) (DensityUtil.getScreenWidth(context) * 0.8);
            dialogWidthLayout.setLayoutParams(lr);

            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            //设置按钮
            if (positiveButtonText != null) {
                ((TextView) layout.findViewById(R.id.positiveButton)).setText(positiveButtonText);
                if (positiveButtonClickListener != null) {
                    layout.findViewById(R.id.positiveButton)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The button only calls the listener and does not dismiss the
                                    // dialog, so the listener must call dismiss if the dialog
                                    // should close.
                                    positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            } else {
                // Without text the button is set to GONE, so it takes no space in the row.
                layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
            }

            if (negativeButtonText != null) {
                ((TextView) layout.findViewById(R.id.negativeButton)).setText(negativeButtonText);
                if (negativeButtonClickListener != null) {
                    layout.findViewById(R.id.negativeButton)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The negative listener receives the same dialog instance,
                                    // tagged with BUTTON_NEGATIVE, and must also dismiss it
                                    // itself.
                                    negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
            }

            // With neither button text set, the whole button row is removed.
            if ((positiveButtonText == null) && (negativeButtonText == null)) {
                layout.findViewById(R.id.btn_layout).setVisibility(View.GONE);
            }

            // 设置内容信息
            if (message != null) {
                ((TextView) layout.findViewById(R.id.message)).setText(message);
            } else if (contentView != null) {
                // Without a message, a view set with setContentView takes the message's place.
                ((ViewGroup) layout.findViewById(R.id.message_layout)).removeAllViews();
                ((ViewGroup) layout.findViewById(R.id.message_layout)).addView(contentView);
            } else {
                // With neither a message nor a content view, the message area is removed entirely.
                layout.findViewById(R.id.message_layout).setVisibility(View.GONE);
            }
            //设置确认信息是否显示
            if (isHiddenMsgConfirm) {
                layout.findViewById(R.id.message_confirm).setVisibility(View.GONE);
            } else {
                layout.findViewById(R.id.message_confirm).setVisibility(View.VISIBLE);
            }
            // The close icon is the only control that always dismisses the dialog, and it calls
            // neither listener.
            layout.findViewById(R.id.close_img).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.setContentView(layout);
            return dialog;
        }
    }
}

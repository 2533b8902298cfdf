/*
 * Shows a modal loading dialog with a changeable message. buildDialog must run first: until it
 * does, dialog stays null and setMessage, showDelayed and hide do nothing. showDelayed queues the
 * show on the handler created with the dialog. hide removes every pending callback before
 * dismissing, so a hide within the delay keeps the dialog from ever appearing.
 */
package com.evbevik.turuncu.tahsilat.helper;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.evbevik.turuncu.tahsilat.R;

public class LoadingDialog {

    Dialog dialog;
    TextView messageView;
    Handler handler;

    public void buildDialog(Activity activity) {
        dialog = new Dialog(activity);
        handler = new Handler();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Window features have to be requested before setContentView below, or Android throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.servisdialog2);
        // With both flags off, neither back nor an outside touch closes the dialog; only hide
        // does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        messageView = (TextView) dialog.findViewById(R.id.yazi);
    }

    public void setMessage(String message) {
        if (dialog != null) {
            messageView.setText(message);
        }
    }

    public void showDelayed() {
        if (dialog != null) {
            // The Handler uses the Looper of the thread that built the dialog, so call this from the
            // UI thread. The dialog appears 50 ms later, unless hide comes first.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialog.show();
                }
            }, 50);
        }
    }

    public void hide() {
        if (dialog != null) {
            handler.removeCallbacksAndMessages(null);
            dialog.dismiss();
        }
    }
}

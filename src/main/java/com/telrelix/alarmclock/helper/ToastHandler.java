/*
 * Shows toasts on the looper it was built with. It cancels the previous toast kept in
 * ToastHelper.toast so only the newest stays on screen.
 */
package com.telrelix.alarmclock.helper;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.telrelix.alarmclock.application.MyApplication;

class ToastHandler extends Handler {

    ToastHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        if (ToastHelper.toast != null) {
            ToastHelper.toast.cancel();
        }
        String text = (String) msg.obj;
        // The duration comes from arg2, as set by ToastHelper.showToast.
        int showTime = msg.arg2;

        ToastHelper.toast = Toast.makeText(MyApplication.context,
                text, showTime);

        ToastHelper.toast.show();
    }
}

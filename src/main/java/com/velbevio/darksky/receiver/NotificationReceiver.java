/*
 * On any broadcast it receives, it refreshes the notification through
 * DataHelper.updateNotification with its flag set to true.
 */
package com.velbevio.darksky.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velbevio.darksky.helper.DataHelper;

public class NotificationReceiver extends BroadcastReceiver {

    static void scheduleAlarms(Context context)
    {
        DataHelper dataHelper = new DataHelper();
        dataHelper.updateNotification(context, true);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        scheduleAlarms(context);

    }
}

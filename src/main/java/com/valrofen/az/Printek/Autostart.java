/*
 * Starts PrintekPrintService when a broadcast arrives and the stored ServiceAutostart preference
 * is true; the intent's action is not checked.
 */
package com.valrofen.az.Printek;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class Autostart extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Configuration configuration = Configuration.getInstance(context);
        // getInstance does not read preferences, so load must run before the flag is read.
        configuration.load();

        // Start service at boot?
        if(configuration.getServiceAutostart())
        {
            context.startService(new Intent(context, PrintekPrintService.class));
            Log.i("Autostart", "started");
        }
    }
}

/*
 * Starts SuperCashService again when a broadcast with the action RestartReceiver.restart arrives
 * and MatrixUtil reports the service is not running; broadcasts with any other action are ignored.
 */
package welbevik.kr.co.supercash;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class RestartReceiver extends BroadcastReceiver
{
    public static final String ACTION_RESTART_SERVICE = "RestartReceiver.restart";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent.getAction().equals(ACTION_RESTART_SERVICE)) {
            if (MatrixUtil.isServiceRunning(context, SuperCashService.class) == false) {
                Log.d("RestartReceiver", "wake service");
                Intent restartService = new Intent(context, SuperCashService.class);
                // Setting the package keeps the start request inside this app.
                restartService.setPackage(context.getPackageName());
                context.startService(restartService);
            }
        }
    }
}

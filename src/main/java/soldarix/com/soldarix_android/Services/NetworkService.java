/*
 * Polls connectivity every 5 seconds on a Timer thread, sets AppConfig.serverAvailable and
 * broadcasts a "network_service" intent. With a network, ServerStatusChecker decides the result: a
 * pass sets serverAvailable true and broadcasts isNetworkAvailable true, while a fail sets it
 * false and adds serverDown. Without a network, serverAvailable is set true and isNetworkAvailable
 * is false, so receivers tell the cases apart by the extras. onDestroy cancels the timer.
 */
package soldarix.com.soldarix_android.Services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import soldarix.com.soldarix_android.Classes.ServerStatusChecker;
import soldarix.com.soldarix_android.settings.AppConfig;
import soldarix.com.soldarix_android.settings.NetworkUtils;

import java.util.Timer;
import java.util.TimerTask;

public class NetworkService extends Service {
    private Timer timer;

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, not bound, so onBind returns null.
        return null;
    }

    @Override
    public void onDestroy() {
        if(timer!=null)
            timer.cancel();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start call replaces the previous Timer, so one check runs every 5
        // seconds. Checks begin at once and run on the timer thread.
        if(timer!=null)
            timer.cancel();
        timer=new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // The broadcast for a networked check is sent from the checker's callback, not
                // directly from the timer tick.
                if(NetworkUtils.isNetworkAvailable(getApplicationContext()))
                new ServerStatusChecker().check(new ServerStatusChecker.Callback() {
                    @Override
                    public void onResult(boolean passOrFail) {
                        if(passOrFail)
                        {
                            AppConfig.serverAvailable=true;
                            Intent intent1=new Intent("network_service");
                            intent1.putExtra("isNetworkAvailable",true);
                            sendBroadcast(intent1);
                        }
                        else
                        {
                            AppConfig.serverAvailable=false;
                            Intent intent1=new Intent("network_service");
                            intent1.putExtra("isNetworkAvailable",true);
                            intent1.putExtra("serverDown",true);
                            sendBroadcast(intent1);
                        }
                    }
                });
                else
                {
                    AppConfig.serverAvailable=true;
                    Intent intent1=new Intent("network_service");
                    intent1.putExtra("isNetworkAvailable",false);
                    sendBroadcast(intent1);
                }
            }
        },0,5000);
        // The service is not restarted after being killed unless it is started again.
        return START_NOT_STICKY;
    }
}

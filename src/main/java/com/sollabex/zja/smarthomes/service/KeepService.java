/*
 * Does no work of its own: it only asks the system, through START_STICKY, to recreate it after its
 * process is killed, and it refuses binding.
 */
package com.sollabex.zja.smarthomes.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The long-running service that MainActivity starts; the system restarts it when it is killed.
 */
public class KeepService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // On such a restart onStartCommand may get a null intent; that is harmless here because
        // the intent is never read.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

/*
 * Android service that returns the same LocalBinder to every client that binds; the binder
 * declares no methods. It starts with empty lists of Object for active and pending tasks.
 */
package com.brasario.download;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * service to handle muxing tasks
 */
public class MuxingService extends Service {

    public class LocalBinder extends Binder {

    }

    /**
     * One binder per service instance, returned from every onBind call.
     */
    private final IBinder binder = new LocalBinder();

    private List<Object>  activeTasks;
    private List<Object>  pendingTasks;
    public  MuxingService() {

        pendingTasks = new ArrayList<>();
        activeTasks = new ArrayList<>();
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}

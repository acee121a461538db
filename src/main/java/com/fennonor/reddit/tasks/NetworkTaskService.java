/*
 * Android service that runs queued network tasks one at a time, in queue order, and stops when
 * none is left to try. Each start request calls executeNext. The task's callback comes back to
 * this service. On success the task is removed; on failure it is moved to the end and marked as
 * failed. Either way the service then goes on to the next task.
 */
package com.fennonor.reddit.tasks;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

public class NetworkTaskService extends Service implements BaseNetworkTask.Callback {

    /**
     * Tasks that failed during this service instance's life; executeNext rotates past them, so
     * they are not run again until a new instance starts with an empty list.
     */
    private List<BaseNetworkTask> tasksWithError = new ArrayList<>();
    /**
     * True while a task executes; it stops executeNext from starting a second one and keeps the
     * running task at the queue head, which both callbacks rely on when they peek.
     */
    private boolean running = false;
    public NetworkTaskService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        executeNext();
        // START_STICKY asks the system to recreate the service if it is killed while started.
        return Service.START_STICKY;
    }

    private void executeNext() {
        if(!running) {
            BaseNetworkTask task = NetworkTaskQueue.getInstance().peek();
            List<BaseNetworkTask> tasksToAddBack = new ArrayList<>();
            // skip over tasks that already failed, then put them back at the end of the queue
            while(task != null && tasksWithError.contains(task)) {
                NetworkTaskQueue.getInstance().remove();
                tasksToAddBack.add(task);
                task = NetworkTaskQueue.getInstance().peek();
            }
            // Example: with queue [A, B] where A has failed, the queue becomes [B, A] and B runs;
            // if both had failed, both go back in order and the service stops.
            for(BaseNetworkTask removedTask : tasksToAddBack) {
                NetworkTaskQueue.getInstance().addWithoutStarting(removedTask);
            }
            if (task != null) {
                running = true;
                task.execute(this);
            } else {
                stopSelf();
            }
        }
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onSuccess() {
        running = false;
        BaseNetworkTask task = NetworkTaskQueue.getInstance().peek();
        // The finished task leaves the failed list and then the queue.
        tasksWithError.remove(task);
        NetworkTaskQueue.getInstance().remove();
        executeNext();
    }

    @Override
    public void onFailure() {
        BaseNetworkTask task = NetworkTaskQueue.getInstance().peek();
        NetworkTaskQueue.getInstance().remove();
        // Re-adding through add moves the task to the end and sends a start request; the running
        // flag or the failure mark keeps that request from running the task again.
        NetworkTaskQueue.getInstance().add(task);
        tasksWithError.add(task);
        running = false;
        executeNext();
    }
}

/*
 * Keeps a process-wide queue of network tasks in a file in the app's files directory, so pending
 * actions outlive the process. getInstance builds it lazily with the Jackson converter. Adding a
 * task starts NetworkTaskService, which drains the queue. Entries left from an earlier run start
 * the service as soon as the queue is created.
 */
package com.fennonor.reddit.tasks;

import android.content.Intent;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fennonor.reddit.App;
import com.squareup.tape.FileObjectQueue;
import com.squareup.tape.ObjectQueue;
import com.squareup.tape.TaskQueue;

import java.io.File;
import java.io.IOException;

public class NetworkTaskQueue extends TaskQueue<BaseNetworkTask> {

    private static NetworkTaskQueue instance;
    private static final String FILENAME = "network_task_queue";

    private static final ObjectMapper objectMapper = new ObjectMapper();

    private NetworkTaskQueue(ObjectQueue<BaseNetworkTask> delegate) {
        super(delegate);
        // Set before anything is read, so JSON properties a class does not map do not make an
        // entry fail to load.
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        if(size() > 0) {
            startService();
        }
    }

    private void startService() {
        App.context.startService(new Intent(App.context, NetworkTaskService.class));
    }

    @Override
    public void add(BaseNetworkTask entry) {
        super.add(entry);
        startService();
    }

    /**
     * Lets NetworkTaskService put skipped tasks back without sending another start request.
     */
    public void addWithoutStarting(BaseNetworkTask entry) {
        super.add(entry);
    }

    @Override
    public void remove() {
        super.remove();
    }

    public static NetworkTaskQueue getInstance() {
        if(instance == null) {
            FileObjectQueue.Converter<BaseNetworkTask> converter = new JacksonTaskConverter<>(objectMapper, BaseNetworkTask.class);
            File queueFile = new File(App.context.getFilesDir(), FILENAME);
            FileObjectQueue<BaseNetworkTask> delegate;
            try {
                delegate = new FileObjectQueue<>(queueFile, converter);
            } catch (IOException e) {
                // Without its file the queue cannot exist, so the failure is rethrown unchecked
                // from getInstance.
                throw new RuntimeException("Unable to create file queue.", e);
            }
            instance = new NetworkTaskQueue(delegate);
        }
        return instance;
    }
}

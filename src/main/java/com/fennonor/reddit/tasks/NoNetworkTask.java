/*
 * Task Jackson builds when an entry's type is missing or unknown; it succeeds at once, so the
 * service drops it.
 */
package com.fennonor.reddit.tasks;

public class NoNetworkTask extends BaseNetworkTask {

    public final String type = "NoTask";

    public NoNetworkTask() {

    }
    @Override
    public void execute(Callback callback) {
        callback.onSuccess();
    }
}

/*
 * Base type for the network actions kept in the persistent task queue. Jackson reads the "type"
 * name to pick the subclass from the list below and falls back to NoNetworkTask. Each subclass
 * performs its request in execute and reports through Callback, which NetworkTaskService
 * implements.
 */
package com.fennonor.reddit.tasks;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.squareup.tape.Task;

@JsonSubTypes(value = {
        @JsonSubTypes.Type(name = "AddCommentTask", value = AddCommentTask.class),
        @JsonSubTypes.Type(name = "SubscribeTask", value = SubscribeTask.class),
        @JsonSubTypes.Type(name = "UnsubscribeTask", value = UnsubscribeTask.class),
        @JsonSubTypes.Type(name = "VoteTask", value = VoteTask.class),
        @JsonSubTypes.Type(name = "SaveTask", value = SaveTask.class),
        @JsonSubTypes.Type(name = "UnsaveTask", value = UnsaveTask.class),
        @JsonSubTypes.Type(name = "CreatePostTask", value = CreateSelfPostTask.class),
        @JsonSubTypes.Type(name = "CreateLinkPostTask", value = CreateLinkPostTask.class),

}
)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXTERNAL_PROPERTY, property = "type", defaultImpl = NoNetworkTask.class)
public abstract class BaseNetworkTask implements Task<BaseNetworkTask.Callback>{

    public interface Callback {

        public void onSuccess();
        public void onFailure();
    }

    // Account whose stored access and refresh tokens the subclasses look up for their requests.
    @JsonProperty("username")
    public String username;

    // The username is assigned before the task is added, so it is written with the queued entry;
    // adding also starts NetworkTaskService.
    public void setAccount(String username) {
        this.username = username;
        NetworkTaskQueue.getInstance().add(this);
    }
}

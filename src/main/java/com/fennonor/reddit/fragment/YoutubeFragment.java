package com.fennonor.reddit.fragment;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.Toast;

import com.fennonor.reddit.App;
import com.fennonor.reddit.R;
import com.fennonor.reddit.events.YoutubeVideoUrlRetrievedEvent;
import com.fennonor.reddit.rest.RestSingleton;
import com.fennonor.reddit.utils.VideoUtils;
import com.fennonor.reddit.view.CustomVideoView;
import com.squareup.otto.Subscribe;

import java.io.IOException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Plays a video over the content frame. Arguments: "videoId" and "startTime" (milliseconds). The
 * video info is fetched, the stream URL read from it is posted as a YoutubeVideoUrlRetrievedEvent,
 * and this fragment plays that URL from startTime. Back pops it off the fragment back stack.
 */
public class YoutubeFragment extends Fragment {

    private CustomVideoView videoView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.youtube_fragment, container, false);
        videoView = (CustomVideoView) view.findViewById(R.id.video);
        // Registered before the request, so a result delivered at once still reaches this fragment.
        App.bus.register(this);
        RestSingleton.getInstance().getService().getYoutubeInfo(getArguments().getString("videoId"), new Callback<Response>() {
            @Override
            public void success(Response result, Response response) {
                String videoUrl = null;
                try {
                    // The body is a query string holding the stream map.
                    videoUrl = VideoUtils.getUrlForVideo(VideoUtils.fromStream(result.getBody().in()));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (videoUrl != null) {
                    App.bus.post(new YoutubeVideoUrlRetrievedEvent(videoUrl));
                } else {
                    cannotPlay();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                cannotPlay();
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        App.bus.unregister(this);
        videoView.stopPlayback();
        super.onDestroyView();
    }

    @Subscribe
    public void handleYoutubeVideoUrlRetrievedEvent(YoutubeVideoUrlRetrievedEvent event) {
        videoView.setMediaController(new MediaController(getActivity()));
        videoView.setVideoURI(Uri.parse(event.videoUrl));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoView.seekTo(getArguments().getInt("startTime"));
                videoView.start();
            }
        });
    }

    /**
     * Tells the user and closes this fragment, unless the user has already left it.
     */
    private void cannotPlay() {
        if (isAdded()) {
            Toast.makeText(getActivity(), R.string.cannot_play, Toast.LENGTH_LONG).show();
            getFragmentManager().popBackStack();
        }
    }
}

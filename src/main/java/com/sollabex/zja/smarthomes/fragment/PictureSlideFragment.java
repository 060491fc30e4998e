/*
 * One page showing either a zoomable picture or a video, chosen by the URL's ending, together with
 * a time label. newInstance stores both values in the arguments, and onCreateView reads them back.
 */
package com.sollabex.zja.smarthomes.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.sollabex.zja.smarthomes.R;

import org.xutils.x;

import uk.co.senab.photoview.PhotoView;

/**
 * One page of BigImageActivity: a picture (local path or https URL), zoomable, or a video (.mp4),
 * played, with its time.
 */
public class PictureSlideFragment extends Fragment {

    public static PictureSlideFragment newInstance(String url, String time) {
        PictureSlideFragment fragment = new PictureSlideFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("time", time);
        // Unlike constructor values, arguments survive the system recreating the fragment.
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_picture_slide, container, false);
        PhotoView photoView = view.findViewById(R.id.iv_picture);
        ((TextView) view.findViewById(R.id.tv_time)).setText(getArguments().getString("time"));
        String url = getArguments().getString("url");
        // The check is case-sensitive: only a lowercase ".mp4" ending counts as a video, and
        // everything else goes to the image loader.
        if (url.endsWith(".mp4")) {
            VideoView videoView = view.findViewById(R.id.vv_video);
            photoView.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            videoView.setVideoPath(url);
            // Playback starts as soon as the page's view is created.
            videoView.start();
        } else {
            x.image().bind(photoView, url);
        }
        return view;
    }
}

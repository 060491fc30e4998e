/*
 * Shows one local-file row that opens LocalFileActivity; onCreate caches the host activity and
 * onCreateView inflates the layout and attaches the row's listener.
 */
package com.sollabex.zja.smarthomes.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.activity.LocalFileActivity;

public class FileFragment extends Fragment {
    private RelativeLayout localFileLayout;
    Activity activity;
    View rootView;
    /**
     * Needs rootView set, so it is called after inflation in onCreateView.
     */
    private void initViews(){
        localFileLayout=rootView.findViewById(R.id.rl_local_file);
        localFileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(activity, LocalFileActivity.class);
                startActivity(intent);
            }
        });
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cached activity is the Context for the row's intent.
        activity=getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView=inflater.inflate(R.layout.fragment_file,container,false);
        initViews();
        return rootView;
    }
}

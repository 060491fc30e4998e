/*
 * Shows a fixed page: onCreate keeps the host activity, and onCreateView only inflates the
 * exception-message layout and returns it, with no data loaded or listeners set.
 */
package com.sollabex.zja.smarthomes.fragment.catmsg;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollabex.zja.smarthomes.R;

public class ExceptionMsgFragment extends Fragment {
    private Activity activity;
    private View rootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取Activity
        activity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // false keeps the inflated view detached from the container, because the fragment manager
        // attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_exception_msg, container, false);
        return  rootView;
    }

}

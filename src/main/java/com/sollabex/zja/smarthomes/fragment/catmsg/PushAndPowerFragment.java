/*
 * Stacks two child fragments on one page: onCreate queues a BindMsgFragment and the power list
 * into the containers fl_bindMsg and fl_powerMsg, and onCreateView inflates the layout that holds
 * those containers. The children are added before the parent's view exists, and the child fragment
 * manager attaches their views once onCreateView has returned it.
 */
package com.sollabex.zja.smarthomes.fragment.catmsg;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollabex.zja.smarthomes.R;

/**
 * Page 3 of CatEyeMsgActivity: the device's bind requests and notices (BindMsgFragment) above its
 * low-power messages (PowerMsgFragment).
 */
public class PushAndPowerFragment extends Fragment {

    /**
     * Created with the parent and public, so the owner can reach the power list directly.
     */
    public PowerMsgFragment powerFragment = new PowerMsgFragment();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BindMsgFragment bindFragment = new BindMsgFragment();
        Bundle args = new Bundle();
        args.putString("type", "fragment");
        bindFragment.setArguments(args);
        getChildFragmentManager().beginTransaction()
                .add(R.id.fl_bindMsg, bindFragment)
                .add(R.id.fl_powerMsg, powerFragment)
                .commit();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_push_and_power, container, false);
    }
}

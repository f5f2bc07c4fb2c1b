/*
 * Fragment that inflates a network-error layout and forwards the refresh callback of its
 * NetworkConnectionErrorView to an optional listener.
 */
package com.talriza.chat.ui.network;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannetro.status.R;
import com.talriza.chat.base.fragment.BaseFragment;
import com.talriza.chat.base.net.NetworkConnectionErrorView;

/**
 * <p>标题：带网络错误的界面，fragment</p>
 */

public class NetworkErrorFragment extends BaseFragment implements NetworkConnectionErrorView.OnRefreshListener{

    private NetworkConnectionErrorView errorView;
    private NetworkConnectionErrorView.OnRefreshListener refreshListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_network_error, container, false);
        errorView = root.findViewById(R.id.play_video_list_network_error);
        // The fragment registers itself, so a refresh from the error view reaches onRefresh below.
        errorView.setLoadingListener(this);
        return root;
    }

    @Override
    public void onRefresh() {
        // With no listener set, a refresh request is dropped.
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    @Override
    public String getClsName() {
        // A fixed string rather than a name derived from the class, so the value does not change
        // if the class is renamed.
        return "NetworkErrorFragment";
    }

    @Override
    protected boolean needPvLog() {
        return false;
    }
}

/*
 * Shows a list of help entries fetched from the server and lets the user pick one. onCreateView
 * inflates the layout and configures the list. It then builds an adapter over the items list,
 * which the getHelperMenu callback later refills in place. A tap comes back through
 * onItemSelected, which forwards the choice to an optional outside listener and then presses back
 * on the host activity. The toolbar title lives in the activity, so it is written on creation and
 * again whenever the fragment is unhidden.
 */
package com.talriza.chat.me.setting.feedback;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannetro.status.R;
import com.talriza.chat.base.fragment.BaseFragment3;
import com.talriza.chat.me.setting.common.bean.HelperInfo;
import com.talriza.chat.me.setting.feedback.adapter.SuggestionAdapter;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.widget.afrecyclerview.AfRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SuggestionFragment extends BaseFragment3 implements SuggestionAdapter.OnItemSelectedListener {
    private SuggestionAdapter adapter;
    private AfRecyclerView listView;
    private List<HelperInfo> items;
    /**
     * Index of the row to highlight, read from the "position" argument. It stays -1 when no
     * arguments were given, which matches no attached child, so nothing is selected.
     */
    private int position = -1;
    /**
     * Optional receiver of the chosen entry; when it is null a tap only closes the screen.
     */
    private SuggestionAdapter.OnItemSelectedListener listener;

    public SuggestionFragment() {
        // Required empty public constructor
    }

    public static SuggestionFragment newInstance(int position) {
        SuggestionFragment fragment = new SuggestionFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.me_st_fragment_suggestion, container, false);
        // initViews must run first, because initList attaches the adapter and the attach listener
        // to listView, which initViews looks up.
        initViews(view);
        initList();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void initViews(View view) {
        listView = view.findViewById(R.id.suggestion_list_view);
        listView.setRefreshEnabled(false);
        listView.setLoadMoreEnabled(false);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        setToolbarTitle(getString(R.string.me_feedback_suggestion));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The title view belongs to the activity, so it is set again each time this fragment
        // becomes visible.
        if (!hidden) {
            setToolbarTitle(getString(R.string.me_feedback_suggestion));
        }
    }

    /**
     * Looks the title view up in the host activity rather than in this fragment's view. It does
     * nothing while the fragment is detached or when the activity has no such view.
     */
    private void setToolbarTitle(String title){
        Activity activity = getActivity();
        if (activity != null) {
            TextView toolbarTitle = activity.findViewById(R.id.toolbar_title);
            if (toolbarTitle != null) {
                toolbarTitle.setText(title);
            }
        }
    }

    private void initList() {
        if (getArguments() != null) {
            position = getArguments().getInt("position");
        }
        // The same list object is handed to the adapter, so onMenuLoaded fills it in place and
        // then only has to notify the adapter.
        items = new ArrayList<>();
        adapter = new SuggestionAdapter(items);
        listView.setAdapter(adapter);
        adapter.setListener(this);
        listView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // Compares the child's index among the attached views with position, so the
                // highlight follows view order, not adapter position.
                int index = listView.indexOfChild(view);
                if (index == position) {
                    view.setSelected(true);
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }

        });
        loadHelperMenu();
    }

    private void loadHelperMenu() {
        // Requests the help menu with argument 3; the result arrives in onMenuLoaded and failures
        // arrive in onError.
        new UseOkHttp().getHelperMenu(3,
                this::onMenuLoaded,
                this::onError);
    }

    private void onMenuLoaded(List<HelperInfo> result) {
        listView.refreshComplete();
        listView.setEmptyViewEnabled(false);
        // Clearing first makes each load replace the rows instead of appending, which matters
        // because loadHelperMenu also runs from onVisible.
        items.clear();
        // Only the children of the first returned entry are shown; an empty result list leaves
        // the list empty.
        if (!result.isEmpty()) {
            items.addAll(result.get(0).getChildren());
        }
        adapter.notifyDataSetChanged();
    }

    private void onError(int code, String message) {
        handleListResult(listView, adapter, code, message);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        loadHelperMenu();
    }

    @Override
    public String getClsName() {
        return "SuggestionFragment";
    }

    @Override
    public void onItemSelected(HelperInfo item, int position) {
        // The listener is told first, while this fragment is still shown; back is pressed
        // afterwards to leave the list.
        if (listener != null) {
            listener.onItemSelected(item, position);
        }
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    public void setListener(SuggestionAdapter.OnItemSelectedListener listener) {
        this.listener = listener;
    }
}

package com.talriza.chat.camera.recorder.cover;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talriza.chat.base.fragment.BaseFragment;

public abstract class BaseLogFragment extends BaseFragment implements View.OnClickListener {

    protected String tag;

    private View rootView;

    /**
     * Called when the fragment's activity has been created and this
     * fragment's view hierarchy instantiated.
     *
     * @param savedInstanceState If the fragment is being re-created from
     *                           a previous saved state, this is the state.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Called to do initial creation of a fragment.  This is called after
     * {@link #onAttach(Activity)} and before
     * {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}.
     *
     * @param savedInstanceState If the fragment is being re-created from
     *                           a previous saved state, this is the state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tag field may still be null or empty here, since only resolveTag fills it; later
        // callbacks use resolveTag instead.
        Log.i(tag, "onCreate: " + toString());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(tag, "onDestroy: " + toString());
    }

    /**
     * Creates the content view once and reuses it afterwards, detaching it
     * from its previous parent first.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate
     *                           any views in the fragment,
     * @param container          The parent view that the fragment's
     *                           UI should be attached to.  The fragment should not add the view itself,
     * @param savedInstanceState If non-null, this fragment is being
     *                           re-constructed from a previous saved state as given here.
     * @return Return the {@link View} for the fragment's UI.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The content view is built once per fragment instance and kept across view re-creation,
        // so createContentView runs at most once unless rootView is cleared.
        if (rootView == null) {
            rootView = createContentView(inflater, container, savedInstanceState);
        }
        // A cached view can still be attached to the container of an earlier view cycle; detaching
        // it first avoids adding a view that already has a parent.
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        Log.i(tag, "onCreateView: " + toString());
        return rootView;
    }

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container,
                                              Bundle savedInstanceState);

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.i(resolveTag(), "setUserVisibleHint: " + isVisibleToUser);
    }

    // Falls back to the simple class name when no tag has been set.
    private String resolveTag() {
        if (TextUtils.isEmpty(tag)) {
            tag = this.getClass().getSimpleName();
        }
        return tag;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i(resolveTag(), "onDetach: " + toString());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.i(resolveTag(), "onAttach: " + toString());
    }

    @Override
    public void onResume() {
        // Logging happens before the superclass call in onResume and onPause, so the entry is
        // written even if the superclass call throws.
        Log.i(resolveTag(), "onResume: " + toString());
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.i(resolveTag(), "onPause: " + toString());
        super.onPause();
    }
}

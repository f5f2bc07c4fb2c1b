package com.talriza.chat.camera.mv.make;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.lannetro.common.me.bean.MvDetailInfo;
import com.lannetro.status.R;
import com.talriza.chat.base.app.LogInfoModel;
import com.talriza.chat.base.util.ToastHelper;
import com.talriza.chat.camera.mv.bean.MvMediaConfig;
import com.talriza.chat.camera.mv.selectmedia.MvPhotoActivity;
import com.talriza.chat.camera.mv.viewmodel.MvDetailViewModel;
import com.talriza.chat.camera.player.MvMediaPlayer;
import com.talriza.chat.net.glide.GlideUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Preview page of an MV template inside MvMakeActivity: plays the template's sample video, waits
 * until the template's resources are ready (activity-scoped MvDetailViewModel), lets the user
 * fill the template's photo slots (MvPhotoActivity) and hands the picked photos to the view model,
 * whose paths make the activity open the post page.
 */
public class MvMakeFragment extends Fragment {
    private static final String KEY_MV_INFO = "mvInfo";
    private static final String KEY_MV_FROM = "mvFrom";
    private static final String KEY_LOG_INFO = "LOG_INFO_MODEL";
    private static final int REQUEST_PICK_PHOTOS = 14;

    private MvDetailInfo mvInfo;
    private String mvFrom;
    private LogInfoModel logInfoModel;
    private MvDetailViewModel viewModel;
    private List<MvMediaConfig> mediaConfigs;
    private String resPath;

    private SurfaceView previewView;
    private ImageView coverView;
    private ProgressBar loadingView;
    private TextView useButton;

    public static MvMakeFragment newInstance(MvDetailInfo mvInfo, String mvFrom, LogInfoModel logInfoModel) {
        MvMakeFragment fragment = new MvMakeFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_MV_INFO, mvInfo);
        args.putString(KEY_MV_FROM, mvFrom);
        args.putSerializable(KEY_LOG_INFO, logInfoModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            Serializable info = args.getSerializable(KEY_MV_INFO);
            mvInfo = info instanceof MvDetailInfo ? (MvDetailInfo) info : null;
            mvFrom = args.getString(KEY_MV_FROM);
            Serializable log = args.getSerializable(KEY_LOG_INFO);
            logInfoModel = log instanceof LogInfoModel ? (LogInfoModel) log : null;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.camera_fragment_mv_make, container, false);
        previewView = view.findViewById(R.id.mv_make_preview);
        coverView = view.findViewById(R.id.mv_make_cover);
        loadingView = view.findViewById(R.id.mv_make_loading);
        useButton = view.findViewById(R.id.mv_make_use);
        TextView titleView = view.findViewById(R.id.mv_make_title);
        view.findViewById(R.id.mv_make_back).setOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });
        if (mvInfo != null) {
            titleView.setText(mvInfo.getTitle());
            GlideUtil.loadQuick(coverView, mvInfo.getPicture_url(), R.color.color_2e324b);
        }
        useButton.setEnabled(false);
        useButton.setOnClickListener(v -> openPhotoPicker());
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel = new ViewModelProvider(requireActivity()).get(MvDetailViewModel.class);
        viewModel.getLoading().observe(getViewLifecycleOwner(), loading ->
                loadingView.setVisibility(Boolean.TRUE.equals(loading) ? View.VISIBLE : View.GONE));
        viewModel.getMediaConfigs().observe(getViewLifecycleOwner(), this::onMediaConfigs);
        viewModel.getResPath().observe(getViewLifecycleOwner(), this::onResPath);
    }

    private void onMediaConfigs(List<MvMediaConfig> configs) {
        if (configs == null) {
            ToastHelper.getInstance().show(getContext(), R.string.get_mv_failed);
        }
        mediaConfigs = configs;
        updateButton();
    }

    private void onResPath(String path) {
        if (path == null) {
            ToastHelper.getInstance().show(getContext(), R.string.get_mv_failed);
        }
        resPath = path;
        updateButton();
    }

    private void updateButton() {
        boolean ready = mediaConfigs != null && !mediaConfigs.isEmpty() && !TextUtils.isEmpty(resPath);
        useButton.setEnabled(ready);
        loadingView.setVisibility(ready ? View.GONE : loadingView.getVisibility());
    }

    private void openPhotoPicker() {
        if (mediaConfigs == null || getContext() == null) {
            return;
        }
        int slot = 0;
        while (slot < mediaConfigs.size() && mediaConfigs.get(slot).getMediaInfo() != null) {
            slot++;
        }
        startActivityForResult(MvPhotoActivity.createIntent(getContext(), mediaConfigs, slot < mediaConfigs.size() ? slot : 0), REQUEST_PICK_PHOTOS);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mvInfo != null && !TextUtils.isEmpty(mvInfo.getVideo_url()) && previewView != null && getContext() != null) {
            coverView.setVisibility(View.GONE);
            MvMediaPlayer.getInstance().play(getContext(), previewView, mvInfo.getVideo_url());
            MvMediaPlayer.getInstance().resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MvMediaPlayer.getInstance().pause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MvMediaPlayer.getInstance().release();
    }

    /**
     * The photo picker's result: each filled slot's photo path, in slot order, goes to the view
     * model (which opens the post page). Results of the post page (request 13) that were not a
     * success come here too and keep this preview open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK_PHOTOS || resultCode != Activity.RESULT_OK || data == null || data.getExtras() == null) {
            return;
        }
        Serializable picked = data.getExtras().getSerializable("key_camera_mv_select_img_data");
        if (!(picked instanceof List)) {
            return;
        }
        mediaConfigs = (List<MvMediaConfig>) picked;
        List<String> paths = new ArrayList<>();
        for (Object item : (List<?>) picked) {
            if (item instanceof MvMediaConfig) {
                MvMediaConfig config = (MvMediaConfig) item;
                if (config.getMediaInfo() != null && !TextUtils.isEmpty(config.getMediaInfo().filePath)) {
                    paths.add(config.getMediaInfo().filePath);
                }
            }
        }
        if (paths.isEmpty() || viewModel == null) {
            return;
        }
        viewModel.setBgPaths(paths);
        viewModel.setPaths(paths);
    }
}

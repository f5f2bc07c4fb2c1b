/*
 * Screen where a user finishes a recorded video or photo post before upload: it shows the cover, a
 * title editor with hashtag highlighting and live suggestions, a save-to-device checkbox and a
 * visibility choice, then hands the filled AfUploadVideoInfo to UploadViewModel. The upload info
 * is injected from the intent in onCreate, and the later steps read or write that one object.
 * Typing in the title drives rebuildTagSpans, whose result decides whether the suggestion list is
 * shown, refreshed or hidden; picking a suggestion rewrites the typed fragment through addHashTag.
 * Publishing goes through publish, which may first detour through a cover check, login or account
 * binding and resumes from onCheckResult or onActivityResult before navigateToHome starts the
 * upload and opens the home tab.
 */
package com.talriza.chat.camera.upload;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.util.Pair;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.greenrobot.event.EventBus;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.lannetro.common.me.bean.HashTagInfo;
import com.lannetro.common.me.bean.VideoFromSource;
import com.lannetro.common.video.AfPhotoInfo;
import com.lannetro.common.video.AfUploadVideoInfo;
import com.lannetro.common.video.CameraEffectTypeId;
import com.lannetro.status.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.app.ParamKey;
import com.talriza.chat.base.fragment.BaseSupportActivity;
import com.talriza.chat.base.receiver.CloseReceiver;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.base.util.AutoPlayStrings;
import com.talriza.chat.base.util.ClickFilter;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.base.util.ToastHelper;
import com.talriza.chat.base.viewmodel.LoopRetryBean;
import com.talriza.chat.camera.hashtag.HashTagSearchViewModel;
import com.talriza.chat.camera.hashtag.HashTagSearchParams;
import com.talriza.chat.camera.project.UploadEffectBuilder;
import com.talriza.chat.camera.recorder.adapter.HashTagAdapter;
import com.talriza.chat.camera.recorder.common.base.LoginLauncher;
import com.talriza.chat.camera.recorder.common.util.ComposeUtils;
import com.talriza.chat.camera.recorder.activity.event.EditCoverEvent;
import com.talriza.chat.camera.recorder.viewmodel.UploadViewModel;
import com.talriza.chat.camera.recorder.dialog.PublishAuthDialogFragment;
import com.talriza.chat.camera.upload2.UploadChecker;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.data.EventReporter;
import com.talriza.chat.data.LocalStatusManager;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.hashtag.HashTagEditableFactory;
import com.talriza.chat.hashtag.HashTagLengthFilter;
import com.talriza.chat.hashtag.HashTagProcessor;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.ui.activity.home.bean.OnErrorBean;
import com.talriza.chat.ui.dialog.DownloadProgressDialog;
import com.talriza.chat.util2.CommonUtils;
import com.talriza.chat.util2.UserPreferences;
import com.talriza.chat.widget.afrecyclerview.RecyclerItemClickListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;

@Route(path = "/main/publish_media")
public class PublishMediaActivity extends BaseSupportActivity implements View.OnClickListener {
    /**
     * Log tag used by the warnings and errors written from the suggestion and hashtag code.
     */
    private final String tag = getClass().getSimpleName();
    private DownloadProgressDialog loadingDialog;
    private boolean initialized = false;
    /**
     * Set once a logged-in publish begins so repeated taps or callbacks do not start a second
     * upload; it is cleared only on the logged-out path of publish.
     */
    private boolean publishing = false;

    //用户输入
    private EditText titleEditor;
    private CheckBox saveCheckBox;
    private TextView saveText;
    /**
     * Filled by the generated ARouter injector from the intent extra of the same name; onCreate
     * finishes the activity when it is still null after injection.
     */
    @Autowired(name = "AfUploadVideoInfo")
    AfUploadVideoInfo uploadInfo;

    private ClickFilter clickGuard;
    /**
     * Current cover image path; starts as uploadInfo.picFile and is replaced when a cover edit
     * returns a new thumbnail.
     */
    private String coverPath;
    private long duration;
    /**
     * Source tag read from the "key_mv_from" extra; used only when reporting the publish event.
     */
    private String fromSource;
    /**
     * Supplies cover loading, the check result observed in onCheckResult and the final upload
     * call.
     */
    private UploadViewModel recorderViewModel;

    /**
     * Drives hashtag search, paging and retry for the suggestion list.
     */
    private HashTagSearchViewModel publishViewModel;
    /**
     * Shared by the title filter, editable factory, text watcher and addHashTag, so the tags it
     * registers are the ones it later highlights and extracts.
     */
    private HashTagProcessor hashTagHelper;

    private ImageView coverImage;
    private ImageView backButton;

    private TextView textCounter;
    private TextView postButton;

    /**
     * Main-thread handler whose pending callbacks are cleared in onDestroy.
     */
    private Handler mainHandler;
    /**
     * Created lazily on the first suggestion request and afterwards only switched between visible
     * and gone.
     */
    private RecyclerView suggestionList;
    private HashTagAdapter suggestionAdapter;
    private View hashTagContainer;
    private ImageView hashTagEnter;
    private View permissionContainer;
    private TextView permissionContent;
    /**
     * Visibility value last shown in the permission row, passed to the dialog so it opens on the
     * current choice; 0 shows the everyone label and 1 the me label.
     */
    private int permissionVisibility = 0;
    /**
     * Activity tag kept out of the title text when there is no activity title; fillUploadInfo puts
     * it first in the uploaded hashtag list.
     */
    private HashTagInfo recommendTag;

    private CloseReceiver closeReceiver;
    /**
     * When true, the next edit without a tag match hides suggestions even if the list is not
     * visible, then clears the flag.
     */
    private boolean pendingSuggestionHide = false;

    private int unusedCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatusFlags(true, true);
        setContentView(R.layout.camera_activity_publish_media);

        // Injection must run before the null check below, since it is what sets uploadInfo.
        ARouter.getInstance().inject(this);
        // Without upload info there is nothing to publish, and the init steps below dereference
        // it.
        if (uploadInfo == null) {
            finish();
            return;
        }
        mainHandler = new Handler(Looper.getMainLooper());
        publishViewModel = new ViewModelProvider(this).get(HashTagSearchViewModel.class);
        // This runs first because it copies cover and duration from the upload info and
        // gives it an upload id before any view reads it.
        initFromUploadInfo();
        // Registers the check-result observer before any click can trigger loadCover.
        observeViewModel();
        // initViews creates the views and the HashTagProcessor that initHashTags and
        // initTitleEditor depend on.
        initViews();
        // Tags are inserted before initTitleEditor adds the length filter, editable factory and
        // text watcher, so this initial text neither opens suggestions nor passes through the
        // 100-character filter.
        initHashTags();
        initTitleEditor();
        applyBoldPaint();
        placeBackButtonBelowStatusBar();
        initialized = false;
        registerCloseReceiver();
    }

    private void initFromUploadInfo() {
        // A missing extra leaves fromSource null, and reportPublish then writes "normal" as its
        // data.
        fromSource = getIntent().getStringExtra("key_mv_from");
        if (uploadInfo != null) {
            coverPath = uploadInfo.picFile;
            duration = uploadInfo.time;
            uploadInfo.setUploadId();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Waits for the first layout so the back button has layout params, then pushes it down by the
     * status-bar height because the translucent status bar lets content draw underneath it.
     */
    private void placeBackButtonBelowStatusBar() {
        final View backBtn = findViewById(R.id.upload_back_btn);
        backBtn.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes the adjustment one-shot; otherwise every later
                // layout pass would reapply the margin and repeat the flag check.
                backBtn.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (isFinishing()) {
                    return;
                }

                int statusBarHeight = DeviceUtils.getStatusBarHeight(getApplicationContext());
                // The cast requires the back button to sit directly inside a ConstraintLayout.
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) backBtn.getLayoutParams();
                params.setMargins(0, statusBarHeight, 0, 0);
                backBtn.setLayoutParams(params);
                // The local status flag is set only when a network connection is present at that
                // first layout, and setting it is skipped if it is already set.
                if (CommonUtils.isNetworkAvailable(getBaseContext())) {
                    if (!LocalStatusManager.getInstance().isFlag512Set()) {
                        LocalStatusManager.getInstance().setFlag512Set();
                    }
                }
            }
        });
    }

    /**
     * Adds or clears only the translucent-status bit, leaving the other window flags as they were.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    public void onBackPressedSupport() {
        // Back first closes an open suggestion list; only a second back press leaves the screen.
        if (isSuggestionVisible()) {
            hideSuggestions();
            return;
        }

        super.onBackPressedSupport();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping queued callbacks keeps them from running against a destroyed activity.
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        // The loading dialog and close receiver are released here as well, each guarded against
        // null.
        releaseLoading();
        unregisterCloseReceiver();
    }

    private void registerCloseReceiver() {
        // Reuses the receiver across calls so the later unregister acts on the same instance that
        // was registered.
        if (closeReceiver == null) {
            closeReceiver = new CloseReceiver(this);
        }

        closeReceiver.register();
    }

    private void unregisterCloseReceiver() {
        if (closeReceiver != null) {
            closeReceiver.unregister();
        }
    }

    /**
     * Builds the counter label against the same 100-character limit used by HashTagLengthFilter
     * and showSuggestions; for example 42 gives "42/100".
     */
    private String formatCount(int count) {
        return count + "/100";
    }

    private void observeViewModel() {
        // The result LiveData is tied to this activity's lifecycle, so onCheckResult is only
        // called while the activity is started.
        recorderViewModel = ViewModelProviders.of(this).get(UploadViewModel.class);
        recorderViewModel.getResult().observe(this, this::onCheckResult);
    }

    private void initViews() {
        // Lifecycle-bound debouncer that onClick consults before handling any tap.
        clickGuard = new ClickFilter(getLifecycle());
        backButton = findViewById(R.id.upload_back_btn);
        backButton.setOnClickListener(this);
        coverImage = findViewById(R.id.publish_image);
        coverImage.setOnClickListener(this);
        findViewById(R.id.publish_post_btn).setOnClickListener(this);
        postButton = findViewById(R.id.publish_post_btn);
        saveCheckBox = findViewById(R.id.publish_save_check_box);
        saveText = findViewById(R.id.publish_save_text);
        // Tapping the label toggles the box, so both act as one control.
        saveText.setOnClickListener(v -> saveCheckBox.toggle());
        textCounter = findViewById(R.id.tv_text_count_suggestion);
        // The processor draws tags in this resource colour.
        hashTagHelper = new HashTagProcessor(getResources().getColor(R.color.color_fe712a));
        titleEditor = findViewById(R.id.publish_title);
        textCounter.setText(formatCount(titleEditor.getText().length()));

        hashTagContainer = findViewById(R.id.camera_publish_hash_tag_container);
        hashTagEnter = findViewById(R.id.camera_publish_hash_tag_enter);
        permissionContainer = findViewById(R.id.camera_publish_permission_container);
        permissionContent = findViewById(R.id.camera_publish_permission_content);
        hashTagContainer.setOnClickListener(this);
        permissionContainer.setOnClickListener(this);
        // Reflects the visibility already stored in uploadInfo, so the row and
        // permissionVisibility start in step with it.
        updatePermissionText(uploadInfo.getVisibility());

        titleEditor.setHint(R.string.post_video_hint_say_something_b);
        // Creation type 2 shows uploadInfo.picFile as the cover; other types use the first photo's
        // path, and with no photos the image view is left empty.
        if (uploadInfo.creationType == 2) {
            GlideUtil.load(coverImage, uploadInfo.picFile, 0);
        } else {
            List<AfPhotoInfo> photoInfoList = uploadInfo.getPhotoInfoList();
            if (photoInfoList != null && !photoInfoList.isEmpty()) {
                GlideUtil.load(coverImage, photoInfoList.get(0).getPath(), 0);
            }
        }
    }

    private void applyBoldPaint() {
        postButton.getPaint().setFakeBoldText(true);
    }

    private void initHashTags() {
        int start = 0;
        // A non-empty activity title becomes a visible tag in the title with recommend type 7,
        // registered first so the processor recognises it.
        if (!TextUtils.isEmpty(uploadInfo.activity_title)) {
            HashTagInfo tagInfo = new HashTagInfo(uploadInfo.tag, uploadInfo.activity_title, 0L);
            tagInfo.setRecommendType(7);
            hashTagHelper.registerTag(tagInfo);
            addHashTag(tagInfo, null, 0);
        }

        // With an empty activity title but a non-empty tag, the tag is kept aside in recommendTag
        // instead of being typed into the text.
        if (TextUtils.isEmpty(uploadInfo.activity_title) && !TextUtils.isEmpty(uploadInfo.tag)) {
            recommendTag = new HashTagInfo(uploadInfo.tag, uploadInfo.activity_title, 0L);
            recommendTag.setRecommendType(7);
        }

        // Previously chosen hashtags are re-added one by one at the cursor, each followed by a
        // space unless one already follows.
        if (uploadInfo.hashTags != null && uploadInfo.hashTags.size() > 0) {
            for (int i = 0; i < uploadInfo.hashTags.size(); i++) {
                addHashTag(uploadInfo.hashTags.get(i), null, start);
                start = uploadInfo.hashTags.get(i).getEnd() + 1;
            }
        }
    }

    private void initTitleEditor() {
        // Caps the title at 100 characters through a filter that also holds the processor; the
        // editable factory likewise builds the editor's text through it.
        titleEditor.setFilters(new InputFilter[]{new HashTagLengthFilter(hashTagHelper, 100)});
        titleEditor.setEditableFactory(new HashTagEditableFactory(hashTagHelper));
        // Puts the cursor after any tags inserted by initHashTags, so typing continues at the end.
        titleEditor.setSelection(titleEditor.getEditableText().length());
        titleEditor.setOnEditorActionListener(this::onTitleEditorAction);
        titleEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                if (hashTagHelper == null) {
                    return;
                }

                // rebuildTagSpans gets the changed range start to start+count; a null result means
                // no tag fragment under the edit, otherwise its first value is used as the search
                // start and its second as the keyword.
                Editable editable = titleEditor.getText();
                // apply special style if there's match
                Pair<Integer, CharSequence> matchInfo = hashTagHelper.rebuildTagSpans(editable, start, start + count);
                if (matchInfo == null) {
                    // Typing a single '#' opens suggestions with no keyword, unless the list is
                    // already open.
                    if (count == 1 && before == 0 && sequence.charAt(start) == '#') {
                        if (!isSuggestionVisible()) {
                            showSuggestions(null, start, editable.length());
                        }
                    } else if (count == 0 && before == 1 && start >= 1 && sequence.charAt(start - 1) == '#') {
                        // Deleting one character just after a '#' reopens suggestions with no
                        // keyword, for example backspacing "#a" to "#".
                        showSuggestions(null, start, editable.length());
                    } else if (isSuggestionVisible() || pendingSuggestionHide) {
                        // Any other edit without a match closes an open list.
                        hideSuggestions();
                        pendingSuggestionHide = false;
                    }
                } else if (matchInfo.first != null) {
                    // A match with a start index refreshes the search with the typed fragment; a
                    // match whose first value is null leaves the list as it is.
                    showSuggestions(matchInfo.second, matchInfo.first, editable.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter follows every edit, including tag insertions made by addHashTag.
                int len = s.length();
                textCounter.setText(formatCount(len));
            }
        });

        // Sets the counter again now that initHashTags has filled the text.
        textCounter.setText(formatCount(titleEditor.getText().length()));
    }

    /**
     * Returns false so the IME action still gets its default handling after suggestions are
     * hidden.
     */
    private boolean onTitleEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            hideSuggestions();
        } else if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
            hideSuggestions();
        }
        return false;
    }

    /**
     * show hash tag suggestion
     */
    private void showSuggestions(CharSequence keyword, int startIndex, int inputLen) {
        // No search once the title has 100 or more characters, matching the title limit.
        if (inputLen >= 100) {
            LannetroLog.logWarn(tag, "inputLen exceed");
            return;
        }

        // Keywords of 30 or more characters are not searched either.
        if (keyword != null && keyword.length() >= 30) {
            LannetroLog.logWarn(tag, "searchWord exceed");
            return;
        }

        // The list is built in code once and constrained between the hashtag row and the save row;
        // the height of 0 lets those constraints set its height.
        if (suggestionList == null) {
            suggestionList = new RecyclerView(this);
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0);
            params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            params.topToBottom = R.id.camera_publish_hash_tag_container;
            params.bottomToTop = R.id.publish_save_container;
            // Keeps a 5dp gap above the save row.
            params.bottomMargin = DeviceUtils.dipToPx(this, 5);
            ((ConstraintLayout) findViewById(R.id.publish_editor)).addView(suggestionList, params);

            suggestionList.setLayoutManager(new LinearLayoutManager(this));
            suggestionList.setHasFixedSize(true);
            suggestionList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // When scrolling stops, the next page is requested from the adapter's keyword,
                    // cursor and page; while the user drags or flings, the keyboard is hidden so
                    // the list has room.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        publishViewModel.loadMore(suggestionAdapter.getKeyword(), suggestionAdapter.getCursor(), suggestionAdapter.getPage());
                    } else {
                        if (titleEditor != null) {
                            hideKeyboard(titleEditor.getWindowToken());
                        }
                    }
                }
            });

        }

        // Adapter, click handling and the three LiveData observers are attached only once;
        // creating them on each call would register duplicate observers.
        if (suggestionAdapter == null) {
            suggestionAdapter = new HashTagAdapter();
            suggestionList.setAdapter(suggestionAdapter);
            suggestionList.addOnItemTouchListener(new RecyclerItemClickListener<>(this, suggestionAdapter, this::onSuggestionClick));

            publishViewModel.getSearchResult().observe(this, this::onEditResult);
            publishViewModel.getErrorLiveData().observe(this, this::onSearchError);
            publishViewModel.loopRetryLiveData().observe(this, this::onRetry);
        }

        suggestionList.setVisibility(View.VISIBLE);
        // The adapter shows loading until onEditResult or onSearchError answers.
        suggestionAdapter.setLoading(true);
        // Offline, the search is scheduled through searchDelayed with a delay of 0 instead of
        // being run directly.
        if (CommonUtils.isNetworkAvailable(this)) {
            publishViewModel.search(keyword, startIndex);
        } else {
            publishViewModel.searchDelayed(keyword, startIndex, 0);
        }
    }

    /**
     * Picks a suggestion by rewriting the fragment the adapter searched for, using its keyword and
     * cursor, and returns addHashTag's result.
     */
    private boolean onSuggestionClick(View view, int position, HashTagInfo item, int holder) {
        if (isFinishing() || item == null) {
            return false;
        }

        return addHashTag(item, suggestionAdapter.getKeyword(), suggestionAdapter.getCursor());
    }

    @Override
    public void onRetry(LoopRetryBean loopRetryBean) {
        // Only events of type 101 that ask for a retry are handled here, and only when they carry
        // HashTagSearchParams.
        if (loopRetryBean == null || !loopRetryBean.getRetry() || 101 != loopRetryBean.getType()) {
            return;
        }

        Serializable any = loopRetryBean.getAny();
        if (!(any instanceof HashTagSearchParams)) {
            return;
        }

        // When the adapter exists its current keyword, cursor and page take precedence over the
        // event's values; the event's params are used only before the list has ever been shown.
        if (publishViewModel != null) {
            if (suggestionAdapter != null) {
                publishViewModel.loadMore(suggestionAdapter.getKeyword(), suggestionAdapter.getCursor(), suggestionAdapter.getPage());
            } else {
                HashTagSearchParams extras = (HashTagSearchParams) any;

                String searchWord = extras.getSearchWord();
                int startIndex = extras.getStartIndex();
                int page = extras.getPage();
                publishViewModel.loadMore(searchWord, startIndex, page);
            }
        }

    }

    private boolean isSuggestionVisible() {
        return suggestionList != null && suggestionList.getVisibility() == View.VISIBLE;
    }

    /**
     * Besides hiding the list, this cancels the search in the view model and restores the arrow
     * and permission row.
     */
    private void hideSuggestions() {
        if (suggestionList == null) {
            return;
        }
        suggestionList.setVisibility(View.GONE);
        publishViewModel.cancelSearch();
        updateArrow(false);
    }

    /**
     * The arrow turns 90 degrees while suggestions are shown, and the permission row is hidden so
     * the list can take its place.
     */
    private void updateArrow(boolean up) {
        hashTagEnter.setRotation(up ? 90 : 0);
        permissionContainer.setVisibility(up ? View.GONE : View.VISIBLE);
    }

    private void onSearchError(OnErrorBean errorMsg) {
        hideSuggestions();
    }

    /**
     * An empty result after merging hides the list and logs; otherwise isEmpty is false here, so
     * updateArrow always gets true.
     */
    private void onEditResult(HashTagSearchViewModel.HashTagsResult searchResult) {
        suggestionAdapter.applyResult(searchResult);
        if (suggestionAdapter.isEmpty()) {
            hideSuggestions();
            LannetroLog.logErrorWithPrefix(tag, "search result is empty ...");
            return;
        }
        updateArrow(!suggestionAdapter.isEmpty());
    }

    /**
     * Inserts a '#' at the cursor or over the selection so the user can start a new tag.
     */
    private void insertHashTagSymbol() {
        if (titleEditor == null) {
            return;
        }

        int startIndex = titleEditor.getSelectionStart();
        int endIndex = titleEditor.getSelectionEnd();
        int replaceStart = startIndex;
        int replaceEnd = endIndex;
        Editable editable = titleEditor.getText();
        // A reversed selection is normalised so replace gets start before end.
        if (titleEditor.hasSelection()) {
            if (startIndex > endIndex) {
                replaceStart = endIndex;
                replaceEnd = startIndex;
            }
        } else if (endIndex > -1) {
            //no-op
        } else {
            // Reached only when there is neither a selection nor a cursor, that is a selection end
            // of -1.
            LannetroLog.logErrorWithPrefix(tag, "no cursor found, skip insertHashTagToken");
            return;
        }

        // No second '#' is added if the character before the cursor already is one, which would
        // otherwise produce "##".
        if (startIndex > 0) {
            if (String.valueOf(editable.toString().charAt(startIndex - 1)).equals("#")) {
                return;
            }
        }

        // For example "hi" with the cursor at 2 becomes "hi#" with the cursor at 3.
        editable.replace(replaceStart, replaceEnd, "#");
        if (editable.length() >= replaceStart + 1) {
            titleEditor.setSelection(replaceStart + 1);
        }
    }

    /**
     * Writes a tag into the title at the cursor, over the selection, or over the typed fragment
     * that a suggestion search started from, and moves the cursor past it; returns false when
     * there is no editor, tag name or cursor.
     */
    private boolean addHashTag(HashTagInfo tag, String keyword, int startIndex) {
        if (titleEditor == null || tag == null || TextUtils.isEmpty(tag.getName())) {
            return false;
        }

        // The keyword is given its leading '#', so its length also covers the '#' already in the
        // text.
        if (!TextUtils.isEmpty(keyword) && !keyword.startsWith("#")) {
            keyword = "#" + keyword;
        }

        // The replacement text is the '#', the tag name and an optional trailing space.
        String hashTagToken = "#";
        String tagName = tag.getName();
        String tailing = "";
        int replaceStart = titleEditor.getSelectionStart();
        int endIndex = titleEditor.getSelectionEnd();
        Editable raw = titleEditor.getText();
        int prevLen = raw.length();
        if (titleEditor.hasSelection()) {
            if (replaceStart > endIndex) {
                int swap = replaceStart;
                replaceStart = endIndex;
                endIndex = swap;
            }
        } else if (endIndex > -1) {
            // With no keyword, a '#' just before the cursor is reused instead of adding another.
            if (TextUtils.isEmpty(keyword)) {
                if (endIndex > 0 && raw.charAt(endIndex - 1) == '#') {
                    hashTagToken = "";
                }
            } else if (endIndex >= startIndex) {
                // With a keyword, the span from startIndex to the cursor is replaced only if the
                // processor's tag pattern matches all of it. For "go #ca" with startIndex 3,
                // cursor 6 and keyword "#ca", a full match replaces characters 3 to 6, giving "go
                // #cat " for tag "cat" with the cursor at 8.
                CharSequence matched = raw.subSequence(startIndex, endIndex);
                Matcher matcher = hashTagHelper.tagMatcher(matched);
                if (matcher.find() && matcher.start() == 0 && matcher.end() == matched.length()) {
                    endIndex = startIndex + keyword.length();
                    replaceStart = startIndex;
                }
            }
        } else {
            LannetroLog.logErrorWithPrefix(this.tag, "no cursor found, skip add hash tag '" + tagName + "'");
            return false;
        }

        // Registered before the text changes, so the processor already knows the tag when the text
        // watcher runs on the replace.
        hashTagHelper.registerTag(tag);
        // A space is appended unless the character right after the replaced span already is one;
        // at the end of the text one is always added.
        if (prevLen > endIndex) {
            if (!(" ").contentEquals(raw.subSequence(endIndex, endIndex + 1))) {
                tailing = " ";
            }
        } else {
            tailing = " ";
        }
        String toReplace = hashTagToken + tagName + tailing;

        int newCursorPos = replaceStart + toReplace.length();
        raw.replace(replaceStart, endIndex, toReplace);
        int postLen = raw.length();
        // If the text ends up shorter than the new cursor position, for example when the length
        // filter cut the insert, the cursor is left where it is.
        if (postLen >= newCursorPos) {
            titleEditor.setSelection(newCursorPos);
        }

        return true;
    }

    /**
     * On each press, hides the keyboard when the title editor has focus and the touch lands
     * outside it; the event is still passed on normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isOutsideTouch(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Counts only touches outside the focused title editor and, while suggestions show, also
     * outside the list, so tapping a suggestion keeps the keyboard up.
     */
    private boolean isOutsideTouch(View v, MotionEvent ev) {
        if (v == null || v != titleEditor) {
            return false;
        }

        if (isInsideView(v, ev)) {
            return false;
        }

        if (isSuggestionVisible()) {
            return !isInsideView(suggestionList, ev);
        }

        return true;
    }

    /**
     * Compares the event's x and y with the view's position in the window using strict bounds, so
     * a touch exactly on an edge counts as outside; for a view at left 0 with width 100, an x of
     * 100 is outside.
     */
    private boolean isInsideView(View v, MotionEvent ev) {
        int[] l = {0, 0};
        v.getLocationInWindow(l);
        int left = l[0];
        int top = l[1];
        int bottom = top + v.getHeight();
        int right = left + v.getWidth();
        return ev.getX() > left && ev.getX() < right
                && ev.getY() > top && ev.getY() < bottom;
    }

    /**
     * Hides only when there is a token and the input method is currently serving the title editor.
     */
    private void hideKeyboard(IBinder windowToken) {
        if (windowToken != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null && imm.isActive(titleEditor)) {
                imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(titleEditor, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void onClick(View view) {
        // One device model gets a 3800 ms debounce on every view; on others the post button waits
        // 2000 ms and other views use the filter's default interval.
        if (VshowApplication.deviceInfo.getModelNumber().equals("TECNO KB3")) {
            if (clickGuard.isFastClick(view, 3800)) {
                return;
            }
        } else {
            if (view.getId() == R.id.publish_post_btn) {
                if (clickGuard.isFastClick(view, 2000)) {
                    return;
                }
            } else {
                if (clickGuard.isFastClick(view)) {
                    return;
                }
            }

        }
        if (view.getId() == R.id.upload_back_btn) {
            onBackPressed();
        } else if (view == coverImage) {
            // tapping the cover does nothing
        } else if (view.getId() == R.id.publish_post_btn) {
            // Logged in with creation type 2, the cover is loaded first and publish runs from
            // onCheckResult when the result arrives; otherwise publish runs now, and when logged
            // out it starts the login flow.
            if (UserPreferences.getInstance().hasUserInfo()) {
                if (uploadInfo.creationType == 2) {
                    recorderViewModel.loadCover(uploadInfo.videoFile);
                } else {
                    publish();
                }
            } else {
                publish();
            }
        } else if (view.getId() == R.id.publish_video_tag) {
            // Hashtag entry points focus the title, raise the keyboard and insert a '#' at the
            // cursor.
            EventReporter.reportEventDefault(100145);
            titleEditor.requestFocus();
            showKeyboard();
            insertHashTagSymbol();
        } else if (view == hashTagContainer) {
            // The hashtag container toggles: with suggestions open it closes them and the
            // keyboard.
            if (isSuggestionVisible()) {
                hideKeyboard(titleEditor.getWindowToken());
                hideSuggestions();
            } else {
                EventReporter.reportEventDefault(100145);
                titleEditor.requestFocus();
                showKeyboard();
                insertHashTagSymbol();
            }
        } else if (view == permissionContainer) {
            showPermissionDialog();
        }
    }

    /**
     * The dialog opens on the current permissionVisibility and reports the chosen value to
     * onPermissionChanged.
     */
    private void showPermissionDialog() {
        PublishAuthDialogFragment dialog = PublishAuthDialogFragment.Companion.newInstance(permissionVisibility);
        dialog.setClickListener(this::onPermissionChanged);
        dialog.show(getSupportFragmentManager(), "PublishAuthDialog");
    }

    /**
     * Updates both the row and uploadInfo so the choice reaches the upload.
     */
    private void onPermissionChanged(int target) {
        updatePermissionText(target);
        if (uploadInfo != null) {
            uploadInfo.setVisibility(target);
        }
    }

    /**
     * Values other than 0 and 1 keep the previous label but are still stored in
     * permissionVisibility.
     */
    private void updatePermissionText(int value) {
        switch (value) {
            case 0:
                permissionContent.setText(R.string.camera_publish_permission_content_every_one);
                break;
            case 1:
                permissionContent.setText(R.string.camera_publish_permission_content_me);
                break;
            default:
                break;
        }
        permissionVisibility = value;
    }

    /**
     * Title and tags are rebuilt from the editor text, so only tags still present in the text are
     * uploaded, and an empty title clears the tag list; recommendTag is then put at index 0.
     */
    private void fillUploadInfo(AfUploadVideoInfo uploadInfo) {
        Editable text = titleEditor.getText();
        if (!TextUtils.isEmpty(text)) {
            uploadInfo.title = text.toString();
            uploadInfo.hashTags = hashTagHelper.extractTags(text);
        } else {
            uploadInfo.title = "";
            if (uploadInfo.hashTags != null) {
                uploadInfo.hashTags.clear();
            }
        }
        if (recommendTag != null) {
            if (uploadInfo.hashTags == null) {
                uploadInfo.hashTags = new ArrayList<>();
            }
            uploadInfo.hashTags.add(0, recommendTag);
        }
    }

    /**
     * Upserts an effect entry keyed by item type: an entry of that type is overwritten (the last
     * one if several match), otherwise a new one is appended. Calling with "0" and then "1" for
     * the same type leaves one entry holding "1".
     */
    protected void putCameraEffect(String id, String type) {
        if (uploadInfo.mCameraEffect == null) {
            uploadInfo.mCameraEffect = new ArrayList<>();
        }

        CameraEffectTypeId effect = null;
        for (CameraEffectTypeId exist : uploadInfo.mCameraEffect) {
            if (TextUtils.equals(exist.item_type, type)) {
                effect = exist;
            }
        }

        if (effect == null) {
            effect = new CameraEffectTypeId();
            uploadInfo.mCameraEffect.add(effect);
        }

        effect.item_id = id;
        effect.item_type = type;
    }

    /**
     * An invalid result shows its message when it has one and calls the application's onSetup;
     * publish runs afterwards in both cases.
     */
    private void onCheckResult(UploadChecker.CheckResult result) {
        if (result == null) {
            return;
        }

        if (!result.isValid()) {
            if (!TextUtils.isEmpty(result.getMessage())) {
                ToastHelper.getInstance().show(getLifecycle(), this, result.getMessage());
            }
            VshowApplication.getInstance().onSetup();
        }

        publish();
    }

    private void publish() {
        //判断是否合成完成
        if (!checkComposing()) {
            return;
        }

        // The save counter goes up on each call that gets past the compose check, before any login
        // check.
        startUploadCheck();
        Editable raw = titleEditor == null ? null : titleEditor.getText();
        List<HashTagInfo> tags = raw == null || TextUtils.isEmpty(raw) ? null
                : hashTagHelper.extractTags(raw);
        String hashTagParams = UploadEffectBuilder.buildHashTagParams(tags, null);
        // A checked box maps to save type 0 and an unchecked one to 1; the value goes into the
        // camera effects, uploadInfo and the report.
        int postSaveType = saveCheckBox != null && saveCheckBox.isChecked() ? 0 : 1;
        putCameraEffect(postSaveType + "", ParamKey.T_SAVED_SELECTED.getDesc());
        uploadInfo.postSaveType = postSaveType;
        reportPublish(hashTagParams, postSaveType);

        if (UserPreferences.getInstance().hasUserInfo()) {
            // Guards against a second logged-in publish from the same screen.
            if (publishing) {
                return;
            }
            publishing = true;
            int count = CacheManager.getInstance().getUserInfo().getPublishedVideoNumber();
            // For special login types, users with at least one published video go through account
            // binding first, and its result under request 2005 continues in onActivityResult.
            if (LoginLauncher.isSpecialLoginType() && count >= 1) {
                LoginLauncher.startBindForResult(this, 2005, "publish_video");
            } else {
                navigateToHome();
            }
        } else {
            // Logged out, login is requested and onActivityResult calls navigateToHome on success;
            // both guards are reset so the post button works again after returning.
            LoginLauncher.requireLoginForResult(this, AutoPlayStrings.viewPager, "publish_video");
            publishing = false;
            if (clickGuard != null) {
                clickGuard.reset();
            }
        }
    }

    /**
     * Final step: stamps the user ids, copies title and tags from the editor, makes sure a log
     * path id exists, starts the upload and opens the home tab; fillUploadInfo must run before
     * upload so the upload carries the current text.
     */
    private void navigateToHome() {
        uploadInfo.userId = CacheManager.getInstance().getUserInfo().getId();
        uploadInfo.lannetroId = CacheManager.getInstance().getUserInfo().lannetro_id;
        fillUploadInfo(uploadInfo);
        ensureLogPathId(uploadInfo);

        recorderViewModel.upload(uploadInfo);
        ARouter.getInstance().build("/home/home_tab").withInt("home_type", 1).navigation();
    }

    /**
     * Keeps a log path id already on the info and only fills an empty one with this page's path
     * id.
     */
    private void ensureLogPathId(AfUploadVideoInfo info) {
        if (TextUtils.isEmpty(info.logPathId)) {
            info.logPathId = getPathID();
        }
    }

    /**
     * Blocks publishing with a toast while a compose is still running.
     */
    private boolean checkComposing() {
        if (ComposeUtils.getInstance().isComposing()) {
            ToastHelper.getInstance().show(this, R.string.aliyun_wait_video_composing);
            return false;
        }

        return true;
    }

    /**
     * Posts the new cover path on the event bus so other subscribers see the change.
     */
    private void postEditCoverEvent() {
        EventBus.getDefault().post(new EditCoverEvent(coverPath));
    }

    /**
     * Sets extra_2 only when the source maps to a code of 0 or more; data is "close_network" for
     * the "no_net_popular" source and "normal" otherwise, including a null source.
     */
    private void reportPublish(String hashTagList, int postSaveType) {
        Event1Min stat = EventReporter.getInstance().createEvent(100020);
        if (hashTagList != null) {
            stat.extra = hashTagList;
        }
        stat.extra_1 = String.valueOf(postSaveType);
        int fromSourceId = VideoFromSource.mapper.getSourceCode(fromSource);
        if (fromSourceId >= 0) {
            stat.extra_2 = String.valueOf(fromSourceId);
        }
        stat.data = "no_net_popular".equals(fromSource) ? "close_network" : "normal";
        EventReporter.getInstance().onEventStubFlag(stat, true);
    }

    /**
     * Only increments the saved-post counter in user preferences.
     */
    private void startUploadCheck() {
        UserPreferences.getInstance().incrementSavePostVideo();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Adds this page's path id under "generate_path_id", creating the map when the base class
     * returns none.
     */
    @Override
    public HashMap<String, String> eventObjectId() {
        HashMap<String, String> map = super.eventObjectId();
        if (map == null) {
            map = new HashMap<>();
        }
        String pathID = getPathID();
        map.put("generate_path_id", pathID);
        return map;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Resumes flows started from this screen: a login result continues to navigateToHome only on
     * RESULT_OK, while the binding request 2005 continues whatever the result code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 2004 returns from cover editing: a non-empty thumbnail replaces the cover path,
        // uploadInfo.picFile and the shown image and is posted as an event, and returned upload
        // params contribute their music fields.
        if (requestCode == 2004) {
            if (resultCode == RESULT_OK) {
                if (data == null) {
                    return;
                }
                if (data.getStringExtra("svideo_thumbnail") != null) {
                    String _thumbnail = data.getStringExtra("svideo_thumbnail");
                    if (!TextUtils.isEmpty(_thumbnail)) {
                        coverPath = _thumbnail;
                        uploadInfo.picFile = coverPath;
                        GlideUtil.load(coverImage, uploadInfo.picFile, 0);
                        postEditCoverEvent();
                    }
                }
                if (data.getSerializableExtra("upload_video_param") != null) {

                    AfUploadVideoInfo info = (AfUploadVideoInfo) data.getSerializableExtra("upload_video_param");
                    if (info != null) {
                        copyMusicInfo(uploadInfo, info);
                    }
                }
            }
        } else if (requestCode == AutoPlayStrings.viewPager) {
            // Only a successful login resumes publishing; any other result leaves the user on this
            // screen.
            if (resultCode == RESULT_OK) {
                navigateToHome();
            }
        } else if (requestCode == 2005) {
            //login complete
            navigateToHome();
        }
    }

    /**
     * Copies only the music fields, leaving the local info's title, tags and files as they were.
     */
    public void copyMusicInfo(AfUploadVideoInfo localInfo, AfUploadVideoInfo onlineInfo) {
        localInfo.choose_audio = onlineInfo.choose_audio;
        localInfo.m_start_time = onlineInfo.m_start_time;
        localInfo.m_during_time = onlineInfo.m_during_time;
        localInfo.m_need_crop = onlineInfo.m_need_crop;
        localInfo.music_id = onlineInfo.music_id;
        localInfo.music_title = onlineInfo.music_title;
        localInfo.music_url = onlineInfo.music_url;
    }

    /**
     * Nulling the dialog makes a second call a no-op.
     */
    private void releaseLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismissDialog(true);
            loadingDialog = null;
        }
    }

    @Override
    protected boolean isStatEnabled() {
        return true;
    }

    @Override
    public int getPageId() {
        return 4;
    }

    @Override
    public int logPageType() {
        return 0;
    }
}

/*
 * Shows the saved status items of one group full screen, one at a time: photos through Glide, and
 * videos through the hosting activity's PlayerController drawing into a TextureView. The group,
 * the starting item id and the source type come from ARouter injection or, failing that, the
 * fragment arguments. The view model loads the group's histories into statusHistoryList, and its
 * observer picks the starting index and calls showItem. Taps on either half of the screen,
 * deletion and resume all go through showItem, which keeps currentPosition in range. Delete asks
 * for confirmation while a PageTracker times the dialog. The share buttons call a routed share
 * handler or share dialog, and the quick-share channel is read from StatusPrefs.
 */
package com.lannetro.downloadstatus.player

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.exoplayer2.Player
import com.lannetro.common.main.service.IShareDialogListener
import com.lannetro.common.main.service.IShareDialogService
import com.lannetro.common.main.service.IShareService
import com.lannetro.common.main.service.IVideoShareHandler
import com.lannetro.status.R
import com.lannetro.downloadstatus.player.control.PlayerController
import com.lannetro.downloadstatus.player.control.StatusHistoryViewModel
import com.lannetro.downloadstatus.simple.bean.StatusHistoryGroup
import com.lannetro.downloadstatus.simple.dao.StatusHistory
import com.lannetro.downloadstatus.simple.util.CommonUtils
import com.lannetro.home.prefs.StatusPrefs
import com.lannetro.statistics.open.PageTracker
import com.lannetro.statistics.open.StatisticsEvent
import com.lannetro.statistics.open.StatisticsSdk
import com.talriza.chat.base.fragment.AbstractStatPage
import com.talriza.chat.base.fragment.BaseFragment
import com.talriza.chat.base.fragment.ConfirmDialog
import com.talriza.chat.base.fragment.StatPage
import com.talriza.chat.base.util.AutoPlayStrings
import com.talriza.chat.base.util.DeviceUtils
import com.bumptech.glide.Glide as GlideApp
import com.talriza.chat.widget.PhotoProgressView

class StatusPlayerFragment : BaseFragment(), View.OnClickListener {

    /**
     * Filled by ARouter under "group", or from the arguments in onCreate. Its cTime is both the
     * title text and the key passed to loadHistories, so nothing loads while it is null.
     */
    @JvmField
    @Autowired(name = "group")
    var statusGroup: StatusHistoryGroup? = null

    /**
     * The id of the item to open first. If no loaded history has this id, currentPosition keeps
     * its previous value (0 at first).
     */
    @JvmField
    @Autowired(name = "statusId")
    var statusId: Long = 0

    /**
     * Passed to loadHistories and logged as creation_type with every button click.
     */
    @JvmField
    @Autowired(name = "sourceType")
    var sourceType = 0

    private lateinit var rootView: ConstraintLayout
    private lateinit var textureView: TextureView
    private lateinit var fileSizeTv: TextView
    private lateinit var photoProgressView: PhotoProgressView
    private lateinit var photoImg: ImageView
    private lateinit var deleteTv: TextView
    private lateinit var moreTv: TextView
    private lateinit var shareTv: TextView
    private lateinit var shareIv: ImageView
    private lateinit var titleTv: TextView

    /**
     * Index into statusHistoryList of the item on screen. Only showItem and the observer assign
     * it.
     */
    private var currentPosition = 0

    private lateinit var dataViewModel: StatusHistoryViewModel

    /**
     * The hosting activity, set in onActivityCreated. It is null before then, so every call uses a
     * safe call.
     */
    private var statusPlayer: PlayerController? = null

    private var shareDialogService: IShareDialogService? = null

    private var shareService: IVideoShareHandler? = null

    /**
     * The label chosen by updateShareIcon. It is sent with every logged click, or an empty string
     * while null.
     */
    private var quickShareName: String? = null
    /**
     * Read once when the fragment is constructed. A channel that ShareCallback saves later changes
     * neither this value nor the icon of this instance.
     */
    private var defaultShareType: Int = StatusPrefs.INSTANCE.getLatestShareType()

    /**
     * True while the delete confirmation is open, so pvLog can pause and resume the delete page
     * timing as the fragment is hidden and shown.
     */
    private var awaitingDelete = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fills the @Autowired fields from the routing extras before any of them is read.
        ARouter.getInstance().inject(this)
        // If injection left the group null, all three values are read from the arguments. A
        // "group" value of another type leaves the group null.
        if (statusGroup == null) {
            val obj = arguments?.getSerializable("group")
            if (obj is StatusHistoryGroup) {
                statusGroup = obj
            }
            statusId = arguments?.getLong("statusId", 0) ?: 0
            sourceType = arguments?.getInt("sourceType", 0) ?: 0
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.status_fragment_player, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
        // The views must be bound first, because the observer and showItem use the lateinit views.
        initViewModel()
    }

    /**
     * While the delete dialog is pending, the fragment's visibility starts or ends the delete
     * page. The share dialog service is told about visibility only if it has already been created.
     */
    override fun pvLog() {
        if (awaitingDelete) {
            if (isShowing) {
                statistics.onPageStart(deletePage)
            } else {
                statistics.onPageEnd(deletePage)
            }
        }
        shareDialogService?.setDialogVisible(isShowing)
        super.pvLog()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun bindViews(view: View) {
        rootView = view.findViewById(R.id.cl_fragment)
        textureView = view.findViewById(R.id.textureView)
        fileSizeTv = view.findViewById(R.id.tv_file_size)
        photoProgressView = view.findViewById(R.id.progress)
        photoImg = view.findViewById(R.id.img)
        deleteTv = view.findViewById(R.id.tv_del)
        moreTv = view.findViewById(R.id.tv_more)
        shareTv = view.findViewById(R.id.tv_share)
        shareIv = view.findViewById(R.id.iv_share)
        titleTv = view.findViewById(R.id.tv_title)

        view.findViewById<View>(R.id.btn_back).setOnClickListener(this)
        deleteTv.setOnClickListener(this)
        moreTv.setOnClickListener(this)
        view.findViewById<FrameLayout>(R.id.fl_share).setOnClickListener(this)

        // A click listener makes the root clickable, so it keeps getting the whole gesture up to
        // ACTION_UP even though the touch listener returns false. Its id matches no branch in
        // onClick or logButtonClick.
        rootView.setOnClickListener(this)
        // A tap between the file size and the buttons goes back on the left half of the screen, forward on the right half
        rootView.setOnTouchListener(object :View.OnTouchListener {
            override fun onTouch(v: View?, e: MotionEvent?): Boolean {
                if (e != null) {
                    if (statusHistoryList.isNotEmpty() && e.action == MotionEvent.ACTION_UP) {
                        // The bounds are strict, so taps on the label's bottom edge or the
                        // button's top edge don't page.
                        if (e.rawY > fileSizeTv.bottom && e.rawY < deleteTv.top) {
                            val size = statusHistoryList.size
                            // `shr 1` halves the screen width. With 5 items at index 0, a left tap
                            // gives (5+0-1)%5 = 4, the last item. A right tap at index 4 gives 5,
                            // which showItem wraps to 0.
                            val pos = if (e.rawX < DeviceUtils.getScreenWidth(context) shr 1) {
                                (size + currentPosition - 1) % size
                            } else {
                                currentPosition + 1
                            }
                            showItem(pos)
                        }
                    }
                }
                // Returning false lets the root's normal click handling go on.
                return false
            }
        })

        DeviceUtils.addStatusBarPadding(view.findViewById(R.id.cl_title))
        // The first eight characters of cTime are split 4/2/2 with slashes, so "abcdefgh" becomes
        // "abcd/ef/gh". Shorter strings appear unchanged, and a null group leaves the title null.
        titleTv.text = (statusGroup?.cTime)?.toString()?.run {
            if (this.length >= 8) {
                this.substring(0, 4) + "/" + this.substring(4, 6) + "/" + this.substring(6, 8)
            } else {
                this
            }
        }

        // Sets the quick-share icon and quickShareName from the stored channel.
        updateShareIcon(defaultShareType)
    }

    private fun initViewModel() {
        // Scoped to this fragment, so the loaded histories last as long as it does.
        dataViewModel = ViewModelProvider(this).get(StatusHistoryViewModel::class.java)
        dataViewModel.histories.observe(this, object : Observer<List<StatusHistory>> {
            override fun onChanged(statusHistories: List<StatusHistory>?) {
                if (statusHistories != null) {
                    // Each emission is appended to what the list already holds.
                    statusHistoryList.addAll(statusHistories)
                }
                val size = statusHistoryList.size
                // The first entry whose id equals statusId becomes current. The loop stops there.
                for (i in 0 until size) {
                    if (statusHistoryList[i].id != null && statusHistoryList[i].id == statusId) {
                        currentPosition = i
                        break
                    }
                }

                // More than 50 items use a 2dp gap between progress segments. Otherwise the gap is
                // 4dp.
                if (size > 50) {
                    photoProgressView.setProgressInterval(DeviceUtils.dipToPx(context, 2))
                } else {
                    photoProgressView.setProgressInterval(DeviceUtils.dipToPx(context, 4))
                }

                photoProgressView.setPhotoCount(size)
                showItem(currentPosition)
            }
        })

        // Without a group nothing is requested, so the list stays empty and every list-guarded
        // action does nothing.
        statusGroup?.run { dataViewModel.loadHistories(sourceType, this.cTime) }
    }

    override fun onClick(v: View?) {
        v?.run {
            // Logging happens before the branch. Ids that logButtonClick doesn't know produce no
            // event.
            logButtonClick(v.id)
            when (v.id) {
                R.id.btn_back -> activity?.onBackPressed()
                R.id.tv_del -> {
                    val activity = requireActivity()
                    val dialog = ConfirmDialog(activity)
                    dialog.showMessageById(
                        activity, 0, R.string.status_delete_tips, R.string.cancel, R.string.confirm,
                        AutoPlayStrings.refreshWhat,
                        DeleteDialogListener(dialog, this@StatusPlayerFragment)
                    )
                    // The dialog can't be dismissed by touching outside. Both the cancel and the
                    // dismiss path clear awaitingDelete and end the delete page.
                    dialog.setCanceledOnTouchOutside(false)
                    dialog.setOnCancelListener(object : DialogInterface.OnCancelListener {
                        override fun onCancel(dialog: DialogInterface?) {
                            awaitingDelete = false
                            statistics.onPageEnd(deletePage)
                        }
                    })
                    dialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
                        override fun onDismiss(dialog: DialogInterface?) {
                            awaitingDelete = false
                            statistics.onPageEnd(deletePage)
                        }
                    })
                    dialog.show()
                    // Set after show(), so any pvLog call made while the dialog is up restarts or
                    // ends the delete page.
                    awaitingDelete = true
                    statistics.onPageStart(deletePage)
                }

                R.id.tv_more -> {
                    if (statusHistoryList.isEmpty()) return@run
                    val status = statusHistoryList[currentPosition]
                    // Without a local path the share dialog isn't opened.
                    status.localPath?.run {
                        getShareDialogService().showShareDialog(
                            this@StatusPlayerFragment, this, getShareType(status)
                        )
                    }
                }
                R.id.fl_share -> {
                    if (statusHistoryList.isEmpty()) return@run
                    val status = statusHistoryList[currentPosition]
                    // Quick share uses the channel read at construction, or the full dialog if
                    // that channel is unknown.
                    shareWith(defaultShareType, status)
                }
            }
        }
    }

    private fun logButtonClick(viewId: Int) {
        // Any other id returns from the whole method, so no event is sent.
        val buttonName = when(viewId) {
            R.id.tv_del -> "Delete"
            R.id.tv_more -> "More"
            R.id.tv_share -> "Share"
            R.id.btn_back -> "Back"
            else -> return
        }

        StatisticsEvent().apply {
            eventName = "click_button_statussaverplayer_page"
            val map = HashMap<String, String>()
            map["button_name"] = buttonName
            map["quickly_share_button_name"] = quickShareName ?: ""
            eventParams = map

            val creationTypeMap = HashMap<String, String>()
            creationTypeMap["creation_type"] = sourceType.toString()
            // The creation type is merged into the same map, so the event ends with three params:
            // button_name, quickly_share_button_name and creation_type.
            map.putAll(creationTypeMap)
            eventParams = map

            val anchorMap = HashMap<String, String>()
            anchorMap["page_id"] = "20"
            anchorMap["previous_page_id"] = StatisticsSdk.INSTANCE.getStoredValue("20")
            eventAnchors = anchorMap
        }.run { StatisticsSdk.INSTANCE.add(this) }
    }

    /**
     * An index outside the list is ignored. Otherwise the history is removed from storage through
     * the view model and then from the list. If the last index was deleted, the new last item is
     * shown; otherwise currentPosition now points at the following item. With 3 items, deleting
     * index 2 shows index 1, and deleting index 0 shows the former index 1. An empty list leaves
     * the screen.
     */
    private fun deleteItem(item: Int) {
        if (item in 0 until statusHistoryList.size) {
            dataViewModel.deleteHistory(statusHistoryList[item])
            statusHistoryList.removeAt(item)
            var pos = if (item >= statusHistoryList.size) statusHistoryList.size - 1 else currentPosition
            if (statusHistoryList.isEmpty()) {
                requireActivity().onBackPressed()
            } else {
                photoProgressView.setPhotoCount(statusHistoryList.size)
                showItem(pos)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // The listener is removed, so a player state change while paused can't hide the cover
        // image, which is shown here.
        statusPlayer?.removeListener(playerListener)
        photoImg.visibility = View.VISIBLE
        statusPlayer?.pause()
    }

    override fun onResume() {
        super.onResume()
        // Reattaches the listener and surface, then re-shows the current item, which prepares it
        // again and plays it because the fragment is now resumed. This does nothing while the list
        // is still empty.
        statusPlayer?.addListener(playerListener)
        statusPlayer?.setVideoView(textureView)
        showItem(currentPosition)
    }

    private fun showItem(item: Int) {
        if (statusHistoryList.isNotEmpty()) {
            val size = statusHistoryList.size
            // Callers here never pass a negative index. An index of size or more wraps by modulo,
            // so with 4 items, 4 becomes 0.
            val index: Int = if (item >= size) item % size else item
            currentPosition = index
            val status = statusHistoryList[currentPosition]
            val activity = activity
            // Both views get the fitted [width, height] only when the item's width is known.
            // Otherwise they keep their last size.
            if (activity != null && status.width != 0) {
                val fitSize = VideoSizeCalculator.instance.computeFittedSize(activity, status.width, status.height)
                photoImg.layoutParams.width = fitSize[0]
                photoImg.layoutParams.height = fitSize[1]
                textureView.layoutParams.width = fitSize[0]
                textureView.layoutParams.height = fitSize[1]
            }
            if (status.isVideo) {
                // The image stays visible as a cover until the player reaches STATE_READY. A
                // paused fragment only prepares the video and doesn't start it.
                photoImg.visibility = View.VISIBLE
                textureView.visibility = View.VISIBLE
                statusPlayer?.prepare(status.localPath)
                GlideApp.with(photoImg).load(status.localPath).into(photoImg)
                if (isResumed) {
                    statusPlayer?.play()
                }
            } else {
                // For a photo, the player stops and the texture is removed from the layout.
                statusPlayer?.stop()
                photoImg.visibility = View.VISIBLE
                textureView.visibility = View.GONE
                GlideApp.with(photoImg).load(status.localPath).into(photoImg)
            }
            // A size of zero shows an empty label instead of a formatted size.
            fileSizeTv.text = if (status.fileSize == 0L) "" else CommonUtils.formatFileSize(status.fileSize)
            photoProgressView.setCurrentPhotoIndex(currentPosition)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The cast throws if the hosting activity doesn't implement PlayerController.
        statusPlayer = activity as PlayerController
    }

    /**
     * Created on first use through the router, with ShareCallback attached once. The cast to a
     * non-null type throws if the route yields nothing, so the value returned after it is
     * non-null.
     */
    private fun getShareDialogService() : IShareDialogService {
        if (shareDialogService == null) {
            shareDialogService = ARouter.getInstance().build("/main/share_dialog").navigation() as IShareDialogService
            shareDialogService?.setShareListener(ShareCallback())
        }
        return shareDialogService!!
    }

    /**
     * Results are forwarded to the dialog only if it exists. getShareService may create the
     * handler at this point.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        shareDialogService?.onActivityResult(requestCode, resultCode, data)
        getShareService()?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Channel codes: 1 Facebook, 5 Instagram, 7 Instagram Story, 4 WhatsApp, 8 Xender, 9 Xshare.
     * Any other code opens the full dialog. A null path, or no share handler, means nothing
     * happens.
     */
    private fun shareWith(type: Int, history: StatusHistory) {
        history.localPath?.run {
            when(type) {
                1 -> {
                    getShareService()?.shareToFacebook(this, getShareType(history), null)
                }
                5 -> {
                    getShareService()?.shareToInstagram(this, getShareType(history), null)
                }
                7 -> {
                    getShareService()?.shareToInstagramStory(this, getShareType(history), null)
                }
                4 -> {
                    getShareService()?.shareToWhatsApp(this, getShareType(history), null)
                }
                8 -> {
                    getShareService()?.shareToXender(this, getShareType(history), null)
                }
                9 -> {
                    getShareService()?.shareToXshare(this, getShareType(history), null)
                }
                else -> {
                    getShareDialogService().showShareDialog(this@StatusPlayerFragment, this, getShareType(history))
                }
            }
        }
    }

    /**
     * Gives 2 (1 shl 1) when mediaType is 3 and 1 otherwise. The same value goes to every share
     * call.
     */
    private fun getShareType(history: StatusHistory): Int {
        return if (history.mediaType == 3) {
            1 shl 1
        } else {
            1
        }
    }

    private fun updateShareIcon(shareId: Int) {
        // Uses the same channel codes as shareWith. Unknown codes get the generic share label and
        // icon.
        when(shareId) {
            1 -> {
                quickShareName = getString(R.string.app_name_facebook)
                shareIv.setImageResource(R.drawable.ic_app_facebook)
            }
            5 -> {
                quickShareName = "Ins"
                quickShareName = getString(R.string.app_name_instagram)
                shareIv.setImageResource(R.drawable.ic_app_instagram)
            }
            7 -> {
                quickShareName = "InsStory"
                shareIv.setImageResource(R.drawable.ic_app_instagram)
            }
            4 -> {
                quickShareName = getString(R.string.app_name_whatsapp)
                shareIv.setImageResource(R.drawable.ic_app_whatsapp)
            }
            8 -> {
                quickShareName = getString(R.string.share_xender)
                shareIv.setImageResource(R.drawable.icon_share_xender)
            }
            9 -> {
                quickShareName = getString(R.string.share_xshare)
                shareIv.setImageResource(R.mipmap.ic_share_xshare)
            }
            else -> {
                quickShareName = getString(R.string.share_more)
                shareIv.setImageResource(R.drawable.status_ic_share)
            }
        }
    }

    /**
     * Created lazily, and only when the routed object is an IShareService. Otherwise the field
     * stays null and the next call tries again. The context must be a FragmentActivity.
     */
    private fun getShareService(): IVideoShareHandler? {
        if (shareService == null) {
            val shareService = ARouter.getInstance()
                .build("/main/share").navigation()
            if (shareService is IShareService) {
                this.shareService = shareService.getShareHandlerFor(context as FragmentActivity)
            }
        }
        return shareService
    }

    override fun getClsName(): String {
        return "StatusPlayerFragment"
    }

    /**
     * Success and failure both save the channel as the latest share type, which the next fragment
     * instance reads as its quick-share default. The other callbacks do nothing.
     */
    class ShareCallback : IShareDialogListener {
        override fun onShareCancel(channel: Int) {
        }

        override fun onShareResult(channel: Int, scene: Int, message: String?) {
        }

        override fun onShareSuccess(channel: Int) {
            StatusPrefs.INSTANCE.setLatestShareType(channel)
        }

        override fun onShareFailed(channel: Int) {
            StatusPrefs.INSTANCE.setLatestShareType(channel)
        }

        override fun onDismissDialog() {
        }
    }

    private val logTag = "StatusPlayerFragment"
    /**
     * These initializers run during construction, before any lifecycle callback, so every method
     * above can use them.
     */
    private val statusHistoryList = ArrayList<StatusHistory>()
    private val statistics = PageTracker()
    /**
     * Page id 2 and type 2. getPanelId turns the id into "20000".
     */
    private val deletePage: StatPage = StatusSaverDeletePage(2, "StatusSaverDelete", 2)
    /**
     * When the player is ready and the current item is a video, the cover image is hidden so the
     * texture shows.
     */
    private val playerListener = object : Player.EventListener {

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            when(playbackState) {
                Player.STATE_READY -> {
                    if (statusHistoryList[currentPosition].isVideo) {
                        photoImg.visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * Both buttons dismiss the dialog, which also runs the fragment's dismiss listener. The right
     * button then deletes whatever item is current at that moment.
     */
    class DeleteDialogListener(private val dialog: ConfirmDialog, private val fragment: StatusPlayerFragment)
        : ConfirmDialog.ConfirmListener {
        override fun onLeftClick() {
            dialog.dismiss()
        }

        override fun onRightClick() {
            dialog.dismiss()
            fragment.deleteItem(fragment.currentPosition)
        }
    }

    /**
     * The panel id is pageId times 10000, for example 2 gives "20000".
     */
    class StatusSaverDeletePage(pageId: Int, pageName: String, type: Int)
        : AbstractStatPage(pageId, pageName, type) {
        override fun getPanelId(): String {
            return (pageId * 10000).toString()
        }
    }

}

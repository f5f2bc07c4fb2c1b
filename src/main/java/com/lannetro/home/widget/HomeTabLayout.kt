/*
 * Extends TabLayout for a three-tab home bar whose second tab carries a count badge and whose
 * icons animate on a repeating 15-second timer. setupWithLifecycle must be called once the tabs
 * exist: it styles them, subscribes to the service's count stream and the host lifecycle, and
 * fetches an initial pending count. The handler, tab listener and lifecycle callbacks share
 * pendingStatusCount, lastBadgeCount and the two disposables. The one-shot fetch fills
 * pendingStatusCount, which decides whether stream updates reach the badge. Pausing stops the
 * timer and the fetch, resuming restarts the timer, and destroy releases the stream subscription.
 */
package com.lannetro.home.widget

import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.tabs.TabLayout
import com.lannetro.common.status.service.IStatusDataService
import com.lannetro.status.R
import com.talriza.chat.base.util.DeviceUtils
import io.reactivex.Observer
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class HomeTabLayout constructor(
    context: Context, attrs: AttributeSet?
) : TabLayout(context, attrs) {

    private var badgeView: TextView? = null
    private var tabIconView: ImageView? = null

    companion object {
        private const val DELAY = 15_000L
    }

    /**
     * Resolved through ARouter on first use, so the path must be registered before
     * setupWithLifecycle runs; the cast throws if the result is not an IStatusDataService.
     */
    private val statusDataService: IStatusDataService by lazy {
        ARouter.getInstance().build("/status/data_service")
            .navigation() as IStatusDataService
    }

    private var isActive = true

    /**
     * Count from the last successful one-shot fetch; while it is zero, badge updates are ignored
     * and new fetches may start.
     */
    private var pendingStatusCount: Int = 0

    private var statusDisposable: Disposable? = null
    private var fetchDisposable: Disposable? = null

    /**
     * Last count shown on the badge, used to skip repeated emissions; resetting it to zero lets
     * the same count be shown again.
     */
    private var lastBadgeCount: Int = 0

    fun setupWithLifecycle(lifecycle: LifecycleOwner) {
        val textList = arrayOf(
            R.string.home_fou_you,
            R.string.home_status_saver,
            R.string.home_Create
        )
        val iconList = arrayOf(
            R.drawable.ic_for_you_selector,
            R.drawable.ic_download_selector,
            R.drawable.ic_create_selector
        )

        // Only tabs that already exist are styled, since getTabAt returns null past the end.
        for (i in textList.indices) {
            val tab = getTabAt(i)
            tab?.let {
                // Index 1 is the status tab, whose layout holds the badge TextView kept in
                // badgeView.
                if (i == 1) {
                    it.setCustomView(R.layout.home_layout_tab_status)
                    badgeView = it.view.findViewById(R.id.tv_num)
                } else {
                    it.setCustomView(R.layout.home_layout_tab)
                }
                it.setText(context.getString(textList[i]))
                it.setIcon(iconList[i])
            }
        }

        addOnTabSelectedListener(tabSelectionListener)

        // Emissions are delivered on the main thread because updateBadge changes views.
        statusDataService.statusStream.observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Any> {

                override fun onComplete() {

                }

                override fun onSubscribe(d: Disposable) {
                    statusDisposable = d
                }

                override fun onNext(t: Any) {
                    updateBadge((t as Number).toInt())
                }

                private fun updateBadge(count: Int) {
                    // Updates are dropped until a fetch has stored a positive pending count, when
                    // the count is unchanged, or while the status tab itself is selected.
                    if (pendingStatusCount <= 0 || lastBadgeCount == count || selectedTabPosition == 1) {
                        return
                    }
                    lastBadgeCount = count
                    badgeView?.run {
                        if (count > 0) {
                            // For example 150 shows as "99+" and 7 as "7"; zero hides the badge.
                            text = if (count > 99) "99+" else count.toString()
                            visibility = View.VISIBLE
                        } else {
                            visibility = View.GONE
                        }
                    }
                }

                override fun onError(e: Throwable) {

                }

            })
        lifecycle.lifecycle.addObserver(object : LifecycleObserver {

            @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
            fun onPause(owner: LifecycleOwner) {
                onHostPause()
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            fun onResume(owner: LifecycleOwner) {
                onHostResume()
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            fun onStop(owner: LifecycleOwner) {
                onHostStop()
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy(owner: LifecycleOwner) {
                onHostDestroy()
            }

        })
        // Starts the fetch that makes pendingStatusCount positive, without which the badge is
        // never shown.
        loadStatusCount()
    }

    private fun scheduleResetTimer() {
        // Removing first keeps at most one tick queued, so repeated calls restart the 15-second
        // wait instead of stacking ticks.
        resetHandler.removeMessages(1)
        resetHandler.sendEmptyMessageDelayed(1, DELAY)
    }

    private fun animateTabIconOut(index: Int) {
        val tabTemp = getTabAt(index)
        tabTemp?.let {
            // Remembered so onHostDestroy can cancel the latest running animation.
            tabIconView = it.view.findViewById(android.R.id.icon)
            tabIconView?.let { iv ->
                iv.animate().cancel()
                iv.animate().scaleX(0.3f)
                    .scaleY(0.3f)
                    .alpha(0f)
                    .setDuration(300)
                    .withEndAction {
                        // The status tab alternates between its two icons on each animation
                        if (index == 1) {
                            val tag = iv.getTag(R.id.home_tab_image_res_id)
                            // Alternates the index: no tag yet gives 1, tag 1 gives 0 and tag 0
                            // gives 1, choosing the icon from selectedIcons.
                            val currentPos: Int =
                                if (tag !is Int) {
                                    1
                                } else {
                                    (tag + 1) % 2
                                }
                            setTabIconRes(it, (currentPos))
                        }
                        iv.animate().scaleX(1f).scaleY(1f).alpha(1f)
                            .setDuration(300).start()
                    }
                    .start()
            }
        }
    }

    /**
     * The tag records which entry of selectedIcons is showing, so animateTabIconOut can flip it on
     * the next run.
     */
    private fun setTabIconRes(tab: TabLayout.Tab, index: Int) {
        val ivTemp: ImageView? = tab.view.findViewById(android.R.id.icon)
        tab.setIcon(selectedIcons[index])
        ivTemp?.setTag(R.id.home_tab_image_res_id, index)
    }

    fun onHostPause() {
        resetHandler.removeMessages(1)

        // Disposes an in-flight fetch so its result is not delivered while paused;
        // pendingStatusCount keeps its value.
        fetchDisposable?.run {
            if (!isDisposed) {
                dispose()
            }
        }


    }

    fun onHostResume() {
        // Asks the service to clear status only when no badge count is recorded and the status tab
        // is not selected.
        if (lastBadgeCount == 0 && selectedTabPosition != 1) {
            statusDataService.clearStatus()
        }
        scheduleResetTimer()
    }

    fun onHostStop() {
        isActive = DeviceUtils.isAppInForeground(context)
        // When the app has left the foreground and the status tab is not selected, forgetting the
        // badge count lets the next emission redraw it and lets resume clear status.
        if (!isActive && selectedTabPosition != 1) {
            lastBadgeCount = 0
        }

    }

    fun onHostDestroy() {
        tabIconView?.animate()?.cancel()
        statusDisposable?.run {
            if (!isDisposed) {
                dispose()
            }
        }
    }


    // Periodically animates the first tab's icon, or checks the status count while the first tab is shown
    private val resetHandler: Handler = object : Handler() {

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 1) {
                // Away from the first tab, each tick pulses the first tab's icon and queues the
                // next tick. On the first tab the tick becomes a count check, and only the
                // zero-count path in onStatusCleared queues another.
                if (selectedTabPosition != 0) {
                    animateTabIconOut(0)
                    scheduleResetTimer()
                } else {
                    refreshStatusCount()
                }
            }
        }

    }

    private fun refreshStatusCount() {
        // With a zero count, any earlier fetch is dropped and a fresh one runs, passing its result
        // to onStatusCleared; a nonzero count goes there directly, where it has no effect.
        if (pendingStatusCount == 0) {
            fetchDisposable?.run {
                if (!isDisposed) {
                    dispose()
                }
            }
            statusDataService.statusFlow.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(object : SingleObserver<Any> {
                    override fun onSuccess(t: Any) {
                        pendingStatusCount = (t as Number).toInt()
                        onStatusCleared(pendingStatusCount)
                    }

                    override fun onSubscribe(d: Disposable) {
                        fetchDisposable = d
                    }

                    override fun onError(e: Throwable) {

                    }

                })
        } else {
            onStatusCleared(pendingStatusCount)
        }
    }

    /**
     * Only a zero count acts: it flips the status tab icon, hides the badge and restarts the
     * timer.
     */
    private fun onStatusCleared(pendingStatusCount: Int) {
        if (pendingStatusCount == 0) {
            animateTabIconOut(1)
            hideBadgeView()
            scheduleResetTimer()
        }
    }

    /**
     * The two icons the status tab alternates between; index 0 is restored whenever that tab is
     * selected.
     */
    private val selectedIcons = arrayOf(
        R.drawable.ic_download_selector,
        R.drawable.ic_app_whatsapp
    )

    private fun hideBadgeView() {
        badgeView?.run {
            visibility = View.GONE
        }
    }

    private val tabSelectionListener = object : TabLayout.OnTabSelectedListener {

        override fun onTabReselected(tab: TabLayout.Tab) {
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {
            // Leaving the status tab starts a count fetch so badge updates can resume.
            if (tab == getTabAt(1)) {
                loadStatusCount()
            }
        }

        override fun onTabSelected(tab: TabLayout.Tab) {
            scheduleResetTimer()
            if (selectedTabPosition == 1) {
                hideBadgeView()
                setTabIconRes(tab, 0)
            }
        }

    }

    private fun loadStatusCount() {
        if (pendingStatusCount != 0) {
            return
        }
        // A fetch starts only when none is live; an error leaves pendingStatusCount at zero, so a
        // later call can retry.
        if (fetchDisposable == null || fetchDisposable?.isDisposed == true) {
            statusDataService.statusFlow.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(object : SingleObserver<Any> {
                    override fun onSuccess(t: Any) {
                        // Unlike refreshStatusCount, success here only stores the count and
                        // changes no views.
                        pendingStatusCount = (t as Number).toInt()
                    }

                    override fun onSubscribe(d: Disposable) {
                        fetchDisposable = d
                    }

                    override fun onError(e: Throwable) {

                    }

                })
        }
    }
}

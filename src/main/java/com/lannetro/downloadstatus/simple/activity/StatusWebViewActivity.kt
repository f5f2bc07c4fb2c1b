/*
 * Full-screen activity that shows a web page inside a fragment. The intent picks the fragment, and
 * the page URL is passed on to it unchanged. initData sets full screen and inflates the layout.
 * initListener then finds the views and moves the toolbar below the status bar once layout has
 * run. It also makes the back button finish the activity and swaps the chosen fragment into the
 * container.
 */
package com.lannetro.downloadstatus.simple.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.lannetro.status.R
import com.lannetro.downloadstatus.simple.fragment.StatusWebViewFacebookFragment
import com.lannetro.downloadstatus.simple.fragment.StatusWebViewInstagramFragment
import com.talriza.chat.base.fragment.BaseActivity
import com.talriza.chat.base.util.DeviceUtils

@Route(path = "/status/path_status_webview")
class StatusWebViewActivity : BaseActivity() {
    lateinit var fl_toolbar: View
    lateinit var backButton: ImageButton
    lateinit var titleView: TextView

    /**
     * Overwritten in initListener from the "sourceType" extra, which defaults to 2 when the extra
     * is absent.
     */
    private var sourceType = 0
    private var sourceUrl: String? = null

    override fun isLogEnabled(): Boolean {
        return false
    }

    override fun initData(bundle: Bundle?) {
        DeviceUtils.setFullScreen(this, true)
        // The views looked up in initListener come from this layout, so it must be set before that
        // lookup.
        setContentView(R.layout.status_activity_webview)
    }

    override fun initView(bundle: Bundle?) {

    }

    override fun initListener(bundle: Bundle?) {
        fl_toolbar = findViewById(R.id.fl_toolbar)
        // Push the toolbar below the status bar
        fl_toolbar.post {
            val layoutParams =
                fl_toolbar.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.topMargin =
                DeviceUtils.getStatusBarHeight(this@StatusWebViewActivity)
            // Assigning layoutParams back requests a new layout, so the changed margin takes
            // effect.
            fl_toolbar.layoutParams = layoutParams
        }

        backButton = findViewById(R.id.ib_title_left)
        titleView = findViewById(R.id.tv_title)
        backButton.setOnClickListener {
            finish()
        }

        // Stays null when the extra is missing, and the null is handed to the fragment as is.
        sourceUrl = intent.getStringExtra("bannerhtmlurl")
        sourceType =
            intent.getIntExtra("sourceType", 2)
        // A value of 2 shows the Instagram fragment and 3 the Facebook one. Any other value, such
        // as 1, leaves the container empty.
        when (sourceType) {
            2 -> {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.container, StatusWebViewInstagramFragment.newInstance(sourceUrl))
                    .commit()
            }
            3 -> {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.container, StatusWebViewFacebookFragment.newInstance(sourceUrl))
                    .commit()
            }
        }
    }
}

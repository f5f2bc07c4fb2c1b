/*
 * Supplies one shared TabLayoutMediator strategy whose onConfigureTab does nothing, leaving each
 * tab's text and icon unset.
 */
package com.lannetro.downloadstatus.simple.fragment

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

internal class EmptyTabConfigurator : TabLayoutMediator.TabConfigurationStrategy {
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {

    }

    companion object {
        val instance = EmptyTabConfigurator()
    }
}

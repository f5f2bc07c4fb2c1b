/*
 * Shows a list of MvTab entries as single-select tab cells, with the selection held in
 * selectedPosition. Each bind sets the cell's background, padding, icon size, selected state, name
 * and icon for its position. A click moves the selection, tells the listener, and then rebinds
 * both the old and new rows so only one cell looks selected.
 */
package com.lannetro.create.home.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.lannetro.status.R
import com.lannetro.create.home.bean.MvTab
import com.talriza.chat.base.adapter.ItemClickAdapter
import com.talriza.chat.base.util.DeviceUtils
import com.talriza.chat.glide.GlideWith

class HomeTabAdapter(private val tabTypeList: List<MvTab>)
    : ItemClickAdapter<RecyclerView.ViewHolder, List<MvTab>?, ItemClickAdapter.OnItemClickListener>() {

    /**
     * Starts at 0, so the first tab is selected before any click. setSelectedPosition only stores
     * the value; callers must notify the changed rows themselves.
     */
    private var selectedPosition = 0

    /**
     * Picked by position modulo the array size, so backgrounds repeat every ten tabs: position 12
     * uses index 2, bg_mv_create_03.
     */
    private var bgResIds = intArrayOf(
        R.drawable.bg_mv_create_01,
        R.drawable.bg_mv_create_02,
        R.drawable.bg_mv_create_03,
        R.drawable.bg_mv_create_04,
        R.drawable.bg_mv_create_05,
        R.drawable.bg_mv_create_06,
        R.drawable.bg_mv_create_07,
        R.drawable.bg_mv_create_08,
        R.drawable.bg_mv_create_09,
        R.drawable.bg_mv_create_10,
    )

    private var tabColors = intArrayOf(
        Color.parseColor("#ff6795"),
        Color.parseColor("#FF8D5E"),
        Color.parseColor("#8967FF"),
        Color.parseColor("#76DC81"),
        Color.parseColor("#FFCA67"),
    )

    private var tabColorsTranslucent = intArrayOf(
        Color.parseColor("#4dff6795"),
        Color.parseColor("#4dFF8D5E"),
        Color.parseColor("#4d8967FF"),
        Color.parseColor("#4d76DC81"),
        Color.parseColor("#4dFFCA67"),
    )

    fun getSelectedPosition(): Int {
        return selectedPosition
    }

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    fun createHolder(parent: ViewGroup, viewType: Int): TabViewHolder {
        // attachToRoot is false because RecyclerView adds the item view itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.create_item_home_tab, parent, false)
        return TabViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever returns a TabViewHolder.
        bindHolder(holder as TabViewHolder, position)
    }

    fun bindHolder(holder: TabViewHolder, position: Int) {
        val tab = tabTypeList[position]
        holder.bgImage.setImageResource(
            bgResIds[position % bgResIds.size]
        )

        // Both branches set padding and icon size because holders are recycled; otherwise a reused
        // cell would keep another row's look. A selected cell gets 3dp padding and a 28dp icon, an
        // unselected one 8dp and 20dp.
        if (selectedPosition == position) {
            holder.bgImage.setPadding(
                DeviceUtils.dipToPx(holder.bgImage.context, 3),
                DeviceUtils.dipToPx(holder.bgImage.context, 3),
                DeviceUtils.dipToPx(holder.bgImage.context, 3),
                DeviceUtils.dipToPx(holder.bgImage.context, 3)
            )
            val lp = holder.tabIcon.layoutParams as ConstraintLayout.LayoutParams
            lp.width = DeviceUtils.dipToPx(holder.tabIcon.context, 28)
            lp.height = DeviceUtils.dipToPx(holder.tabIcon.context, 28)
            holder.tabIcon.layoutParams = lp
        } else {
            holder.bgImage.setPadding(
                DeviceUtils.dipToPx(holder.bgImage.context, 8),
                DeviceUtils.dipToPx(holder.bgImage.context, 8),
                DeviceUtils.dipToPx(holder.bgImage.context, 8),
                DeviceUtils.dipToPx(holder.bgImage.context, 8)
            )
            val lp = holder.tabIcon.layoutParams as ConstraintLayout.LayoutParams
            lp.width = DeviceUtils.dipToPx(holder.tabIcon.context, 20)
            lp.height = DeviceUtils.dipToPx(holder.tabIcon.context, 20)
            holder.tabIcon.layoutParams = lp
        }

        holder.bgImage.isSelected = selectedPosition == position
        holder.tabText.isSelected = selectedPosition == position
        holder.tabText.text = tab.categoryNameEn
        GlideWith.with(holder.tabIcon)
            .load(tab.iconUrl)
            .into(holder.tabIcon)
        // position is captured at bind time. This is enough here because every selection change
        // rebinds the affected rows, which replaces the listener.
        holder.itemView.setOnClickListener { v ->
            val lastSelectPosition = selectedPosition
            setSelectedPosition(position)
            // Runs after the new position is stored, so getSelectedPosition inside the callback
            // already returns the clicked tab.
            listener?.onItemClick(v, position)
            notifyItemChanged(lastSelectPosition)
            notifyItemChanged(position)
        }
    }

    override fun getItemCount(): Int {
        return tabTypeList.size
    }

    fun getTabList(): List<MvTab> {
        return tabTypeList
    }


    /**
     * Looks up the three child views once per holder, not once per bind.
     */
    class TabViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val bgImage: ImageView = itemView.findViewById(R.id.iv_bg)
        val tabIcon: ImageView = itemView.findViewById(R.id.iv_tab)
        val tabText: TextView = itemView.findViewById(R.id.tv_tab)
    }
}

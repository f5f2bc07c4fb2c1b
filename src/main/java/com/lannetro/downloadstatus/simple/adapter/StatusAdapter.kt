/*
 * Adapter for a staggered grid that mixes group header rows and status entries in one list.
 * getItemViewType reads each element's itemType, and onCreateViewHolder inflates the header layout
 * for type 1 and the entry layout for any other type. onBindViewHolder then casts the element to
 * the class matching its holder. Headers span the full width and show a date, a count and a
 * relative update time. Entries show a thumbnail, a media badge, a source icon and a file size,
 * and they report taps to the listener by position. Callers fill items directly, since the adapter
 * itself never posts change notifications.
 */
package com.lannetro.downloadstatus.simple.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bumptech.glide.Glide
import com.lannetro.status.R
import com.lannetro.downloadstatus.simple.bean.StatusHistoryGroup
import com.lannetro.downloadstatus.simple.dao.StatusHistory
import com.lannetro.downloadstatus.simple.util.CommonUtils
import com.talriza.chat.base.util.NoDoubleClickListener
import com.talriza.chat.widget.ItemTypeProvider
import java.io.File

class StatusAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    /**
     * When null, taps on thumbnails are ignored.
     */
    var listener: OnItemClickListener? = null

    /**
     * An element whose itemType is 1 must be a StatusHistoryGroup, and any other must be a
     * StatusHistory, or the cast in onBindViewHolder throws.
     */
    val items: MutableList<ItemTypeProvider> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // View type 1 is a group title row, everything else a status item
        val itemView = if (viewType == 1) {
            LayoutInflater.from(parent.context)
                .inflate(R.layout.status_item_simple_status_title, parent, false).run {
                    TimeViewHolder(this)
                }
        } else {
            LayoutInflater.from(parent.context)
                .inflate(R.layout.status_item_simple_status, parent, false).run {
                    StatusViewHolder(this)
                }
        }

        return itemView
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // Assumes the RecyclerView uses a StaggeredGridLayoutManager; with another layout manager
        // this cast throws.
        val layoutParams = holder.itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams
        if (holder is TimeViewHolder) {
            layoutParams.isFullSpan = true
            val data = items[position] as StatusHistoryGroup

            // cTime is turned into a string before it is passed to the date formatter.
            holder.timeView.text = CommonUtils.formatCompactDate(data.cTime.toString())
            holder.countView.text = data.itemCount.toString()
            holder.updateTimeView.text = CommonUtils.formatRelativeTime(holder.updateTimeView.context,data.updateTime)
        } else if (holder is StatusViewHolder) {
            val statusHistory = items[position] as StatusHistory

            bindThumbnail(holder.statusIcon, statusHistory)
            // Both views are reset to hidden on every bind, because holders are recycled and would
            // otherwise keep a previous item's badge.
            holder.mediaTypeIcon.visibility = View.GONE
            holder.durationText.visibility = View.GONE
            // Type 3 shows the video badge and duration, with a duration of 0 giving empty text.
            // Type 2 shows only the gif badge, and other types keep both hidden.
            when (statusHistory.mediaType) {
                3 -> {
                    holder.mediaTypeIcon.visibility = View.VISIBLE
                    holder.mediaTypeIcon.setImageResource(R.drawable.status_ic_video)
                    holder.durationText.visibility = View.VISIBLE
                    holder.durationText.text =
                        if (statusHistory.duration == 0L) "" else CommonUtils.formatDuration(statusHistory.duration)

                }
                2 -> {
                    holder.mediaTypeIcon.visibility = View.VISIBLE
                    holder.mediaTypeIcon.setImageResource(R.drawable.status_ic_gif)
                }
            }

            when (statusHistory.sourceType) {
                1 -> {
                    holder.sourceIcon.setImageResource(R.drawable.ic_video_whatsapp)
                }
                2 -> {
                    holder.sourceIcon.setImageResource(R.drawable.ic_video_instagram)
                }
                3 -> {
                    holder.sourceIcon.setImageResource(R.drawable.ic_video_facebook)
                }
                4 -> {
                    holder.sourceIcon.setImageResource(R.drawable.ic_video_twitter)
                }
            }

            // A size of 0 gives empty text instead of a formatted size.
            holder.sizeText.text =
                if (statusHistory.fileSize == 0L) "" else CommonUtils.formatFileSize(statusHistory.fileSize)

            // The long-click handler returns true, which consumes the press so no click follows a
            // long press.
            holder.statusIcon.setOnLongClickListener(NoConsumeLongClickListener)
            holder.statusIcon.setOnClickListener(object : NoDoubleClickListener(null) {
                override fun onNoDoubleClick(v: View) {
                    // Reports the position captured when this holder was bound, not the holder's
                    // current adapter position.
                    listener?.onItemClick(position)
                }
            })

        }
    }

    private fun bindThumbnail(
        icon: ImageView,
        statusHistory: StatusHistory
    ) {
        // WhatsApp entries load from a file at localPath, others from the iconPath value. A gray
        // placeholder shows while Glide loads.
        if (statusHistory.isWhatsapp) {
            val item = File(statusHistory.localPath)
            Glide.with(icon.context).load(item).placeholder(R.drawable.bg_default_gray).into(icon)
        } else {
            Glide.with(icon.context).load(statusHistory.iconPath)
                .placeholder(R.drawable.bg_default_gray).into(icon)
        }
    }

    override fun getItemViewType(position: Int): Int {
        if (position >= 0 && position < items.size) {
            val itemTypeProvider: ItemTypeProvider = items[position]
            return itemTypeProvider.itemType
        }
        // Out-of-range positions yield 0, which onCreateViewHolder treats as a status entry.
        return 0
    }

    // Swallows long clicks on the thumbnail
    private object NoConsumeLongClickListener : View.OnLongClickListener {
        override fun onLongClick(v: View): Boolean = true
    }
}

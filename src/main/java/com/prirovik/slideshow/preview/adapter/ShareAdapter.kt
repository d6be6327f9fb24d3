/*
 * Shows ShareOption entries as rows and passes a row tap to that option's share method, along with
 * the adapter's title. setItems replaces the backing list and redraws every row.
 * onCreateViewHolder and onBindViewHolder hand off to createHolder and bindHolder, which inflate
 * the row layout and fill in its icon and label.
 */
package com.prirovik.slideshow.preview.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.prirovik.slideshow.R
import com.prirovik.slideshow.preview.share.ShareOption

class ShareAdapter : androidx.recyclerview.widget.RecyclerView.Adapter<ShareAdapter.ShareViewHolder>() {

    private val shareList: ArrayList<ShareOption> = ArrayList()
    /**
     * This is read when a row is tapped, not when it is bound, so a value set after setItems still
     * reaches share. The share classes use it as a video file path.
     */
    var title: String? = null

    override fun onBindViewHolder(holder: ShareViewHolder, position: Int) {
        bindHolder(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShareViewHolder {
        return createHolder(parent, viewType)
    }

    fun createHolder(parent: ViewGroup, viewType: Int): ShareViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_share, parent, false)
        return ShareViewHolder(view)
    }

    fun bindHolder(holder: ShareViewHolder, position: Int) {
        val item = shareList[position]
        holder.itemView.setOnClickListener {
            item.share(title)
        }

        // A zero resource id, which NoopShare passes, clears the icon so a recycled row does not
        // keep its old image.
        if (item.iconRes != 0) {
            holder.itemView.findViewById<android.widget.ImageView>(R.id.share_iv)
                .setImageResource(item.iconRes)
        } else {
            holder.itemView.findViewById<android.widget.ImageView>(R.id.share_iv).setImageBitmap(null)
        }

        if (item.titleRes != 0) {
            holder.itemView.findViewById<android.widget.TextView>(R.id.share_tv)
                .setText(item.titleRes)
        } else {
            holder.itemView.findViewById<android.widget.TextView>(R.id.share_tv).text = ""
        }
    }

    override fun getItemCount(): Int {
        return shareList.size
    }

    class ShareViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView)

    fun setItems(dataList: List<ShareOption>?) {
        /**
         * Null input and empty input both leave the list empty.
         */
        shareList.clear()
        if (dataList != null && !dataList.isEmpty()) {
            shareList.addAll(dataList)
        }
        notifyDataSetChanged()
    }
}

/*
 * RecyclerView adapter that shows a fixed list of StyleItem banners, each an image plus a label.
 * The list is passed in at construction and never changed here, so the item count stays constant.
 * Each row loads imageRes through Glide and sets labelRes as text, so both must be valid resource
 * ids.
 */
package com.hd.wallpaper.backgrounds.purchase.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.hd.wallpaper.backgrounds.databinding.ItemSubscribeStyleBannerBinding
import com.hd.wallpaper.backgrounds.purchase.ui.style2.StyleItem

class Style1BannerAdapter(
    private val dataList: List<StyleItem>
) : RecyclerView.Adapter<Style1BannerAdapter.ViewHolder>() {

    override fun getItemCount() = dataList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(dataList[position])
    }

    /**
     * Inflates its own binding by default, with attachToRoot false, because RecyclerView attaches
     * item views itself.
     */
    class ViewHolder(
        parent: ViewGroup,
        private val binding: ItemSubscribeStyleBannerBinding = ItemSubscribeStyleBannerBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: StyleItem) {
            Glide.with(binding.bannerImage.rootView)
                .load(item.imageRes)
                .into(binding.bannerImage)
            // Uses the resource-id overload of setText, so labelRes must refer to a string
            // resource.
            binding.bannerTitle.setText(item.labelRes)
        }
    }
}

/*
 * Lists purchase products as price cards where one card at a time is selected, tracked by
 * position. submitProducts replaces the data and resets the selection to the first card, but it
 * doesn't notify the adapter, so the caller must refresh the list. Tapping a card marks it
 * selected, sends its product to the onItemClick callback, and rebinds the previously selected row
 * so that row loses its check mark.
 */
package com.hd.wallpaper.backgrounds.purchase.ui.adapter

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.hd.wallpaper.backgrounds.databinding.ItemPurchaseStyle1ProductBinding
import com.hd.wallpaper.backgrounds.purchase.ui.core.PurchaseProduct
import com.hd.wallpaper.backgrounds.purchase.ui.core.discountedPrice
import com.hd.wallpaper.backgrounds.purchase.ui.core.originalPrice
import com.hd.wallpaper.backgrounds.purchase.ui.core.periodDescription

class Style1ProductAdapter : RecyclerView.Adapter<Style1ProductAdapter.ViewHolder>() {

    private val products = mutableListOf<PurchaseProduct>()

    /**
     * Index of the selected card. It starts at 0, so the first card shows as selected after each
     * submit.
     */
    private var selectedPosition = 0

    /**
     * Defaults to a no-op, so taps before setOnItemClick only change the selection.
     */
    private var onItemClick: (PurchaseProduct) -> Unit = {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(products[position])
    }

    override fun getItemCount(): Int = products.size

    fun submitProducts(data: List<PurchaseProduct>) {
        products.clear()
        products += data
        selectedPosition = 0
    }

    fun setOnItemClick(block: (PurchaseProduct) -> Unit) {
        onItemClick = block
    }

    inner class ViewHolder(
        parent: ViewGroup,
        private val binding: ItemPurchaseStyle1ProductBinding = ItemPurchaseStyle1ProductBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * The strike-through is set once per holder and never cleared, so it stays on when the
         * holder is reused.
         */
        init {
            binding.originalPriceText.paintFlags =
                binding.originalPriceText.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }

        fun bind(item: PurchaseProduct) {
            val freeTrial = item.isFree()
            val selected = layoutPosition == selectedPosition
            binding.periodDescText.text = item.periodDescription
            // Free items show the discounted price next to the struck-out original price. Other
            // items show the original price alone, and the struck text is made INVISIBLE so it
            // keeps its layout space.
            if (freeTrial) {
                binding.priceText.text = "¥${item.discountedPrice}"
                binding.originalPriceText.text = "¥${item.originalPrice}"
                binding.originalPriceText.visibility = View.VISIBLE
            } else {
                binding.priceText.text = "¥${item.originalPrice}"
                binding.originalPriceText.visibility = View.INVISIBLE
            }
            binding.subscribeSelectedImage.visibility =
                if (selected) View.VISIBLE else View.INVISIBLE

            binding.constraintLayout.isSelected = selected
            // The listener is re-attached on every bind so it captures the current item and
            // position.
            binding.constraintLayout.setOnClickListener {
                it.isSelected = true

                val oldPosition = selectedPosition
                selectedPosition = layoutPosition
                binding.subscribeSelectedImage.visibility = View.VISIBLE

                onItemClick(item)

                // Example: when the selection moves from 0 to 2, row 2 is updated directly, and
                // row 0 is rebound, which clears its check mark and selected state.
                notifyItemChanged(oldPosition)
            }
        }
    }

}

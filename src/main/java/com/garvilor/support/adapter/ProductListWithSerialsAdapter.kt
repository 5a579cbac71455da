/*
 * Shows one section of a RecyclerView list: a single header row that displays the serial name,
 * followed by one row per child product showing its name. The SectionedAdapter base is given an
 * item layout and a header layout through Config. This class supplies the item count, creates the
 * matching view holder for each layout, and binds the text. A tap on a product row passes the
 * whole product list and the tapped position to the listener.
 */
package com.garvilor.support.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garvilor.support.R
import jc.ChildProduct
import kc.Config
import kc.SectionedAdapter

/**
 * The product list is read by index on every bind, so positions passed to the listener index
 * straight into it.
 */
class ProductListWithSerialsAdapter(
    private val context: Context,
    private val serialName: String,
    private val productList: List<ChildProduct>,
    private val mItemClickListener: OnProductItemClickListener
) : SectionedAdapter(
    Config.builder()
        .itemLayout(R.layout.fragment_product_list_item)
        .headerLayout(R.layout.fragment_serial_list_item)
        .build()
) {

    public interface OnProductItemClickListener {
        fun onItemClick(productList: List<ChildProduct>, pos: Int)
        fun onLongClick(pos: Int)
    }



    /**
     * This is the number of product rows in the section; the header row is not counted.
     */
    public override fun getContentItemsTotal(): Int {
        return productList.size
    }

    override fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder {
        return SerialViewHolder(view)
    }

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
        return ProductViewHolder(view)
    }

    public override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder) {
        val serialHolder = holder as SerialViewHolder
        serialHolder.tvSerialName.setText(serialName)
    }

    public override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, pos: Int) {
        val productHolder = holder as ProductViewHolder
        val productName = productList.get(pos).name
        productHolder.tvProductName.setText(productName)
        // A new click listener is set on each bind, so a recycled row always reports its current
        // position, e.g. 2 for the third product.
        productHolder.itemView.setOnClickListener { view ->
            mItemClickListener.onItemClick(productList, pos)
        }
    }

    inner class ProductViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvProductName: TextView

        init {
            tvProductName = itemView.findViewById<TextView>(R.id.tvProductName)
        }
    }

    inner class SerialViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvSerialName: TextView

        init {
            tvSerialName = itemView.findViewById<TextView>(R.id.tvSerialName)
        }
    }

    companion object {
        private const val TAG = "ProductListWithSerialsAdapter"
    }
}

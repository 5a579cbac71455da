/*
 * Turns the list of registered products it is given into RecyclerView rows. Each row is the
 * TextView that fragment_registered_product_item inflates to, and binding a position writes that
 * product's name into it.
 */
package com.garvilor.support.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garvilor.support.R
import hc.ProductItems.ProductItem

/**
 * One row per registered product, showing its name.
 */
class ProductAdapter(private val items: List<ProductItem>) : RecyclerView.Adapter<ProductAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.fragment_registered_product_item, parent, false) as TextView
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvName.text = items[position].name
    }

    override fun getItemCount() = items.size

    class ViewHolder(val tvName: TextView) : RecyclerView.ViewHolder(tvName)
}

/*
 * Stand-in for the sectioned RecyclerView adapter library, which is not served: each section shows
 * its header row and then its item rows, sections in the order added.
 */
package kc

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class Config private constructor(val itemLayout: Int, val headerLayout: Int) {
    class Builder {
        private var itemLayout = 0
        private var headerLayout = 0
        fun itemLayout(id: Int) = apply { itemLayout = id }
        fun headerLayout(id: Int) = apply { headerLayout = id }
        fun build() = Config(itemLayout, headerLayout)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}

abstract class SectionedAdapter(val config: Config) {
    abstract fun getContentItemsTotal(): Int
    abstract fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder
    abstract fun getItemViewHolder(view: View): RecyclerView.ViewHolder
    abstract fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder)
    abstract fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, pos: Int)
}

class SectionedRecyclerViewAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val sections = mutableListOf<SectionedAdapter>()

    fun addSection(section: SectionedAdapter) {
        sections.add(section)
    }

    /**
     * Every section counts a header row here, even when no header layout was set. In the library,
     * a section has a header row only when it has a header layout.
     */
    override fun getItemCount() = sections.sumOf { it.getContentItemsTotal() + 1 }

    /** The section of a position and the item's index in it, -1 for its header. */
    private fun locate(position: Int): Pair<Int, Int> {
        var start = 0
        sections.forEachIndexed { index, section ->
            val end = start + section.getContentItemsTotal() + 1
            if (position < end) return index to position - start - 1
            start = end
        }
        throw IndexOutOfBoundsException("position $position of $itemCount")
    }

    /** Even types are headers, odd types items, of section type / 2. */
    override fun getItemViewType(position: Int): Int {
        val (section, item) = locate(position)
        return section * 2 + if (item < 0) 0 else 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val section = sections[viewType / 2]
        val header = viewType % 2 == 0
        val layout = if (header) section.config.headerLayout else section.config.itemLayout
        val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        return if (header) section.getHeaderViewHolder(view) else section.getItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val (section, item) = locate(position)
        if (item < 0) sections[section].onBindHeaderViewHolder(holder)
        else sections[section].onBindItemViewHolder(holder, item)
    }
}

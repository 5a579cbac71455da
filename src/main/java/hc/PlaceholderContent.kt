package hc

/**
 * The serial names of the catalogue last loaded.
 */
object PlaceholderContent {
    val ITEMS: MutableList<String> = ArrayList()

    fun addItem(serialName: String) {
        // Duplicates are kept, in the order added.
        ITEMS.add(serialName)
    }
}

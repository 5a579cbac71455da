package hc

/**
 * The signed-in user's registered products, last loaded from the server.
 */
object ProductItems {
    val ITEMS: MutableList<ProductItem> = ArrayList()

    /**
     * Adds one registered product from one server map with its "id" and "name".
     */
    fun addItem(map: Map<*, *>) {
        // A missing key gives null; a non-String value throws ClassCastException.
        ITEMS.add(ProductItem(map["id"] as String?, map["name"] as String?))
    }

    data class ProductItem(val id: String?, val name: String?)
}

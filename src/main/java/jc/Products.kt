package jc

/**
 * One product of the catalogue; the nullable fields are left out by the server when they do not
 * apply.
 */
data class ChildProduct(
    val id: String,
    val name: String?,
    val IOSAppId: String?,
    val androidBundle: String?,
    val onlyAndroid: Boolean?,
    val onlyiOS: Boolean?,
)

/**
 * One serial of the catalogue with its products.
 */
data class ProductSerial(val serialName: String, val childProducts: List<ChildProduct>)

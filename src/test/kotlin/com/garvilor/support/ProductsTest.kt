/*
 * Tests the registered-product list and the product catalogue under Robolectric. The tests launch
 * signed in, then read the list's row texts, tap rows and check the dialog or screen that follows.
 * The last test feeds ProductListFragment.getSerials a raw map directly to check how it sorts the
 * serials and their products.
 */
package com.garvilor.support

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.garvilor.support.fragment.ProductListFragment
import com.garvilor.support.fragment.QrcodeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ProductsTest : AppTest() {

    /**
     * From the registered-products screen, btNewRegister opens the catalogue.
     */
    private fun openCatalogue() {
        signedIn("alice@example.com")
        launch()
        click(R.id.btNewRegister)
    }

    private fun tapProduct(name: String) {
        // single fails when no row, or more than one row, has that text.
        rows(view(R.id.list)).single { it.text == name }.performClick()
        idle()
    }

    @Test
    fun registeredProductsAreListed() {
        signedIn("alice@example.com")
        launch()
        assertEquals(listOf("Qubii Pro", "USB-C Cable"), rows(view(R.id.list)).map { it.text.toString() })
        assertEquals(View.GONE, view<View>(R.id.llNoProduct).visibility)
    }

    @Test
    fun userWithoutProductsSeesTheNoProductPanel() {
        signedIn("carol@example.com")
        launch()
        assertEquals(View.VISIBLE, view<View>(R.id.llNoProduct).visibility)
        // A user without products gets no adapter at all, not an empty one.
        assertEquals(null, view<RecyclerView>(R.id.list).adapter)
    }

    @Test
    fun catalogueListsSerialsAndProductsByName() {
        openCatalogue()
        // Section headers are followed by their products, both sorted by name; "Accessories" is a
        // header with no rows under it.
        assertEquals(
            listOf("Accessories", "Cables", "Lightning Cable", "USB-C Cable", "NFC", "NFC Drive",
                "Qubii", "Qubii Duo", "Qubii Mac", "Qubii Pro"),
            rows(view(R.id.list)).map { it.text.toString() })
    }

    @Test
    fun productTapsLeadToTheirApp() {
        openCatalogue()
        // Each kind of product gets its own dialog.
        tapProduct("Qubii Mac")
        assertEquals(string(R.string.OnlyIOSMes), dialogText())
        tapProduct("Lightning Cable")
        assertEquals(string(R.string.QubiiAppleMes), dialogText())
        tapProduct("NFC Drive")
        assertEquals(string(R.string.UseAppForRegistryMes), dialogText())
        tapProduct("Qubii Duo")
        assertEquals(string(R.string.QubiiTitle), dialogText(R.id.tvTitle))
        assertEquals(string(R.string.QubiiMes, "Qubii Duo"), dialogText())
        dialogClick(R.id.btnOK)
        // Qubii Duo's app is not installed, so OK opens its store page.
        assertEquals("market://details?id=com.vendor.qubiiduo", shadowOf(activity).nextStartedActivity.dataString)
        // The USB-C cable is registered through the QR-code screen.
        tapProduct("USB-C Cable")
        assertTrue(screen is QrcodeFragment)
    }

    @Test
    fun installedAppIsLaunched() {
        // A launcher activity in the shadow package manager makes the app count as installed, so
        // OK starts it instead of the store page.
        val app = ComponentName("com.vendor.qubiiduo", "com.vendor.qubiiduo.Main")
        shadowOf(this.app.packageManager).apply {
            addActivityIfNotPresent(app)
            addIntentFilterForActivity(app, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        openCatalogue()
        tapProduct("Qubii Duo")
        dialogClick(R.id.btnOK)
        assertEquals(app, shadowOf(activity).nextStartedActivity.component)
    }

    @Test
    fun serialWithoutProductsIsAnEmptySection() {
        openCatalogue()
        // Serials "b" and "a" come out as "A","B". B's children, listed Y then X, come out as X,Y,
        // and A has no "childProduct" key, so its list is empty.
        val serials = (screen as ProductListFragment).getSerials(mapOf("serials" to mapOf(
            "b" to mapOf("name" to "B", "childProduct" to listOf(mapOf("id" to "2", "name" to "Y"), mapOf("id" to "1", "name" to "X"))),
            "a" to mapOf("name" to "A"))))
        assertEquals(listOf("A", "B"), serials.map { it.serialName })
        assertEquals(emptyList<Any>(), serials[0].childProducts)
        assertEquals(listOf("X", "Y"), serials[1].childProducts.map { it.name })
    }
}

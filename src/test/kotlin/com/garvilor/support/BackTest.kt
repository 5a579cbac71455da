/*
 * Goes forward through the account screen, the privacy page, the product list and the QR code
 * screen, and checks after each back step that the previous screen is shown again.
 */
package com.garvilor.support

import com.garvilor.support.fragment.AccountFragment
import com.garvilor.support.fragment.ProductListFragment
import com.garvilor.support.fragment.QrcodeFragment
import com.garvilor.support.fragment.RegisteredProductFragment
import com.garvilor.support.fragment.WebFragment
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class BackTest : AppTest() {
    @Test
    fun backReturnsToTheScreenBefore() {
        signedIn("alice@example.com")
        launch()
        click(R.id.rightIcon)
        click(R.id.tvPrivacyLink)
        assertTrue(screen is WebFragment)
        back()
        assertTrue(screen is AccountFragment)
        back()
        assertTrue(screen is RegisteredProductFragment)
        click(R.id.btNewRegister)
        // The product row is found by its text and clicked directly, and idle then lets the
        // navigation finish.
        rows(view(R.id.list)).single { it.text == "USB-C Cable" }.performClick()
        idle()
        assertTrue(screen is QrcodeFragment)
        click(R.id.leftIcon)
        assertTrue(screen is ProductListFragment)
        back()
        assertTrue(screen is RegisteredProductFragment)
        // Going back from the product list must stop at the registered products and must not close
        // the activity.
        assertFalse(activity.isFinishing)
    }
}

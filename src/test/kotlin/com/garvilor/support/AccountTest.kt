/*
 * Tests the account screen, which is opened from the registered-products screen's right icon:
 * showing the user and signing them out, opening the privacy page, and deleting the account
 * through two confirmations. A deletion is checked with a later server call that asks whether the
 * address is still registered.
 */
package com.garvilor.support

import android.graphics.Paint
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.garvilor.support.fragment.AccountFragment
import com.garvilor.support.fragment.NoLoginFragment
import com.garvilor.support.fragment.WebFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class AccountTest : AppTest() {

    /**
     * The user is signed in before launch, so the start routes to the registered products, whose
     * right icon opens the account screen.
     */
    private fun openAccount(email: String) {
        signedIn(email)
        launch()
        click(R.id.rightIcon)
    }

    /**
     * Deletion asks twice. Each step checks the dialog's message before pressing OK, so a wrong or
     * missing first dialog fails before the second one.
     */
    private fun deleteAccount() {
        click(R.id.tvAccountDelete)
        assertEquals(string(R.string.MKDeleteAccountConfirmMes1), dialogText())
        dialogClick(R.id.btnOK)
        assertEquals(string(R.string.MKDeleteAccountConfirmMes2), dialogText())
        dialogClick(R.id.btnOK)
    }

    @Test
    fun accountShowsTheUserAndSignsOutOnConfirming() {
        openAccount("alice@example.com")
        assertEquals(string(R.string.MKAccountLogoutLabel, "alice@example.com"), text(R.id.tvWebLoginLabel))
        click(R.id.tvWebLoginLabel)
        assertEquals(string(R.string.RegistredListSignoutConfiMes, "alice@example.com"), dialogText())
        // Cancel must leave the user on the account screen; only the second attempt confirms.
        dialogClick(R.id.btnCancel)
        assertTrue(screen is AccountFragment)
        click(R.id.tvWebLoginLabel)
        dialogClick(R.id.btnOK)
        assertTrue(screen is NoLoginFragment)
        assertNull(user)
    }

    @Test
    fun privacyLinkOpensThePrivacyPage() {
        openAccount("alice@example.com")
        assertTrue(view<TextView>(R.id.tvPrivacyLink).paintFlags and Paint.UNDERLINE_TEXT_FLAG != 0)
        click(R.id.tvPrivacyLink)
        assertTrue(screen is WebFragment)
        assertEquals(string(R.string.CustomSupportVCPrivacyURL), shadowOf(view<WebView>(R.id.webView)).lastLoadedUrl)
        assertEquals(string(R.string.CustomSupportVCPrivacy), text(R.id.title))
        click(R.id.leftIcon)
        assertTrue(screen is AccountFragment)
    }

    @Test
    fun deletedAccountIsGoneFromTheServer() {
        openAccount("dave@example.com")
        deleteAccount()
        assertEquals(string(R.string.MKDeleteAccountSuccMes, "dave@example.com"), dialogText())
        // The success dialog hides its title view.
        assertEquals(View.GONE, dialog!!.findViewById<View>(R.id.tvTitle).visibility)
        var error: Any? = null
        // The task's listener runs on the main looper, so idle must run before error is read.
        activity.garvilorFirebaseApi.checkEmailRegistrySupportAccount("dave@example.com") { _, e -> error = e }
        idle()
        assertTrue(error.toString().contains("user not registry"))
        dialogClick(R.id.btnOK)
        assertTrue(screen is NoLoginFragment)
    }

    @Test
    fun failedDeletionShowsTheError() {
        openAccount("zed@example.com")
        deleteAccount()
        assertEquals(string(R.string.Error_occurred), dialogText())
        assertNotNull(user)
    }
}

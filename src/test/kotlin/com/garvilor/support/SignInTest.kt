/*
 * Tests sign-in by email link, Google and Facebook under Robolectric, against the stubbed auth and
 * server. Email tests type an address, press the email button and read the logged link back from
 * ShadowLog. They then open that link, or check the resend wait, which is driven by the
 * optSendTime preference. Provider tests add device accounts and press the provider buttons. Other
 * tests cover offline use, invalid addresses and account-check errors.
 */
package com.garvilor.support

import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.garvilor.support.activity.MainActivity
import com.garvilor.support.fragment.EmailErrorCallback
import com.garvilor.support.fragment.LoginFragment
import com.garvilor.support.fragment.NoLoginFragment
import com.garvilor.support.fragment.PrivacyFragment
import com.garvilor.support.fragment.RegisteredProductFragment
import com.google.firebase.functions.FirebaseFunctionsException
import e9.AuthHelper
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

class SignInTest : AppTest() {

    private fun openLogin() {
        launch()
        click(R.id.btSignIn)
    }

    private fun sendLink(email: String) {
        view<EditText>(R.id.etEmailAddress).setText(email)
        click(R.id.btEmail)
    }

    /**
     * The auth stub logs each link as "sign-in link for <email>: <link>", so the text after ": "
     * is the link itself.
     */
    private fun linksSent() = ShadowLog.getLogsForTag("AuthHelper").map { it.msg }

    /**
     * Writes the last send time into "AppPreferences" (mode 0, private); the resend wait is
     * counted from it.
     */
    private fun setSendTime(millis: Long) {
        app.getSharedPreferences("AppPreferences", 0).edit().putLong("optSendTime", millis).commit()
    }

    private val emailButton get() = view<Button>(R.id.btEmail)

    @Test
    fun noLoginScreenOpensSignInAndSignUp() {
        openLogin()
        assertEquals(string(R.string.MKSignInVCTitle), text(R.id.tvLoginTitle))
        back()
        assertTrue(screen is NoLoginFragment)
        click(R.id.btSignUp)
        assertEquals(string(R.string.MKNewSignUpVCTitle), text(R.id.tvLoginTitle))
    }

    @Test
    fun registeredSignedAddressGetsTheLinkAndTheButtonWaits() {
        openLogin()
        sendLink("alice@example.com")
        assertTrue(linksSent().single().contains("alice@example.com"))
        assertEquals(string(R.string.NewEmailSigninMes), dialogText())
        // After sending, the button is disabled and relabelled for resending, and the wait label
        // is shown.
        assertFalse(emailButton.isEnabled)
        assertEquals(string(R.string.SigninResendLinkBtn), emailButton.text)
        assertEquals(View.VISIBLE, view<View>(R.id.tvSigninSendWaitLabel).visibility)
        dialogClick(R.id.btnOK)
        back()
        click(R.id.btSignIn)
        // Leaving and reopening the login screen keeps the wait.
        assertFalse(emailButton.isEnabled)
        // Advancing the main looper by 61 seconds passes the wait and re-enables the button.
        shadowOf(activity.mainLooper).idleFor(Duration.ofSeconds(61))
        assertTrue(emailButton.isEnabled)
        assertEquals(string(R.string.SigninSendLinkBtn), emailButton.text)
    }

    private fun linkIntent(link: String) = Intent(Intent.ACTION_VIEW, Uri.parse(link))

    @Test
    fun sentLinkSignsInItsAddressInTheOpenApp() {
        openLogin()
        sendLink("alice@example.com")
        dialogClick(R.id.btnOK)
        val link = linksSent().single().substringAfter(": ")
        // Checks that the manifest routes the link to MainActivity.
        assertEquals(MainActivity::class.java.name, app.packageManager.resolveActivity(linkIntent(link), 0)!!.activityInfo.name)
        // Delivers the link to the open activity, paused around onNewIntent as the system does.
        controller.pause().newIntent(linkIntent(link)).resume()
        idle()
        assertTrue(screen is RegisteredProductFragment)
        assertEquals("alice@example.com", user!!.email)
        assertEquals(listOf("Qubii Pro", "USB-C Cable"), rows(view(R.id.list)).map { it.text.toString() })
        back()
        // Back from the product screen finishes the activity, so no login screen remains behind
        // it.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun linkWithAnotherCodeOrAddressFails() {
        openLogin()
        sendLink("alice@example.com")
        val link = linksSent().single().substringAfter(": ")
        // Two failing cases: a code changed by one prefixed digit, so it was never sent, and a
        // sent link opened while another address is stored.
        for ((stored, opened) in listOf("alice@example.com" to link.replace("oobCode=", "oobCode=0"), "carol@example.com" to link)) {
            prefs.setFirebaseSignInEmail(stored)
            launch(linkIntent(opened))
            assertEquals(string(R.string.Error_occurred), dialogText())
            assertNull(user)
        }
    }

    @Test
    fun resendWaitEndsSixtySecondsAfterSending() {
        // Sent 58.5 s ago, the button is still waiting; sent 60 s ago, it is enabled and the label
        // hidden.
        setSendTime(System.currentTimeMillis() - 58_500)
        openLogin()
        assertFalse(emailButton.isEnabled)
        assertEquals(View.VISIBLE, view<View>(R.id.tvSigninSendWaitLabel).visibility)
        back()
        setSendTime(System.currentTimeMillis() - 60_000)
        click(R.id.btSignIn)
        assertTrue(emailButton.isEnabled)
        assertEquals(View.INVISIBLE, view<View>(R.id.tvSigninSendWaitLabel).visibility)
    }

    @Test
    fun addressWithoutPrivacySigningAgreesThenGetsTheLink() {
        openLogin()
        sendLink("bob@example.com")
        // An address without privacy signing goes to the privacy screen first, and no link is sent
        // yet.
        assertTrue(screen is PrivacyFragment)
        assertTrue(linksSent().isEmpty())
        click(R.id.btAgree)
        assertTrue(linksSent().single().contains("bob@example.com"))
        dialogClick(R.id.btnOK)
        assertTrue(screen is LoginFragment)
        assertFalse(emailButton.isEnabled)
        var status: Any? = null
        // Queries the server after agreeing, to show the signing was kept.
        activity.garvilorFirebaseApi.checkEmailPrivacySigningStatus("bob@example.com") { result, _ -> status = result }
        idle()
        assertEquals("{privacyId0=true}", status.toString())
    }

    @Test
    fun unknownAddressBecomesAnAccountOnAgreeing() {
        openLogin()
        sendLink("new@example.com")
        assertTrue(screen is PrivacyFragment)
        click(R.id.btAgree)
        assertTrue(linksSent().single().contains("new@example.com"))
        var account: Any? = null
        // The address only becomes a known account by agreeing; before that, the stub's lookup
        // throws.
        activity.garvilorFirebaseApi.checkEmailRegistrySupportAccount("new@example.com") { result, _ -> account = result }
        idle()
        assertNotNull(account)
    }

    @Test
    fun invalidAddressIsRefused() {
        openLogin()
        // Both a malformed and an empty address raise the same toast, and nothing is stored or
        // sent.
        for (email in listOf("abc@", "")) {
            sendLink(email)
            assertEquals(string(R.string.MK_ERR_EMAIL_INVALID), ShadowToast.getTextOfLatestToast())
        }
        assertNull(prefs.getFirebaseSignInEmail())
        assertTrue(linksSent().isEmpty())
    }

    @Test
    fun offlineButtonsShowTheNetworkDialogAndSendNothing() {
        addAccount("alice@example.com")
        addAccount("alice@example.com", AuthHelper.FACEBOOK)
        openLogin()
        // With no active network, every sign-in button must stop at the network dialog.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        for (button in listOf(R.id.btEmail, R.id.btGoogle, R.id.btFacebook)) {
            view<EditText>(R.id.etEmailAddress).setText("alice@example.com")
            click(button)
            assertEquals(string(R.string.NETWORK_NOT_STABLE), dialogText())
            dialogClick(R.id.btnClose)
        }
        assertNull(prefs.getFirebaseSignInEmail())
        assertTrue(linksSent().isEmpty())
        assertNull(user)
    }

    /** Signs in only with an account of the button's provider on the device. */
    private fun signsInTheDeviceAccountOf(button: Int, type: String, otherType: String) {
        // With only the other provider's account on the device, sign-in fails and no user is set.
        addAccount("alice@example.com", otherType)
        openLogin()
        click(button)
        assertEquals(string(R.string.Error_occurred), dialogText())
        assertNull(user)
        dialogClick(R.id.btnClose)
        // Once a matching account exists, the same button signs it in.
        addAccount("carol@example.com", type)
        click(button)
        assertTrue(screen is RegisteredProductFragment)
        assertEquals("carol@example.com", user!!.email)
    }

    @Test
    fun googleSignsInTheDevicesGoogleAccount() =
        signsInTheDeviceAccountOf(R.id.btGoogle, AuthHelper.GOOGLE, AuthHelper.FACEBOOK)

    @Test
    fun facebookSignsInTheDevicesFacebookAccount() =
        signsInTheDeviceAccountOf(R.id.btFacebook, AuthHelper.FACEBOOK, AuthHelper.GOOGLE)

    @Test
    fun userWithoutAnEmailCountsAsSignedOut() {
        // A user whose email is only a space starts signed out.
        signedIn(" ")
        launch()
        assertTrue(screen is NoLoginFragment)
        assertNull(user)
    }

    @Test
    fun accountCheckErrorsOtherThanUnknownAddressStayOnLogin() {
        openLogin()
        val login = screen as LoginFragment
        // A non-Firebase error shows the generic error dialog.
        activity.checkAccountErrorHandle("email", true, IllegalStateException("offline"), EmailErrorCallback(login, "email"))
        idle()
        assertEquals(string(R.string.Error_occurred), dialogText())
        dialogClick(R.id.btnClose)
        // The same code as the stub's unknown-address error but a different message; the app stays
        // on the login screen.
        val otherError = FirebaseFunctionsException("quota", FirebaseFunctionsException.Code.NOT_FOUND)
        activity.checkAccountErrorHandle("email", true, otherError, EmailErrorCallback(login, "email"))
        idle()
        assertTrue(screen is LoginFragment)
    }
}

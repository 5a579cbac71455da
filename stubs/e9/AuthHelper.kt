/*
 * Stand-in for Firebase Auth with its Google and Facebook sign-in, sign-in services that are not
 * served and not rebuilt here. Google and Facebook sign in the account that the device holds for
 * that provider (android.accounts.AccountManager), the account's name being its email; an email
 * sign-in link is made and logged, not mailed, and signs in that address when the app opens it.
 * The signed-in user lasts for the app's life.
 */
package e9

import android.accounts.AccountManager
import android.content.Context
import android.net.Uri
import android.util.Log
import java.util.UUID

class AuthUserInfo(val providerId: String, val email: String?)

class AuthUser(val id: String, val email: String?, val providerData: List<AuthUserInfo>)

class AuthHelper private constructor(private val app: Context) {

    var currentUser: AuthUser? = null
        private set

    /** Each link sent in the app's life, with the address it was sent for. */
    private val sentLinks = mutableMapOf<String, String>()

    /**
     * Signs in the first account of that type on the device; null, still signed out, when the
     * device holds none.
     */
    fun signIn(accountType: String): AuthUser? {
        val account = AccountManager.get(app).getAccountsByType(accountType).firstOrNull() ?: return null
        return signIn(accountType, account.name)
    }

    private fun signIn(providerId: String, email: String): AuthUser {
        val id = UUID.nameUUIDFromBytes("$providerId/$email".toByteArray()).toString()
        return AuthUser(id, email, listOf(AuthUserInfo(providerId, email))).also { currentUser = it }
    }

    fun isSignInWithEmailLink(link: String): Boolean =
        link.startsWith("$LINK?") && Uri.parse(link).getQueryParameter("oobCode") != null

    /** Signs in that address with a link sent to it; null, the user unchanged, for any other link. */
    fun signInWithEmailLink(email: String, link: String): AuthUser? =
        if (sentLinks[link] == email) signIn(EMAIL, email) else null

    fun signOut() {
        currentUser = null
    }

    fun sendSignInLink(email: String) {
        val link = Uri.parse(LINK).buildUpon()
            .appendQueryParameter("email", email)
            .appendQueryParameter("oobCode", UUID.randomUUID().toString())
            .build()
        sentLinks[link.toString()] = email
        Log.i(TAG, "sign-in link for $email: $link")
    }

    companion object {
        const val GOOGLE = "com.google"
        const val FACEBOOK = "com.facebook.auth.login"
        private const val EMAIL = "password"
        private const val TAG = "AuthHelper"
        private const val LINK = "https://auth.vendor.example/signin"
        private var instance: AuthHelper? = null

        @JvmStatic
        fun getInstance(app: Context): AuthHelper =
            instance?.takeIf { it.app === app } ?: AuthHelper(app).also { instance = it }
    }
}

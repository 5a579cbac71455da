/*
 * Stand-in for Firebase Auth with its Google and Facebook sign-in, sign-in services that are not
 * served and not rebuilt here. Google and Facebook sign in the account that the device holds for
 * that provider (android.accounts.AccountManager), the account's name being its email; an email
 * sign-in link is made and logged, not mailed. The signed-in user lasts for the app's life.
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

    /**
     * Signs in the first account of that type on the device; null, still signed out, when the
     * device holds none.
     */
    fun signIn(accountType: String): AuthUser? {
        val account = AccountManager.get(app).getAccountsByType(accountType).firstOrNull() ?: return null
        val id = UUID.nameUUIDFromBytes("$accountType/${account.name}".toByteArray()).toString()
        currentUser = AuthUser(id, account.name, listOf(AuthUserInfo(accountType, account.name)))
        return currentUser
    }

    fun signOut() {
        currentUser = null
    }

    fun sendSignInLink(email: String) {
        val link = Uri.parse(LINK).buildUpon()
            .appendQueryParameter("email", email)
            .appendQueryParameter("oobCode", UUID.randomUUID().toString())
            .build()
        Log.i(TAG, "sign-in link for $email: $link")
    }

    companion object {
        const val GOOGLE = "com.google"
        const val FACEBOOK = "com.facebook.auth.login"
        private const val TAG = "AuthHelper"
        private const val LINK = "https://auth.vendor.example/signin"
        private var instance: AuthHelper? = null

        @JvmStatic
        fun getInstance(app: Context): AuthHelper =
            instance?.takeIf { it.app === app } ?: AuthHelper(app).also { instance = it }
    }
}

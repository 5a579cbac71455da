package com.garvilor.support.tools

import android.content.Context
import com.google.firebase.Firebase
import com.google.firebase.functions.functions
import e9.AuthHelper
import gc.AppPreferences
import gc.QueryCallback
import java.util.Locale
import ya.AppHolder

/**
 * The support server's calls. Each answers through its callback: the result's data on success,
 * otherwise null and the error. Calls for the signed-in user send that user's email.
 */
class GarvilorFirebaseApi(private val context: Context) {

    /**
     * The default locale's language code, such as "en".
     */
    val language: String
        get() = Locale.getDefault().language

    /**
     * Null when no one is signed in; AppHolder.app must already be set.
     */
    private val userEmail: String?
        get() = AuthHelper.getInstance(AppHolder.app).currentUser?.email

    private fun call(name: String, email: String?, callback: QueryCallback) {
        // Every call sends one parameter, "email", which may be null.
        Firebase.functions.getHttpsCallable(name).call(hashMapOf("email" to email))
            .addOnCompleteListener { task ->
                if (task.isSuccessful) callback.complete(task.result.data, null)
                else callback.complete(null, task.exception)
            }
    }

    fun checkEmailRegistrySupportAccount(email: String, callback: QueryCallback) =
        call("checkEmailRegistrySupportAccount", email, callback)

    fun checkEmailPrivacySigningStatus(email: String, callback: QueryCallback) =
        call("checkEmailPrivacySigningStatus", email, callback)

    /** Records that the owner of this address agreed to the privacy terms. */
    fun signPrivacy(email: String?, callback: QueryCallback) = call("signPrivacy", email, callback)

    fun queryUserRegisteredProductList(callback: QueryCallback) =
        call("queryUserRegisteredProductList", userEmail, callback)

    /**
     * The server function's name differs from this method's.
     */
    fun deleteUserFirebaseAccount(callback: QueryCallback) = call("deleteUserAccount", userEmail, callback)

    /** Sends the sign-in link to the address stored by the login screen. */
    fun buildActionCodeSettings() {
        // Nothing is sent when no address is stored; the address is read fresh on each call.
        AppPreferences(context).getFirebaseSignInEmail()?.let {
            AuthHelper.getInstance(AppHolder.app).sendSignInLink(it)
        }
    }
}

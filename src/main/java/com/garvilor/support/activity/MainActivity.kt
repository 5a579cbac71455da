package com.garvilor.support.activity

import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import com.garvilor.support.R
import com.garvilor.support.tools.CustomDialog
import com.garvilor.support.tools.GarvilorFirebaseApi
import com.google.firebase.functions.FirebaseFunctionsException
import e9.AuthHelper
import e9.AuthUser
import gc.AppPreferences
import gc.QueryCallback
import ya.AppHolder

class MainActivity : AppCompatActivity() {

    lateinit var mCustomDialog: CustomDialog
    var sharedPreferences: AppPreferences? = null
    lateinit var garvilorFirebaseApi: GarvilorFirebaseApi

    /**
     * False when there is no active network.
     */
    val isNetworkConnected: Boolean
        get() = getSystemService(ConnectivityManager::class.java).activeNetworkInfo?.isConnected == true

    /**
     * Throws if read before setContentView, or if the layout's navHostFragment is not a
     * NavHostFragment.
     */
    private val navHostFragment: NavHostFragment
        get() = supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, which may already restore the fragments that read them.
        AppHolder.app = application
        mCustomDialog = CustomDialog(this, null)
        sharedPreferences = AppPreferences(this)
        garvilorFirebaseApi = GarvilorFirebaseApi(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }

    /**
     * onNewIntent runs before onResume, so onResume reads this new link.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Without this, intent would still hold the old intent and its link.
        setIntent(intent)
    }

    /**
     * Completes the email sign-in with a link the activity was started or reached with, for the
     * address the login screen stored. Runs after the start has routed, so its result stays shown.
     */
    override fun onResume() {
        super.onResume()
        val link = intent.data?.toString() ?: return
        // Cleared so a later onResume does not complete the same link a second time.
        intent.setData(null)
        val auth = AuthHelper.getInstance(application)
        if (auth.isSignInWithEmailLink(link)) {
            // With no stored address signedIn gets null and shows the error dialog.
            signedIn(sharedPreferences?.getFirebaseSignInEmail()?.let { auth.signInWithEmailLink(it, link) })
        }
    }

    fun setStatusBarColor(colorRes: Int) {
        // Takes a color resource id, not a color value.
        window.statusBarColor = getColor(colorRes)
    }

    /**
     * Only NameNotFoundException means not installed; any other exception propagates.
     */
    fun isAppInstalled(packageName: String): Boolean = try {
        packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    /**
     * Null before the first destination is shown.
     */
    fun getCurrentNavigationFragment(): Fragment? =
        navHostFragment.childFragmentManager.primaryNavigationFragment

    fun signInGoogle(actionMode: Int) = signIn(AuthHelper.GOOGLE)

    fun signInFacebook(actionMode: Int) = signIn(AuthHelper.FACEBOOK)

    private fun signIn(accountType: String) = signedIn(AuthHelper.getInstance(application).signIn(accountType))

    /** A failed sign-in leaves the user signed out and shows the error dialog. */
    private fun signedIn(user: AuthUser?) {
        if (user == null) {
            mCustomDialog.showErrorDialog(R.string.Error_occurred)
        } else {
            showOnly(R.id.registeredProductFragment)
        }
    }

    /** Shows the welcome routing again, which leads a signed-out user to the no-login screen. */
    fun signOut(reason: Int) {
        // Signed out first, so the welcome routing already sees a signed-out user.
        AuthHelper.getInstance(application).signOut()
        showOnly(R.id.welcomeFragment)
    }

    /**
     * A server error goes back to the screen's callback; any other error is shown when
     * showErrorDialog is set.
     */
    fun checkAccountErrorHandle(tab: String, showErrorDialog: Boolean, error: Exception?, callback: QueryCallback) {
        // The callback gets a null result and the server error.
        if (error is FirebaseFunctionsException) {
            callback.complete(null, error)
        } else if (showErrorDialog) {
            mCustomDialog.showErrorDialog(R.string.Error_occurred)
        }
    }

    /** Opens that screen with nothing left behind it to go back to. */
    private fun showOnly(destination: Int) {
        // Popping up to nav_graph inclusively clears the whole back stack, so back cannot return
        // to the sign-in screens.
        navHostFragment.navController.navigate(destination, null,
            NavOptions.Builder().setPopUpTo(R.id.nav_graph, true).build())
    }
}

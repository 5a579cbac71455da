/*
 * A base for the app's fragments that ties each screen to the hosting MainActivity and gives it a
 * main-thread coroutine scope, shared dialog access, stored preferences and a back-press callback.
 * onAttach stores the activity first, because onCreate reads the activity's dialog and registers
 * the callback through it. Subclasses then call the checks here for network, rating timing and
 * sign-in. onDestroy cancels the coroutines, removes the callback and dismisses the dialog.
 */
package com.garvilor.support.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.OnBackPressedDispatcher
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import com.garvilor.support.R
import com.garvilor.support.activity.MainActivity
import com.garvilor.support.tools.CustomDialog
import e9.AuthHelper
import gc.AppPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import ya.AppHolder

/**
 * Coroutines launched from a subclass run on the main dispatcher and are cancelled together in
 * onDestroy.
 */
abstract class BaseFragment : Fragment(), CoroutineScope by CoroutineScope(Dispatchers.Main) {

    lateinit var mActivity: MainActivity
    var mCustomDialog: CustomDialog? = null
    var preFragment: String? = null
    var loginMethod: String? = null
    lateinit var callback: OnBackPressedCallback
    lateinit var sharedPreferences: AppPreferences
    companion object {
        private const val TAG = "BaseFragment"
        const val ACTION_OLD_ACCOUNT = 0
        const val ACTION_NEW_ACCOUNT =1

        const val ARG_PREFRAGMENT   = "preFragment"
        const val ARG_ACTION        = "ACTION"
        const val ARG_LOGIN_METHOD  = "loginMethod"
    }

    /**
     * Resolved lazily because the activity is only available once the fragment is attached.
     */
    val dispatcher: OnBackPressedDispatcher by lazy {
        requireActivity().onBackPressedDispatcher
    }

    /**
     * Returns false after showing the no-network dialog, so a caller can stop at once; with no
     * dialog set, it just returns false.
     */
    fun checkNetworkProcess() : Boolean {
        if (!mActivity.isNetworkConnected) {
            mCustomDialog?.showNoNetworkDialog()
            return false
        }
        return true
    }

    fun isRatingTime() : Boolean {
        val nextTimeRatingStart = sharedPreferences.getNextTimeRatingTimestamp()
        // A stored value of 1 or less never counts as due. A value T counts from the moment the
        // current time reaches T.
        if (nextTimeRatingStart > 1 && System.currentTimeMillis() >= nextTimeRatingStart)
            return true
        return false
    }

    fun isUserSignIn() : Boolean {
        // Counts a user as signed in only when one of its provider entries has a non-blank email.
        // The loop keeps the last such email. A user with none is signed out and yields false, as
        // does having no current user.
        var mAuthHelper= AuthHelper.getInstance(AppHolder.app)
        mAuthHelper.currentUser?.apply {
            var email : String? = null
            for (authUserInfo in providerData) {
                if (authUserInfo.email.isNullOrBlank() == false) {
                    email = authUserInfo.email

                }
            }
            if (email.isNullOrEmpty()) {
                mAuthHelper.signOut()
            }
            else return true
        }

        return false
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = (activity as MainActivity)
    }

    open fun onBackPressed() {
        if (callback.isEnabled) {
            callback.handleOnBackPressed()
        }
        // Always hands back to the dispatcher afterwards, whether or not the callback ran.
        requireActivity().onBackPressedDispatcher.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built from the activity that onAttach already stored, so onCreate must not run before
        // attachment.
        sharedPreferences = AppPreferences(activity)
        mCustomDialog = mActivity.mCustomDialog
        arguments?.apply {
            if (containsKey(ARG_PREFRAGMENT)) {
                preFragment = getString(ARG_PREFRAGMENT)
            }
            if (containsKey(ARG_LOGIN_METHOD)) {
                loginMethod = getString(ARG_LOGIN_METHOD)
            }
        }
        //Pass false to not enable this callback by default
        callback = dispatcher.addCallback(this, false) {
            onBackPressed()
        }
    }

    override fun onDestroy() {
        // onCreate may not have run, so the lateinit callback is checked before use. It is
        // removed, not run: running it would press back once more for every destroyed screen.
        if (this::callback.isInitialized) {
            callback.remove()
        }
        cancel()
        mCustomDialog?.dismiss()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
        // Re-reads the activity's dialog on every start, so the fragment uses whatever dialog the
        // activity holds at that point.
        mCustomDialog = mActivity.mCustomDialog
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

     fun sendAuthEmailAndShowDialog(listener : CustomDialog.ButtonAction?) {
        // Builds the action code settings, records the send time in preferences, then shows the
        // confirmation dialog with the caller's button listener.
        mActivity.garvilorFirebaseApi.buildActionCodeSettings()
        sharedPreferences.setOptSendTime()
        mCustomDialog?.showFinishDialog(R.drawable.email_add,
            R.string.NewEmailSigninMes, listener)
    }

}

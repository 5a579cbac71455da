/*
 * The agree button first goes through checkNetworkProcess and then through MainActivity's shared
 * GarvilorFirebaseApi. A null result means failure, because that API answers a failed call with
 * null and the error.
 */
package com.garvilor.support.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.navigation.fragment.findNavController
import com.garvilor.support.R
import com.garvilor.support.tools.CustomDialog
import com.garvilor.support.view.CustomActionBar

/**
 * Shows the privacy page; agreeing records the privacy signing for the stored address, then, for
 * the email sign-in, sends the link and returns to the login screen.
 */
class PrivacyFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_privacy, container, false)
        view.findViewById<CustomActionBar>(R.id.customActionBar).setOnLeftIconClickListener { onBackPressed() }
        view.findViewById<WebView>(R.id.webView).apply {
            webViewClient = WebFragmentClient()
            loadUrl(getString(R.string.CustomSupportVCPrivacyURL))
        }
        view.findViewById<View>(R.id.btAgree).setOnClickListener { agree() }
        return view
    }

    private fun agree() {
        // When checkNetworkProcess returns false, nothing is sent and the screen stays as it is.
        if (!checkNetworkProcess()) {
            return
        }
        // The address is the one stored in preferences; when none is stored, null is sent as the
        // email.
        mActivity.garvilorFirebaseApi.signPrivacy(sharedPreferences.getFirebaseSignInEmail()) { result, _ ->
            if (result == null) {
                mCustomDialog?.showErrorDialog(R.string.Error_occurred)
            } else if (loginMethod == "email") {
                sendAuthEmailAndShowDialog(object : CustomDialog.ButtonAction {
                    override fun buttonAction() {
                        findNavController().popBackStack()
                    }
                })
            }
        }
    }
}

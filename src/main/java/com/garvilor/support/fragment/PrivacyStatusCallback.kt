/*
 * Handles the privacy-signing status reply for an email. A result containing privacyId0 and
 * "false", in any case, sends the user to the privacy page. Any other privacyId0 result sends the
 * auth email and refreshes the cooldown display. A null result goes to the activity's error
 * handler.
 */
package com.garvilor.support.fragment

import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController

import com.garvilor.support.R

import gc.QueryCallback

import java.util.Locale

class PrivacyStatusCallback(private var fragment: LoginFragment) : QueryCallback {
    override fun complete(result: Any?, error: Any?) {
        if (result != null) {
            // A non-null result without privacyId0 is ignored.
            if (result.toString().contains("privacyId0")) {
                result.toString().lowercase(Locale.ROOT).let {
                    if (it.contains("false")) {
                        val bundles = bundleOf("loginMethod" to "email")
                        fragment.mCustomDialog?.dismiss()
                        fragment.findNavController()
                            .navigate(R.id.action_loginFragment_to_privacyFragment, bundles)

                    } else {
                        fragment.sendAuthEmailAndShowDialog(DialogButtonAction())
                        fragment.emailAuthTimeCheck()
                    }
                }
            }
        } else {
            fragment.mActivity.checkAccountErrorHandle("email", true, error as Exception?, EmailErrorCallback(fragment, "email"))
        }
    }
}

/*
 * Both buttons take the same navigation action to the login screen. Only the ARG_ACTION value in
 * the bundle tells that screen which button was pressed.
 */
package com.garvilor.support.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import com.garvilor.support.R

/**
 * The screen of a signed-out user: sign in or sign up, both on the login screen.
 */
class NoLoginFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_no_login, container, false)
        view.findViewById<View>(R.id.btSignIn).setOnClickListener { openLogin(ACTION_OLD_ACCOUNT) }
        view.findViewById<View>(R.id.btSignUp).setOnClickListener { openLogin(ACTION_NEW_ACCOUNT) }
        return view
    }

    private fun openLogin(action: Int) {
        // The action id is looked up from the current destination, so this works only while this
        // fragment is the screen shown.
        findNavController().navigate(R.id.action_noLoginFragment_to_loginFragment, bundleOf(ARG_ACTION to action))
    }
}

/*
 * Runs the sign-in and sign-up screen: the action mode from the arguments picks the title texts
 * and is passed to the Facebook and Google sign-in calls. The email button checks the address,
 * saves it, and asks the API whether it has a support account. A known email goes on to a
 * privacy-status check in PrivacyStatusCallback. Otherwise the activity's error handler calls back
 * into uiErrorHandle, which opens the privacy page for unregistered users. emailAuthTimeCheck
 * applies a 60-second resend cooldown from the stored send time. It runs on every onStart, and
 * onStop cancels its timer.
 */
package com.garvilor.support.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.os.bundleOf
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.fragment.findNavController

import com.garvilor.support.R
import com.garvilor.support.databinding.FragmentLoginBinding

import gc.QueryCallback

import com.google.firebase.functions.FirebaseFunctionsException

import kotlin.properties.Delegates

class LoginFragment : BaseFragment() {

    /**
     * Reading this before it is set throws. It is set only in onCreate when arguments exist, and
     * falls back to ACTION_OLD_ACCOUNT when the key is missing.
     */
    private var actionMode: Int by Delegates.notNull()
    /**
     * Whole seconds left in the resend cooldown; zero or negative once it has passed.
     */
    private var resendTimeSec: Long = 0
    private lateinit var binding: FragmentLoginBinding
    /**
     * Built anew by each emailAuthTimeCheck that finds time remaining; null until then.
     */
    private var timer: CountDownTimer? = null
    /**
     * Epoch milliseconds at which a new email may be sent: the stored send time plus 60000.
     */
    private var otpTimestamp: Long = 0

    companion object {
        private const val TAG = "LoginFragment"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            actionMode = it.getInt(ARG_ACTION, ACTION_OLD_ACCOUNT)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        binding = FragmentLoginBinding.inflate(inflater, container, false)
        mActivity.setStatusBarColor(R.color.onboard_main)

        binding.btEmail.setOnClickListener { buttonOnClick_Email() }
        binding.btFacebook.setOnClickListener { facebookButtonOnClick() }
        binding.btGoogle.setOnClickListener { googleButtonOnClick() }

        binding.customActionBar.setOnLeftIconClickListener { closeButtonOnClick() }

        // Must follow the inflate, because UiInit writes to the binding.
        UiInit()

        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // Runs on each start, so the button state is rebuilt from the stored send time after
        // onStop has cancelled the timer.
        emailAuthTimeCheck()
    }

    override fun onStop() {
        super.onStop()
        timer?.cancel()
    }

    private fun closeButtonOnClick() {
        onBackPressed()
    }

    /**
     * Any mode other than the two constants leaves the layout's own texts in place.
     */
    fun UiInit() {
        // 1: sign up, 0: sign in
        if (actionMode == ACTION_NEW_ACCOUNT) {
            binding.tvLoginTitle.setText(R.string.MKNewSignUpVCTitle)
            binding.tvLoginMes.setText(R.string.MKNewSignUpVCMes)
        } else if (actionMode == ACTION_OLD_ACCOUNT) {
            binding.tvLoginTitle.setText(R.string.MKSignInVCTitle)
            binding.tvLoginMes.setText(R.string.MKSignInVCMes)
        }
    }

    private fun facebookButtonOnClick() {
        // When the network check fails, the click does nothing more.
        if (!checkNetworkProcess()) {
            return
        }
        mActivity.signInFacebook(actionMode)
    }

    private fun googleButtonOnClick() {
        if (!checkNetworkProcess()) {
            return
        }
        mActivity.signInGoogle(actionMode)
    }

    @SuppressLint("StringFormatMatches")
    fun buttonOnClick_Email() {
        if (!checkNetworkProcess()) {
            return
        }

        val email = binding.etEmailAddress.text.toString()
        // An invalid address only shows a toast; nothing is saved and no lookup runs.
        if (isEmailValid(email)) {
            sharedPreferences.setFirebaseSignInEmail(email)
            fetchSignInMethodsForEmail(email)
        } else {
            Toast.makeText(context, R.string.MK_ERR_EMAIL_INVALID, Toast.LENGTH_SHORT).show()
        }
    }

    private fun isEmailValid(email: CharSequence?): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(email.toString()).matches()
    }

    private fun fetchSignInMethodsForEmail(email: String) {
        if (email.isNotEmpty()) {
            checkEmailRegistrySupportAccount(email)
        }
    }

    fun checkEmailRegistrySupportAccount(email: String){
        mActivity.garvilorFirebaseApi.checkEmailRegistrySupportAccount(email, object :
            QueryCallback {
            override fun complete(result: Any?, error: Any?) {
                // A non-null result means the email has an account, so its privacy status is
                // checked next. Otherwise the error goes to the activity's handler with an
                // EmailErrorCallback.
                if (result != null) {
                    mActivity.garvilorFirebaseApi.checkEmailPrivacySigningStatus(email, PrivacyStatusCallback(this@LoginFragment))
                    return
                }
                mActivity.checkAccountErrorHandle("email", true, error as Exception?, EmailErrorCallback(this@LoginFragment,  "email"))
            }
        })
    }

    @SuppressLint("SetTextI18n")
    fun emailAuthTimeCheck(){

        // set time out ui
        otpTimestamp = sharedPreferences.getOptSendTime() + 60000
        // Example: send time 10000 and now 30500 give otpTimestamp 70000 and (70000 - 30500) /
        // 1000 = 39 seconds; the division truncates.
        resendTimeSec = (otpTimestamp - System.currentTimeMillis()) / 1000
        if (resendTimeSec > 0) {
            timer = object : CountDownTimer(resendTimeSec * 1000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    val sec = millisUntilFinished / 1000
                    // Adds one because the division truncates: with 38.9 s left, sec is 38, so the
                    // label shows 39.
                    binding.tvSigninSendWaitLabel.text = resources.getString(R.string.SigninSendWaitLabel, sec + 1)
                }

                override fun onFinish() {
                    binding.btEmail.isEnabled = true
                    binding.btEmail.setText(R.string.SigninSendLinkBtn)
                    binding.tvSigninSendWaitLabel.visibility = View.INVISIBLE
                }
            }
        }
        // A time in the past means no cooldown: the button reads as a first send. Otherwise it is
        // disabled and reads as a resend.
        if (otpTimestamp <= System.currentTimeMillis()) {
            binding.btEmail.isEnabled = true
            binding.btEmail.setText(R.string.SigninSendLinkBtn)
        } else {
            binding.btEmail.isEnabled = false
            binding.btEmail.setText(R.string.SigninResendLinkBtn)
        }
        if (resendTimeSec > 0) {
            binding.tvSigninSendWaitLabel.text = resources.getString(R.string.SigninSendWaitLabel ,resendTimeSec)
            binding.tvSigninSendWaitLabel.visibility = View.VISIBLE
            // The timer's callbacks write to the binding, so it is cancelled when the view is
            // destroyed. Each call with time remaining adds another observer.
            viewLifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
                override fun onDestroy(owner: LifecycleOwner) {
                    timer?.cancel()
                }
            })
            // The timer is non-null here, because it was created under the same resendTimeSec > 0
            // condition.
            timer?.start()
        } else {
            binding.tvSigninSendWaitLabel.visibility = View.INVISIBLE
        }
    }

    /**
     * Acts only on a FirebaseFunctionsException with code NOT_FOUND on the email tab whose message
     * contains "user not registry". Every other error is ignored here.
     */
    fun uiErrorHandle(tab: String, error: Exception){

        if (error is FirebaseFunctionsException) {
            val errorCode  = error.code

            if (errorCode == FirebaseFunctionsException.Code.NOT_FOUND) {

                val message =  error.message

                if (message !=null && tab == "email") {
                    if (message.contains("user not registry")){
                        // user not registered go to privacy page
                        val bundles = bundleOf("preFragment" to "LoginFragment", "loginMethod" to "email")
                        // Dismisses any open dialog before leaving for the privacy page.
                        mCustomDialog?.dismiss()
                        findNavController().navigate(R.id.privacyFragment, bundles)
                        return

                    }

                }
            }
        }
    }
}

/*
 * Builds the account screen. It shows the signed-in email in the logout label and asks for
 * confirmation before signing out. It runs a two-step confirmation before deleting the account
 * remotely, then shows a success or failure dialog. The privacy link opens the web screen with an
 * ACTION argument. The binding must be set in onCreateView before onViewCreated wires the views.
 * Dialogs go through the inherited mCustomDialog, and each step does nothing when mCustomDialog is
 * null. Sign-out goes through the activity.
 */
package com.garvilor.support.fragment

import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import com.garvilor.support.R
import com.garvilor.support.activity.MainActivity
import com.garvilor.support.tools.CustomDialog
import e9.AuthHelper
import com.garvilor.support.databinding.FragmentAccountBinding
import ya.AppHolder

public class AccountFragment : BaseFragment() {

    /**
     * This is set in onCreateView, and reading it before that throws because it is lateinit.
     */
    private lateinit var binding: FragmentAccountBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentAccountBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.customActionBar?.setOnLeftIconClickListener(View.OnClickListener { onBackPressed() })

        // The last provider entry with a non-blank email wins. For example, entries with emails ""
        // and "a@b" give "a@b". A null email fails the == false test and is skipped, and with no
        // match the label gets "".
        var userName : String? = null
        val user = AuthHelper.getInstance(AppHolder.app).currentUser
        val fieldList = user?.providerData
        if(user != null && fieldList != null) {
            for (field in fieldList) {
                if(field.email?.isBlank() == false) {
                    userName = field.email
                }
            }
        }
        binding?.tvWebLoginLabel?.setText(resources.getString(R.string.MKAccountLogoutLabel, userName?: ""))
        binding?.tvWebLoginLabel?.setOnClickListener(View.OnClickListener { view ->
            mCustomDialog?.showLogoutConfirmDialog(getActivity() as MainActivity, object: CustomDialog.ConfirmAction {
                override fun buttonOKAction() {
                    // The OK button of the logout dialog signs out through the activity with
                    // argument 0.
                    mActivity.signOut(0)
                }

                override fun buttonCancelAction() {

                }

            }
            )
        })

        // Deletion goes through two confirmations, first deleteAccountConfirm1 and then
        // deleteAccountConfirm2.
        binding?.tvAccountDelete?.setOnClickListener(View.OnClickListener { view -> deleteAccountConfirm1() })


        val tvPrivacyLink = binding?.tvPrivacyLink
        // OR-ing the flag adds underlining and keeps the paint flags already set.
        tvPrivacyLink?.setPaintFlags(tvPrivacyLink!!.getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG)
        tvPrivacyLink?.setOnClickListener(View.OnClickListener { view ->
            val arguments = bundleOf(
                "ACTION" to SupportAction.ACTION_CUSTOM_SUPPORT_PRIVACY.ordinal, )
            findNavController().navigate(R.id.action_accountFragment_to_webFragment, arguments)
        })

    }

    /**
     * First warning dialog. OK moves on to the second confirmation, and Cancel does nothing.
     */
    fun deleteAccountConfirm1() {
        mCustomDialog?.let {
            val confirm1Message = resources.getString(R.string.MKDeleteAccountConfirmMes1)
            it.showCustomDialog(R.drawable.warning, null, confirm1Message, object : CustomDialog.ConfirmAction {
                override fun buttonOKAction() {
                    deleteAccountConfirm2()
                }

                override fun buttonCancelAction() {
                }

            })
        }

    }

    /**
     * Second warning dialog. OK shows a progress dialog and requests the remote deletion, and the
     * callback dismisses the progress before showing the result.
     */
    fun deleteAccountConfirm2() {
        mCustomDialog?.let {
            val confirm2Message = resources.getString(R.string.MKDeleteAccountConfirmMes2)
            it.showCustomDialog(R.drawable.warning, null, confirm2Message, object : CustomDialog.ConfirmAction {
                override fun buttonOKAction() {
                    mCustomDialog?.showProgressDialog(0)
                    mActivity.garvilorFirebaseApi.deleteUserFirebaseAccount { isSuccess, err ->
                        mCustomDialog?.dismiss()
                        // A null or false isSuccess counts as failure, and err is not used.
                        if(isSuccess != null && isSuccess != false) {
                            deleteAccountSuccessMes()
                        } else {
                            deleteAccountFailMes()
                        }
                    }
                }

                override fun buttonCancelAction() {

                }

            })
        }
    }

    fun deleteAccountFailMes() {
        mCustomDialog?.showErrorDialog(R.string.Error_occurred)
    }

    /**
     * Reads the current user again, after deletion, to put the email into the success message.
     * Confirming that dialog signs out with argument 0.
     */
    fun deleteAccountSuccessMes() {
        mCustomDialog?.let {
            val user = AuthHelper.getInstance(AppHolder.app).currentUser
            val message = resources.getString(R.string.MKDeleteAccountSuccMes, "${user?.email}")

            it.showFinishDialog(message, object : CustomDialog.ButtonAction {
                override fun buttonAction() {
                    (getActivity() as MainActivity).signOut(0)
                }
            })
        }
    }

    /**
     * The factory attaches an empty Bundle, so the fragment reads no arguments of its own.
     */
    companion object {
        /**
         * Factory method that creates a new instance of this fragment
         * with an empty argument bundle; the parameters are not used.
         *
         * @return A new instance of fragment AccountFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            AccountFragment().apply {
                arguments = Bundle().apply {
                }
            }

        private const val TAG = "AccountFragment"
    }
}

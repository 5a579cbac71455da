/*
 * Builds and shows the app's modal dialogs (errors, confirmations, success notices, a name prompt,
 * a progress spinner, the rating prompts and a QR code permission notice), all through one held
 * AlertDialog reference. Each show method first dismisses whatever dialog is held, then creates a
 * new AlertDialog, inflates a layout, fills its views and wires its buttons. Most show calls then
 * apply the dialog_width dimension as a fixed width with wrap-content height. Button handlers
 * dismiss the dialog before running the caller's ButtonAction or ConfirmAction. That order lets a
 * callback open the next dialog on this same instance without having it closed straight away.
 */
package com.garvilor.support.tools

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.NavHostFragment
import com.garvilor.support.R
import com.garvilor.support.activity.MainActivity
import e9.AuthHelper
import gc.AppPreferences
import com.google.android.play.core.review.ReviewManagerFactory
import ya.AppHolder

/**
 * Keeps at most one live dialog: mAlertDialog always points at the most recently created dialog,
 * so any show call replaces the one before it. A dialog passed into the constructor is closed by
 * the first show call.
 */
class CustomDialog(val context: Context, var mAlertDialog: AlertDialog?) {
    /**
     * Callback for dialogs with a single button; it runs after the dialog has been dismissed.
     */
    interface ButtonAction {
        fun buttonAction()
    }
    /**
     * Callback for two-button dialogs: buttonOKAction for the confirm button, buttonCancelAction
     * for the cancel button, each after dismissal.
     */
    interface ConfirmAction {
        fun buttonOKAction()
        fun buttonCancelAction()
    }
    /**
     * Only closes a dialog that is currently showing; the reference is kept afterwards, so
     * repeated calls are harmless.
     */
    fun dismiss() {
        if (mAlertDialog != null && mAlertDialog!!.isShowing) {
            mAlertDialog?.dismiss()
        }
    }
    fun showErrorDialog(text: String){
        showErrorDialog(text, null)
    }
    /**
     * A resource id of zero or below stands for "no specific message", so 0 shows
     * R.string.Error_occurred.
     */
    fun showErrorDialog(res: Int) {
        if (res <= 0)
            showErrorDialog(context.resources.getString(R.string.Error_occurred))
        else
            showErrorDialog(context.resources.getString(res))
    }
    /**
     * Same fallback as the overload above, but the caller's action runs when the close button is
     * pressed.
     */
    fun showErrorDialog(res: Int, action: ButtonAction?) {
        if (res <= 0)
            showErrorDialog(context.resources.getString(R.string.Error_occurred), action)
        else
            showErrorDialog(context.resources.getString(res), action)
    }
    /**
     * The context must be an Activity, because the whole build runs inside runOnUiThread; this
     * overload can therefore be called from a background thread.
     */
    fun showErrorDialog(text: String, action: ButtonAction?) {
        (context as Activity).runOnUiThread {
            dismiss()

            mAlertDialog = AlertDialog.Builder(context, R.style.ShapeDialog).create()
            val view = View.inflate(context, R.layout.error_dialog, null)

            val tvMessage = view.findViewById<TextView>(R.id.tvMessage)
            tvMessage.text = text

            val btnClose = view.findViewById<Button>(R.id.btnClose)
            // Dismissing before the callback matters: if action opens another dialog here, that
            // new dialog is not the one closed.
            btnClose.setOnClickListener {
                dismiss()
                action?.buttonAction()
            }

            mAlertDialog?.setView(view)
            mAlertDialog?.setCanceledOnTouchOutside(false)
            // Neither the back key nor an outside touch closes the dialog, so the close button is
            // the only way out and action always gets its chance to run.
            mAlertDialog?.setCancelable(false)
            mAlertDialog?.show()
            // The fixed width is applied after show(), once the content view is in the dialog
            // window.
            mAlertDialog?.window?.let {
                it.setLayout(context.resources.getDimensionPixelSize(R.dimen.dialog_width), LinearLayout.LayoutParams.WRAP_CONTENT)
            }
        }
    }
    fun showNoNetworkDialog() {
        showErrorDialog(R.string.NETWORK_NOT_STABLE)
    }
    fun showNoNetworkDialog(action: ButtonAction?) {
        showErrorDialog(R.string.NETWORK_NOT_STABLE, action)
    }
    /**
     * Finish dialog with the default check_2 icon and a message taken from a string resource.
     */
    fun showFinishDialog(res: Int, action: ButtonAction?) {
        showFinishDialog(R.drawable.check_2, res, action)
    }
    /**
     * Runs on the calling thread, unlike showErrorDialog. Back-key cancelling is left enabled, and
     * closing the dialog that way runs neither callback.
     */
    fun showLogoutConfirmDialog(activity: MainActivity, action: ConfirmAction?) {
        dismiss()
        mAlertDialog = AlertDialog.Builder(context, R.style.ShapeDialog).create()
        val view = View.inflate(context, R.layout.default_custom_dialog, null)

        val ivIcon = view.findViewById<ImageView>(R.id.ivIcon)
        ivIcon?.setImageResource(R.drawable.question)

        val tvTitle = view.findViewById<TextView>(R.id.tvTitle)
        tvTitle?.visibility = View.GONE

        val tvMessage = view.findViewById<TextView>(R.id.tvMessage)

        // The last item with a non-blank name is shown in the message
        var email: String? = null
        // If no provider has a non-blank email, the message gets an empty string in place of the
        // name.
        val profile = AuthHelper.getInstance(AppHolder.app).currentUser
        profile?.providerData?.forEach { item ->
            if (!item.email.isNullOrBlank()) {
                email = item.email
            }
        }

        // With no provider email, the format argument is an empty string, so the placeholder in
        // RegistredListSignoutConfiMes is filled with nothing.
        tvMessage?.text = String.format(activity.resources.getString(R.string.RegistredListSignoutConfiMes), email ?: "")

        val btnOK = view.findViewById<Button>(R.id.btnOK)
        btnOK?.setOnClickListener {
            dismiss()
            action?.buttonOKAction()
        }
        val btnCancel = view.findViewById<Button>(R.id.btnCancel)
        btnCancel?.setOnClickListener {
            dismiss()
            action?.buttonCancelAction()
        }

        mAlertDialog?.setView(view)
        mAlertDialog?.setCanceledOnTouchOutside(false)
        mAlertDialog?.show()
        mAlertDialog?.window?.let {
            it.setLayout(context.resources.getDimensionPixelSize(R.dimen.dialog_width), LinearLayout.LayoutParams.WRAP_CONTENT)
        }
    }

    /**
     * Name prompt that only closes itself through its cancel button, the back key or an accepted
     * name.
     */
    fun showProvideNameDialog(action: ConfirmAction?) {
        dismiss()
        mAlertDialog = AlertDialog.Builder(context, R.style.ShapeDialog).create()
        val view = View.inflate(context, R.layout.auth_provide_name_dialog, null)

        val etName = view.findViewById<EditText>(R.id.etName)
        val btnConfirm = view.findViewById<Button>(R.id.btnConfirm)
        btnConfirm?.setOnClickListener {
            // Only a zero-length entry is refused; whitespace counts as a name. A refused entry
            // leaves the dialog open and shows a toast instead.
            if(etName.text.toString().isNotEmpty()) {
                dismiss()
                // The name is stored before buttonOKAction runs, so the callback can already read
                // it from AppPreferences.
                AppPreferences(context).setFirebaseSignInUserName(etName.text.toString())
                action?.buttonOKAction()
            } else {
                Toast.makeText(context, "無效的名稱", Toast.LENGTH_LONG).show()
            }
        }
        val btnCancel = view.findViewById<Button>(R.id.btnCancel)
        btnCancel?.setOnClickListener {
            dismiss()
            action?.buttonCancelAction()
        }

        mAlertDialog?.setView(view)
        mAlertDialog?.setCanceledOnTouchOutside(false)
        mAlertDialog?.show()
        mAlertDialog?.window?.let {
            it.setLayout(context.resources.getDimensionPixelSize(R.dimen.dialog_width), LinearLayout.LayoutParams.WRAP_CONTENT)
        }
    }

    /**
     * Same as showFinishDialog(res, action), but for an already-built message string.
     */
    fun showFinishDialog(msg: String, action: ButtonAction?) {
        showFinishDialog(R.drawable.check_2, msg, action)
    }
    fun showFinishDialog(image: Int, res: Int, action: ButtonAction?) {
        dismiss()

        mAlertDialog = AlertDialog.Builder(context, R.style.ShapeDialog).create()
        val view = View.inflate(context, R.layout.finish_dialog, null)

        val ivIcon = view.findViewById<ImageView>(R.id.ivIcon)
        ivIcon?.setImageResource(image)

        val tvMessage = view.findViewById<TextView>(R.id.tvMessage)
        tvMessage.setText(res)
        // The title row is shown only for the NewEmailSigninMes message; every other resource gets
        // an icon, a message and the OK button only.
        view.findViewById<TextView>(R.id.tvTitle).visibility = if(res == R.string.NewEmailSigninMes) View.VISIBLE else View.GONE

        val btnOK = view.findViewById<Button>(R.id.btnOK)
        btnOK.setOnClickListener {
            dismiss()
            action?.buttonAction()
        }

        mAlertDialog?.setView(view)
        mAlertDialog?.setCanceledOnTouchOutside(false)
        mAlertDialog?.show()
        mAlertDialog?.window?.let {
            it.setLayout(context.resources.getDimensionPixelSize(R.dimen.dialog_width), LinearLayout.LayoutParams.WRAP_CONTENT)
        }
    }

    /**
     * Unlike the resource-id overload, this one always keeps the layout's default title
     * visibility.
     */
    fun showFinishDialog(image: Int, text: String, action: ButtonAction?) {
        dismiss()

        mAlertDialog = AlertDialog.Builder(context, R.style.ShapeDialog).create()
        val view = View.inflate(context, R.layout.finish_dialog, null)

        val ivIcon = view.findViewById<ImageView>(R.id.ivIcon)
        ivIcon?.setImageResource(image)

        val tvMessage = view.findViewById<TextView>(R.id.tvMessage)
        tvMessage.text = text

        val btnOK = view.findViewById<Button>(R.id.btnOK)
        btnOK.setOnClickListener {
            dismiss()
            action?.buttonAction()
        }

        mAlertDialog?.setView(view)
        mAlertDialog?.setCanceledOnTouchOutside(false)
        mAlertDialog?.show()
        mAlertDialog?.window?.let {
            it.setLayout(context.resources.getDimensionPixelSize(R.dimen.dialog_width), LinearLayout.LayoutParams.WRAP_CONTENT)
        }
    }

    /**
     * Passes 0 for both colours, which the full overload reads as "keep the layout's text colour".
     */
    fun showCustomDialog(image: Int, title: String?, text: String?, buttonAction: ConfirmAction, okText: String?, cancelText: String?) {
        showCustomDialog(image, title, text, buttonAction, okText, cancelText, 0, 0)
    }

    /**
     * okText or cancelText set to null keeps the layout's label. okColor and cancelColor are
     * colour resource ids resolved with context.getColor, and 0 leaves the colour unchanged.
     * setCancelable(false) on the builder blocks the back key, so one of the two callbacks always
     * ends the dialog.
     */
    fun showCustomDialog(image: Int, title: String?, text: String?, buttonAction: ConfirmAction, okText: String?, cancelText: String?, okColor: Int, cancelColor: Int) {
        (context as Activity).runOnUiThread {
            dismiss()

            mAlertDialog = AlertDialog.Builder(context, R.style.ShapeDialog).setCancelable(false).create()
            val view = View.inflate(context, R.layout.default_custom_dialog, null)

            val ivIcon = view.findViewById<ImageView>(R.id.ivIcon)
            ivIcon?.setImageResource(image)

            val tvTitle = view.findViewById<TextView>(R.id.tvTitle)
            // Both null and "" hide the title view, so no empty header row is drawn.
            if (title.isNullOrEmpty()) {
                tvTitle?.visibility = View.GONE
            } else {
                tvTitle?.text = title
                tvTitle?.visibility = View.VISIBLE
            }

            val tvMessage = view.findViewById<TextView>(R.id.tvMessage)
            tvMessage?.text = text

            val btnOK = view.findViewById<Button>(R.id.btnOK)
            if(okText != null && btnOK != null) btnOK.text = okText
            btnOK?.setOnClickListener {
                dismiss()
                buttonAction.buttonOKAction()
            }
            val btnCancel = view.findViewById<Button>(R.id.btnCancel)
            if(cancelText != null && btnCancel != null) btnCancel.text = cancelText

            if(okColor != 0)
                btnOK.setTextColor(context.getColor(okColor))
            if(cancelColor != 0)
                btnCancel.setTextColor(context.getColor(cancelColor))
            btnCancel?.setOnClickListener {
                dismiss()
                buttonAction.buttonCancelAction()
            }

            mAlertDialog?.setView(view)
            mAlertDialog?.setCanceledOnTouchOutside(false)
            mAlertDialog?.show()
            mAlertDialog?.window?.let {
                it.setLayout(context.resources.getDimensionPixelSize(R.dimen.dialog_width), LinearLayout.LayoutParams.WRAP_CONTENT)
            }
        }
    }

    /**
     * Two-button variant built on the calling thread with the layout's own button labels and
     * colours. Back-key cancelling stays enabled here, so a dismissal without either callback is
     * possible.
     */
    fun showCustomDialog(image: Int, title: String?, text: String?, buttonAction: ConfirmAction) {
        dismiss()

        mAlertDialog = AlertDialog.Builder(context, R.style.ShapeDialog).create()
        val view = View.inflate(context, R.layout.default_custom_dialog, null)

        val ivIcon = view.findViewById<ImageView>(R.id.ivIcon)
        ivIcon?.setImageResource(image)

        val tvTitle = view.findViewById<TextView>(R.id.tvTitle)
        if (title.isNullOrEmpty()) {
            tvTitle?.visibility = View.GONE
        } else {
            tvTitle?.text = title
            tvTitle?.visibility = View.VISIBLE
        }

        val tvMessage = view.findViewById<TextView>(R.id.tvMessage)
        tvMessage?.text = text

        val btnOK = view.findViewById<Button>(R.id.btnOK)
        btnOK?.setOnClickListener {
            dismiss()
            buttonAction.buttonOKAction()
        }
        val btnCancel = view.findViewById<Button>(R.id.btnCancel)
        btnCancel?.setOnClickListener {
            dismiss()
            buttonAction.buttonCancelAction()
        }

        mAlertDialog?.setView(view)
        mAlertDialog?.setCanceledOnTouchOutside(false)
        mAlertDialog?.show()
        mAlertDialog?.window?.let {
            it.setLayout(context.resources.getDimensionPixelSize(R.dimen.dialog_width), LinearLayout.LayoutParams.WRAP_CONTENT)
        }
    }

    /**
     * Single-button form of default_custom_dialog; the cancel button is removed from the layout
     * rather than left without a handler.
     */
    fun showCustomDialog(image: Int, title: String?, text: String?, buttonAction: ButtonAction) {
        dismiss()

        mAlertDialog = AlertDialog.Builder(context, R.style.ShapeDialog).create()
        val view = View.inflate(context, R.layout.default_custom_dialog, null)

        val ivIcon = view.findViewById<ImageView>(R.id.ivIcon)
        ivIcon?.setImageResource(image)

        val tvTitle = view.findViewById<TextView>(R.id.tvTitle)
        if (title.isNullOrEmpty()) {
            tvTitle?.visibility = View.GONE
        } else {
            tvTitle?.text = title
            tvTitle?.visibility = View.VISIBLE
        }

        val tvMessage = view.findViewById<TextView>(R.id.tvMessage)
        tvMessage?.text = text

        val btnOK = view.findViewById<Button>(R.id.btnOK)
        btnOK?.setOnClickListener {
            dismiss()
            buttonAction.buttonAction()
        }
        view.findViewById<Button>(R.id.btnCancel).visibility = View.GONE

        mAlertDialog?.setView(view)
        mAlertDialog?.setCanceledOnTouchOutside(false)
        mAlertDialog?.show()
        mAlertDialog?.window?.let {
            it.setLayout(context.resources.getDimensionPixelSize(R.dimen.dialog_width), LinearLayout.LayoutParams.WRAP_CONTENT)
        }
    }

    /**
     * Spinner with no buttons that neither back nor an outside touch can close, so the caller must
     * end it with dismiss(). A tipResId of zero or below hides the tip text.
     */
    fun showProgressDialog(tipResId: Int) {
        dismiss()
        mAlertDialog = AlertDialog.Builder(context, R.style.CustomProgressDialog).create()
        val view = View.inflate(context, R.layout.custom_progress_dialog_view, null)
        val textView = view.findViewById<TextView>(R.id.tvTip)
        if (tipResId <= 0) {
            textView.visibility = View.GONE
        } else {
            textView.visibility = View.VISIBLE
            textView.setText(tipResId)
        }
        // Zero spacing around the view lets the CustomProgressDialog style alone set the padding;
        // no width is forced, so the style's own size is kept.
        mAlertDialog?.setView(view, 0, 0, 0, 0)
        mAlertDialog?.setCanceledOnTouchOutside(false)
        mAlertDialog?.setCancelable(false)
        mAlertDialog?.show()
    }

    /**
     * Entry point of the rating flow: OK leads to the "feel good" dialog and Cancel to the "feel
     * bad" one. Each of those calls dismiss() first, which closes this dialog.
     */
    fun showRatingStartDialog(activity: MainActivity) {
        dismiss()
        mAlertDialog = AlertDialog.Builder(context, R.style.ShapeDialog).create()
        val view = View.inflate(context, R.layout.rating_start_dialog, null)
        val btnOK = view.findViewById<Button>(R.id.btnOK)
        val btnCancel = view.findViewById<Button>(R.id.btnCancel)
        btnOK.setOnClickListener {
            showRatingFeelGoodDialog(activity)
        }
        btnCancel.setOnClickListener {
            showRatingFeelBadDialog(activity)
        }
        // The non-null assertions rely on mAlertDialog having just been assigned above.
        mAlertDialog!!.setView(view)
        mAlertDialog!!.setCancelable(false)
        mAlertDialog!!.setCanceledOnTouchOutside(false)
        mAlertDialog!!.show()
        mAlertDialog!!.window?.let {
            it.setLayout(context.resources.getDimensionPixelSize(R.dimen.dialog_width), LinearLayout.LayoutParams.WRAP_CONTENT)
        }
    }

    /**
     * Builds with the passed activity instead of the stored context, so the dialog belongs to that
     * activity's window.
     */
    fun showRatingFeelGoodDialog(activity: MainActivity) {
        dismiss()
        mAlertDialog = AlertDialog.Builder(activity, R.style.ShapeDialog).create()
        val view = View.inflate(activity, R.layout.rating_feel_good_dialog, null)
        val btnOK = view.findViewById<Button>(R.id.btnOK)
        val btnCancel = view.findViewById<Button>(R.id.btnCancel)
        btnOK.setOnClickListener {
            dismiss()
            val manager = ReviewManagerFactory.create(activity)
            val request = manager.requestReviewFlow()
            // If the review request fails, nothing is written and the stored rating timestamp
            // keeps its previous value.
            request.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // We got the ReviewInfo object
                    val reviewInfo = task.result
                    val flow = reviewInfo?.let { manager.launchReviewFlow(activity, it) }
                    flow?.addOnCompleteListener {
                        // Whatever the outcome of the flow, the rating reminder is reset
                        activity.sharedPreferences?.setNextTimeRatingTimestamp(0)
                    }
                }
            }
        }
        btnCancel.setOnClickListener {
            dismiss()
            // The next prompt is pushed one week ahead: 86400 s × 1000 ms × 7 = 604,800,000 ms
            // after now.
            val timestamp = System.currentTimeMillis() + 86400 * 1000L * 7
            activity.sharedPreferences?.setNextTimeRatingTimestamp(timestamp)
        }
        mAlertDialog!!.setView(view)
        mAlertDialog!!.setCancelable(false)
        mAlertDialog!!.setCanceledOnTouchOutside(false)
        // Showing is skipped on a finishing activity; the dialog object is still created and stays
        // held in mAlertDialog.
        if (!activity.isFinishing)
            mAlertDialog!!.show()
        mAlertDialog!!.window?.let {
            it.setLayout(activity.resources.getDimensionPixelSize(R.dimen.dialog_width), LinearLayout.LayoutParams.WRAP_CONTENT)
        }
    }

    /**
     * Negative branch of the rating flow: OK sends the user to the web form, Cancel postpones the
     * prompt for 30 days.
     */
    fun showRatingFeelBadDialog(activity: MainActivity) {
        dismiss()
        mAlertDialog = AlertDialog.Builder(context, R.style.ShapeDialog).create()
        val view = View.inflate(context, R.layout.rating_feel_bad_dialog, null)
        val btnOK = view.findViewById<Button>(R.id.btnOK)
        val btnCancel = view.findViewById<Button>(R.id.btnCancel)
        btnOK.setOnClickListener {
            dismiss()
            // Zero clears the pending reminder time before navigating. If
            // getCurrentNavigationFragment returns null, no navigation takes place.
            activity.sharedPreferences?.setNextTimeRatingTimestamp(0)
            activity.getCurrentNavigationFragment()
                ?.let { fragment -> NavHostFragment.findNavController(fragment) }?.navigate(R.id.action_registeredProductFragment_to_webFormFragment)
        }
        btnCancel.setOnClickListener {
            dismiss()
            // 1000L makes the product a Long: 86400 × 1000 × 30 = 2,592,000,000 ms, which is above
            // Int's maximum of 2,147,483,647 and would wrap if the maths were done in Int.
            val timestamp = System.currentTimeMillis() + 86400 * 1000L * 30
            activity.sharedPreferences?.setNextTimeRatingTimestamp(timestamp)
        }
        mAlertDialog!!.setView(view)
        mAlertDialog!!.setCancelable(false)
        mAlertDialog!!.setCanceledOnTouchOutside(false)
        if (!activity.isFinishing)
            mAlertDialog!!.show()
        mAlertDialog!!.window?.let {
            it.setLayout(activity.resources.getDimensionPixelSize(R.dimen.dialog_width), LinearLayout.LayoutParams.WRAP_CONTENT)
        }
    }

    /**
     * One-button notice whose OK handler dismisses before calling buttonAction. Back-key
     * cancelling is left enabled, and closing it that way skips the callback.
     */
    fun qrcodePermissionDialog(buttonAction: ButtonAction) {
        dismiss()
        mAlertDialog = AlertDialog.Builder(context, R.style.ShapeDialog).create()
        val view = View.inflate(context, R.layout.qrcode_permission_dialog, null)
        val btnOK: Button = view.findViewById(R.id.btnOK)
        btnOK.setOnClickListener {
            dismiss()
            buttonAction.buttonAction()
        }
        mAlertDialog?.setView(view)
        mAlertDialog?.setCanceledOnTouchOutside(false)
        mAlertDialog?.show()
        mAlertDialog?.window?.let {
            it.setLayout(context.resources.getDimensionPixelSize(R.dimen.dialog_width), LinearLayout.LayoutParams.WRAP_CONTENT)
        }
    }

    companion object {
        private const val TAG = "CustomDialog"
    }
}

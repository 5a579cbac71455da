/*
 * Base class for the screen tests. launch builds MainActivity through Robolectric and runs the
 * main looper, and every action helper idles it again, so a test's next assertion sees navigation
 * and callbacks already finished. Views are found on the fragment that is the current navigation
 * destination, and dialogs through the latest one Robolectric saw.
 */
package com.garvilor.support

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Application
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.garvilor.support.activity.MainActivity
import e9.AuthHelper
import gc.AppPreferences
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** Drives the app as a user would: MainActivity started, screens found, buttons clicked. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app: Application get() = RuntimeEnvironment.getApplication()
    val prefs get() = AppPreferences(app)
    lateinit var activity: MainActivity
    lateinit var controller: ActivityController<MainActivity>

    fun launch(intent: Intent? = null): MainActivity {
        // setup drives the activity through create, start and resume until it is visible, so
        // onResume handles any link in the intent before the first assertion.
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        activity = controller.get()
        idle()
        return activity
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun addAccount(email: String, type: String = AuthHelper.GOOGLE) {
        AccountManager.get(app).addAccountExplicitly(Account(email, type), null, null)
    }

    /** Signs in with a Google account of the device before the app starts. */
    fun signedIn(email: String) {
        addAccount(email)
        AuthHelper.getInstance(app).signIn(AuthHelper.GOOGLE)
    }

    val user get() = AuthHelper.getInstance(app).currentUser

    /**
     * Fails with a NullPointerException when no fragment is the primary navigation fragment.
     */
    val screen: Fragment get() = activity.getCurrentNavigationFragment()!!

    fun <T : View> view(id: Int): T = screen.requireView().findViewById(id)

    fun text(id: Int) = view<TextView>(id).text.toString()

    fun click(id: Int) {
        view<View>(id).performClick()
        idle()
    }

    fun navigate(id: Int, args: Bundle? = null) {
        screen.findNavController().navigate(id, args)
        idle()
    }

    fun back() {
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
    }

    /**
     * A dialog that was shown and then dismissed reads as null, so dialog!! fails once that dialog
     * has closed.
     */
    val dialog: Dialog? get() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    fun dialogText(id: Int = R.id.tvMessage) = dialog!!.findViewById<TextView>(id).text.toString()

    /** Whether the dialog shown holds that text. */
    fun dialogShows(text: String): Boolean {
        // Walks the whole view tree depth first and matches the whole text of a TextView, not a
        // part of it.
        fun find(view: View): Boolean = view is TextView && view.text.toString() == text ||
            view is ViewGroup && (0 until view.childCount).any { find(view.getChildAt(it)) }
        return find(dialog!!.window!!.decorView)
    }

    fun dialogClick(id: Int) {
        dialog!!.findViewById<View>(id).performClick()
        idle()
    }

    fun string(id: Int, vararg args: Any): String = app.getString(id, *args)

    /** Each row of a list, created and bound by its adapter. */
    @Suppress("UNCHECKED_CAST")
    fun rows(list: RecyclerView): List<TextView> {
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        return (0 until adapter.itemCount).map {
            // Each row gets a fresh holder outside the list's own layout pass, so every position
            // is bound even if the RecyclerView never laid it out; for three items this makes
            // three TextViews, for positions 0, 1 and 2.
            adapter.createViewHolder(list, adapter.getItemViewType(it)).apply { adapter.bindViewHolder(this, it) }.itemView as TextView
        }
    }
}

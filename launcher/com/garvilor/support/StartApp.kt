package com.garvilor.support

import android.accounts.Account
import android.accounts.AccountManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.garvilor.support.activity.MainActivity
import e9.AuthHelper
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start, not a test: launches MainActivity in Robolectric as a device would, saves a
 * picture of the first screen to target/start-screen.png and prints that screen and its texts.
 * With -Dsignin=EMAIL the device holds that Google account and is signed in with it first.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    /**
     * Blank or missing -Dsignin starts the app signed out.
     */
    @Test
    fun start() {
        System.getProperty("signin")?.takeIf { it.isNotBlank() }?.let { email ->
            val app = RuntimeEnvironment.getApplication()
            // The account is added before signing in, so the device holds it when signIn runs.
            AccountManager.get(app).addAccountExplicitly(Account(email, AuthHelper.GOOGLE), null, null)
            AuthHelper.getInstance(app).signIn(AuthHelper.GOOGLE)
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Runs the main looper's posted work, so the start has routed to its first screen before
        // the picture.
        shadowOf(Looper.getMainLooper()).idle()
        val root = activity.window.decorView
        // The decor view must be laid out by now; a zero width or height makes createBitmap throw.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The target directory must already exist, or opening the stream throws.
        File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: " + activity.getCurrentNavigationFragment()?.javaClass?.simpleName)
        printTexts(root)
        println("Picture: target/start-screen.png")
    }

    private fun printTexts(view: View) {
        // isShown is false when the view or any ancestor is hidden, so hidden and blank texts are
        // skipped.
        if (view is TextView && view.isShown && view.text.isNotBlank()) println("  " + view.text)
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}

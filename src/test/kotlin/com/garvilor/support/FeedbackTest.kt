/*
 * Tests the rating prompt's schedule and the feedback web form by driving MainActivity under
 * Robolectric. Each prompt test stores a next-rating timestamp in prefs, signs a user in and
 * launches, then clicks the dialog buttons and checks the new timestamp or the screen shown. The
 * form tests read the URL the WebView loaded. The file-chooser test puts a reflective fake WebView
 * engine into a static field, and removeWebViewEngine clears that field after every test.
 */
package com.garvilor.support

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import java.lang.reflect.Proxy
import com.garvilor.support.activity.MainActivity
import com.garvilor.support.fragment.RegisteredProductFragment
import com.garvilor.support.fragment.WebFormFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class FeedbackTest : AppTest() {
    /**
     * One day in milliseconds; assertReminderIn takes multiples of it, so 7 * day is 604,800,000.
     */
    private val day = 86_400_000L

    /**
     * The timestamp is stored before signing in and launching, so the check made at start already
     * sees it.
     */
    private fun openRegistered(nextRating: Long) {
        prefs.setNextTimeRatingTimestamp(nextRating)
        signedIn("alice@example.com")
        launch()
    }

    /**
     * Passes when the stored time is about now plus millis. The minute of slack covers the time
     * between the click and this check: for 7 * day the stored value must lie within 60,000 ms of
     * now + 604,800,000.
     */
    private fun assertReminderIn(millis: Long) {
        assertTrue(Math.abs(prefs.getNextTimeRatingTimestamp() - System.currentTimeMillis() - millis) < 60_000)
    }

    /**
     * Reads the shadow's last loaded URL again on each access, so it always gives the page loaded
     * most recently.
     */
    private val formUrl get() = Uri.parse(shadowOf(view<WebView>(R.id.webView)).lastLoadedUrl)

    @Test
    fun ratingIsDueOnlyWhenScheduledAndPassed() {
        // A stored 0 and a time one minute ahead both launch with no dialog; each pass of the loop
        // launches anew.
        for (stored in listOf(0L, System.currentTimeMillis() + 60_000)) {
            openRegistered(stored)
            assertNull(dialog)
        }
        // One millisecond in the past is enough to make the prompt due.
        openRegistered(System.currentTimeMillis() - 1)
        assertTrue(dialogShows(string(R.string.RatingStartMes)))
    }

    @Test
    fun firstSignedInStartSchedulesThePrompt() {
        // With no timestamp stored at all, the first signed-in start shows the prompt, unlike a
        // stored 0 above.
        signedIn("alice@example.com")
        launch()
        assertTrue(dialogShows(string(R.string.RatingStartMes)))
    }

    @Test
    fun promptWaitsWhenTheAppIsLeftBeforeTheListArrives() {
        prefs.setNextTimeRatingTimestamp(System.currentTimeMillis() - 1)
        signedIn("alice@example.com")
        // The activity runs its whole lifecycle and is destroyed before idle() runs the posted
        // work. The prompt must then still be due, so the next launch shows it.
        Robolectric.buildActivity(MainActivity::class.java).create().start().postCreate(null).resume().pause().stop().destroy()
        idle()
        launch()
        assertTrue(dialogShows(string(R.string.RatingStartMes)))
    }

    @Test
    fun feelingGoodAsksForAReviewOrWaitsAWeek() {
        val due = System.currentTimeMillis() - 1
        openRegistered(due)
        // OK on the start dialog leads to the feel-good question.
        dialogClick(R.id.btnOK)
        assertTrue(dialogShows(string(R.string.RatingFeelGoodMes)))
        // OK there leaves the stored time unchanged, so the prompt stays due.
        dialogClick(R.id.btnOK)
        assertEquals(due, prefs.getNextTimeRatingTimestamp())
        openRegistered(due)
        dialogClick(R.id.btnOK)
        // Cancel on the feel-good question postpones the prompt by seven days.
        dialogClick(R.id.btnCancel)
        assertReminderIn(7 * day)
    }

    @Test
    fun feelingBadOpensTheFormOrWaitsAMonth() {
        openRegistered(System.currentTimeMillis() - 1)
        // Cancel on the start dialog leads to the feel-bad question; Cancel there postpones by
        // thirty days.
        dialogClick(R.id.btnCancel)
        assertTrue(dialogShows(string(R.string.RatingFeelBadMes)))
        dialogClick(R.id.btnCancel)
        assertReminderIn(30 * day)
        openRegistered(System.currentTimeMillis() - 1)
        dialogClick(R.id.btnCancel)
        dialogClick(R.id.btnOK)
        assertEquals(0L, prefs.getNextTimeRatingTimestamp())
        assertTrue(screen is WebFormFragment)
    }

    @Test
    fun formCarriesTheUserTheDeviceAndTheApp() {
        // A stored 0 keeps the rating dialog from covering the form.
        openRegistered(0)
        navigate(R.id.action_registeredProductFragment_to_webFormFragment)
        val url = formUrl
        assertEquals("https://forms.vendor.example/Request/Request.html", url.toString().substringBefore('?'))
        assertEquals("en", url.getQueryParameter("language"))
        assertEquals("alice@example.com", url.getQueryParameter("email"))
        assertEquals("Garvilor Support", url.getQueryParameter("custom_fields_360016751073"))
        // The device field joins brand, model and device as "brand model(device)", using the
        // values Robolectric reports.
        assertEquals("${Build.BRAND} ${Build.MODEL}(${Build.DEVICE})", url.getQueryParameter("custom_fields_360015794394"))
        assertEquals(Build.VERSION.RELEASE, url.getQueryParameter("custom_fields_114098988814"))
        assertEquals("1.0 (1)", url.getQueryParameter("custom_fields_114098989014"))
        // Leaving the form with the left icon returns to the product screen with a thank-you
        // dialog.
        click(R.id.leftIcon)
        assertTrue(screen is RegisteredProductFragment)
        assertEquals(string(R.string.FeedbackTKSMes), dialogText())
        dialogClick(R.id.btnOK)
        // After the right icon and back, no dialog is left showing.
        click(R.id.rightIcon)
        back()
        assertNull(dialog)
    }

    @Test
    fun signedOutFormSendsNoIdentity() {
        launch()
        // Opens the form directly with nobody signed in.
        navigate(R.id.webFormFragment)
        assertNull(formUrl.getQueryParameter("email"))
        assertFalse(formUrl.queryParameterNames.contains("garvilorId"))
    }

    /** The device's WebView engine, which Robolectric lacks, as far as parseResult needs it. */
    private fun installWebViewEngine() {
        // WebChromeClient.FileChooserParams.parseResult asks the WebView provider's statics for
        // parseFileChooserResult; both are faked here with proxies.
        val provider = Class.forName("android.webkit.WebViewFactoryProvider")
        val statics = Class.forName("android.webkit.WebViewFactoryProvider\$Statics")
        // On RESULT_OK the result Intent's data comes back as a one-element array; any other code,
        // and any other method, gets null.
        val parser = Proxy.newProxyInstance(statics.classLoader, arrayOf(statics)) { _, method, args ->
            if (method.name == "parseFileChooserResult" && args[0] == Activity.RESULT_OK) arrayOf((args[1] as Intent).data) else null
        }
        // Every provider method returns the statics proxy.
        engine.set(null, Proxy.newProxyInstance(provider.classLoader, arrayOf(provider)) { _, _, _ -> parser })
    }

    /**
     * WebViewFactory's provider is a static field, so it is set with a null receiver and must be
     * reset after each test.
     */
    private val engine = Class.forName("android.webkit.WebViewFactory").getDeclaredField("sProviderInstance")
        .apply { isAccessible = true }

    @After
    fun removeWebViewEngine() = engine.set(null, null)

    @Test
    fun fileChooserHandsBackPickedFilesOnlyOnOk() {
        installWebViewEngine()
        launch()
        navigate(R.id.webFormFragment)
        val webView = view<WebView>(R.id.webView)
        val answers = mutableListOf<Array<Uri>?>()
        // Only createIntent matters here: pick() checks that the started request has its action.
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        }
        fun choose() {
            // Calls the chrome client the fragment installed, as a page would, and records every
            // answer passed to the callback.
            shadowOf(webView).webChromeClient.onShowFileChooser(webView, ValueCallback { answers.add(it) }, params)
            idle()
        }
        fun pick(resultCode: Int) {
            // Takes the request the fragment started and answers it with one content URI, whatever
            // the result code.
            val request = shadowOf(activity).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
            shadowOf(activity).receiveResult(request.intent, resultCode, Intent().setData(Uri.parse("content://files/1")))
            idle()
        }
        choose()
        pick(Activity.RESULT_CANCELED)
        // A cancelled pick hands back null.
        assertEquals(listOf<Array<Uri>?>(null), answers)
        choose()
        pick(Activity.RESULT_OK)
        // On OK, the picked URI comes back through the fake parser.
        assertEquals(listOf(Uri.parse("content://files/1")), answers[1]!!.toList())
    }
}

/*
 * Checks the first screen MainActivity shows: the no-login screen when signed out, the
 * registered-products screen when a user is signed in.
 */
package com.garvilor.support

import com.garvilor.support.fragment.NoLoginFragment
import com.garvilor.support.fragment.RegisteredProductFragment
import org.junit.Assert.assertTrue
import org.junit.Test

class StartTest : AppTest() {
    @Test
    fun signedOutStartsOnNoLoginScreen() {
        launch()
        assertTrue(screen is NoLoginFragment)
    }

    @Test
    fun signedInStartsOnRegisteredProducts() {
        signedIn("alice@example.com")
        launch()
        assertTrue(screen is RegisteredProductFragment)
    }
}

/*
 * Hands a failed query's error to the login fragment's error handler, tagged with the login method
 * given at construction.
 */
package com.garvilor.support.fragment

import gc.QueryCallback

class EmailErrorCallback(private var fragment: LoginFragment, private var loginMethod:String) : QueryCallback {
    override fun complete(result: Any?, error: Any?) {
        fragment.uiErrorHandle(loginMethod, error as Exception)
    }
}

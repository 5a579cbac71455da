package com.garvilor.support.fragment

import gc.a_2

class EmailErrorCallback(private var fragment: LoginFragment, private var loginMethod:String) : a_2 {
    override fun complelte(result: Any?, error: Any?) {
        // Assumes error is a non-null Exception; a null error makes this cast throw.
        fragment.uUiErrorHandle(loginMethod, error as Exception)
    }
}

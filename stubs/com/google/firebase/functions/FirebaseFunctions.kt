/*
 * Stand-in for Firebase Functions (firebase-functions is not served) and for the support server
 * behind it, which can't be had: each callable is answered here by SupportServer.
 */
package com.google.firebase.functions

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Firebase

val Firebase.functions: FirebaseFunctions
    get() = FirebaseFunctions

object FirebaseFunctions {
    fun getHttpsCallable(name: String) = HttpsCallableReference(name)
}

class HttpsCallableReference(private val name: String) {
    /**
     * Completes at once, unlike Firebase's network call.
     */
    fun call(data: Any?): Task<HttpsCallableResult> = try {
        Tasks.forResult(HttpsCallableResult(SupportServer.answer(name, data as Map<*, *>)))
    } catch (e: Exception) {
        Tasks.forException(e)
    }
}

class HttpsCallableResult(val data: Any?)

class FirebaseFunctionsException(message: String, val code: Code) : Exception(message) {
    enum class Code { NOT_FOUND }
}

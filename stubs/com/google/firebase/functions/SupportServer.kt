/*
 * Stand-in for the support server's callables, which can't be had: the product catalogue by
 * language and the support accounts by email come from stubs/support-server.json, read at start;
 * changes (privacy signing, deletion) are kept while the app runs.
 */
package com.google.firebase.functions

import com.google.firebase.functions.FirebaseFunctionsException.Code
import org.json.JSONArray
import org.json.JSONObject

internal object SupportServer {
    private val data by lazy {
        JSONObject(javaClass.getResourceAsStream("/support-server.json")!!.bufferedReader().readText())
    }
    private val catalogue get() = data.getJSONObject("productList")
    private val accounts get() = data.getJSONObject("accounts")

    fun answer(name: String, request: Map<*, *>): Any? {
        val email = request["email"] as String?
        return when (name) {
            // A language the catalogue lacks gets the English one.
            "productList" -> toJava(catalogue.optJSONObject(request["language"].toString()) ?: catalogue.getJSONObject("en"))
            "checkEmailRegistrySupportAccount" -> account(email).let { mapOf("email" to email) }
            "checkEmailPrivacySigningStatus" -> mapOf("privacyId0" to account(email).getBoolean("privacySigned"))
            // Signing the privacy terms makes an unknown address a known account.
            "signPrivacy" -> {
                val account = accounts.optJSONObject(email ?: "") ?: JSONObject().put("products", JSONArray())
                accounts.put(email, account.put("privacySigned", true))
                mapOf("privacyId0" to true)
            }
            "queryUserRegisteredProductList" -> toJava(account(email).getJSONArray("products"))
            "deleteUserAccount" -> account(email).let { accounts.remove(email); mapOf("deleted" to email) }
            else -> throw FirebaseFunctionsException("no function $name", Code.NOT_FOUND)
        }
    }

    private fun account(email: String?): JSONObject =
        email?.let { accounts.optJSONObject(it) } ?: throw FirebaseFunctionsException("user not registry", Code.NOT_FOUND)

    private fun toJava(value: Any?): Any? = when (value) {
        is JSONObject -> value.keys().asSequence().associateWith { toJava(value.get(it)) }
        is JSONArray -> (0 until value.length()).map { toJava(value.get(it)) }
        else -> value
    }
}

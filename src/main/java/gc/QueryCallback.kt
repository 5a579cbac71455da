package gc

/**
 * Answer of a support server call: a non-null result on success, otherwise a null result and the
 * error.
 */
fun interface QueryCallback {
    /**
     * error is untyped; callers check its type, as checkAccountErrorHandle does.
     */
    fun complete(result: Any?, error: Any?)
}

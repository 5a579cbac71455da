/*
 * Wraps one private SharedPreferences file behind getters and setters for its keys. Each setter
 * writes through apply, so reads see the change at once while it is written to disk in the
 * background.
 */
package gc

import android.content.Context

/**
 * The app's own preferences. A rating timestamp that was never stored reads as 1, "not yet
 * scheduled"; a send time that was never stored reads as 0.
 */
class AppPreferences(context: Context?) {

    /**
     * A null context fails here with a NullPointerException, so the constructor needs a real
     * context despite its nullable type.
     */
    private val preferences = context!!.getSharedPreferences(NAME, Context.MODE_PRIVATE)

    fun getNextTimeRatingTimestamp(): Long = preferences.getLong(NEXT_TIME_RATING, 1)

    fun setNextTimeRatingTimestamp(timestamp: Long) {
        preferences.edit().putLong(NEXT_TIME_RATING, timestamp).apply()
    }

    fun getOptSendTime(): Long = preferences.getLong(OPT_SEND_TIME, 0)

    fun setOptSendTime() {
        // Stores the current wall-clock time in milliseconds rather than a value from the caller.
        preferences.edit().putLong(OPT_SEND_TIME, System.currentTimeMillis()).apply()
    }

    fun getFirebaseSignInEmail(): String? = preferences.getString(SIGN_IN_EMAIL, null)

    fun setFirebaseSignInEmail(email: String) {
        preferences.edit().putString(SIGN_IN_EMAIL, email).apply()
    }

    fun setFirebaseSignInUserName(name: String) {
        preferences.edit().putString(SIGN_IN_USER_NAME, name).apply()
    }

    companion object {
        private const val NAME = "AppPreferences"
        private const val NEXT_TIME_RATING = "nextTimeRatingTimestamp"
        private const val OPT_SEND_TIME = "optSendTime"
        private const val SIGN_IN_EMAIL = "firebaseSignInEmail"
        private const val SIGN_IN_USER_NAME = "firebaseSignInUserName"
    }
}

package ya;

import android.app.Application;

/**
 * The running application, set by MainActivity before anything reads it.
 */
public final class AppHolder {
   /**
    * Null until MainActivity.onCreate sets it; reading it earlier fails.
    */
   public static Application app;
}

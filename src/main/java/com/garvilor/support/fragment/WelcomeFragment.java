/*
 * Shows a welcome layout and redirects at once on start. A signed-in user goes to the registered
 * product screen, and anyone else goes to the no-login screen.
 */
package com.garvilor.support.fragment;

import androidx.navigation.fragment.NavHostFragment;

import kotlin.jvm.internal.DefaultConstructorMarker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvilor.support.R;

public final class WelcomeFragment extends BaseFragment {
   private static final String TAG = "WelcomeFragment";
   public static final WelcomeFragment.Companion Companion = new WelcomeFragment.Companion(null);

   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // attachToRoot is false because the fragment machinery adds the view to the container.
      return inflater.inflate(R.layout.fragment_welcome, container, false);
   }

   /**
    * onStart runs each time the fragment becomes visible again, so the sign-in check and the
    * redirect repeat on every return to this screen.
    */
   public void onStart() {
      super.onStart();
      if(this.isUserSignIn()) {
         NavHostFragment.findNavController(this).navigate(R.id.action_welcomeFragment_to_registeredProductFragment);
      } else {
         NavHostFragment.findNavController(this).navigate(R.id.action_welcomeFragment_to_noLoginFragment);
      }

   }

   public static final class Companion {
      public Companion(DefaultConstructorMarker marker) {
         this();
      }

      private Companion() {
      }
   }
}

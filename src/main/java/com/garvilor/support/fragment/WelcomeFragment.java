package com.garvilor.support.fragment;

import ad.g_2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvilor.support.R;

import java.util.Objects;

/**
 * A routing screen. Each time it starts, it navigates to a destination chosen by sign-in state.
 */
public final class WelcomeFragment extends e_2 {
   private static final String TAG = "WelcomeFragment";
   public static final WelcomeFragment.Companion Companion = new WelcomeFragment.Companion((g_2)null);

   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      ad.n_2.f(inflater, "inflater");
      return inflater.inflate(R.layout.fragment_welcome, container, false);
   }

   /**
    * Runs on every start, so coming back to this fragment navigates away again at once. Signed-in
    * users go to registered products, everyone else to the no-login screen.
    */
   public void onStart() {
      super.onStart();
      Objects.toString(e9.a_2.a(ya.a_2.a).e());
      if(this.isUserSignIn()) {
         androidx.navigation.fragment.a_2.a(this).M(R.id_2.action_welcomeFragment_to_registeredProductFragment);
      } else {
         androidx.navigation.fragment.a_2.a(this).M(R.id_2.action_welcomeFragment_to_noLoginFragment);
      }

   }

   public static final class Companion {
      public Companion(g_2 marker) {
         this();
      }

      private Companion() {
      }
   }
}

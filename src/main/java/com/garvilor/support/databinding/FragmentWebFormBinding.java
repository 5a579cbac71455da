/*
 * Binds the web form layout, pairing its WebView with the pbLoading progress bar and the action
 * bar. All three are found by id once in the private constructor, which only inflate calls, and
 * getRoot returns the inflated view.
 */
package com.garvilor.support.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import com.garvilor.support.R;
import com.garvilor.support.view.CustomActionBar;

/**
 * View binding of fragment_web_form.xml, as Android's view binding generates it.
 */
public final class FragmentWebFormBinding {
   private final View rootView;
   public final CustomActionBar customActionBar;
   public final WebView webView;
   public final ProgressBar pbLoading;

   private FragmentWebFormBinding(View rootView) {
      this.rootView = rootView;
      this.customActionBar = rootView.findViewById(R.id.customActionBar);
      this.webView = rootView.findViewById(R.id.webView);
      this.pbLoading = rootView.findViewById(R.id.pbLoading);
   }

   public View getRoot() {
      return rootView;
   }

   public static FragmentWebFormBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
      // Inflates detached first, so the parent is touched only by addView, and only when
      // attachToParent is true.
      View root = inflater.inflate(R.layout.fragment_web_form, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }
      return new FragmentWebFormBinding(root);
   }
}

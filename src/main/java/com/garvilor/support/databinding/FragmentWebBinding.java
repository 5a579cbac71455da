/*
 * Binds the web layout to its action bar and WebView, both found once by id when inflate builds
 * the binding. A fragment keeps the binding to load pages and show getRoot.
 */
package com.garvilor.support.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import com.garvilor.support.R;
import com.garvilor.support.view.CustomActionBar;

/**
 * View binding of fragment_web.xml, as Android's view binding generates it.
 */
public final class FragmentWebBinding {
   private final View rootView;
   public final CustomActionBar customActionBar;
   public final WebView webView;

   private FragmentWebBinding(View rootView) {
      this.rootView = rootView;
      this.customActionBar = rootView.findViewById(R.id.customActionBar);
      // The WebView is only looked up here; loading a page and setting its client are left to the
      // code that uses the binding.
      this.webView = rootView.findViewById(R.id.webView);
   }

   public View getRoot() {
      return rootView;
   }

   public static FragmentWebBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
      View root = inflater.inflate(R.layout.fragment_web, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }
      return new FragmentWebBinding(root);
   }
}

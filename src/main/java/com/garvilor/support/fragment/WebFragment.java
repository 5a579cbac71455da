/*
 * Shows a single fixed web page, the privacy page from resources, inside a WebView. onCreate
 * copies the arguments, and onCreateView inflates the binding and runs init. init sets the status
 * bar colour and back icon, configures the WebView, attaches a WebFragmentClient so links stay in
 * the view, and loads the URL from getUrl. getUrl also sets the action bar title as a side effect.
 */
package com.garvilor.support.fragment;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import com.garvilor.support.R;

import com.garvilor.support.databinding.FragmentWebBinding;

public final class WebFragment extends BaseFragment {
   public FragmentWebBinding binding;
   private String param1;
   private String param2;
   private Integer webAction;
   private static final String TAG = "WebFragment";
   public static final WebFragment.Companion Companion = new WebFragment.Companion(null);

   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Bundle arguments = this.getArguments();
      if(arguments != null) {
         this.param1 = arguments.getString("param1");
         this.param2 = arguments.getString("param2");
         // getInt returns 0 for a missing "ACTION" key, so webAction is 0 rather than null
         // whenever arguments exist. It is null only when there are no arguments.
         this.webAction = Integer.valueOf(arguments.getInt("ACTION"));
      }

   }

   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      FragmentWebBinding inflated = FragmentWebBinding.inflate(inflater, container, false);
      this.setBinding(inflated);
      this.init();
      return this.getBinding().getRoot();
   }

   private final void init() {
      this.getMActivity().setStatusBarColor(R.color.onboard_main);
      this.getBinding().customActionBar.setOnLeftIconClickListener(view -> this.onBackPressed());
      WebSettings settings = this.getBinding().webView.getSettings();
      settings.setJavaScriptEnabled(true);
      // A wide viewport plus overview mode lays the page out at its declared viewport width and
      // zooms out to fit the screen.
      settings.setUseWideViewPort(true);
      settings.setLoadWithOverviewMode(true);
      settings.setDomStorageEnabled(true);
      settings.setSupportZoom(true);
      settings.setAllowFileAccess(true);
      settings.setAllowContentAccess(true);
      settings.setBuiltInZoomControls(true);
      settings.setDisplayZoomControls(false);
      // The client reloads every navigated link in this same WebView.
      this.getBinding().webView.setWebViewClient(new WebFragmentClient());
      String url = this.getUrl();
      // An empty URL resource leaves the WebView blank instead of loading it.
      if(url.length() > 0) {
         this.getBinding().webView.loadUrl(url);
      }

   }

   /**
    * Throws UninitializedPropertyAccessException before setBinding has run, such as before
    * onCreateView.
    */
   public final FragmentWebBinding getBinding() {
      FragmentWebBinding binding = this.binding;
      if(binding != null) {
         return binding;
      } else {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         return null;
      }
   }

   public final void setBinding(FragmentWebBinding binding) {
      Intrinsics.checkNotNullParameter(binding, "<set-?>");
      this.binding = binding;
   }

   /**
    * Sets the action bar title as a side effect, so it needs the binding. init calls it only after
    * setBinding.
    */
   private final String getUrl() {
      this.getBinding().customActionBar.getTitleTextView().setText(this.getResources().getString(R.string.CustomSupportVCPrivacy));
      return this.getResources().getString(R.string.CustomSupportVCPrivacyURL);
   }

   public static final WebFragment newInstance(String param1, String param2) {
      return Companion.newInstance(param1, param2);
   }

   public static final class Companion {
      public Companion(DefaultConstructorMarker marker) {
         this();
      }

      private Companion() {
      }

      /**
       * Puts no "ACTION" key into the bundle, so onCreate sets webAction to 0.
       */
      public final WebFragment newInstance(String param1, String param2) {
         Intrinsics.checkNotNullParameter(param1, "param1");
         Intrinsics.checkNotNullParameter(param2, "param2");
         WebFragment fragment = new WebFragment();
         Bundle bundle = new Bundle();
         bundle.putString("param1", param1);
         bundle.putString("param2", param2);
         fragment.setArguments(bundle);
         return fragment;
      }
   }
}

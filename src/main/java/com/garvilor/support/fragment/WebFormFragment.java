package com.garvilor.support.fragment;

import ad.d0_2;
import ad.g_2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import c9.y_2;

import com.garvilor.support.R;

import e.b_2;
import e.c_2;

import f.d_2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import mc.q_2;

/**
 * Shows the web request form in a WebView. The URL carries the language, the signed-in identity,
 * the subject and device and app details as query parameters. File pickers opened by the page go
 * through an activity-result launcher.
 */
public final class WebFormFragment extends e_2 {
   public static final String TAG = "WebFormFragment";
   public static final WebFormFragment.Companion Companion = new WebFormFragment.Companion(null);
   public ic.k_2 binding;
   private String param1;
   private String param2;
   private d_2 startActivityForResult;
   private b_2 activityResult;
   private c_2 emailLauncher;
   private ValueCallback<Uri> mUploadMessage;
   private final int REQUEST_SELECT_FILE = 99;
   private final int FILECHOOSER_RESULTCODE = 100;
   private ValueCallback<Uri[]> uploadMessage;
   private String subject = "";
   private String description = "";
   private final String Garvilor_Web_Form = "https://forms.vendor.example/Request/Request.html";

   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Bundle arguments = this.getArguments();
      if(arguments != null) {
         this.param1 = arguments.getString("param1");
         this.param2 = arguments.getString("param2");
      }

      this.startActivityForResult = new d_2();
      // Only result code -1 (RESULT_OK) sends files to the page. Any other result leaves the
      // callback pending, and the next onShowFileChooser answers it with null.
      this.activityResult = result -> {
         e.a_2 it = (e.a_2) result;
         ad.n_2.f(it, "it");
         it.toString();
         if(it.b() == -1) {
            ValueCallback callback = WebFormFragment.this.uploadMessage;
            if(callback == null) {
               return;
            }

            ad.n_2.c(callback);
            // parseResult turns the returned result code and intent into the Uri array the page
            // receives.
            callback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(it.b(), it.a()));
            // Cleared after delivery so a later chooser never reuses an answered callback.
            WebFormFragment.this.uploadMessage = (ValueCallback)null;
         }

      };
      d_2 contract = this.startActivityForResult;
      b_2 callback = null;
      if(contract == null) {
         ad.n_2.s("startActivityForResult");
         contract = null;
      }

      b_2 resultCallback = this.activityResult;
      if(resultCallback == null) {
         ad.n_2.s("activityResult");
      } else {
         callback = resultCallback;
      }

      // Activity-result launchers must be registered before the fragment is started, which is why
      // this runs in onCreate. onShowFileChooser uses the launcher stored in emailLauncher.
      c_2 launcher = this.registerForActivityResult(contract, callback);
      ad.n_2.e(launcher, "registerForActivityResult(...)");
      this.emailLauncher = launcher;
   }

   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      ad.n_2.f(inflater, "inflater");
      // attachToRoot is false because the fragment manager attaches the returned view itself.
      ic.k_2 inflated = ic.k_2.inflate(inflater, container, false);
      ad.n_2.e(inflated, "inflate(...)");
      // The binding must be set before init(), which reads it.
      this.setBinding(inflated);
      this.init();
      return this.getBinding().getRoot_2();
   }

   /**
    * Configures the WebView and its clients first, then builds and loads the form URL.
    */
   private final void init() {
      WebFormFragment fragment = this;
      this.getBinding().customActionBar.setOnLeftIconClickListener(view -> onLeftIconClick(fragment, view));
      WebSettings settings = this.getBinding().webView.getSettings();
      ad.n_2.e(settings, "getSettings(...)");
      settings.setJavaScriptEnabled(true);
      settings.setDomStorageEnabled(true);
      settings.setDatabaseEnabled(true);
      settings.setSupportZoom(true);
      settings.setAllowFileAccess(true);
      settings.setAllowContentAccess(true);
      settings.setBuiltInZoomControls(true);
      settings.setDisplayZoomControls(false);
      this.getBinding().webView.setWebViewClient(new WebViewClient() {
         public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // 8 is View.GONE, so the spinner hides once the page has loaded.
            WebFormFragment.this.getBinding().pbLoading.setVisibility(8);
         }

         public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // 0 is View.VISIBLE.
            WebFormFragment.this.getBinding().pbLoading.setVisibility(0);
         }

         public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            String.valueOf(error);
            // Only hides the spinner. The failed page is neither retried nor replaced.
            WebFormFragment.this.getBinding().pbLoading.setVisibility(8);
         }

         // Every link is loaded in this WebView and true is returned, so navigation never leaves
         // the app. A null url or view just cancels the load.
         public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if(url != null && view != null) {
               view.loadUrl(url);
            }

            return true;
         }
      });
      this.getBinding().webView.setWebChromeClient(new WebChromeClient() {
         public void onProgressChanged(WebView view, int newProgress) {
            ad.n_2.f(view, "view");
            super.onProgressChanged(view, newProgress);
         }

         // WebView allows only one pending chooser. Any earlier callback is answered with null
         // before the new one is stored. Returning true promises that the stored callback will be
         // invoked later, from the activity result.
         public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            ValueCallback<Uri[]> previousCallback = WebFormFragment.this.uploadMessage;
            c_2 launcher = null;
            if(previousCallback != null) {
               previousCallback = WebFormFragment.this.uploadMessage;
               ad.n_2.c(previousCallback);
               previousCallback.onReceiveValue(null);
            }

            Intent intent;
            WebFormFragment.this.uploadMessage = filePathCallback;
            if(fileChooserParams != null) {
               intent = fileChooserParams.createIntent();
            } else {
               intent = null;
            }

            c_2 emailLauncher = WebFormFragment.this.emailLauncher;
            if(emailLauncher == null) {
               ad.n_2.s("emailLauncher");
            } else {
               launcher = emailLauncher;
            }

            launcher.a(intent);
            return true;
         }
      });
      Context context = this.getContext();
      String appLabel;
      if(context != null) {
         // With a Context but no ApplicationInfo, String.valueOf yields the text "null". Without a
         // Context, appLabel is null.
         PackageItemInfo applicationInfo = context.getApplicationInfo();
         appLabel = String.valueOf(applicationInfo != null ? applicationInfo.loadLabel(context.getPackageManager()) : null);
      } else {
         appLabel = null;
      }

      // Format is "BRAND MODEL(DEVICE)". For example, "abc", "X1" and "x1dev" give "abc
      // X1(x1dev)".
      String device = (new StringBuilder()).append(android.os.Build.BRAND).append(' ').append(android.os.Build.MODEL).append('(').append(android.os.Build.DEVICE).append(')').toString();
      String osVersion = android.os.Build.VERSION.RELEASE;
      String versionInfo = this.getVersionInfo();
      Map<String, String> params = new HashMap<>();
      params.put("language", Locale.getDefault().getLanguage());
      // A signed-in user is identified by email when one exists, otherwise by garvilorId, which may
      // itself be null. Only one of the two keys is sent, and a signed-out user sends neither.
      if(this.isUserSignIn()) {
         y_2 user = e9.a_2.a(ya.a_2.a).e();
         String email;
         if(user != null) {
            email = user.q();
         } else {
            email = null;
         }

         if(email != null) {
            params.put("email", email);
         } else {
            y_2 currentUser = e9.a_2.a(ya.a_2.a).e();
            String garvilorId = null;
            if(currentUser != null) {
               garvilorId = currentUser.A();
            }

            params.put("garvilorId", garvilorId);
         }
      }

      // An empty subject is left out of the query.
      if(this.subject.length() != 0) {
         params.put("subject", this.subject);
      }

      params.put("custom_fields_360016751073", appLabel);
      params.put("custom_fields_360015794394", device);
      params.put("custom_fields_114098988814", osVersion);
      params.put("custom_fields_114098989014", versionInfo);
      String url = this.parseURL(this.Garvilor_Web_Form, params);
      ad.n_2.c(url);
      // The page is loaded only when a non-empty URL was built.
      if(url.length() == 0) {
         return;
      }

      this.getBinding().webView.loadUrl(url);
   }

   private static final void onLeftIconClick(WebFormFragment fragment, View view) {
      ad.n_2.f(fragment, "this$0");
      fragment.onBackPressed();
   }

   public final int getFILECHOOSER_RESULTCODE() {
      return this.FILECHOOSER_RESULTCODE;
   }

   public final ic.k_2 getBinding() {
      ic.k_2 binding = this.binding;
      if(binding != null) {
         return binding;
      } else {
         ad.n_2.s("binding");
         return null;
      }
   }

   public final void setBinding(ic.k_2 binding) {
      ad.n_2.f(binding, "<set-?>");
      this.binding = binding;
   }

   public final ValueCallback<Uri> getMUploadMessage() {
      return this.mUploadMessage;
   }

   public final void setMUploadMessage(ValueCallback<Uri> mUploadMessage) {
      this.mUploadMessage = mUploadMessage;
   }

   public final ValueCallback<Uri[]> getUploadMessage() {
      return this.uploadMessage;
   }

   public final void setUploadMessage(ValueCallback<Uri[]> uploadMessage) {
      this.uploadMessage = uploadMessage;
   }

   public final String getSubject() {
      return this.subject;
   }

   public final void setSubject(String subject) {
      ad.n_2.f(subject, "<set-?>");
      this.subject = subject;
   }

   public final String getDescription() {
      return this.description;
   }

   public final void setDescription(String description) {
      ad.n_2.f(description, "<set-?>");
      this.description = description;
   }

   /**
    * Keeps any query already on the base URL and appends each entry percent-encoded. For example,
    * base plus {subject="Hi there"} gives base?subject=Hi%20there. Parameter order follows map
    * iteration, which for a HashMap is not insertion order.
    */
   public final String parseURL(String url, Map<String, String> params) {
      ad.n_2.f(params, "params");
      Uri.Builder builder = Uri.parse(url).buildUpon();
      for(String key : params.keySet()) {
         builder.appendQueryParameter(key, params.get(key));
      }

      return builder.build().toString();
   }

   /**
    * Fills the AppVersion format string with versionName and the version code as text, for example
    * "2.1" and "45". Returns "" only when the package lookup throws NameNotFoundException.
    */
   public final String getVersionInfo() {
      String versionInfo;
      try {
         versionInfo = this.getResources().getString(R.string.AppVersion);
         ad.n_2.e(versionInfo, "getString(...)");
         Context context = this.getContext();
         PackageInfo packageInfo;
         if(context != null) {
            packageInfo = this.getPackageInfo(context);
         } else {
            packageInfo = null;
         }

         ad.n_2.c(packageInfo);
         String versionName = packageInfo.versionName;
         long versionCode = m1.a_2.a(packageInfo);
         d0_2 stringCompanion = d0_2.a;
         versionInfo = String.format(versionInfo, Arrays.copyOf(new Object[]{versionName, String.valueOf(versionCode)}, 2));
         ad.n_2.e(versionInfo, "format(...)");
      } catch (PackageManager.NameNotFoundException e) {
         e.printStackTrace();
         versionInfo = "";
      }

      return versionInfo;
   }

   /**
    * API 33 and above use the PackageInfoFlags overload, and older levels use the int overload.
    * Flags 0 request no optional data. Throws NameNotFoundException if the package is not found.
    */
   public final PackageInfo getPackageInfo(Context context) throws PackageManager.NameNotFoundException {
      ad.n_2.f(context, "<this>");
      PackageInfo packageInfo;
      if(android.os.Build.VERSION.SDK_INT >= 33) {
         packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.PackageInfoFlags.of(0L));
         ad.n_2.c(packageInfo);
         return packageInfo;
      } else {
         packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
         ad.n_2.c(packageInfo);
         return packageInfo;
      }
   }

   /**
    * Back always navigates to the registered-product screen rather than popping the stack. It
    * passes preFragment="WebFormFragment" in the arguments.
    */
   public void onBackPressed() {
      Bundle bundle = t1.e_2.a(q_2.a("preFragment", "WebFormFragment"));
      androidx.navigation.fragment.a_2.a(this).N(R.id_2.action_webFormFragment_to_registeredProductFragment, bundle);
   }

   public static final WebFormFragment newInstance(String param1, String param2) {
      return Companion.newInstance(param1, param2);
   }

   public static final class Companion {
      public Companion(g_2 marker) {
         this();
      }

      private Companion() {
      }

      /**
       * The values are stored under "param1" and "param2", the keys onCreate reads back.
       */
      public final WebFormFragment newInstance(String param1, String param2) {
         ad.n_2.f(param1, "param1");
         ad.n_2.f(param2, "param2");
         WebFormFragment fragment = new WebFormFragment();
         Bundle bundle = new Bundle();
         bundle.putString("param1", param1);
         bundle.putString("param2", param2);
         fragment.setArguments(bundle);
         return fragment;
      }
   }
}

/*
 * Loads a remote support form into a WebView and prefills it through query parameters: device
 * language, the signed-in user's email or id, an optional subject, and app, device, OS and version
 * details. onCreate registers an activity-result launcher before any view exists. onCreateView
 * then inflates the binding and runs init, which configures the WebView, installs a client that
 * shows and hides the loading spinner, and installs a chrome client that sends file-chooser
 * requests through that launcher. The pending page callback lives in uploadMessage:
 * onShowFileChooser sets it, and the result callback answers and clears it. The back action
 * navigates to the registered product screen.
 */
package com.garvilor.support.fragment;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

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

import e9.AuthHelper;
import e9.AuthUser;

import com.garvilor.support.R;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.pm.PackageInfoCompat;
import androidx.core.os.BundleKt;
import androidx.navigation.fragment.NavHostFragment;

import com.garvilor.support.databinding.FragmentWebFormBinding;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kotlin.TuplesKt;

import ya.AppHolder;

public final class WebFormFragment extends BaseFragment {
   public static final String TAG = "WebFormFragment";
   /**
    * Holds the newInstance factory, reachable statically as Companion.
    */
   public static final WebFormFragment.Companion Companion = new WebFormFragment.Companion(null);
   /**
    * Assigned in onCreateView through setBinding. getBinding throws if it is read before that.
    */
   public FragmentWebFormBinding binding;
   private String param1;
   private String param2;
   private ActivityResultContracts.StartActivityForResult startActivityForResult;
   private ActivityResultCallback activityResult;
   private ActivityResultLauncher fileChooserLauncher;
   private ValueCallback<Uri> mUploadMessage;
   private final int REQUEST_SELECT_FILE = 99;
   private final int FILECHOOSER_RESULTCODE = 100;
   /**
    * The page's pending multi-file callback. It is set in onShowFileChooser and reset to null once
    * the launcher result has answered it.
    */
   private ValueCallback<Uri[]> uploadMessage;
   /**
    * Sent as the "subject" query parameter only when non-empty. It is read in init, which runs
    * from onCreateView, so setSubject must be called before the view is created to have any
    * effect.
    */
   private String subject = "";
   private String description = "";
   private final String Garvilor_Web_Form = "https://forms.vendor.example/Request/Request.html";

   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Bundle arguments = this.getArguments();
      if(arguments != null) {
         // getString yields null for a missing key, so a bundle without these keys leaves both
         // fields null.
         this.param1 = arguments.getString("param1");
         this.param2 = arguments.getString("param2");
      }

      // This contract launches the given intent and returns its result code together with its data
      // intent.
      this.startActivityForResult = new ActivityResultContracts.StartActivityForResult();
      // Every result answers the page: result code -1 (RESULT_OK) with the chosen files, any other
      // with null, so that the page can open the chooser again.
      this.activityResult = result -> {
         ActivityResult it = (ActivityResult) result;
         // The callback is read when the result arrives. If nothing is pending, the result is
         // dropped.
         ValueCallback callback = WebFormFragment.this.uploadMessage;
         if(callback == null) {
            return;
         }

         // parseResult turns the returned result code and intent into the Uri array the page
         // receives, or null for a result other than RESULT_OK.
         callback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(it.getResultCode(), it.getData()));
         // Clearing the field stops the next onShowFileChooser from answering this already-used
         // callback a second time with null.
         WebFormFragment.this.uploadMessage = null;

      };
      // Activity-result launchers must be registered before the fragment is started, which is why
      // this runs in onCreate. onShowFileChooser uses the launcher stored in fileChooserLauncher.
      this.fileChooserLauncher = this.registerForActivityResult(this.startActivityForResult, this.activityResult);
   }

   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // attachToRoot is false because the fragment machinery adds the returned root to the
      // container itself.
      FragmentWebFormBinding inflated = FragmentWebFormBinding.inflate(inflater, container, false);
      this.setBinding(inflated);
      // init reads getBinding, so it must run after setBinding, or it would throw.
      this.init();
      return this.getBinding().getRoot();
   }

   private final void init() {
      this.getBinding().customActionBar.setOnLeftIconClickListener(view -> onLeftIconClick(this, view));
      WebSettings settings = this.getBinding().webView.getSettings();
      // JavaScript, DOM storage and the database API are switched on so that the form page's
      // scripts can run and keep local data.
      settings.setJavaScriptEnabled(true);
      settings.setDomStorageEnabled(true);
      settings.setDatabaseEnabled(true);
      settings.setSupportZoom(true);
      settings.setAllowFileAccess(true);
      settings.setAllowContentAccess(true);
      // Built-in zoom together with hidden display controls gives pinch zoom without on-screen
      // zoom buttons.
      settings.setBuiltInZoomControls(true);
      settings.setDisplayZoomControls(false);
      this.getBinding().webView.setWebViewClient(new WebViewClient() {
         public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The spinner hides once the page has loaded.
            WebFormFragment.this.getBinding().pbLoading.setVisibility(View.GONE);
         }

         public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Shown on every page start, including each link that shouldOverrideUrlLoading loads
            // into this view.
            WebFormFragment.this.getBinding().pbLoading.setVisibility(View.VISIBLE);
         }

         public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Hiding the spinner here keeps it from spinning forever when the page fails. This
            // overload is also called for failed subresources, so it can hide before the main page
            // finishes.
            WebFormFragment.this.getBinding().pbLoading.setVisibility(View.GONE);
         }

         // Loading each link into the same WebView and returning true keeps navigation inside this
         // fragment. A null url or view is simply consumed and nothing loads.
         public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if(url != null && view != null) {
               view.loadUrl(url);
            }

            return true;
         }
      });
      this.getBinding().webView.setWebChromeClient(new WebChromeClient() {
         public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
         }

         public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // A new chooser request supersedes an unanswered one. The old callback gets null so
            // the page it belongs to is not left waiting.
            ValueCallback<Uri[]> previousCallback = WebFormFragment.this.uploadMessage;
            if(previousCallback != null) {
               previousCallback.onReceiveValue(null);
            }

            Intent intent;
            WebFormFragment.this.uploadMessage = filePathCallback;
            if(fileChooserParams != null) {
               // createIntent builds the picker intent from the page's requested chooser
               // parameters.
               intent = fileChooserParams.createIntent();
            } else {
               intent = null;
            }

            WebFormFragment.this.fileChooserLauncher.launch(intent);
            // Returning true tells the WebView that this fragment will answer filePathCallback,
            // which the launcher result does later.
            return true;
         }
      });
      Context context = this.getContext();
      String appLabel;
      if(context != null) {
         PackageItemInfo applicationInfo = context.getApplicationInfo();
         // loadLabel resolves the app's display label through the PackageManager. String.valueOf
         // turns the CharSequence into a String.
         appLabel = String.valueOf(applicationInfo != null ? applicationInfo.loadLabel(context.getPackageManager()) : null);
      } else {
         appLabel = null;
      }

      // For example, BRAND "B", MODEL "M1" and DEVICE "m1" give "B M1(m1)".
      String device = Build.BRAND + ' ' + Build.MODEL + '(' + Build.DEVICE + ')';
      String osVersion = Build.VERSION.RELEASE;
      String versionInfo = this.getVersionInfo();
      Map<String, String> params = new HashMap<>();
      // getLanguage gives the bare language code, such as "en", without a country.
      params.put("language", Locale.getDefault().getLanguage());
      // A signed-in user is identified by email when one exists, otherwise by garvilorId, which may
      // itself be null and is then left out. At most one of the two keys is sent, and a signed-out
      // user sends neither.
      if(this.isUserSignIn()) {
         AuthUser user = AuthHelper.getInstance(AppHolder.app).getCurrentUser();
         String email;
         if(user != null) {
            email = user.getEmail();
         } else {
            email = null;
         }

         if(email != null) {
            params.put("email", email);
         } else {
            String garvilorId = null;
            if(user != null) {
               garvilorId = user.getId();
            }

            params.put("garvilorId", garvilorId);
         }
      }

      if(this.subject.length() != 0) {
         params.put("subject", this.subject);
      }

      // These four custom-field keys carry the app label, device string, OS release and version
      // info. A null value, such as appLabel without a context, is dropped by parseURL.
      params.put("custom_fields_360016751073", appLabel);
      params.put("custom_fields_360015794394", device);
      params.put("custom_fields_114098988814", osVersion);
      params.put("custom_fields_114098989014", versionInfo);
      // Merges the parameters into the form address held in the constant field.
      String url = this.parseURL(this.Garvilor_Web_Form, params);
      if(url.length() == 0) {
         return;
      }

      this.getBinding().webView.loadUrl(url);
   }

   /**
    * The action bar's left icon shares the same route as onBackPressed.
    */
   private static final void onLeftIconClick(WebFormFragment fragment, View view) {
      fragment.onBackPressed();
   }

   public final int getFILECHOOSER_RESULTCODE() {
      return this.FILECHOOSER_RESULTCODE;
   }

   /**
    * When called before setBinding, this throws UninitializedPropertyAccessException. The return
    * null after it is never reached.
    */
   public final FragmentWebFormBinding getBinding() {
      FragmentWebFormBinding binding = this.binding;
      if(binding != null) {
         return binding;
      } else {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         return null;
      }
   }

   public final void setBinding(FragmentWebFormBinding binding) {
      // Throws when passed null, so the binding can only be replaced, never cleared.
      Intrinsics.checkNotNullParameter(binding, "<set-?>");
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

   /**
    * Rejects null, so an empty string is the way to send no subject.
    */
   public final void setSubject(String subject) {
      Intrinsics.checkNotNullParameter(subject, "<set-?>");
      this.subject = subject;
   }

   public final String getDescription() {
      return this.description;
   }

   public final void setDescription(String description) {
      Intrinsics.checkNotNullParameter(description, "<set-?>");
      this.description = description;
   }

   /**
    * Uri.Builder percent-encodes each key and value and keeps any query already in url. HashMap
    * order decides parameter order, so it is unspecified. For example, {language=en, subject=Need
    * help} yields ...?language=en&subject=Need%20help, with the two pairs in either order.
    */
   public final String parseURL(String url, Map<String, String> params) {
      Uri.Builder builder = Uri.parse(url).buildUpon();
      // A null value would be sent as the text "null", so its key is left out.
      for(String key : params.keySet()) {
         if(params.get(key) != null) {
            builder.appendQueryParameter(key, params.get(key));
         }
      }

      return builder.build().toString();
   }

   /**
    * Uses the AppVersion string resource as a format with versionName and versionCode as its two
    * arguments. For a format such as "%s (%s)", name "1.2" and code 34 give "1.2 (34)". If the
    * package lookup fails, the result is empty.
    */
   public final String getVersionInfo() {
      String versionInfo;
      try {
         versionInfo = this.getResources().getString(R.string.AppVersion);
         Context context = this.getContext();
         PackageInfo packageInfo;
         if(context != null) {
            packageInfo = this.getPackageInfo(context);
         } else {
            packageInfo = null;
         }

         String versionName = packageInfo.versionName;
         // getLongVersionCode combines the major and minor version codes into one long on
         // platforms that have both.
         long versionCode = PackageInfoCompat.getLongVersionCode(packageInfo);
         versionInfo = String.format(versionInfo, versionName, String.valueOf(versionCode));
      } catch (PackageManager.NameNotFoundException e) {
         e.printStackTrace();
         versionInfo = "";
      }

      return versionInfo;
   }

   /**
    * From Android 13 (TIRAMISU) the PackageInfoFlags overload is used, and before that the int
    * overload. Both pass zero flags, so only basic package info is requested.
    */
   public final PackageInfo getPackageInfo(Context context) throws PackageManager.NameNotFoundException {
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
         return context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.PackageInfoFlags.of(0L));
      } else {
         return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      }
   }

   public void onBackPressed() {
      // The bundle carries "preFragment" set to this fragment's name to the destination.
      Bundle bundle = BundleKt.bundleOf(TuplesKt.to("preFragment", "WebFormFragment"));
      NavHostFragment.findNavController(this).navigate(R.id.action_webFormFragment_to_registeredProductFragment, bundle);
   }

   public static final WebFormFragment newInstance(String param1, String param2) {
      return Companion.newInstance(param1, param2);
   }

   public static final class Companion {
      public Companion(DefaultConstructorMarker marker) {
         this();
      }

      private Companion() {
      }

      /**
       * Both arguments must be non-null. They are stored under "param1" and "param2", the keys
       * onCreate reads back.
       */
      public final WebFormFragment newInstance(String param1, String param2) {
         Intrinsics.checkNotNullParameter(param1, "param1");
         Intrinsics.checkNotNullParameter(param2, "param2");
         WebFormFragment fragment = new WebFormFragment();
         Bundle bundle = new Bundle();
         bundle.putString("param1", param1);
         bundle.putString("param2", param2);
         fragment.setArguments(bundle);
         return fragment;
      }
   }
}

/*
 * Keeps every navigation inside the same WebView by reloading the requested URL there. The page
 * start, finish and error callbacks only call the base class.
 */
package com.garvilor.support.fragment;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class WebFragmentClient extends WebViewClient {
   public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
   }

   public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
   }

   public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
      super.onReceivedError(view, request, error);
   }

   public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
      if(view != null) {
         Uri url;
         if(request != null) {
            url = request.getUrl();
         } else {
            url = null;
         }

         // The request's URL is loaded into the same view. Returning true cancels the original
         // navigation, so the page loads once, through loadUrl.
         view.loadUrl(String.valueOf(url));
      }

      return true;
   }
}

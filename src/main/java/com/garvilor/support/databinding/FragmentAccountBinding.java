/*
 * Wraps the inflated account layout and holds its action bar and three text views, each looked up
 * once by id in the private constructor. Callers get an instance only through inflate, then read
 * the fields and return getRoot from their fragment.
 */
package com.garvilor.support.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.garvilor.support.R;
import com.garvilor.support.view.CustomActionBar;

/**
 * View binding of fragment_account.xml, as Android's view binding generates it.
 */
public final class FragmentAccountBinding {
   private final View rootView;
   public final CustomActionBar customActionBar;
   public final TextView tvWebLoginLabel;
   public final TextView tvAccountDelete;
   public final TextView tvPrivacyLink;

   private FragmentAccountBinding(View rootView) {
      this.rootView = rootView;
      this.customActionBar = rootView.findViewById(R.id.customActionBar);
      this.tvWebLoginLabel = rootView.findViewById(R.id.tvWebLoginLabel);
      this.tvAccountDelete = rootView.findViewById(R.id.tvAccountDelete);
      this.tvPrivacyLink = rootView.findViewById(R.id.tvPrivacyLink);
   }

   public View getRoot() {
      return rootView;
   }

   public static FragmentAccountBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
      // The root is inflated detached and added here only when attachToParent is true, so that
      // case needs a non-null parent for addView.
      View root = inflater.inflate(R.layout.fragment_account, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }
      return new FragmentAccountBinding(root);
   }
}

/*
 * Binds the product list layout. The constructor looks up its action bar and RecyclerView once,
 * inflate builds the view and adds it to the parent only when asked, and getRoot hands the view
 * back for the fragment to show.
 */
package com.garvilor.support.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import com.garvilor.support.R;
import com.garvilor.support.view.CustomActionBar;

/**
 * View binding of fragment_product_list.xml, as Android's view binding generates it.
 */
public final class FragmentProductListBinding {
   private final View rootView;
   public final CustomActionBar customActionBar;
   public final RecyclerView list;

   private FragmentProductListBinding(View rootView) {
      this.rootView = rootView;
      this.customActionBar = rootView.findViewById(R.id.customActionBar);
      // The list is only found here; nothing in the binding sets its adapter or layout manager.
      this.list = rootView.findViewById(R.id.list);
   }

   public View getRoot() {
      return rootView;
   }

   public static FragmentProductListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
      View root = inflater.inflate(R.layout.fragment_product_list, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }
      return new FragmentProductListBinding(root);
   }
}

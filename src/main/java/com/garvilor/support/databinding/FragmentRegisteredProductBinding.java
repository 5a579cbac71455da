/*
 * Binds the registered-products layout. The private constructor, called only from inflate, looks
 * up its action bar, list, llNoProduct layout and register button once by id, and getRoot returns
 * the view those fields belong to.
 */
package com.garvilor.support.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.garvilor.support.R;
import com.garvilor.support.view.CustomActionBar;

/**
 * View binding of fragment_registered_product.xml, as Android's view binding generates it.
 */
public final class FragmentRegisteredProductBinding {
   private final View rootView;
   public final CustomActionBar customActionBar;
   public final RecyclerView list;
   public final LinearLayout llNoProduct;
   public final Button btNewRegister;

   private FragmentRegisteredProductBinding(View rootView) {
      this.rootView = rootView;
      this.customActionBar = rootView.findViewById(R.id.customActionBar);
      this.list = rootView.findViewById(R.id.list);
      this.llNoProduct = rootView.findViewById(R.id.llNoProduct);
      this.btNewRegister = rootView.findViewById(R.id.btNewRegister);
   }

   public View getRoot() {
      return rootView;
   }

   public static FragmentRegisteredProductBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
      // With attachToParent true the parent must be non-null, since addView is called on it; with
      // false the root comes back detached, with layout params taken from the parent.
      View root = inflater.inflate(R.layout.fragment_registered_product, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }
      return new FragmentRegisteredProductBinding(root);
   }
}

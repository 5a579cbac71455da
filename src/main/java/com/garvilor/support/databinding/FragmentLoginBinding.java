/*
 * Holds the login layout's root and the controls for email, Google and Facebook sign-in, each
 * found by id once in the private constructor. The only way to get an instance is inflate, and a
 * fragment keeps the binding to read those fields and return getRoot.
 */
package com.garvilor.support.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import com.garvilor.support.R;
import com.garvilor.support.view.CustomActionBar;

/**
 * View binding of fragment_login.xml, as Android's view binding generates it.
 */
public final class FragmentLoginBinding {
   private final View rootView;
   public final CustomActionBar customActionBar;
   public final TextView tvLoginTitle;
   public final TextView tvLoginMes;
   public final EditText etEmailAddress;
   public final Button btEmail;
   public final TextView tvSigninSendWaitLabel;
   public final Button btGoogle;
   public final Button btFacebook;

   /**
    * findViewById returns null for an id the layout lacks, so a field can be null even though it
    * is final.
    */
   private FragmentLoginBinding(View rootView) {
      this.rootView = rootView;
      this.customActionBar = rootView.findViewById(R.id.customActionBar);
      this.tvLoginTitle = rootView.findViewById(R.id.tvLoginTitle);
      this.tvLoginMes = rootView.findViewById(R.id.tvLoginMes);
      this.etEmailAddress = rootView.findViewById(R.id.etEmailAddress);
      this.btEmail = rootView.findViewById(R.id.btEmail);
      this.tvSigninSendWaitLabel = rootView.findViewById(R.id.tvSigninSendWaitLabel);
      this.btGoogle = rootView.findViewById(R.id.btGoogle);
      this.btFacebook = rootView.findViewById(R.id.btFacebook);
   }

   public View getRoot() {
      return rootView;
   }

   public static FragmentLoginBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
      // The root is inflated detached and then added only when asked, so the same call serves
      // callers that attach it themselves and callers that want it attached at once.
      View root = inflater.inflate(R.layout.fragment_login, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }
      return new FragmentLoginBinding(root);
   }
}

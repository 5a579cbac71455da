package com.garvilor.support.fragment;

import tc.a_2;
import tc.b_2;

/**
 * Declaration order fixes the ordinals and the order of ENTRIES. Reordering changes both.
 */
public enum SupportAction {
   ACTION_FOOTER_GARVILOR,
   ACTION_CUSTOM_SUPPORT_AGREEMENT,
   ACTION_CUSTOM_SUPPORT_PRIVACY,
   ACTION_CUSTOM_SUPPORT_HELP,
   ACTION_GARVILOR_WEB_FORM;

   private static final a_2 ENTRIES = b_2.a(values());

   public static a_2 getEntries() {
      return ENTRIES;
   }
}

/*
 * Lists the support screen actions and exposes a cached, read-only entries list that is built once
 * from values().
 */
package com.garvilor.support.fragment;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum SupportAction {
   ACTION_FOOTER_GARVILOR,
   ACTION_CUSTOM_SUPPORT_AGREEMENT,
   ACTION_CUSTOM_SUPPORT_PRIVACY,
   ACTION_CUSTOM_SUPPORT_HELP,
   ACTION_GARVILOR_WEB_FORM;

   private static final EnumEntries<SupportAction> ENTRIES = EnumEntriesKt.enumEntries(values());

   public static EnumEntries<SupportAction> getEntries() {
      return ENTRIES;
   }
}

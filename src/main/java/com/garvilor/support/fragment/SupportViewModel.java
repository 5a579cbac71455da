package com.garvilor.support.fragment;

import androidx.lifecycle.t0_2;

/**
 * Declares no members of its own. All behaviour comes from the superclass.
 */
public final class SupportViewModel extends t0_2 {
}

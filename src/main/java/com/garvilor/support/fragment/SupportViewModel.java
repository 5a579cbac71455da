/*
 * Adds no state or behaviour beyond the base ViewModel.
 */
package com.garvilor.support.fragment;

import androidx.lifecycle.ViewModel;

public final class SupportViewModel extends ViewModel {
}

/*
 * Turns a saved Bundle, together with its activity or fragment context, into a message string for
 * logging.
 */
package com.gu.toolargetool;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public interface BundleFormatter {
  public String formatActivity(Activity activity, Bundle bundle);
  public String formatFragment(FragmentManager fragmentManager, Fragment fragment, Bundle bundle);
}

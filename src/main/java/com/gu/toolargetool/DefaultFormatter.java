/*
 * Builds the log text for an activity's or fragment's saved state. It puts the class's simple name
 * in front of a summary of the bundle's size tree: the root key and total, then one line for each
 * direct subtree.
 */
package com.gu.toolargetool;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.Locale;

/**
 * Formats a saved-state bundle as its total size and the size of each key, in KB, for example
 * "MainFragment.onSaveInstanceState wrote: Bundle1234 (1.2 KB)\n* key = 0.8 KB".
 */
public final class DefaultFormatter implements BundleFormatter {

    @Override
    public String formatActivity(Activity activity, Bundle bundle) {
        return activity.getClass().getSimpleName() + ".onSaveInstanceState wrote: " + format(bundle);
    }

    @Override
    public String formatFragment(FragmentManager fragmentManager, Fragment fragment, Bundle bundle) {
        return fragment.getClass().getSimpleName() + ".onSaveInstanceState wrote: " + format(bundle);
    }

    private static String format(Bundle bundle) {
        SizeTree tree = BundleSizeTreeKt.buildSizeTree(bundle);
        StringBuilder sb = new StringBuilder();
        sb.append(tree.getKey()).append(" (").append(kb(tree.getTotalSize())).append(")");
        // Only the first level of subtrees is listed.
        for (SizeTree sub : tree.getSubTrees()) {
            sb.append("\n* ").append(sub.getKey()).append(" = ").append(kb(sub.getTotalSize()));
        }
        return sb.toString();
    }

    private static String kb(int bytes) {
        // Divides by 1000, so 1234 bytes prints as 1.2 KB. Locale.UK keeps the decimal separator a
        // dot on any device.
        return String.format(Locale.UK, "%.1f KB", bytes / 1000f);
    }
}

/*
 * Measures how many bytes a Bundle takes when written to a Parcel and splits that total across its
 * top-level keys as a one-level SizeTree. buildSizeTree temporarily removes keys from the caller's
 * bundle, calling measureBundle after each removal, then puts them back.
 */
package com.gu.toolargetool;

import android.os.Bundle;
import android.os.Parcel;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class BundleSizeTreeKt {

    /**
     * Build a {@link SizeTree} from the provided bundle
     */
    public final static SizeTree buildSizeTree(Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(bundle, "bundle");
        List subTrees = new ArrayList(bundle.size());
        // The copy supplies both the keys to iterate and the entries to restore, so removing keys
        // from bundle doesn't disturb the iteration.
        Bundle fullBundle = new Bundle(bundle);

        try {
            // Each key's size is how much the parcelled bundle shrinks when that key is removed;
            // the removed entries are restored in the finally block
            int elemSize = measureBundle(bundle);
            Set keys = fullBundle.keySet();
            Iterator iterator = keys.iterator();

            while(iterator.hasNext()) {
                String subKey = (String)iterator.next();
                bundle.remove(subKey);
                int updatedSize = measureBundle(bundle);
                // E.g. 500 bytes before removing a key and 380 after gives that key 120; the next
                // key is then measured against 380.
                int subTreeSize = elemSize - updatedSize;
                Intrinsics.checkExpressionValueIsNotNull(subKey, "key");
                List emptySubTrees = kotlin.collections.CollectionsKt.emptyList();
                subTrees.add(new SizeTree(subKey, subTreeSize, emptySubTrees));
                elemSize = updatedSize;
            }
        } finally {
            bundle.putAll(fullBundle);
        }

        // The root size is measured again after restoring; identityHashCode keeps the names of
        // bundles with equal contents apart.
        return new SizeTree("Bundle" + System.identityHashCode(bundle), measureBundle(bundle), subTrees);
    }

    public final static int measureBundle(Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(bundle, "bundle");
        // The parcel comes from a pool and is recycled even if writing throws.
        Parcel parcel = Parcel.obtain();

        int dataSize;
        try {
            parcel.writeBundle(bundle);
            dataSize = parcel.dataSize();
        } finally {
            parcel.recycle();
        }

        return dataSize;
    }
}

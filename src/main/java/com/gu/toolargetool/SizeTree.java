package com.gu.toolargetool;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

/**
 * A tree representing the memory size consumed by the {@link android.os.Bundle} and its subbundles/sub objects
 * <p>
 * The tree is similar to a normal file system directory tree, which contains a root tree and subtrees.
 * Each tree contains a string key and an integer size which represents the memory consumed in bytes
 */
public final class SizeTree {
    private final String key;
    private final int totalSize;
    private final List<SizeTree> subTrees;

    /**
     * Sizes are in bytes, and a leaf has an empty list. The list is stored as passed, so later
     * changes to it show through getSubTrees, equals and hashCode.
     */
    public SizeTree(String key, int totalSize, List<SizeTree> subTrees) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        Intrinsics.checkParameterIsNotNull(subTrees, "subTrees");
        this.key = key;
        this.totalSize = totalSize;
        this.subTrees = subTrees;
    }

    public final String getKey() {
        return this.key;
    }

    public final int getTotalSize() {
        return this.totalSize;
    }

    public final List<SizeTree> getSubTrees() {
        return this.subTrees;
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof SizeTree) {
                SizeTree other = (SizeTree) o;
                // Subtrees are compared in order, so the same children in a different order are
                // not equal.
                if (Intrinsics.areEqual((Object) this.key, (Object) other.key) && this.totalSize == other.totalSize
                        && Intrinsics.areEqual(this.subTrees, other.subTrees)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        String key = this.key;
        // Uses the same fields as equals, so equal trees hash alike. A leaf whose key hashes to h
        // with size 10 gives (h*31+10)*31+1, since an empty list hashes to 1.
        int result = ((key != null ? key.hashCode() : 0) * 31 + this.totalSize) * 31;
        List<SizeTree> subTrees = this.subTrees;
        return result + (subTrees != null ? subTrees.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "SizeTree(key=" + this.key + ", totalSize=" + this.totalSize + ", subTrees=" + this.subTrees + ")";
    }
}

package com.lannetro.downloadstatus.simple.bean.comparator;

import java.io.File;
import java.io.Serializable;
import java.util.Comparator;

/**
 * Reverses the result of comparing two {@link File}s.
 */
class ReverseFileComparator extends AbstractFileComparator implements Serializable {

    private static final long serialVersionUID = -4808255005272229056L;

    /** The delegating comparator. */
    private final Comparator<File> delegate;

    @Override
    public int compare(Object first, Object second) {
        // Both arguments are cast to File, so passing any other type throws ClassCastException
        // instead of comparing.
        return compareReversed((File) first, (File) second);
    }

    public ReverseFileComparator(final Comparator<File> delegate) {
        // A null delegate is rejected here, so compareReversed and toString never have to check
        // for it.
        if (delegate == null) {
            throw new IllegalArgumentException("Delegate comparator is missing");
        }
        this.delegate = delegate;
    }

    /**
     * Compare two File instances reversing the order of the delegate.
     *
     * @param file1 The first file to compare
     * @param file2 The second file to compare
     * @return The reversed compare result of the delegated call.
     */
    public int compareReversed(final File file1, final File file2) {
        // Reverse the order of the delegate
        return delegate.compare(file2, file1);
    }

    /**
     * String representation of this file comparator.
     *
     * @return String representation of this file comparator
     */
    @Override
    public String toString() {
        // The delegate's own toString is appended in brackets, so nested comparators print as a
        // chain.
        return super.toString() + "[" + delegate.toString() + "]";
    }

}

/*
 * Looks up a fragment in a FragmentManager, either by tag or by exact runtime class. The public
 * overload always searches by class, passing a null tag.
 */
package com.talriza.chat.ui.activity.fragment.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

public class FragmentFinder {

    public static <T extends Fragment> T findFragment(FragmentManager fragmentManager, Class<T> aClass) {
        return findFragment(aClass, null, fragmentManager);
    }


    /**
     * Without a tag, the list is scanned from the end, so the most recently added fragment wins.
     * Matching compares class names exactly, so a subclass of aClass is not found. With a tag, the
     * result of findFragmentByTag is cast to T as is.
     */
    static <T extends Fragment> T findFragment(Class<T> aClass, String tag, FragmentManager fragmentManager) {
        T t = null;
        if (tag == null) {
            List<Fragment> fragments = fragmentManager.getFragments();
            if (fragments == null) {
                return null;
            }
            for (int i = fragments.size() - 1; i >= 0; --i) {
                Fragment f = fragments.get(i);
                if (f.getClass().getName().equals(aClass.getName())) {
                    t = (T) f;
                    break;
                }
            }
        } else {
            t = (T) fragmentManager.findFragmentByTag(tag);
            if (t == null) {
                return null;
            }
        }

        return t;
    }
}

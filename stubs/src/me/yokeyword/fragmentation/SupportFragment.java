// Stand-in for me.yokeyword:fragmentation (SupportFragment): only the members the app calls.
package me.yokeyword.fragmentation;

import androidx.fragment.app.Fragment;

/**
 * Empty in this stub, unlike the library's SupportFragment.
 */
public class SupportFragment extends Fragment {
}

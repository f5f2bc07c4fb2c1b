// Stand-in for me.yokeyword:fragmentation (SupportActivity): only the members the app calls.
package me.yokeyword.fragmentation;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class SupportActivity extends AppCompatActivity {

    /** Back goes through onBackPressedSupport. */
    @Override
    public void onBackPressed() {
        // Back goes straight to onBackPressedSupport in this stub, unlike the library, which first
        // offers it to the top fragment.
        onBackPressedSupport();
    }

    /** Pops the fragment back stack while it holds more than one entry, else closes the page. */
    public void onBackPressedSupport() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 1) {
            fm.popBackStack();
        } else {
            ActivityCompat.finishAfterTransition(this);
        }
    }

    /** Shows the fragment as the root of the container, the first entry of the back stack. */
    public void loadRootFragment(int containerId, Fragment toFragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(containerId, toFragment, toFragment.getClass().getName())
                .addToBackStack(toFragment.getClass().getName())
                .commitAllowingStateLoss();
    }

    /** The fragment of that class in the fragment manager (added under its class name), or null. */
    @SuppressWarnings("unchecked")
    public <T extends Fragment> T findFragment(Class<T> fragmentClass) {
        return (T) getSupportFragmentManager().findFragmentByTag(fragmentClass.getName());
    }
}

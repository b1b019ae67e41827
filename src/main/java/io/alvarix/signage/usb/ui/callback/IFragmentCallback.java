/*
 * Contract for helpers that add, replace and look up fragments in a given FragmentManager by
 * container id and tag, and remove them by instance or by tag; add and replace return a Fragment.
 */
package io.alvarix.signage.usb.ui.callback;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public interface IFragmentCallback {

    Fragment addFragment(FragmentManager fm,
                         int iLayoutContainerId,
                         Fragment fragment,
                         String tag);

    Fragment replaceFragment(FragmentManager fm,
                             int iLayoutContainerId,
                             Fragment fragment,
                             String tag);

    void removeFragment(FragmentManager fm,
                        Fragment fragment);

    void removeFragment(FragmentManager fm,
                        String tag);

    Fragment getFragment(FragmentManager fm,
                         String tag);

}

/*
 * Base class for the app's fragments, supplying shared helpers that swap a fragment into a
 * container and show a dialog. Each navigation helper opens a transaction, sets animations, adds
 * or replaces the fragment under its class name, usually records a back stack entry with that
 * name, and commits.
 */
package com.telneza.dlvmanager;

import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class BaseFragment extends Fragment implements
        FragmentManager.OnBackStackChangedListener {
    /**
     * Subclasses inflate into this only while it is null, so a fragment coming back from the back
     * stack reuses its view and listeners.
     */
    public View rootView;
    public boolean showMenu=true;

    /**
     * Adds instead of replacing, so the current fragment stays in the container beneath; hold
     * keeps it still while the new one slides up.
     */
    public void addFragmentFromBottom(int layout_id,Fragment fragment) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.animator.in_from_bottom, R.animator.hold,R.animator.hold, R.animator.out_to_bottom);
        ft.add(layout_id, fragment, fragment.getClass().getName());
        ft.addToBackStack(fragment.getClass().getName());
        ft.commit();
    }

    /**
     * The pop pair mirrors the enter pair, so pressing back slides the previous screen in from the
     * left.
     */
    public void addFragmentFromRight(int layout_id,Fragment fragment) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(
                R.animator.in_from_right,
                R.animator.out_to_left,
                R.animator.in_from_left,
                R.animator.out_to_right
                );
        ft.replace(layout_id, fragment, fragment.getClass().getName());
        ft.addToBackStack(fragment.getClass().getName());
        ft.commit();
    }

    public void addFragmentFromLeft(int layout_id,Fragment fragment) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(
                R.animator.in_from_left,
                R.animator.out_to_right,
                R.animator.in_from_right,
                R.animator.out_to_left
        );
        ft.replace(layout_id, fragment, fragment.getClass().getName());
        ft.addToBackStack(fragment.getClass().getName());
        ft.commit();
    }

    /**
     * Records no back stack entry, so back does not restore the replaced fragment.
     */
    public void addFragmentFromRightToNull(int layout_id,Fragment fragment) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(
                R.animator.in_from_right,
                R.animator.out_to_left,
                R.animator.in_from_left,
                R.animator.out_to_right
        );
        ft.replace(layout_id, fragment, fragment.getClass().getName());
        ft.commit();
    }

    /**
     * Uses the parent's manager, so this fragment must be nested; otherwise getParentFragment
     * returns null and this throws.
     */
    public void addFragmentFromRightFromParent(int layout_id,Fragment fragment) {
        FragmentTransaction ft = getParentFragment().getFragmentManager().beginTransaction();
        ft.setCustomAnimations(
                R.animator.in_from_right,
                R.animator.out_to_left,
                R.animator.in_from_left,
                R.animator.out_to_right
        );
        ft.replace(layout_id, fragment, fragment.getClass().getName());
        ft.addToBackStack(fragment.getClass().getName());
        ft.commit();
    }

    /**
     * No tag is given, so findFragmentByTag cannot locate this fragment later.
     */
    public void addFragmentFade(int layout_id,Fragment fragment,boolean addToBackStack) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.replace(layout_id,fragment);
        if(addToBackStack) {
            ft.addToBackStack(null);
        }
        ft.commit();
    }

    /**
     * Removing the old "dialog" fragment in the same transaction keeps at most one showing; show
     * commits the transaction.
     */
    public void showDialog(DialogFragment f) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        f.show(ft, "dialog");
    }
    /**
     * Throws ClassCastException if the host is not a MainActivity.
     */
    public MainActivity getActivityMain() {
        return (MainActivity) getActivity();
    }
    @Override
    public void onBackStackChanged() {

    }

    public boolean onBackPressed() {
        return false;
    }
}

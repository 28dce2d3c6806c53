/*
 * Base fragment that hands subclasses the host activity as a support-library FragmentActivity.
 */
package com.app.playdate.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public class BaseFragment extends Fragment {
    public FragmentActivity getBaseActivity() {
        return getActivity();
    }
}

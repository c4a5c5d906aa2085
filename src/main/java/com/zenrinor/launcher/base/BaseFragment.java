package com.zenrinor.launcher.base;

import android.support.v4.app.Fragment;

/**
 * the fragments of the theme screens
 */
public class BaseFragment extends Fragment {
}

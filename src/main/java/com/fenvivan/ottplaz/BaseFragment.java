/*
 * Base DialogFragment that AppLockDialog extends. Each override calls super first and then updates
 * the fragment context's density and theme mode, so dialogs match the activities that BaseActivity
 * adjusts.
 */
package com.fenvivan.ottplaz;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.fenvivan.ottplaz.utils.AppUtils;
import com.fenvivan.ottplaz.utils.DensityScaler;

/**
 * Applies density and theme mode from onResume, onCreate and on configuration change.
 * getContext() is null-checked before each use.
 */
public class BaseFragment extends DialogFragment {

    @Override
    public void onResume() {
        super.onResume();

        // Unlike BaseActivity, there is no splash-screen exception: every fragment gets the
        // density.
        if (getContext() != null) {
            DensityScaler.applyDensity(getContext());
            AppUtils.applyThemeMode(getContext());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (getContext() != null) {
            // Runs again on rotation, so density follows the new configuration.
            DensityScaler.applyDensity(getContext());
            AppUtils.applyThemeMode(getContext());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getContext() != null) {
            DensityScaler.applyDensity(getContext());
            AppUtils.applyThemeMode(getContext());
        }
    }
}

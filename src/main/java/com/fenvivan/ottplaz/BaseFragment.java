package com.fenvivan.ottplaz;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.fenvivan.ottplaz.utils.AppUtils;
import com.fenvivan.ottplaz.utils.DensityScaler;

/**
 * Applies density and theme mode from S0, x0 and on configuration change. G() is null-checked
 * before each use.
 */
public class BaseFragment extends DialogFragment {

    @Override
    public void S0() {
        super.S0();

        if (G() != null) {
            DensityScaler.applyDensity(G());
            AppUtils.applyThemeMode(G());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (G() != null) {
            DensityScaler.applyDensity(G());
            AppUtils.applyThemeMode(G());
        }
    }

    @Override
    public void x0(Bundle savedInstanceState) {
        super.x0(savedInstanceState);

        if (G() != null) {
            DensityScaler.applyDensity(G());
            AppUtils.applyThemeMode(G());
        }
    }
}

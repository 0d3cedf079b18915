/*
 * Base for the app's activities. In onCreate, onResume and on configuration change it lets the
 * framework run first, then reapplies DensityScaler's density and the app theme mode, so both stay
 * current after returning to the screen and after rotation.
 */
package com.fenvivan.ottplaz;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvivan.ottplaz.utils.AppUtils;
import com.fenvivan.ottplaz.utils.DensityScaler;

@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity {

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // SplashScreenActivity is skipped for density only. Theme mode is still applied to it.
        if (!(this instanceof SplashScreenActivity)) {
            DensityScaler.applyDensity(this);
        }
        AppUtils.applyThemeMode(this);
    }

    @Override
    protected void onCreate(Bundle savedInstance) {

        super.onCreate(savedInstance);

        if (!(this instanceof SplashScreenActivity)) {
            DensityScaler.applyDensity(this);
        }
        AppUtils.applyThemeMode(this);
    }

    @Override
    protected void onResume() {

        super.onResume();

        if (!(this instanceof SplashScreenActivity)) {
            DensityScaler.applyDensity(this);
        }
        AppUtils.applyThemeMode(this);
    }
}

/*
 * Rescales display density and text density for each activity by overwriting its DisplayMetrics
 * with values computed from base values captured once in register(). The lifecycle callbacks
 * reapply the scale on create, start and resume, and each time they reread the two type numbers
 * from ConfigStore, so a changed setting takes effect at the next of those events. register() must
 * run before any activity callback or applyDensity call, since both write into originalMetrics,
 * which stays null until then.
 */
package com.fenvivan.ottplaz.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.fenvivan.ottplaz.SplashScreenActivity;

public class DensityScaler {

    private final Application application;
    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    /**
     * Static, so the static applyDensity and every instance share it; it holds the application's
     * display metrics from register() and receives each computed value before being copied to an
     * activity.
     */
    private static DisplayMetrics originalMetrics;
    private static int scaleType;
    private static int textScaleType;

    /**
     * Unscaled values from register(); every scaling multiplies these, so repeated calls never
     * compound.
     */
    private static float baseDensity;
    private static int baseDensityDpi;
    private static float baseScaledDensity;

    public DensityScaler(Application application) {
        this.application = application;
        this.lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                applyDensityToActivity(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                applyDensityToActivity(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                applyDensityToActivity(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

        };
    }

    /**
     * Maps a scale type to a percent; 1 and any unlisted number give 100, while 0 and 6 shrink to
     * 85 and 70.
     */
    private static int getDensityScalePercent() {

        switch (scaleType) {
            case 2:
                return 115;
            case 3:
                return 130;
            case 4:
                return 145;
            case 5:
                return 160;
            case 0:
                return 85;
            case 6:
                return 70;
            default:
                return 100;
        }
    }

    private static int getTextScalePercent() {

        switch (textScaleType) {

            case 2:
                return 115;
            case 3:
                return 130;
            case 4:
                return 145;
            case 5:
                return 160;
            case 0:
                return 85;
            case 6:
                return 70;
            default:
                return 100;
        }
    }

    private void applyDensityToActivity(Activity activity) {


        textScaleType = ConfigStore.getDensityTextType();
        scaleType = ConfigStore.getDensityScaleType();

        // The splash screen gets text scaling only, with density and densityDpi set back to the
        // base values.
        if (activity instanceof SplashScreenActivity) {

            originalMetrics.scaledDensity = baseScaledDensity * getTextScalePercent() / 100f;

            originalMetrics.density = baseDensity;
            originalMetrics.densityDpi = baseDensityDpi;

            activity.getResources()
                    .getDisplayMetrics()
                    .setTo(originalMetrics);

            return;
        }

        applyDensity(activity);
    }

    public static void applyDensity(Context context) {

        originalMetrics.scaledDensity = baseScaledDensity * getTextScalePercent() / 100f;

        originalMetrics.density = baseDensity * getDensityScalePercent() / 100f;
        // Example: base density 2.0 and densityDpi 320 with type 3 give 2.6 and 416; the dpi uses
        // integer division, so a base of 213 at 115 percent yields 244.
        originalMetrics.densityDpi = baseDensityDpi * getDensityScalePercent() / 100;

        context.getResources()
                .getDisplayMetrics()
                .setTo(originalMetrics);
    }

    public void register() {

        originalMetrics = application.getResources().getDisplayMetrics();

        baseDensity = originalMetrics.density;
        baseDensityDpi = originalMetrics.densityDpi;
        baseScaledDensity = originalMetrics.scaledDensity;

        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }
}

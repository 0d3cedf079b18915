/*
 * Prepares dialog windows and shows or hides the system bars according to
 * PlayerManager.isPlayerInFullscreen(). Both dialog entry points run the shared window setup and
 * then set touch-outside cancelling. The cancelable variant also hides the bars in fullscreen and
 * shows them otherwise. The bar methods use WindowInsetsController on API 30 and above and system
 * UI visibility flags below that.
 */
package com.fenvivan.ottplaz.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;

public class SystemUiUtils {

    /**
     * Leaves the system bars untouched, unlike setupCancelableDialog.
     */
    public static void prepareDialog(Activity activity, Dialog dialog) {

        setupDialogWindow(activity, dialog);
        dialog.setCanceledOnTouchOutside(false);
    }

    public static void refreshSystemBars(Activity activity) {

        // A null or finishing activity is skipped; insets are reapplied before the bars are shown
        // on the activity's own window.
        if (activity != null && !activity.isFinishing()) {
            activity.getWindow().getDecorView().requestApplyInsets();
            showSystemBars(activity, null);
        }
    }

    public static void hideSystemBars(Dialog dialog) {

        if (dialog == null || dialog.getWindow() == null)
            return;

        final Window window = dialog.getWindow();
        View decorView = dialog.getWindow().getDecorView();

        int androidSDK = Build.VERSION.SDK_INT;

        if (androidSDK >= 30) {

            final WindowInsetsController insetsController = window.getInsetsController();

            if (insetsController != null) {

                insetsController.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                // Hidden bars come back briefly when the user swipes from a screen edge.
                insetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else {
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            );
        }
    }


    private static void setupDialogWindow(Activity activity, Dialog dialog) {

        if (dialog == null || dialog.getWindow() == null)
            return;

        Window window = dialog.getWindow();

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        // The window is made non-focusable before it is shown, and the show listener below clears
        // the flag, so it takes no focus while appearing but receives input once visible.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        // The screen is kept on only while the player is fullscreen.
        window.addFlags(PlayerManager.isPlayerInFullscreen()
                ? (WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                : WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        if (Build.VERSION.SDK_INT >= 30) {
            // On API 30 and above content is laid out behind the bars; older versions add
            // FLAG_FULLSCREEN only in player fullscreen.
            window.setDecorFitsSystemWindows(false);
        } else {
            if (PlayerManager.isPlayerInFullscreen())
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        dialog.setOnShowListener(di -> {
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        });

        if (activity != null && activity.getWindow() != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // Copies the activity window's brightness value so the dialog window carries the same
            // one.
            lp.screenBrightness = activity.getWindow().getAttributes().screenBrightness;
            window.setAttributes(lp);
        }
    }

    public static void setupCancelableDialog(Activity activity, Dialog dialog) {

        setupDialogWindow(activity, dialog);
        dialog.setCanceledOnTouchOutside(true);

        if (PlayerManager.isPlayerInFullscreen())
            hideSystemBars(dialog);
        else
            showSystemBars(activity, dialog);
    }

    public static void showSystemBars(Activity activity, Dialog dialog) {

        View decorView;
        Window window;

        // With no dialog window this falls back to the activity's window, so activity must be
        // non-null in that case.
        if (dialog != null && dialog.getWindow() != null) {
            decorView = dialog.getWindow().getDecorView();
            window = dialog.getWindow();
        } else {
            decorView = activity.getWindow().getDecorView();
            window = activity.getWindow();
        }

        int androidSDK = Build.VERSION.SDK_INT;

        if (androidSDK >= 30) {

            final WindowInsetsController insetsController = window.getInsetsController();

            if (insetsController != null) {

                // In player fullscreen only the navigation bar is shown and the status bar is left
                // as it was.
                insetsController.show(PlayerManager.isPlayerInFullscreen()
                        ? (WindowInsets.Type.navigationBars())
                        : (WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars()));
            }
        } else {
            // setSystemUiVisibility replaces the whole flag set, so leaving out the hide flags
            // brings the bars back while layout still extends under them.
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }

    }
}

/*
 * Forwards a launch to the splash screen without showing anything: it finishes at once and, only
 * as the root of its task, starts SplashScreenActivity in a new task as a leanback main entry.
 */
package com.fenvivan.ottplaz.utils;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvivan.ottplaz.SplashScreenActivity;

public class AutoBootActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        finish();

        // When another activity sits below, nothing new is started.
        if (isTaskRoot()){
            Intent intent = new Intent(this, SplashScreenActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(intent);
        }
    }

}

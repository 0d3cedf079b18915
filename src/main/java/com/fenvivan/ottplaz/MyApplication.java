/*
 * Sets up process-wide services at startup: the uncaught-exception handler, a process lifecycle
 * observer, the density scaler, a silent RxJava error sink, MMKV storage and Lingver locale
 * handling. MMKV.initialize must precede any touch of MmkvStores, whose fields open their stores
 * on class load.
 */
package com.fenvivan.ottplaz;

import android.app.Application;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.fenvivan.ottplaz.utils.DensityScaler;
import com.fenvivan.ottplaz.utils.LifecycleObserverHelper;
import com.savegame.SavesRestoringPortable;
import com.tencent.mmkv.MMKV;
import com.yariksoffice.lingver.Lingver;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import unnamed.CustomizedExceptionHandler;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        SavesRestoringPortable.DoSmth(this);

        // Catch exceptions and write reports
        Thread.setDefaultUncaughtExceptionHandler(new CustomizedExceptionHandler("/storage/emulated/0/"));

        // The default handler is installed before super.onCreate, so a crash raised from this
        // point on goes through it.
        super.onCreate();

        LifecycleObserverHelper lifecycleObserverHelper = new LifecycleObserverHelper();
        ProcessLifecycleOwner.get().getLifecycle().addObserver(lifecycleObserverHelper);

        DensityScaler densityScaler = new DensityScaler(this);
        densityScaler.register();

        // Errors RxJava cannot deliver, such as those raised after a stream is disposed, are
        // dropped here instead of being rethrown and crashing the process.
        RxJavaPlugins.setErrorHandler(throwable -> {});

        // Multiplatform key-value store (MMKV)
        MMKV.initialize(this);

        Lingver.init(this);

    }

}

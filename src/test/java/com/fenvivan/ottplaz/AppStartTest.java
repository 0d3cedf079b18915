package com.fenvivan.ottplaz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.fenvivan.ottplaz.utils.LifecycleObserverHelper;
import com.yariksoffice.lingver.Lingver;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.CustomizedExceptionHandler;

/** The application named in the manifest starts and its onCreate runs to the end. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationFromTheManifestRunsOnCreateWhole() {
        assertEquals(MyApplication.class, RuntimeEnvironment.getApplication().getClass());

        // The stores open after MMKV.initialize and keep what is written.
        MmkvStores.sharedPreferencesStore.encode("AppStartTest", 7);
        assertEquals(7, MmkvStores.sharedPreferencesStore.decodeInt("AppStartTest", 0));

        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CustomizedExceptionHandler);
        assertNotNull(RxJavaPlugins.getErrorHandler());
        // An Rx error with no subscriber to take it goes to the handler instead of crashing.
        RxJavaPlugins.onError(new IllegalStateException("dropped"));
        // Lingver.init, the last step, ran.
        assertNotNull(Lingver.getInstance().getLocale());

        // The process lifecycle observer follows the app: in the background until an activity
        // starts. Robolectric creates manifest providers only on first use, so the test creates
        // lifecycle-process's initializer as the system does at start.
        assertTrue(LifecycleObserverHelper.isInBackground());
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.fenvivan.lifecycle-process");
        Robolectric.buildActivity(FragmentActivity.class).setup();
        assertFalse(LifecycleObserverHelper.isInBackground());
    }
}

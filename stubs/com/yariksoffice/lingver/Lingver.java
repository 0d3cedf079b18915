// Stand-in for the Lingver library (not served by the registry): keeps the app language the user
// chose, or follows the system's, and applies it to the default locale and the app's resources.
package com.yariksoffice.lingver;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class Lingver {

    private static final String PREFS = "lingver";
    private static final String KEY_LANGUAGE = "language";
    private static Lingver instance;

    private final SharedPreferences prefs;
    private final Locale systemLocale;

    private Lingver(Application application) {
        prefs = application.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        systemLocale = Locale.getDefault();
    }

    public static Lingver init(Application application) {
        instance = new Lingver(application);
        instance.apply(application, instance.getLocale());
        return instance;
    }

    public static Lingver getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Lingver.init must be called first");
        }
        return instance;
    }

    public Locale getLocale() {
        String language = prefs.getString(KEY_LANGUAGE, null);
        return language == null ? systemLocale : new Locale(language);
    }

    public void setLocale(Context context, String language) {
        prefs.edit().putString(KEY_LANGUAGE, language).apply();
        apply(context, new Locale(language));
    }

    public void setFollowSystemLocale(Context context) {
        prefs.edit().remove(KEY_LANGUAGE).apply();
        apply(context, systemLocale);
    }

    private void apply(Context context, Locale locale) {
        Locale.setDefault(locale);
        for (Resources resources : new Resources[]{context.getResources(), context.getApplicationContext().getResources()}) {
            Configuration configuration = new Configuration(resources.getConfiguration());
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }
}

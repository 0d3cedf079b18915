/*
 * Collects static helpers the app calls from many places: device-kind checks (phone, tablet, TV)
 * that also pick padding sizes, locale and time formatting, HTTP and FTP connection setup, storage
 * and overlay permission requests, toast display, foreground service start and stop, and
 * cache-file pruning. The only mutable shared state is the single static toast, which each
 * showToast call cancels before replacing; the date formatters are shared static instances built
 * once. The two HTTP helpers follow redirects by hand, each hop opening a fresh connection that
 * carries a User-Agent from userAgent and the previous hop's cookie.
 * openConnectionFollowingRedirects hands the final open connection to the caller, while
 * fetchLastModified consumes it and returns only a timestamp. Most timestamps here are Unix
 * seconds, turned into milliseconds only where a Date or Calendar is built; cleanOldFiles is the
 * exception and takes milliseconds.
 */
package com.fenvivan.ottplaz.utils;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fenvivan.R;
import com.fenvivan.ottplaz.ForegroundService;
import com.fenvivan.ottplaz.GroupNames;
import com.fenvivan.ottplaz.settings.OptionsActivity;

import com.google.android.gms.common.GoogleApiAvailability;
import com.yariksoffice.lingver.Lingver;

import org.apache.commons.net.ftp.FTPClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.CharacterIterator;
import java.text.SimpleDateFormat;
import java.text.StringCharacterIterator;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class AppUtils {

    /**
     * Holds the last toast shown so the next showToast can cancel it; a new message replaces the
     * one on screen instead of queueing behind it.
     */
    private static Toast toast;

    /**
     * Each formatter captures the locale Lingver reports when this class is first loaded, so a
     * later locale change through applyThemeMode does not reach these patterns until the process
     * restarts.
     */
    private static final SimpleDateFormat timeFormat24h = new SimpleDateFormat("HH:mm", Lingver.getInstance().getLocale());
    private static final SimpleDateFormat timeFormat12h = new SimpleDateFormat("hh:mm a", Lingver.getInstance().getLocale());
    private static final SimpleDateFormat shortTimeFormat = new SimpleDateFormat("hh:mm", Lingver.getInstance().getLocale());
    private static final SimpleDateFormat dayDateFormat = new SimpleDateFormat("EEE d MMM", Lingver.getInstance().getLocale());
    private static final SimpleDateFormat dateTimeFormat12h = new SimpleDateFormat("d MMMM yyyy — hh:mm:ss a", Lingver.getInstance().getLocale());
    private static final SimpleDateFormat dateTimeFormat24h = new SimpleDateFormat("d MMMM yyyy — HH:mm:ss", Lingver.getInstance().getLocale());
    private static final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Lingver.getInstance().getLocale());

    /**
     * Rounds a share to a whole percent, e.g. watched 45 of duration 60 gives 0.75 * 100 = 75; the
     * float cast keeps the division from truncating to 0.
     */
    public static int percent(long watched, long duration) {
        return Math.round((watched / (float) duration) * 100);
    }

    public static long nowSeconds() {
        return System.currentTimeMillis() / 1000L;
    }

    /**
     * Adds a fixed 86400 seconds to local midnight of the current day.
     */
    public static long startOfTomorrowSeconds() {
        return startOfTodaySeconds() + 24L * 60L * 60L;
    }

    /**
     * Chooses symmetric padding by device kind and topMode (1, 2, or anything else), converting dp
     * to pixels per context; a null view or a view without a context is left untouched.
     */
    public static void applyPadding(@Nullable View view, int topMode) {
        if (view == null || view.getContext() == null) return;

        Context context = view.getContext();

        int left, top, right, bottom;

        // The tablet branch is checked first, but isTablet already returns false on TV devices, so
        // TVs always fall through to the next branch.
        if (isTablet(context)) {

            if (topMode == 1) {
                left = DimensionUtils.dpToPx(context, 32f);
                top = DimensionUtils.dpToPx(context, 96f);
                right = DimensionUtils.dpToPx(context, 32f);
                bottom = DimensionUtils.dpToPx(context, 96f);
            } else if (topMode == 2) {
                left = DimensionUtils.dpToPx(context, 64f);
                top = DimensionUtils.dpToPx(context, 64f);
                right = DimensionUtils.dpToPx(context, 64f);
                bottom = DimensionUtils.dpToPx(context, 64f);
            } else {
                left = DimensionUtils.dpToPx(context, 96f);
                top = DimensionUtils.dpToPx(context, 96f);
                right = DimensionUtils.dpToPx(context, 96f);
                bottom = DimensionUtils.dpToPx(context, 96f);
            }

        } else if (isTvDevice(context)) {

            // TV devices get a flat 32 dp on every side and ignore topMode.
            left = DimensionUtils.dpToPx(context, 32f);
            top = DimensionUtils.dpToPx(context, 32f);
            right = DimensionUtils.dpToPx(context, 32f);
            bottom = DimensionUtils.dpToPx(context, 32f);

        } else {

            // Phone-sized screens use the smaller values: topMode 1 gives 32 dp sides with 64 dp
            // top and bottom.
            if (topMode == 1) {
                left = DimensionUtils.dpToPx(context, 32f);
                top = DimensionUtils.dpToPx(context, 64f);
                right = DimensionUtils.dpToPx(context, 32f);
                bottom = DimensionUtils.dpToPx(context, 64f);
            } else if (topMode == 2) {
                // In compact player mode topMode 2 halves the vertical padding to 16 dp while
                // keeping 32 dp sides.
                if (PlayerManager.isCompactMode()) {
                    left = DimensionUtils.dpToPx(context, 32f);
                    top = DimensionUtils.dpToPx(context, 16f);
                    right = DimensionUtils.dpToPx(context, 32f);
                    bottom = DimensionUtils.dpToPx(context, 16f);
                } else {
                    left = DimensionUtils.dpToPx(context, 32f);
                    top = DimensionUtils.dpToPx(context, 32f);
                    right = DimensionUtils.dpToPx(context, 32f);
                    bottom = DimensionUtils.dpToPx(context, 32f);
                }
            } else {
                left = DimensionUtils.dpToPx(context, 64f);
                top = DimensionUtils.dpToPx(context, 64f);
                right = DimensionUtils.dpToPx(context, 64f);
                bottom = DimensionUtils.dpToPx(context, 64f);
            }
        }

        // Relative padding swaps left and right under RTL layouts, so "left" here is the start
        // edge.
        view.setPaddingRelative(left, top, right, bottom);
    }


    /**
     * Clears the time fields of a Calendar in the default time zone, giving local midnight as Unix
     * seconds.
     */
    private static long startOfTodaySeconds() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis() / 1000;
    }

    public static int toolbarHeight(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.toolbar_height);
    }

    /**
     * Swaps the two reserved group keys for their localized display names from GroupNames; any
     * other name is returned as given, and a null name throws on the first equals call.
     */
    public static String resolveGroupName(Context context, String groupName) {
        if (groupName.equals("televizo-all")) {
            groupName = GroupNames.getAllChannelsName(context);
        } else if (groupName.equals("televizo-fav")) {
            groupName = GroupNames.getFavoritesName(context);
        }
        return groupName;
    }

    /**
     * Source 0 prefers the current channel's agent (the playlist's, else the channel's own) and 1
     * the default playlist's agent; an empty value falls through. Any other source always gets the built-in "product/version (Linux; Android
     * release; manufacturer model Build/id)".
     */
    public static String userAgent(int source) {
        // Both agents are read before source is checked, so a default playlist and a current
        // channel with non-null agents must exist even when the built-in agent will be returned.
        String playlistUserAgent = AppSettings.getDefaultPlaylist().getUserAgent();
        String channelUserAgent = AppSettings.getCurrentChannel().getUserAgent();
        // Source 0 looks only at the channel's agent here; an empty string for the chosen source
        // falls through to the built-in agent, and every other source value skips both checks.
        if (source == 0) {
            if (!channelUserAgent.isEmpty()) {
                return channelUserAgent;
            }
        } else if (source == 1) {
            if (!playlistUserAgent.isEmpty()) {
                return playlistUserAgent;
            }
        }

        // Base "product/version" token that is always the prefix of the fallback agent.
        String product = "Televizo";
        String version = "1.9.0.0";
        String agent =
                product
                        .concat("/")
                        .concat(version);

        // Should reading the Build fields or concatenating them throw, the catch leaves only the
        // bare product/version token to be returned below.
        try {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            String build = Build.ID;
            String release = Build.VERSION.RELEASE;

            String systemAgent =
                    agent
                            .concat(" ")
                            .concat("(Linux; Android ")
                            .concat(release)
                            .concat("; ")
                            .concat(manufacturer)
                            .concat(" ")
                            .concat(model)
                            .concat(" Build/").concat(build)
                            .concat(")");
            return systemAgent;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only when the detailed agent could not be assembled.
        return agent;
    }

    public static void hideKeyboard(Context context, View view) {
        if (view != null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) context.getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    public static void hideSystemBars(Window window, View view) {
        // The insets controller path is used on API 30 and above when the window offers one;
        // otherwise the deprecated flags are set on the passed view, which must therefore be
        // attached to that window.
        if (Build.VERSION.SDK_INT >= 30 && window.getInsetsController() != null) {
            window.getInsetsController().hide(WindowInsets.Type.systemBars());
        } else {
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    public static boolean isAlwaysFinishActivities(Context context) {
        // Reads the developer setting that destroys activities as soon as the user leaves them;
        // any non-zero value counts as on, and a missing value counts as off.
        return Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0) != 0;
    }

    public static boolean isAutoRotateEnabled(Context context) {
        if (context == null) return false;
        int systemCode = Settings.System.getInt(context.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0);

        // The rotation setting is 1 when the accelerometer may rotate the screen; a missing value
        // defaults to 0 and reads as disabled.
        return systemCode == 1;
    }

    /**
     * Compares only the language part of the current Lingver locale, so region variants of these
     * six codes match as well.
     */
    public static boolean isNonLatinLanguage() {
        String languageCode = Lingver.getInstance().getLocale().getLanguage();
        return languageCode.equals("bn")
                || languageCode.equals("hi")
                || languageCode.equals("ja")
                || languageCode.equals("ko")
                || languageCode.equals("zh")
                || languageCode.equals("ka");
    }

    public static void applyThemeMode(Context context) {
        // Looks up the language code stored at the saved index; a null entry leaves the locale
        // untouched, and the value "system" makes Lingver follow the device locale instead of a
        // fixed one.
        String languageKey = OptionsActivity.languageCodes.get(
                AppFlags.getLanguageIndex());
        if (languageKey != null) {
            if (languageKey.equals("system")) {
                Lingver.getInstance().setFollowSystemLocale(context);
            } else {
                Lingver.getInstance().setLocale(context, languageKey);
            }
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only checks that some active network is reported; it does not test that the network
        // actually reaches the internet.
        NetworkInfo networkInfo = cm != null ? cm.getActiveNetworkInfo() : null;
        return networkInfo != null;
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration()
                .orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration()
                .orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static long millisToSeconds(@Nullable Long millis) {
        // Null and zero both map to 0 without calling TimeUnit; other values are truncated, e.g.
        // 1999 ms becomes 1 s.
        if (millis == null || millis == 0) {
            return 0;
        }
        // TimeUnit.convert truncates toward zero, so negative inputs round up toward 0.
        return TimeUnit.SECONDS.convert(
                millis,
                TimeUnit.MILLISECONDS);
    }

    public static long hoursToSeconds(@Nullable Integer hours) {
        if (hours == null || hours == 0) {
            return 0;
        }
        return TimeUnit.SECONDS.convert(hours, TimeUnit.HOURS);
    }

    /**
     * Adds whole hours to the current time, e.g. 2 hours gives nowSeconds() + 7200; null or 0
     * returns the current time unchanged.
     */
    public static long nowPlusHoursSeconds(@Nullable Integer hoursToAdd) {
        if (hoursToAdd == null || hoursToAdd == 0) {
            return nowSeconds();
        }
        return nowSeconds() + hoursToSeconds(hoursToAdd);
    }

    public static boolean isPhone(Context context) {
        return context.getResources()
                .getBoolean(R.bool.isPhone);
    }

    @NonNull
    public static String trimOrEmpty(@Nullable String text) {
        // Never returns null, so callers can chain string methods on the result.
        return text == null ? "" : text.trim();
    }

    public static boolean isRtl(Context context) {
        return context.getResources()
                .getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isToday(long timestamp) {
        return DateUtils.isToday(timestamp * 1000L);
    }

    public static String capitalize(@Nullable String str) {
        if (str == null) {
            str = "";
        }

        // Blank or whitespace-only text comes back unchanged; otherwise only the first character
        // is upper-cased with the default locale, so text starting with a space keeps that space
        // and is otherwise untouched.
        return (str.trim().isEmpty()) ? str :
                str.substring(0, 1).toUpperCase() +
                        str.substring(1);
    }

    public static String decapitalize(@Nullable String str) {
        if (str == null) {
            str = "";
        }

        return (str.trim().isEmpty()) ? str :
                str.substring(0, 1).toLowerCase() +
                        str.substring(1);
    }

    public static void showKeyboard(Context context) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) context.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.toggleSoftInput(
                    InputMethodManager.SHOW_FORCED,
                    0);
        }
    }

    public static boolean isFireTv(Context context) {
        return context.getPackageManager()
                .hasSystemFeature("amazon.hardware.fire_tv");
    }

    public static boolean isLeanback(Context context) {
        return context.getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_LEANBACK);
    }

    public static void showSystemBars(Window window, View view) {
        if (Build.VERSION.SDK_INT >= 30 && window.getInsetsController() != null) {
            window.getInsetsController().show(WindowInsets.Type.systemBars());
        } else {
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    /**
     * Any one of four signals marks a TV: a TV resource flag, the leanback feature, the Fire TV
     * feature, or the current UI mode being television.
     */
    public static boolean isTvDevice(Context context) {
        return context.getResources().getBoolean(R.bool.isTV) ||
                AppUtils.isLeanback(context) ||
                AppUtils.isFireTv(context) ||
                isTvMode(context);
    }

    /**
     * A missing UiModeManager is treated as not-TV rather than an error.
     */
    private static boolean isTvMode(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);

        if (uiModeManager != null) {
            return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
        } else {
            return false;
        }
    }

    public static boolean isPipSupported(Context context) {

        // Picture-in-picture needs API 24 and the platform feature; lacking either returns false
        // before any permission check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        } else if (!context.getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
            return false;
        }

        // On API 26 and above the user can turn PiP off per app, so the app-op mode for this
        // package decides; API 24–25 skip this and report support.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            if (appOpsManager != null) {
                int mode;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // API 29 renamed the check to unsafeCheckOpNoThrow; both variants return a
                    // mode instead of throwing on denial.
                    mode = appOpsManager.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE,
                            android.os.Process.myUid(), "com.fenvivan.ottplaz");
                } else {
                    mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE,
                            android.os.Process.myUid(), "com.fenvivan.ottplaz");
                }
                return (mode == AppOpsManager.MODE_ALLOWED);
            }
        }

        // Reached on API 24–25, or when AppOpsManager is unavailable, once the feature check has
        // passed.
        return true;
    }

    public static boolean isTablet(Context context) {
        if (context == null) return false;

        // TV detection wins over the tablet resource flag, so a large-screen TV never counts as a
        // tablet.
        return !isTvDevice(context) &&
                context.getResources().getBoolean(R.bool.isTablet);
    }

    public static Spannable buildColoredSpan(String string, int start, int end, int color) {
        Spannable spannable = new SpannableString(string);

        // Out-of-range start or end indices are logged and the text comes back without color
        // instead of failing the caller.
        try {
            spannable.setSpan(new ForegroundColorSpan(color), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return spannable;
    }

    @SuppressLint("DefaultLocale")
    public static String humanReadableBytes(long bytes) {
        final long factor = 1000;
        // Values strictly between -1000 and 1000 are printed as plain bytes, e.g. 999 gives "999
        // B".
        if (-factor < bytes && bytes < factor) return bytes + " B";
        CharacterIterator ci = new StringCharacterIterator("kMGTPE");
        // The 999950 threshold promotes values that would otherwise print as "1000.0": 999949
        // stays "999.9 kB", while 999950 is divided to 999 and prints "1.0 MB". Each division
        // moves the iterator one unit up the prefix string.
        while (bytes <= -999950 || bytes >= 999950) {
            bytes /= factor;
            ci.next();
        }
        // The last division is done in floating point for one decimal, e.g. 1500000 loops once to
        // 1500 with 'M' current and prints "1.5 MB"; 1500 skips the loop and prints "1.5 kB".
        return String.format("%.1f %cB", bytes / 1000.0, ci.current());
    }

    public static String getFilesDirPath(Context context, String subPath, boolean preferInternal) {
        if (preferInternal) {
            // Plain concatenation adds no separator, so subPath must start with one; internal
            // storage is used whenever preferInternal is true.
            return context.getFilesDir().getAbsolutePath().concat(subPath);
        }

        // External app storage is used only while the medium is mounted; otherwise the internal
        // files directory serves as the fallback.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? context.getExternalFilesDir(null).getAbsolutePath().concat(subPath)
                : context.getFilesDir().getAbsolutePath().concat(subPath);
    }

    /**
     * Same choice of directory as getFilesDirPath, but File(parent, child) inserts the separator
     * itself; an empty subPath yields the directory itself.
     */
    public static File getFilesDirFile(String subPath, Context context, boolean preferInternal) {
        if (preferInternal) {
            return new File(context.getFilesDir(), subPath);
        }

        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? new File(context.getExternalFilesDir(null), subPath)
                : new File(context.getFilesDir(), subPath);
    }

    // Follows redirects manually, carrying cookies and resolving intent:// fallback URLs.
    public static HttpURLConnection openConnectionFollowingRedirects(
            String url,
            int userAgentSource
    ) throws IOException {
        // At most ten requests are made; if the tenth still answers with a redirect the loop ends
        // and the IOException below is thrown.
        final int MAX_REDIRECTS = 10;
        int redirects = 0;
        String currentUrl = url;
        String cookie = null;

        do {
            URL u = new URL(currentUrl);
            HttpURLConnection connection =
                    (HttpURLConnection) FirebasePerfUrlConnection.instrument(u.openConnection());
            // A 15 s connect timeout and a 30 s read timeout apply to each hop separately.
            connection.setReadTimeout(30000);
            connection.setConnectTimeout(15000);
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod("GET");

            // Only the Set-Cookie value from the immediately preceding hop is sent; earlier
            // cookies are not accumulated.
            if (cookie != null && !cookie.isEmpty()) {
                connection.setRequestProperty("Cookie", cookie);
            }

            connection.setRequestProperty(
                    "User-Agent",
                    userAgent(userAgentSource)
            );

            // getResponseCode sends the request and reads the status line, so the connection is
            // live from here on.
            int code = connection.getResponseCode();

            switch (code) {
                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_MOVED_TEMP:
                case HttpURLConnection.HTTP_SEE_OTHER:
                case 307:
                    // Headers remain readable after disconnect because they were already received
                    // with the status line.
                    connection.disconnect();

                    String location = connection.getHeaderField("Location");

                    if (location.startsWith("intent://")) {
                        Intent intent = null;
                        try {
                            intent = Intent.parseUri(location, Intent.URI_INTENT_SCHEME);
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }

                        if (intent != null) {
                            location = intent.getStringExtra("browser_fallback_url");
                        }
                    }

                    // Overwrites the cookie with this hop's value, which may be null, in which
                    // case the next request sends none.
                    cookie = connection.getHeaderField("Set-Cookie");

                    URL base = new URL(currentUrl);
                    URL next = new URL(base, location);
                    currentUrl = next.toExternalForm();

                    redirects++;
                    continue;
                default:
                    // Any non-redirect status, errors included, returns the open connection; the
                    // caller reads from it and must disconnect it.
                    return connection;
            }
        } while (redirects < MAX_REDIRECTS);
        // Thrown after the tenth consecutive redirect.
        throw new IOException("Stuck in redirect loop");
    }

    public static long fetchLastModified(
            String url,
            String method
    ) throws IOException {
        // The counter is raised at the top of each pass and checked against MAX_REDIRECTS + 1, so
        // up to eleven requests are made before the loop gives up.
        final int MAX_REDIRECTS = 10;
        int redirects = 0;
        String currentUrl = url;
        String cookie = null;

        do {
            // Counting here, before the request, is what shifts the limit by one relative to
            // openConnectionFollowingRedirects.
            redirects++;

            URL u = new URL(currentUrl);

            HttpURLConnection connection =
                    (HttpURLConnection) FirebasePerfUrlConnection.instrument(u.openConnection());
            connection.setReadTimeout(30000);
            connection.setConnectTimeout(15000);
            connection.setInstanceFollowRedirects(false);
            // The caller chooses the HTTP method, so this helper can probe with a header-only
            // request as well as a normal one.
            connection.setRequestMethod(method);

            if (cookie != null && !cookie.isEmpty()) {
                connection.setRequestProperty("Cookie", cookie);
            }

            // Source 2 matches neither special case in userAgent, so this always sends the
            // built-in agent.
            connection.setRequestProperty(
                    "User-Agent",
                    userAgent(2)
            );

            int code = connection.getResponseCode();

            switch (code) {
                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_MOVED_TEMP:
                case HttpURLConnection.HTTP_SEE_OTHER:
                case 307:
                    connection.disconnect();

                    String location = connection.getHeaderField("Location");

                    if (location.startsWith("intent://")) {
                        Intent intent = null;
                        try {
                            intent = Intent.parseUri(location, Intent.URI_INTENT_SCHEME);
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }

                        if (intent != null) {
                            location = intent.getStringExtra("browser_fallback_url");
                        }
                    }

                    cookie = connection.getHeaderField("Set-Cookie");

                    URL base = new URL(currentUrl);
                    URL next = new URL(base, location);
                    currentUrl = next.toExternalForm();
                    // Breaks out of the switch only; the do-while condition then starts the next
                    // hop with the new URL and cookie.
                    break;
                // A status of 520 aborts with an IOException that carries no message.
                case 520:
                    connection.disconnect();
                    throw new IOException();
                default:
                    // Both headers come back in epoch milliseconds, or 0 when the server did not
                    // send them.
                    long lastModified = connection.getLastModified();
                    long date = connection.getDate();

                    try {
                        // Opening and closing the body stream finishes the exchange before
                        // disconnecting; for error statuses getInputStream throws, which still
                        // disconnects via finally and propagates the IOException.
                        InputStream inputStream = connection.getInputStream();
                        inputStream.close();
                    } finally {
                        connection.disconnect();
                    }

                    if (lastModified != 0) {
                        // A missing Date header leaves date at 0, making the delta negative, so
                        // the result is 0 even when Last-Modified is present. Example: Date 10:10,
                        // Last-Modified 10:00 gives 600000 ms and returns the modified time in
                        // seconds.
                        long modifiedDelta = date - lastModified;
                        // Only modification times more than five minutes before the server date count.
                        if (modifiedDelta > 300000L) {
                            lastModified /= 1000L;
                            return lastModified;
                        }
                    }
                    return 0;
            }

        } while (redirects < MAX_REDIRECTS + 1);
        // Thrown when the eleventh request still answers with a redirect.
        throw new IOException("Stuck in redirect loop");
    }

    public static boolean hasReadStoragePermission(Context context) {
        // Before API 23 storage permissions are granted at install time, so the check
        // short-circuits to true.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) ||
                context.checkSelfPermission(permission.READ_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasWriteStoragePermission(Activity activity) {
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) ||
                ContextCompat.checkSelfPermission(activity,
                        permission.WRITE_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_GRANTED;
    }

    public static void requestReadStoragePermission(Activity activity, int sourceCode) {
        try {
            ActivityCompat.requestPermissions(activity,
                    new String[]{permission.READ_EXTERNAL_STORAGE},
                    sourceCode);
        } catch (Exception e) {
            e.printStackTrace();
            // Logs and then rethrows unchanged, so callers still see the original exception.
            throw e;
        }
    }

    public static void requestWriteStoragePermission(Activity activity, int sourceCode) {
        try {
            ActivityCompat.requestPermissions(activity,
                    new String[]{permission.WRITE_EXTERNAL_STORAGE},
                    sourceCode);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    public static void requestOverlayPermission(Activity activity, int sourceCode) {
        String text;
        int duration;

        try {
            // The settings screen is launched only on API 29 and above; on older versions the
            // method returns without doing anything.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Intent settingsIntent = new Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                activity.startActivityForResult(settingsIntent, sourceCode);
            }
            return;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            text = activity.getString(R.string.error_draw_over_other_apps);
            duration = Toast.LENGTH_LONG;
        } catch (Exception e) {
            e.printStackTrace();
            text = activity.getString(R.string.error_something_went_wrong);
            duration = Toast.LENGTH_SHORT;
        }
        // Reached only through one of the catch blocks; a missing settings screen shows a long
        // specific message, any other failure a short generic one.
        showToast(activity, text, duration);
    }

    public static boolean isPlayServicesAvailable(Context context) {
        if (context == null) return false;
        int errorCode = GoogleApiAvailability
                .getInstance().isGooglePlayServicesAvailable(context);

        // Zero is the Play Services success result; any other code, including an update being
        // needed, counts as unavailable.
        return errorCode == 0;
    }

    public static void showToast(Context context, String text, int duration) {
        if (context == null) return;
        if (text == null) return;

        // Cancelling first keeps rapid successive calls from stacking toasts on screen.
        if (toast != null) toast.cancel();

        toast = Toast.makeText(context, text, duration);

        // Text toasts may return no view on newer platforms, so the vertical centring of the
        // message is applied only when a view and its message TextView exist.
        if (toast.getView() != null) {
            TextView view = toast.getView()
                    .findViewById(android.R.id.message);

            if (view != null) {
                view.setGravity(Gravity.CENTER_VERTICAL);
            }
        }

        toast.show();
    }

    public static void showToastOnMainThread(Context context, String text, int duration) {
        // Posts to the main looper so worker threads can show toasts; the toast is created there,
        // not on the calling thread.
        new Handler(Looper.getMainLooper()).post(() -> AppUtils.showToast(
                context,
                text,
                duration));
    }

    public static void startForegroundService(Context context, String action) {
        // Uses startService, not the foreground-service API, and skips the call entirely while the
        // app is in the background; start failures are logged and swallowed.
        if (LifecycleObserverHelper.isInBackground()) return;
        try {
            Intent intent = new Intent(context, ForegroundService.class);
            intent.setAction(action);
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void stopForegroundService(Context context, String action) {
        // Leaves the service running while AppFlags still reports it as needed; the action is set
        // on the intent, but stopService does not deliver intents to the service.
        if (AppFlags.isServiceNeeded(context)) return;
        try {
            Intent intent = new Intent(context, ForegroundService.class);
            intent.setAction(action);
            context.stopService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void cleanOldFiles(
            Context context,
            long millis,
            int type
    ) {
        try {
            // An empty subPath with preferInternal makes this the internal files directory itself,
            // so only its top-level entries are examined.
            File file = AppUtils.getFilesDirFile(
                    "",
                    context,
                    true);

            File[] files = file.listFiles();

            if (files != null) {
                for (File f : files) {
                    // A file qualifies once its age exceeds millis, e.g. with millis = 86400000 a
                    // file last changed 25 hours ago has lastModified + 24 h before now.
                    long updateTime = f.lastModified() + millis;

                    if (updateTime < System.currentTimeMillis()) {

                        // 101 removes only "_epgdata" files, 102 only "_epgsourcesdata" and
                        // "_playlistsdata" files, 103 all three; any other type deletes nothing.
                        switch (type) {
                            case 101:
                                if (f.getName()
                                        .contains("_epgdata")) {
                                    deleteFile(f);
                                }
                                break;
                            case 102:
                                if (f.getName()
                                        .contains("_epgsourcesdata")
                                        || f.getName()
                                        .contains("_playlistsdata")) {
                                    deleteFile(f);
                                }
                                break;
                            case 103:
                                if (f.getName()
                                        .contains("_epgdata")
                                        || f.getName()
                                        .contains("_epgsourcesdata")
                                        || f.getName()
                                        .contains("_playlistsdata")) {
                                    deleteFile(f);
                                }
                                break;
                        }

                    }
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    private static void deleteFile(File file) {
        file.delete();
    }

    public static FTPClient createFtpClient(String url) throws IOException {
        FTPClient ftpClient = new  FTPClient();
        URL urlAddress = new URL(url);
        ftpClient.setAutodetectUTF8(true);
        ftpClient.setControlEncoding("UTF-8");
        int port = urlAddress.getPort();
        // URL reports -1 when no port is given, and the single-argument connect then uses the
        // client's default port.
        if (port == -1) {
            ftpClient.connect(urlAddress.getHost());
        } else {
            ftpClient.connect(urlAddress.getHost(), port);
        }
        // Passive mode is set after connecting and before login, so later data transfers have the
        // client open the data connections.
        ftpClient.enterLocalPassiveMode();

        boolean loggedIn;
        // User info in the URL is split at the first colon into user and password; without user
        // info an anonymous login is attempted.
        if (urlAddress.getUserInfo() != null) {
            loggedIn = ftpClient.login(urlAddress.getUserInfo().substring(0,
                            urlAddress.getUserInfo().indexOf(":")),
                    urlAddress.getUserInfo().substring(urlAddress.getUserInfo().indexOf(":") + 1));
        } else {
            loggedIn = ftpClient.login("anonymous", "nobody");
        }
        // A refused login closes the control connection before throwing, so callers only ever
        // receive a logged-in client.
        if (!loggedIn) {
            ftpClient.disconnect();
            throw new IOException("FTP login failed");
        }


        return ftpClient;
    }

    public static <T> Set<T> difference(Set<T> setA, Set<T> setB) {
        // Copies setA first so neither argument is modified; the result holds elements of setA
        // absent from setB.
        Set<T> tmp = new HashSet<>(setA);
        tmp.removeAll(setB);
        return tmp;
    }

    public static String formatCurrentTime(Context context) {
        // In 12-hour mode this uses the pattern without an AM/PM marker, unlike formatTimestamp.
        return (android.text.format.DateFormat.is24HourFormat(context)
                ? timeFormat24h
                : shortTimeFormat).format(Calendar.getInstance().getTime());
    }

    public static String formatTimestamp(Context context, long seconds) {
        return (DateFormat.is24HourFormat(context)
                ? timeFormat24h
                : timeFormat12h).format(new Date(seconds * 1000L));
    }

    public static String formatDateTime(Context context, long seconds) {
        return (DateFormat.is24HourFormat(context)
                ? dateTimeFormat24h
                : dateTimeFormat12h).format(new Date(seconds * 1000L));
    }

    public static String formatDayDate(long seconds) {
        String dateString = dayDateFormat.format(new Date(seconds * 1000L));
        return AppUtils.capitalize(dateString);
    }

    public static long parseTimestamp(SimpleDateFormat timestampFormat, String timestamp) {
        timestamp = trimOrEmpty(timestamp);
        // A 14-character value gets " +0000" appended and a 12-character value gets "00 +0000", so
        // the caller's format must expect a trailing zone offset; other lengths are parsed as
        // given.
        if (timestamp.length() == 14) {
            timestamp = timestamp.concat(" +0000");
        } else if (timestamp.length() == 12) {
            timestamp = timestamp.concat("00 +0000");
        }

        Date date = null;
        try {
            date = timestampFormat.parse(timestamp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Parse failures are logged and reported as 0, the same value an empty or null input
        // produces when it fails to parse.
        return date != null ? date.getTime() / 1000L : 0;
    }

    public static void restartActivity(Context context, Class clsActivity) {
        if (context == null || clsActivity == null) return;
        Intent intent = new Intent(context, clsActivity);
        // CLEAR_TASK with NEW_TASK starts the activity in a fresh task; the process is then ended,
        // so the new activity comes up in a new process.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        exitApp();
    }

    public static void exitApp() {
        // Terminates the whole process immediately with status 0, so nothing after this call runs.
        Runtime.getRuntime().exit(0);
    }

    public static String formatIsoDate(long seconds) {
        // Formats in the default time zone with the locale captured at class load.
        return isoDateFormat.format(new Date(seconds * 1000L));
    }
}

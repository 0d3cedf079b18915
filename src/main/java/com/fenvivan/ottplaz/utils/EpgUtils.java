/*
 * Registers EPG source URLs and reads or writes two EPG status flags in the shared MMKV store.
 * Adding a new source inserts a database row, resets the updater's last-update mark and raises the
 * stored source count by one; the flag getters return false and the setters do nothing while the
 * store is null.
 */
package com.fenvivan.ottplaz.utils;

import android.content.Context;

import com.fenvivan.ottplaz.EpgUpdater;
import com.fenvivan.ottplaz.MmkvStores;
import com.fenvivan.ottplaz.database.EpgDatabase;
import com.fenvivan.ottplaz.database.dao.EpgSourceDao;
import com.fenvivan.ottplaz.epg.EpgSource;
import com.tencent.mmkv.MMKV;

import java.net.MalformedURLException;
import java.net.URL;

public class EpgUtils {
    public static void addEpgUrl(Context context, String url) throws MalformedURLException {
        EpgSourceDao dao = EpgDatabase.getInstance(context).getEpgSourceDao();
        // A getIdByUrl result of 0 counts as not stored, so adding a URL that is already present
        // changes nothing.
        if (dao.getIdByUrl(url) == 0L) {
            URL epgUrl = new URL(url);
            // A malformed URL throws here before anything is written; an empty host leaves the
            // whole URL as the title.
            String title = !epgUrl.getHost().isEmpty() ? epgUrl.getHost() : url;

            dao.insert(new EpgSource(title, url, 0, true, 0));
            EpgUpdater.getInstance(context.getApplicationContext()).resetLastUpdate();
            ConfigStore.setEpgSourcesCount(ConfigStore.getEpgSourcesCount() + 1);
        }
    }

    public static boolean isUpdatingEpg() {
        MMKV transientStore = MmkvStores.defaultStore;
        if (transientStore != null) return transientStore.decodeBool("UpdatingEpg", false);
        return false;
    }

    public static boolean hasNotUpdatedEpg() {
        MMKV transientStore = MmkvStores.defaultStore;
        if (transientStore != null) return transientStore.decodeBool("HasNotUpdatedEpg", false);
        return false;
    }

    public static void setUpdatingEpg(boolean flag) {
        MMKV transientStore = MmkvStores.defaultStore;
        if (transientStore != null) transientStore.encode("UpdatingEpg", flag);
    }

    public static void setHasNotUpdatedEpg(boolean flag) {
        MMKV transientStore = MmkvStores.defaultStore;
        if (transientStore != null) transientStore.encode("HasNotUpdatedEpg", flag);
    }
}

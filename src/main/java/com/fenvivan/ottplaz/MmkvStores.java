/*
 * Exposes the default MMKV store and nine stores opened by ID as shared static fields, and
 * closeAll closes each of them. Every field is opened when the class is first initialized, so
 * MMKV.initialize must already have run, as MyApplication.onCreate arranges.
 */
package com.fenvivan.ottplaz;

import com.tencent.mmkv.MMKV;

public class MmkvStores {

    public static final MMKV defaultStore = MMKV.defaultMMKV();
    public static final MMKV groupsStore = MMKV.mmkvWithID("GroupsInMemory");
    public static final MMKV blockedStore = MMKV.mmkvWithID("Blocked");
    public static final MMKV favouritesStore = MMKV.mmkvWithID("Favourites");
    public static final MMKV minutesWatchedStore = MMKV.mmkvWithID("MinutesWatched");
    public static final MMKV rendererModeStore = MMKV.mmkvWithID("RendererMode");
    public static final MMKV manualSortIdsStore = MMKV.mmkvWithID("ManualSortIds");
    public static final MMKV videoScalingModeStore = MMKV.mmkvWithID("VideoScalingMode_v2");
    public static final MMKV channelViewModeStore = MMKV.mmkvWithID("ChannelViewMode_v2");
    public static final MMKV sharedPreferencesStore = MMKV.mmkvWithID("SharedPreferences");

    /**
     * The fields are final and nothing here reopens them, so after this call no store in this
     * class should be used again in the same process.
     */
    public static void closeAll() {
        defaultStore.close();
        groupsStore.close();
        blockedStore.close();
        favouritesStore.close();
        minutesWatchedStore.close();
        rendererModeStore.close();
        manualSortIdsStore.close();
        videoScalingModeStore.close();
        channelViewModeStore.close();
        sharedPreferencesStore.close();
    }

}

package com.fenvivan.ottplaz;

import com.tencent.mmkv.MMKV;

/**
 * All stores open when this class first loads, so first access must follow MMKV initialisation.
 * Each string is a store ID: changing one, as with the _v2 names, opens a different, empty store.
 */
public class MmkvStores {

    public static final MMKV defaultStore = MMKV.k();
    public static final MMKV groupsStore = MMKV.u("GroupsInMemory");
    public static final MMKV blockedStore = MMKV.u("Blocked");
    public static final MMKV favouritesStore = MMKV.u("Favourites");
    public static final MMKV minutesWatchedStore = MMKV.u("MinutesWatched");
    public static final MMKV rendererModeStore = MMKV.u("RendererMode");
    public static final MMKV manualSortIdsStore = MMKV.u("ManualSortIds");
    public static final MMKV videoScalingModeStore = MMKV.u("VideoScalingMode_v2");
    public static final MMKV channelViewModeStore = MMKV.u("ChannelViewMode_v2");
    public static final MMKV sharedPreferencesStore = MMKV.u("SharedPreferences");

    /**
     * Nothing here reopens the stores, so later use of these fields touches closed instances.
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

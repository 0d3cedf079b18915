/*
 * Full-screen dialog fragment that lists the audio or subtitle tracks of the shared player from
 * PlayerManager and lets the user switch between them. newInstance calls loadTracks before the
 * fragment is shown, capturing the player, selector and current selections and building MediaTrack
 * entries for the first renderer of the requested type. onCreateDialog builds the window, and
 * onActivityCreated either dismisses with a toast or sets up the toolbar, click handlers and list.
 * The list goes to TrackListAdapter together with the id of the currently selected track so that
 * it can be checked and scrolled to. The static countTracks counts selectable tracks without
 * opening the dialog and, for text, may disable the subtitle renderer.
 */
package com.fenvivan.ottplaz.channelDetails.tracks;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.DefaultTrackNameProvider;
import com.google.android.exoplayer2.ui.TrackNameProvider;
import com.fenvivan.R;
import com.fenvivan.ottplaz.BaseFragment;
import com.fenvivan.ottplaz.binding.MediaTrackBinding;
import com.fenvivan.ottplaz.utils.AppFlags;
import com.fenvivan.ottplaz.utils.AppSettings;
import com.fenvivan.ottplaz.utils.AppUtils;
import com.fenvivan.ottplaz.utils.PlayerManager;
import com.fenvivan.ottplaz.utils.SystemUiUtils;
import com.fenvivan.ottplaz.utils.decoration.ListDividerDecoration;

import java.util.ArrayList;
import java.util.List;

public class TrackSelectionDialog extends BaseFragment {
    private DefaultTrackSelector trackSelector;
    private TrackSelectionArray trackSelections;
    private SimpleExoPlayer player;
    private MediaTrackBinding binding;
    private DialogInterface.OnDismissListener dismissListener;
    private int trackType;
    private List<MediaTrack> tracks;
    private Dialog dialog;

    /**
     * Tracks are read here, so the list reflects the player state at the moment the dialog is
     * requested, not when it is shown.
     */
    public static TrackSelectionDialog newInstance(Context context,
                                                   final int type,
                                                   final DialogInterface.OnDismissListener listener){
        TrackSelectionDialog trackSelectionDialog = new TrackSelectionDialog();
        trackSelectionDialog.loadTracks(context, type, listener);
        return trackSelectionDialog;
    }

    @Override
    public void onConfigurationChanged(@NonNull final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Padding and toolbar height are recomputed for the new orientation, because the dialog is
        // not recreated when the configuration changes.
        AppUtils.applyPadding(binding.getRoot(), newConfig.orientation);

        // Apply toolbar height again after rotation
        int toolbarHeight = AppUtils.toolbarHeight(dialog.getContext());
        ((LinearLayout.LayoutParams) binding.toolbar.getLayoutParams()).height = toolbarHeight;
        binding.toolbar.setMinimumHeight(toolbarHeight);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Anonymous Dialog subclass that hides the system bars again each time it regains focus
        // while the player is in fullscreen.
        dialog = new Dialog(requireContext(), R.style.PopupDialogStyle) {
            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                super.onWindowFocusChanged(hasFocus);
                // Keep full screen mode when the dialog gains focus
                if (hasFocus && PlayerManager.isPlayerInFullscreen()) {
                    SystemUiUtils.hideSystemBars(TrackSelectionDialog.this.dialog);
                }
            }
        };

        SystemUiUtils.setupCancelableDialog(getActivity(), dialog);

        // Inflating with the dialog's context makes the views pick up the PopupDialogStyle theme.
        binding = MediaTrackBinding.inflate(LayoutInflater.from(dialog.getContext()));
        dialog.setContentView(binding.getRoot());
        // Stretches the window to fill the whole screen.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return dialog;
    }

    private void setClickListeners() {
        // Tapping the root view outside the list closes the dialog, while the toolbar's navigation
        // icon goes through the dialog's back handling.
        binding.getRoot().setOnClickListener(this::onCloseClicked);

        binding.toolbar.setNavigationOnClickListener(this::onNavigationClicked);
    }

    @Override
    public void onDismiss(@NonNull final DialogInterface dialog) {
        // Forwards every dismissal to the caller's listener, including the automatic ones from an
        // empty list and from onPause.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Fewer than two entries means there is nothing to choose from. For subtitles the turn-off
        // entry counts, so one subtitle track gives two entries and the dialog opens; one audio
        // track gives one entry and the dialog closes. tracks is also null when the fragment was
        // created without newInstance. No toast is shown for types other than audio and text.
        if (tracks == null || tracks.size() < 2) {
            dismiss();
            if (trackType == C.TRACK_TYPE_AUDIO) {
                AppUtils.showToast(dialog.getContext(),getString(R.string.audio_track_list_is_empty),Toast.LENGTH_SHORT);
            } else if (trackType == C.TRACK_TYPE_TEXT) {
                AppUtils.showToast(dialog.getContext(),getString(R.string.subtitles_list_is_empty),Toast.LENGTH_SHORT);
            }
            return;
        }

        // Set padding
        AppUtils.applyPadding(binding.getRoot(), getResources().getConfiguration().orientation);

        // The list is set up last, after the toolbar and click handlers.
        setupToolbar();
        setClickListeners();
        setupRecyclerView();

    }

    private void setupToolbar() {
        // Any type other than audio gets the subtitles title.
        if (trackType == C.TRACK_TYPE_AUDIO) {
            binding.toolbar.setTitle(getResources().getString(R.string.audio_track_title));
        } else {
            binding.toolbar.setTitle(getResources().getString(R.string.subtitles_title));
        }

        // TV devices get no close icon, leaving the back key and a tap on the root view to close
        // the dialog.
        if (AppUtils.isTvDevice(dialog.getContext())) {
            binding.toolbar.setNavigationIcon(null);
        } else {
            binding.toolbar.setNavigationIcon(R.drawable.ic_24_close);
        }

        if (AppUtils.isRtl(dialog.getContext())) {
            binding.toolbar.setPopupTheme(R.style.AppTheme_PopupOverlay_RTL);
        } else {
            binding.toolbar.setPopupTheme(R.style.AppTheme_PopupOverlay_LTR);
        }
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    private void onNavigationClicked(final View view) {
        dialog.onBackPressed();
    }


    private void setupRecyclerView() {
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(dialog.getContext()));
        binding.recyclerView.addItemDecoration(new ListDividerDecoration(
                dialog.getContext(), DividerItemDecoration.VERTICAL, false));

        // The adapter receives the player and selector captured in loadTracks, so clicks act on
        // the same instances the list was built from.
        TrackListAdapter adapter = new TrackListAdapter(player, trackSelector, trackType);
        binding.recyclerView.setAdapter(adapter);

        // Find current track selection
        final String selectedId = findSelectedTrackId();
        // setItems runs before the scroll so that indexOfTrack searches the loaded list; an id
        // with no match scrolls to position 0.
        adapter.setItems(tracks, selectedId);

        // Scroll to the selected track
        final LinearLayoutManager manager = ((LinearLayoutManager)binding.recyclerView.getLayoutManager());
        if (manager != null) {
            manager.scrollToPositionWithOffset(adapter.indexOfTrack(selectedId), 0);
        }
    }

    // Find which track has active selection
    private String findSelectedTrackId() {
        // Scans the selections of every renderer, not just the one of this dialog's type. Each
        // non-null selection's format id is looked up in the loaded tracks. If there is no match
        // and nothing was found earlier, the id becomes "RENDERER_IS_OFF". Example for subtitles
        // with selections [video, audio, null]: the video format id matches no entry and sets
        // "RENDERER_IS_OFF", the audio id also fails, and the disabled text renderer is skipped,
        // so the turn-off row is checked. In an audio dialog the audio id matches and replaces
        // that value. If no selection is non-null the result is null.
        String selectedId = null;

        try {
            if (trackSelections == null || trackSelections.length <= 0) {
                return selectedId;
            }

            for (int i = 0; i < trackSelections.length; i++) {
                final TrackSelection currentRenderer = trackSelections.get(i);

                if (currentRenderer != null) {
                    final com.google.android.exoplayer2.trackselection.ExoTrackSelection track = (com.google.android.exoplayer2.trackselection.ExoTrackSelection)currentRenderer;
                    Format trackFormat = track.getSelectedFormat();

                    // Only ids from the loaded track list count
                    for (MediaTrack mediaItem : tracks) {
                        if (mediaItem.getFullTrackId() != null && mediaItem.getFullTrackId().equals(trackFormat.id)) {
                            selectedId = trackFormat.id;
                            break;
                        }
                    }

                    if (selectedId == null || selectedId.isEmpty()) {
                        selectedId = "RENDERER_IS_OFF";
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return selectedId;
    }


    // Count the tracks of the given type that can be selected
    public static int countTracks (int type) {
        SimpleExoPlayer player = PlayerManager.getPlayer();
        DefaultTrackSelector trackSelector = PlayerManager.getTrackSelector();

        int count = 0;
        if (player != null && trackSelector != null) {
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (mappedTrackInfo != null) {
                for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
                    TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
                    if (trackGroups.length > 0 && player.getRendererType(rendererIndex) == type) {
                        count = 0; // Supports only one renderer of this type
                        if (type == C.TRACK_TYPE_TEXT) {
                            // Side effect of counting: with no saved subtitle preference, the text
                            // renderer is switched off here.
                            forceEnableRenderer(trackSelector, rendererIndex);
                        }

                        for (int trackGroupIndex = 0; trackGroupIndex < trackGroups.length; trackGroupIndex++) {
                            TrackGroup group = trackGroups.get(trackGroupIndex);
                            for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
                                int trackSupport = mappedTrackInfo.getTrackSupport(rendererIndex, trackGroupIndex, trackIndex);
                                if ((trackSupport == C.FORMAT_HANDLED || trackSupport == C.FORMAT_EXCEEDS_CAPABILITIES) &&
                                        (type == C.TRACK_TYPE_TEXT && group.getFormat(trackIndex).language != null || type == C.TRACK_TYPE_AUDIO)) {
                                    count++;
                                }
                            }
                        }
                        return count;
                    }
                }
            }
        }
        return count;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog closes whenever the fragment pauses, which also fires the dismiss listener.
        dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The binding is released with the view, so handlers that use it must not run after this.
        binding = null;
    }

    // Turns the text renderer off unless a subtitle preference is saved
    private static void forceEnableRenderer(DefaultTrackSelector selector, int rendererIndex) {
        // These are the two flags that the adapter clears when "off" is chosen and sets when a
        // subtitle is picked; while both are unset, any existing override on this renderer is also
        // dropped.
        if (AppFlags.getPreferredSubtitleLanguage() == null && !AppFlags.isSelectUndeterminedTextLanguage()) {
            DefaultTrackSelector.ParametersBuilder parameters = selector.buildUponParameters()
                    .setRendererDisabled(rendererIndex, true)     // Disable all subtitles
                    .clearSelectionOverrides(rendererIndex);
            selector.setParameters(parameters);         // Apply custom subtitle selection
        }
    }

    private void loadTracks(Context context, final int type, final DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
        // tracks starts as an empty list, so a missing player or mapped info leads to the
        // empty-list dismissal in onActivityCreated rather than a null list.
        tracks = new ArrayList<>();
        trackType = type;
        player = PlayerManager.getPlayer();
        trackSelector = PlayerManager.getTrackSelector();
        trackSelections = PlayerManager.getCurrentTracks();
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = null;

        if (player != null && trackSelector != null) {
            mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        }

        if (player == null || mappedTrackInfo == null) {
            return;
        }

        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);

            if (trackGroups.length <= 0) {
                continue;
            }

            // Only the first renderer of the requested type that has track groups is used; the
            // break below ends the search after it.
            if (player.getRendererType(rendererIndex) == trackType) {
                if (type == C.TRACK_TYPE_TEXT) {
                    // Add menu item to turn off all text tracks
                    tracks.add(new MediaTrack(rendererIndex, -1, -1,
                            context.getString(R.string.app_turn_off_button), "RENDERER_IS_OFF",
                            null, C.LENGTH_UNSET, null));
                }

                for (int trackGroupIndex = 0; trackGroupIndex < trackGroups.length; trackGroupIndex++) {
                    TrackGroup group = trackGroups.get(trackGroupIndex);

                    for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
                        TrackNameProvider formatter = new DefaultTrackNameProvider(context.getResources());

                        // Get track name
                        String name;
                        // Text tracks without a language get the closed-captions name, which the
                        // adapter later compares against to set the undetermined-language flag.
                        if (trackType == C.TRACK_TYPE_TEXT && group.getFormat(trackIndex).language == null) {
                            name = context.getString(R.string.closed_captions);
                        } else {
                            name = AppUtils.capitalize(formatter.getTrackName(group.getFormat(trackIndex)));
                        }

                        String trackId = group.getFormat(trackIndex).id;
                        String trackLanguage = group.getFormat(trackIndex).language;
                        int channelCount = group.getFormat(trackIndex).channelCount;
                        String audioCodec = group.getFormat(trackIndex).sampleMimeType;

                        // Get track support
                        int trackSupport = mappedTrackInfo.getTrackSupport(rendererIndex, trackGroupIndex, trackIndex);

                        // Unsupported tracks are skipped, but added entries keep their original
                        // group and track indices. Example: if track 0 of group 0 is unsupported
                        // and track 1 is handled, the entry stores (renderer, 0, 1), so the
                        // override still addresses the right track.
                        if (trackSupport == C.FORMAT_HANDLED || trackSupport == C.FORMAT_EXCEEDS_CAPABILITIES) {
                            tracks.add(new MediaTrack(
                                    rendererIndex, trackGroupIndex, trackIndex, name, trackId,
                                    trackLanguage, channelCount, audioCodec));
                        }
                    }
                }
                break;
            }
        }
    }
}

package com.fenvivan.ottplaz.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.DefaultTrackNameProvider;
import com.google.android.exoplayer2.ui.TrackNameProvider;
import com.fenvivan.R;
import com.fenvivan.ottplaz.BaseFragment;
import com.fenvivan.ottplaz.binding.PopupTranslationDetailsBinding;
import com.fenvivan.ottplaz.channelDetails.ChannelDetailsActivity;
import com.fenvivan.ottplaz.channelDetails.tracks.TrackSelectionDialog;
import com.fenvivan.ottplaz.utils.AppUtils;
import com.fenvivan.ottplaz.utils.PlayerManager;
import com.fenvivan.ottplaz.utils.SystemUiUtils;

/**
 * {@link ProgramDetailsDialog} show translation name, description and quality details
 */
public class ProgramDetailsDialog extends BaseFragment {

    /**
     * Assigned in onCreateDialog and read by onKey, updateContent and the window-focus override; onKey checks
     * it for null before use.
     */
    private Dialog dialog;
    private SimpleExoPlayer player;
    private String title;
    private String description;
    private long startTime;
    private boolean isLive;
    private String originalTitle;
    private String originalDescription;
    private long endTime;
    private boolean wasLive;
    private DialogInterface.OnDismissListener dismissListener;
    private PopupTranslationDetailsBinding binding;

    /**
     * Create instance of this class with player
     * @param player {@link SimpleExoPlayer} player
     * @param title {@link String} title
     * @param description {@link String} description
     * @param startTime {@link Long} start time
     * @param originalTitle {@link String} original title
     * @param originalDescription {@link String} original description
     * @param endTime {@link Long} end time
     * @param isLive {@link Boolean} is live
     * @param wasLive {@link Boolean} was live
     * @return {@link ProgramDetailsDialog}
     */
    public static ProgramDetailsDialog newInstance(SimpleExoPlayer player, String title, String description, long startTime, String originalTitle, String originalDescription, long endTime, boolean isLive, boolean wasLive, DialogInterface.OnDismissListener listener) {
        // The full variant: the quality section can appear only when a player is passed.
        ProgramDetailsDialog ref = new ProgramDetailsDialog();
        ref.initArguments(player, title, description, startTime, originalTitle, originalDescription, endTime, isLive, wasLive, listener);
        return ref;
    }

    /**
     * Create instance of this class without player
     * @param title {@link String} title
     * @param description {@link String} description
     * @return {@link ProgramDetailsDialog}
     */
    public static ProgramDetailsDialog newInstanceWithoutPlayer(String title, String description, DialogInterface.OnDismissListener listener) {
        ProgramDetailsDialog ref = new ProgramDetailsDialog();
        // With no player, zero times and empty originals, the quality section always stays hidden.
        ref.initArguments(null, title, description, 0, null, null, 0, false, false, listener);
        return ref;
    }

    /**
     * Initialize arguments
     * @param player {@link SimpleExoPlayer} player
     * @param title {@link String} title
     * @param description {@link String} description
     * @param startTime {@link Long} start time
     * @param originalTitle {@link String} original title
     * @param originalDescription {@link String} original description
     * @param endTime {@link Long} end time
     * @param isLive {@link Boolean} is live
     * @param wasLive {@link Boolean} was live
     */
    private void initArguments(SimpleExoPlayer player, String title, String description, long startTime, String originalTitle, String originalDescription, long endTime, boolean isLive, boolean wasLive, DialogInterface.OnDismissListener listener) {
        // Null texts are stored as "" so the trimmed equals checks in updateContent never see
        // null. A null title and a null original title therefore count as equal.
        this.title = title == null ? "" : title;
        this.description = description == null ? "" : description;
        this.isLive = isLive;
        this.startTime = startTime;
        this.originalTitle = originalTitle == null ? "" : originalTitle;
        this.originalDescription = originalDescription == null ? "" : originalDescription;
        this.wasLive = wasLive;
        this.endTime = endTime;
        this.player = player;
        this.dismissListener = listener;
    }

    /**
     * Set up click listeners
     */
    private void setupClickListeners() {
        // The root and the close button use different handlers: the root calls dismiss, and the button
        // dismisses the Dialog object directly.
        binding.getRoot().setOnClickListener(this::onCloseClicked);
        // A ViewBinding field is null when its view is absent from the inflated layout variant, so
        // it is checked before use.
        if (binding.popupClose != null) {
            binding.popupClose.setOnClickListener(this::onDismissClicked);
        }
    }

    /**
     * Method called on close click
     * @param view {@link View} root view
     */
    private void onCloseClicked(View view) {
        dismiss();
    }

    /**
     * Method called on dismiss click
     * @param view {@link View} close button
     */
    private void onDismissClicked(View view) {
        dialog.dismiss();
    }


    /**
     * A swipe on the guide beside the player switches to the next (left) or previous (right)
     * channel of the hosting player.
     * @param next {@link Boolean} true for the next channel
     */
    public void videoSwipe(boolean next) {
        if (getActivity() instanceof ChannelDetailsActivity) {
            ((ChannelDetailsActivity) getActivity()).switchChannel(next ? 1 : -1);
        }
    }

    /**
     * Method called on key press
     */
    private boolean onKey (DialogInterface dialog1, int keyCode, KeyEvent event) {
        // Only the first ACTION_DOWN of DPAD_CENTER or ENTER is consumed. Repeats from a held key
        // and the matching ACTION_UP return false and pass through, so one press dismisses once.
        if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            if (dialog != null) {
                dialog.dismiss();
            }
            return true;
        }
        return false;
    }

    /**
     * Fill in name, description and quality details
     */
    private void updateContent() {
        if (dialog == null || getActivity() == null || getActivity().isFinishing()) {
            AppUtils.showToast(getContext(), getResources().getString(R.string.error_something_went_wrong), Toast.LENGTH_SHORT);
            dismiss();
            return;
        }

        // On TV the separator and close button are hidden; the center and enter keys and the root
        // click still close the dialog.
        if (AppUtils.isTvDevice(dialog.getContext())) {
            if (binding.popupSeparator != null) {
                binding.popupSeparator.setVisibility(View.GONE);
            }
            if (binding.popupClose != null) {
                binding.popupClose.setVisibility(View.GONE);
            }
        }

        // Values are trimmed before comparing, so "News " matches "News". This must run before the
        // placeholders below replace blank fields, or a substituted title would never equal its
        // original.
        boolean eqTitle = AppUtils.trimOrEmpty(title).equals(AppUtils.trimOrEmpty(originalTitle));
        boolean eqDescription = AppUtils.trimOrEmpty(description).equals(AppUtils.trimOrEmpty(originalDescription));
        boolean eqTimeReceived = startTime == endTime;
        boolean eqWasLive = isLive == wasLive;

        // Quality is shown only with a player and when all four pairs match: title, description,
        // startTime == endTime, and isLive == wasLive. Any mismatch hides the section.
        if (player != null && eqWasLive && eqTitle && eqDescription && eqTimeReceived) {
            TrackNameProvider formatter = new DefaultTrackNameProvider(getResources());
            String audioTracksPlurals = AppUtils.decapitalize(getString(R.string.audio_track_title)) + ": ";
            String videoTracksPlurals = AppUtils.decapitalize(getString(R.string.subtitles_title)) + ": ";
            audioTracksPlurals += TrackSelectionDialog.countTracks(1);
            videoTracksPlurals += TrackSelectionDialog.countTracks(3);
            String quality = "";
            String qualityAudio = "";
            if (player.getVideoFormat() != null) {
                quality = getString(R.string.translation_details_quality_video) + ": " + formatter.getTrackName(player.getVideoFormat());
            }
            if (player.getAudioFormat() != null) {
                qualityAudio = getString(R.string.translation_details_quality_audio) + ": " + AppUtils.capitalize(formatter.getTrackName(player.getAudioFormat()));
            }

            // With both parts present the text reads "<video>, <audio>; <audio count>, <subtitle
            // count>." With only one part present, that part is shown alone and the track counts
            // are dropped.
            if (!quality.isEmpty() && !qualityAudio.isEmpty()) {
                binding.popupTranslationQualityDescription.setText(String.format("%s%s%s%s%s%s%s%s", quality, ", ", AppUtils.decapitalize(qualityAudio), "; ", audioTracksPlurals, ", ", videoTracksPlurals, ".").trim());
            } else {
                if (!quality.isEmpty()) {
                    binding.popupTranslationQualityDescription.setText(quality.trim());
                } else {
                    binding.popupTranslationQualityDescription.setText(qualityAudio.trim());
                }
            }

            // The title and description views are shown together only when at least one quality
            // part is non-empty.
            if (!quality.isEmpty() || !qualityAudio.isEmpty()) {
                binding.popupTranslationQualityTitle.setVisibility(View.VISIBLE);
                binding.popupTranslationQualityDescription.setVisibility(View.VISIBLE);
            } else {
                binding.popupTranslationQualityTitle.setVisibility(View.GONE);
                binding.popupTranslationQualityDescription.setVisibility(View.GONE);
            }
        } else {
            binding.popupTranslationQualityTitle.setVisibility(View.GONE);
            binding.popupTranslationQualityDescription.setVisibility(View.GONE);
        }

        // The placeholders overwrite the fields themselves, so a later call would compare the
        // placeholder text against the originals.
        if (AppUtils.trimOrEmpty(description).isEmpty()) {
            description = getString(R.string.epg_no_description);
        }
        if (AppUtils.trimOrEmpty(title).isEmpty()) {
            title = getString(R.string.no_data);
        }

        binding.popupTranslationName.setText(AppUtils.trimOrEmpty(title));
        binding.popupTranslationDescription.setText(AppUtils.trimOrEmpty(description));
        // Resets the scroll so reused or updated content starts at the top.
        binding.popupTranslationDescriptionScrollview.scrollTo(0,0);
    }

    /**
     * Release the view binding
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        binding = null;
    }

    /**
     * Dismiss the dialog
     */
    @Override
    public void onPause() {
        super.onPause();

        dismiss();
    }

    /**
     * Create custom dialog
     * @param savedInstanceState {@link Bundle}
     * @return {@link Dialog}
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The subclass hides the system bars again each time the dialog regains focus while the
        // player is fullscreen.
        dialog = new Dialog(getContext(), R.style.PopupDialogStyle) {
            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                super.onWindowFocusChanged(hasFocus);
                if (hasFocus && PlayerManager.isPlayerInFullscreen()) {
                    SystemUiUtils.hideSystemBars(dialog);
                }
            }
        };
        SystemUiUtils.setupCancelableDialog(getActivity(), dialog);

        // Inflating with the dialog's context applies the PopupDialogStyle theme to the layout.
        binding = PopupTranslationDetailsBinding.inflate(LayoutInflater.from(dialog.getContext()));
        dialog.setContentView(binding.getRoot());
        //noinspection ConstantConditions
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Routes keys to onKey, which returns true only for the first press of center or enter.
        dialog.setOnKeyListener((dialog, keyCode, event) -> onKey(dialog, keyCode, event));
        return dialog;
    }

    /**
     * Method called when configuration of the dialog is changed by the system
     * @param newConfig {@link Configuration}
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The same padding call as onActivityCreated, repeated so padding follows the new orientation.
        AppUtils.applyPadding(binding.getRoot(), newConfig.orientation);
    }

    /**
     * Method called on dismiss
     * @param dialog {@link DialogInterface}
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // The listener is optional; both factories accept null.
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    /**
     * Apply padding, set up listeners and fill in content
     * @param savedInstanceState {@link Bundle}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Depends on binding and dialog created in onCreateDialog. The listeners are attached before the
        // content is filled.
        AppUtils.applyPadding(binding.getRoot(), getResources().getConfiguration().orientation);
        setupClickListeners();
        updateContent();
    }
}

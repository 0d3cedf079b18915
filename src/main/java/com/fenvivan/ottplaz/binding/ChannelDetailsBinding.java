/*
 * Gives typed access to the views of the channel details screen layout, which holds the video
 * player, its controls, the channel tabs and a view pager. inflate builds the tree and hands it to
 * bind, which resolves each child and passes the results to the private constructor. Several
 * children (clock, focus, numpad, parental control, play button, reload, seek minutes, source
 * error, volume/brightness) are wrapped in their own nested bindings. Four children are optional
 * and stored as null when absent; every other child is required, and its absence makes bind throw.
 * Callers must null-check the fields marked @Nullable before using them.
 */
package com.fenvivan.ottplaz.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.tabs.TabLayout;
import com.fenvivan.R;
import com.fenvivan.ottplaz.DeactivatableViewPager;

public final class ChannelDetailsBinding {
     @NonNull private final ConstraintLayout rootView;

     /**
      * Typed only as View, so callers must cast it before using anything beyond the View API.
      */
     @NonNull public final View channelDetailsLayout;

     /**
      * Null when the inflated layout has no channel_details_toolbar; bind does not fail for it.
      */
     @Nullable public final Toolbar channelDetailsToolbar;

     @NonNull public final TabLayout channelTabs;

     /**
      * Null when the layout has no channels_ad_banner, so any ad handling must check this first.
      */
     @Nullable public final RelativeLayout channelsAdBanner;

     /**
      * The project's own pager subclass, found by id like the stock widgets.
      */
     @NonNull public final DeactivatableViewPager channelsViewPager;

     @NonNull public final PlayerControlView controlsView;

     @NonNull public final FrameLayout frameChannelTabsView;

     @NonNull public final FrameLayout frameControlsView;

     @NonNull public final FrameLayout frameVideoView;

     @NonNull public final FrameLayout frameViewPagerView;

     /**
      * A nested binding built from the video_clock child, so its own children are reachable
      * through it.
      */
     @NonNull public final CurrentTimeBinding videoClock;

     /**
      * Null when video_focus is absent; in that case FocusViewBinding.bind is never called.
      */
     @Nullable public final FocusViewBinding videoFocus;

     /**
      * Null when video_numpad_numbers is absent, following the same rule as videoFocus.
      */
     @Nullable public final NumpadBinding videoNumpadNumbers;

     @NonNull public final ViewParentalControlBinding videoParentalControl;

     @NonNull public final PlayButtonBinding videoPlayButton;

     @NonNull public final ReloadViewBinding videoReload;

     @NonNull public final SeekMinutesBinding videoSeekMinutes;

     @NonNull public final SourceErrorBinding videoSourceError;

     /**
      * The ExoPlayer surface view; its controller is a separate PlayerControlView held in
      * controlsView.
      */
     @NonNull public final PlayerView videoView;

     @NonNull public final VolumeBrightnessBinding videoVolumeBrightness;

     /**
      * Only bind calls this. The required arguments are non-null at that point, and the nullable
      * ones come straight from lookups that may have found nothing.
      */
     private ChannelDetailsBinding(
              @NonNull ConstraintLayout rootView,
              @NonNull View channelDetailsLayout,
              @Nullable Toolbar channelDetailsToolbar,
              @NonNull TabLayout channelTabs,
              @Nullable RelativeLayout channelsAdBanner,
              @NonNull DeactivatableViewPager channelsViewPager,
              @NonNull PlayerControlView controlsView,
              @NonNull FrameLayout frameChannelTabsView,
              @NonNull FrameLayout frameControlsView,
              @NonNull FrameLayout frameVideoView,
              @NonNull FrameLayout frameViewPagerView,
              @NonNull CurrentTimeBinding videoClock,
              @Nullable FocusViewBinding videoFocus,
              @Nullable NumpadBinding videoNumpadNumbers,
              @NonNull ViewParentalControlBinding videoParentalControl,
              @NonNull PlayButtonBinding videoPlayButton,
              @NonNull ReloadViewBinding videoReload,
              @NonNull SeekMinutesBinding videoSeekMinutes,
              @NonNull SourceErrorBinding videoSourceError,
              @NonNull PlayerView videoView,
              @NonNull VolumeBrightnessBinding videoVolumeBrightness) {
         this.rootView = rootView;
         this.channelDetailsLayout = channelDetailsLayout;
         this.channelDetailsToolbar = channelDetailsToolbar;
         this.channelTabs = channelTabs;
         this.channelsAdBanner = channelsAdBanner;
         this.channelsViewPager = channelsViewPager;
         this.controlsView = controlsView;
         this.frameChannelTabsView = frameChannelTabsView;
         this.frameControlsView = frameControlsView;
         this.frameVideoView = frameVideoView;
         this.frameViewPagerView = frameViewPagerView;
         this.videoClock = videoClock;
         this.videoFocus = videoFocus;
         this.videoNumpadNumbers = videoNumpadNumbers;
         this.videoParentalControl = videoParentalControl;
         this.videoPlayButton = videoPlayButton;
         this.videoReload = videoReload;
         this.videoSeekMinutes = videoSeekMinutes;
         this.videoSourceError = videoSourceError;
         this.videoView = videoView;
         this.videoVolumeBrightness = videoVolumeBrightness;
         }

         /**
          * Returns the view given to bind, typed as ConstraintLayout.
          */
         @NonNull public ConstraintLayout getRootView() {
         return rootView;
         }

         @NonNull
         public static ChannelDetailsBinding inflate(@NonNull LayoutInflater inflater) {
             // A null parent with attach set to false gives a detached tree with no layout params
             // from a parent.
             return inflate(inflater, null, false);
             }

         @NonNull
         public static ChannelDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
             // The false flag keeps the returned view the layout root that bind must receive.
             // Attaching to the parent, if requested, is done manually afterwards.
             @NonNull View root = inflater.inflate(R.layout.activity_channel_details, parent, false);
                 if (attachToParent) {
                     // attachToParent set to true needs a non-null parent.
                     parent.addView(root);
                     }
                 return bind(root);
                 }

         @NonNull
         public static ChannelDetailsBinding bind(@NonNull View rootView) {
             // Looks up each child view; optional ones (toolbar, ad banner, focus, numpad) may be absent,
             // a missing required one is reported by its resource name.
             int id;
                 // Breaking out of this block skips the return and reaches the throw, with id
                 // naming the required lookup that failed.
                 missingId: {
                 id = R.id.channel_details_layout;
                 View channelDetailsLayout = rootView.findViewById(id);
                     if (channelDetailsLayout == null) {
                     break missingId;
                     }

                 // This optional lookup does not assign id. If it finds nothing, the local is
                 // simply null, and a later failure still reports the last required id.
                 Toolbar channelDetailsToolbar = rootView.findViewById(R.id.channel_details_toolbar);

                 id = R.id.channel_tabs;
                 TabLayout channelTabs = rootView.findViewById(id);
                     if (channelTabs == null) {
                     break missingId;
                     }

                 // The optional banner lookup follows the same pattern: there is no break, and
                 // null is passed to the constructor.
                 RelativeLayout channelsAdBanner = rootView.findViewById(R.id.channels_ad_banner);

                 id = R.id.channels_view_pager;
                 DeactivatableViewPager channelsViewPager = rootView.findViewById(id);
                     if (channelsViewPager == null) {
                     break missingId;
                     }

                 id = R.id.controls_view;
                 PlayerControlView controlsView = rootView.findViewById(id);
                     if (controlsView == null) {
                     break missingId;
                     }

                 id = R.id.frame_channel_tabs_view;
                 FrameLayout frameChannelTabsView = rootView.findViewById(id);
                     if (frameChannelTabsView == null) {
                     break missingId;
                     }

                 id = R.id.frame_controls_view;
                 FrameLayout frameControlsView = rootView.findViewById(id);
                     if (frameControlsView == null) {
                     break missingId;
                     }

                 id = R.id.frame_video_view;
                 FrameLayout frameVideoView = rootView.findViewById(id);
                     if (frameVideoView == null) {
                     break missingId;
                     }

                 id = R.id.frame_view_pager_view;
                 FrameLayout frameViewPagerView = rootView.findViewById(id);
                     if (frameViewPagerView == null) {
                     break missingId;
                     }

                 id = R.id.video_clock;
                 View videoClock = rootView.findViewById(id);
                     if (videoClock == null) {
                     break missingId;
                     }
                 // Each required nested child is checked for null before its bind call, so the
                 // nested bind always receives a real view.
                 CurrentTimeBinding binding_videoClock = CurrentTimeBinding.bind(videoClock);

                 View videoFocus = rootView.findViewById(R.id.video_focus);
                 // The ternary skips the nested bind when the view is absent, so this binding
                 // becomes null instead of throwing.
                 FocusViewBinding binding_videoFocus = videoFocus != null ? FocusViewBinding.bind(videoFocus) : null;

                 View videoNumpadNumbers = rootView.findViewById(R.id.video_numpad_numbers);
                 // The numpad follows the same optional pattern as the focus view.
                 NumpadBinding binding_videoNumpadNumbers = videoNumpadNumbers != null ? NumpadBinding.bind(videoNumpadNumbers) : null;

                 id = R.id.video_parental_control;
                 View videoParentalControl = rootView.findViewById(id);
                     if (videoParentalControl == null) {
                     break missingId;
                     }
                 // The raw View locals are discarded after wrapping; only the nested bindings
                 // reach the constructor.
                 ViewParentalControlBinding binding_videoParentalControl = ViewParentalControlBinding.bind(videoParentalControl);

                 id = R.id.video_play_button;
                 View videoPlayButton = rootView.findViewById(id);
                     if (videoPlayButton == null) {
                     break missingId;
                     }
                 PlayButtonBinding binding_videoPlayButton = PlayButtonBinding.bind(videoPlayButton);

                 id = R.id.video_reload;
                 View videoReload = rootView.findViewById(id);
                     if (videoReload == null) {
                     break missingId;
                     }
                 ReloadViewBinding binding_videoReload = ReloadViewBinding.bind(videoReload);

                 id = R.id.video_seek_minutes;
                 View videoSeekMinutes = rootView.findViewById(id);
                     if (videoSeekMinutes == null) {
                     break missingId;
                     }
                 SeekMinutesBinding binding_videoSeekMinutes = SeekMinutesBinding.bind(videoSeekMinutes);

                 id = R.id.video_source_error;
                 View videoSourceError = rootView.findViewById(id);
                     if (videoSourceError == null) {
                     break missingId;
                     }
                 SourceErrorBinding binding_videoSourceError = SourceErrorBinding.bind(videoSourceError);

                 id = R.id.video_view;
                 // The player view is looked up after the nested children, so if both it and an
                 // earlier required child are missing, the earlier one is the one reported.
                 PlayerView videoView = rootView.findViewById(id);
                     if (videoView == null) {
                     break missingId;
                     }

                 id = R.id.video_volume_brightness;
                 View videoVolumeBrightness = rootView.findViewById(id);
                     if (videoVolumeBrightness == null) {
                     break missingId;
                     }
                 VolumeBrightnessBinding binding_videoVolumeBrightness = VolumeBrightnessBinding.bind(videoVolumeBrightness);

                 // The cast requires a ConstraintLayout root; another root type throws
                 // ClassCastException. The arguments are positional and must follow the
                 // constructor's parameter order.
                 return new ChannelDetailsBinding((ConstraintLayout) rootView, channelDetailsLayout, channelDetailsToolbar, channelTabs, channelsAdBanner, channelsViewPager, controlsView, frameChannelTabsView, frameControlsView, frameVideoView, frameViewPagerView, binding_videoClock, binding_videoFocus, binding_videoNumpadNumbers, binding_videoParentalControl, binding_videoPlayButton, binding_videoReload, binding_videoSeekMinutes, binding_videoSourceError, videoView, binding_videoVolumeBrightness
                 );
                 }
                 // getResourceName yields the "package:id/name" form. For example, if
                 // controls_view is absent, id equals R.id.controls_view at the break, and the
                 // message ends in ":id/controls_view".
                 String missingId = rootView.getResources().getResourceName(id);
                 throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                 }
                 }

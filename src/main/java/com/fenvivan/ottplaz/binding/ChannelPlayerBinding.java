/*
 * Resolves the views of a player-controls layout by id and keeps typed references to them in final
 * fields. The only entry point, bind, walks a chain of nested null checks with one level per
 * required view, and only the innermost level calls the private constructor. Two controls are
 * looked up without any check and may be null. A failed check falls out of all enclosing ifs to a
 * single throw that reports the id last tried. There is no inflate method here, so the caller must
 * already hold the inflated view.
 */
package com.fenvivan.ottplaz.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvivan.R;

public final class ChannelPlayerBinding {
  @NonNull
  public final ImageView channelArchiveBadge;

  @NonNull
  public final ImageView channelImage;

  @NonNull
  public final TextView channelName;

  @NonNull
  public final SeekBar channelProgressCurrent;

  @NonNull
  public final TextView channelTimeEnd;

  @NonNull
  public final TextView channelTimeLeft;

  @NonNull
  public final TextView channelTimeStart;

  @NonNull
  public final ImageView controlsAudioStream;

  @Nullable
  public final ImageView controlsBackToChannels;

  @NonNull
  public final ImageView controlsFavourite;

  @NonNull
  public final ImageView controlsFullscreen;

  @NonNull
  public final ImageView controlsInfo;

  @NonNull
  public final ImageView controlsMore;

  @NonNull
  public final ImageView controlsSubtitles;

  /**
   * Typed as plain View, so the lookup succeeds whatever widget class carries this id, and only
   * base View operations are available through it.
   */
  @NonNull
  public final View controlsViewBackground;

  /**
   * Nullable for the same reason as controlsBackToChannels: bind looks it up but never checks it,
   * so a layout without it still binds.
   */
  @Nullable
  public final ImageView controlsViewRotate;

  /**
   * Found by id under the passed view, separately from the cast that bind applies to the passed
   * view itself.
   */
  @NonNull
  public final ConstraintLayout customPlaybackLayout;

  @NonNull
  public final LinearLayout leftButtonsGroup;

  @NonNull
  public final LinearLayout rightButtonsGroup;

  @NonNull
  public final TextView translationName;

  @NonNull
  public final TextView translationNameNext;

  @NonNull
  public final TextView translationPrefixNext;

  /**
   * Parameter order must match the argument order at the single call in bind. Many neighbouring
   * parameters share a type, for example the ImageViews from controlsAudioStream to
   * controlsSubtitles, so swapped arguments would still compile and silently bind the wrong views.
   */
  private ChannelPlayerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView channelArchiveBadge, @NonNull ImageView channelImage,
      @NonNull TextView channelName, @NonNull RelativeLayout channelProgress,
      @NonNull SeekBar channelProgressCurrent, @NonNull TextView channelTimeEnd,
      @NonNull TextView channelTimeLeft, @NonNull TextView channelTimeStart,
      @NonNull ImageView controlsAudioStream, @Nullable ImageView controlsBackToChannels,
      @NonNull ImageView controlsFavourite, @NonNull ImageView controlsFullscreen,
      @NonNull ImageView controlsInfo, @NonNull ImageView controlsMore,
      @NonNull ImageView controlsSubtitles, @NonNull View controlsViewBackground,
      @Nullable ImageView controlsViewRotate, @NonNull ConstraintLayout customPlaybackLayout,
      @NonNull ImageView exoPause, @NonNull ImageView exoPlay,
      @NonNull LinearLayout leftButtonsGroup, @NonNull LinearLayout rightButtonsGroup,
      @NonNull TextView translationName, @NonNull TextView translationNameNext,
      @NonNull TextView translationPrefixNext) {
    this.channelArchiveBadge = channelArchiveBadge;
    this.channelImage = channelImage;
    this.channelName = channelName;
    this.channelProgressCurrent = channelProgressCurrent;
    this.channelTimeEnd = channelTimeEnd;
    this.channelTimeLeft = channelTimeLeft;
    this.channelTimeStart = channelTimeStart;
    this.controlsAudioStream = controlsAudioStream;
    this.controlsBackToChannels = controlsBackToChannels;
    this.controlsFavourite = controlsFavourite;
    this.controlsFullscreen = controlsFullscreen;
    this.controlsInfo = controlsInfo;
    this.controlsMore = controlsMore;
    this.controlsSubtitles = controlsSubtitles;
    this.controlsViewBackground = controlsViewBackground;
    this.controlsViewRotate = controlsViewRotate;
    this.customPlaybackLayout = customPlaybackLayout;
    this.leftButtonsGroup = leftButtonsGroup;
    this.rightButtonsGroup = rightButtonsGroup;
    this.translationName = translationName;
    this.translationNameNext = translationNameNext;
    this.translationPrefixNext = translationPrefixNext;
  }

  /**
   * The passed view must be the layout's root, since it is cast to ConstraintLayout once every
   * lookup succeeds. Each required lookup assigns id first so the final throw can name whichever
   * view was missing.
   */
  public static ChannelPlayerBinding bind(View view) {
    int id;
    id = R.id.channel_archive_badge;
    ImageView channelArchiveBadge = view.findViewById(R.id.channel_archive_badge);
    // Each nesting level guards one required view. A null at any level skips every deeper level
    // and falls through to the throw after the outermost if, so no lookup after the first missing
    // view runs. For example, if channel_time_end is missing, id equals R.id.channel_time_end and
    // channel_time_left and the views after it are never searched.
    if (channelArchiveBadge != null) {
      id = R.id.channel_image;
      ImageView channelImage = view.findViewById(R.id.channel_image);
      if (channelImage != null) {
        id = R.id.channel_name;
        TextView channelName = view.findViewById(R.id.channel_name);
        if (channelName != null) {
          id = R.id.channel_progress;
          // Required like the others: a layout without channel_progress fails here even though the
          // SeekBar under it is looked up separately next.
          RelativeLayout channelProgress = view.findViewById(R.id.channel_progress);
          if (channelProgress != null) {
            id = R.id.channel_progress_current;
            SeekBar channelProgressCurrent = view.findViewById(R.id.channel_progress_current);
            if (channelProgressCurrent != null) {
              id = R.id.channel_time_end;
              TextView channelTimeEnd = view.findViewById(R.id.channel_time_end);
              if (channelTimeEnd != null) {
                id = R.id.channel_time_left;
                TextView channelTimeLeft = view.findViewById(R.id.channel_time_left);
                if (channelTimeLeft != null) {
                  id = R.id.channel_time_start;
                  TextView channelTimeStart = view.findViewById(R.id.channel_time_start);
                  if (channelTimeStart != null) {
                    id = R.id.controls_audio_stream;
                    ImageView controlsAudioStream = view.findViewById(R.id.controls_audio_stream);
                    if (controlsAudioStream != null) {
                      // Optional view: may be absent in some layout variants
                      ImageView controlsBackToChannels = view.findViewById(R.id.controls_back_to_channels);
                      id = R.id.controls_favourite;
                      ImageView controlsFavourite = view.findViewById(R.id.controls_favourite);
                      if (controlsFavourite != null) {
                        id = R.id.controls_fullscreen;
                        ImageView controlsFullscreen = view.findViewById(R.id.controls_fullscreen);
                        if (controlsFullscreen != null) {
                          id = R.id.controls_info;
                          ImageView controlsInfo = view.findViewById(R.id.controls_info);
                          if (controlsInfo != null) {
                            id = R.id.controls_more;
                            ImageView controlsMore = view.findViewById(R.id.controls_more);
                            if (controlsMore != null) {
                              id = R.id.controls_subtitles;
                              ImageView controlsSubtitles = view.findViewById(R.id.controls_subtitles);
                              if (controlsSubtitles != null) {
                                id = R.id.controls_view_background;
                                View controlsViewBackground = view.findViewById(R.id.controls_view_background);
                                if (controlsViewBackground != null) {
                                  // Optional view: may be absent in some layout variants
                                  ImageView controlsViewRotate = view.findViewById(R.id.controls_view_rotate);
                                  id = R.id.custom_playback_layout;
                                  ConstraintLayout customPlaybackLayout = view.findViewById(R.id.custom_playback_layout);
                                  if (customPlaybackLayout != null) {
                                    id = R.id.exo_pause;
                                    // exo_pause and exo_play are required as well: a layout
                                    // lacking either one makes bind throw, naming that id.
                                    ImageView exoPause = view.findViewById(R.id.exo_pause);
                                    if (exoPause != null) {
                                      id = R.id.exo_play;
                                      ImageView exoPlay = view.findViewById(R.id.exo_play);
                                      if (exoPlay != null) {
                                        id = R.id.left_buttons_group;
                                        LinearLayout leftButtonsGroup = view.findViewById(R.id.left_buttons_group);
                                        if (leftButtonsGroup != null) {
                                          id = R.id.right_buttons_group;
                                          LinearLayout rightButtonsGroup = view.findViewById(R.id.right_buttons_group);
                                          if (rightButtonsGroup != null) {
                                            id = R.id.translation_name;
                                            TextView translationName = view.findViewById(R.id.translation_name);
                                            if (translationName != null) {
                                              id = R.id.translation_name_next;
                                              TextView translationNameNext = view.findViewById(R.id.translation_name_next);
                                              if (translationNameNext != null) {
                                                id = R.id.translation_prefix_next;
                                                TextView translationPrefixNext = view.findViewById(R.id.translation_prefix_next);
                                                if (translationPrefixNext != null) {
                                                  // Reached only when every required view is non-null.
                                                  // The cast requires the passed view itself to be a
                                                  // ConstraintLayout, otherwise ClassCastException is
                                                  // thrown here rather than the NullPointerException
                                                  // below.
                                                  return new ChannelPlayerBinding((ConstraintLayout) view,
                                                      channelArchiveBadge, channelImage, channelName, channelProgress,
                                                      channelProgressCurrent, channelTimeEnd, channelTimeLeft,
                                                      channelTimeStart, controlsAudioStream, controlsBackToChannels,
                                                      controlsFavourite, controlsFullscreen, controlsInfo, controlsMore,
                                                      controlsSubtitles, controlsViewBackground, controlsViewRotate,
                                                      customPlaybackLayout, exoPause, exoPlay, leftButtonsGroup,
                                                      rightButtonsGroup, translationName, translationNameNext,
                                                      translationPrefixNext);
                                                }
                                              }
                                            }
                                          }
                                        }
                                      }
                                    }
                                  }
                                }
                              }
                            }
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    // Reached only by falling out of a failed check, with id holding the last required id
    // assigned, which getResourceName expands to its package:type/entry name. The exception type
    // is NullPointerException even though nothing was dereferenced, so callers that catch by type
    // must catch that class.
    throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
  }
}

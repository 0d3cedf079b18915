/*
 * Binds the playlist source screen from activity_src_playlist: text fields for name, source and
 * user agent, buttons, a checkbox, a toolbar, a scroll view and eight nested row bindings. inflate
 * builds the tree and passes its root to bind, which walks eighteen ids in a fixed order. Nested
 * rows are looked up as plain Views and immediately wrapped by ProgressViewBinding,
 * ListItemBinding or SwitchItemBinding. The instance is built only after every lookup and nested
 * bind has succeeded, and its fields are final.
 */
package com.fenvivan.ottplaz.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvivan.R;

public final class SrcPlaylistBinding {
  private final ConstraintLayout rootView;

  /**
   * Holds the nested binding object rather than the View found under playlist_progress_view.
   */
  public final ProgressViewBinding playlistProgressView;

  /**
   * Archive-days row; like the other ListItemBinding fields, it exposes only that row's
   * background, name and more-text views.
   */
  public final ListItemBinding playlistSrcArchiveDays;

  public final ListItemBinding playlistSrcArchiveType;

  /**
   * Switch row; its switch, title and background come from the nested SwitchItemBinding.
   */
  public final SwitchItemBinding playlistSrcEnabled;

  public final SwitchItemBinding playlistSrcLoadEpgFromPlaylist;

  public final ListItemBinding playlistSrcUpdateFrequency;

  public final SwitchItemBinding playlistSrcUseAllEpgs;

  public final ListItemBinding playlistSrcUseSelectedEpgs;

  public final EditText playlistSrcUserAgent;

  public final CheckBox playlistSrcUserAgentCheckbox;

  public final Button urlPlaylistDelete;

  public final TextView urlPlaylistFaq;

  public final Button urlPlaylistFile;

  public final EditText urlPlaylistName;

  public final TextView urlPlaylistNotFound;

  public final ScrollView urlPlaylistScrollView;

  public final EditText urlPlaylistSrc;

  public final Toolbar urlPlaylistToolbar;

  /**
   * Takes views and nested bindings that are already resolved and does no lookups. Because it is
   * private, bind is the only way to obtain an instance.
   */
  private SrcPlaylistBinding(ConstraintLayout rootView, ProgressViewBinding playlistProgressView,
      ListItemBinding playlistSrcArchiveDays, ListItemBinding playlistSrcArchiveType,
      SwitchItemBinding playlistSrcEnabled, SwitchItemBinding playlistSrcLoadEpgFromPlaylist,
      ListItemBinding playlistSrcUpdateFrequency, SwitchItemBinding playlistSrcUseAllEpgs,
      ListItemBinding playlistSrcUseSelectedEpgs, EditText playlistSrcUserAgent,
      CheckBox playlistSrcUserAgentCheckbox, Button urlPlaylistDelete, TextView urlPlaylistFaq,
      Button urlPlaylistFile, EditText urlPlaylistName, TextView urlPlaylistNotFound,
      ScrollView urlPlaylistScrollView, EditText urlPlaylistSrc, Toolbar urlPlaylistToolbar) {
    this.rootView = rootView;
    this.playlistProgressView = playlistProgressView;
    this.playlistSrcArchiveDays = playlistSrcArchiveDays;
    this.playlistSrcArchiveType = playlistSrcArchiveType;
    this.playlistSrcEnabled = playlistSrcEnabled;
    this.playlistSrcLoadEpgFromPlaylist = playlistSrcLoadEpgFromPlaylist;
    this.playlistSrcUpdateFrequency = playlistSrcUpdateFrequency;
    this.playlistSrcUseAllEpgs = playlistSrcUseAllEpgs;
    this.playlistSrcUseSelectedEpgs = playlistSrcUseSelectedEpgs;
    this.playlistSrcUserAgent = playlistSrcUserAgent;
    this.playlistSrcUserAgentCheckbox = playlistSrcUserAgentCheckbox;
    this.urlPlaylistDelete = urlPlaylistDelete;
    this.urlPlaylistFaq = urlPlaylistFaq;
    this.urlPlaylistFile = urlPlaylistFile;
    this.urlPlaylistName = urlPlaylistName;
    this.urlPlaylistNotFound = urlPlaylistNotFound;
    this.urlPlaylistScrollView = urlPlaylistScrollView;
    this.urlPlaylistSrc = urlPlaylistSrc;
    this.urlPlaylistToolbar = urlPlaylistToolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SrcPlaylistBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SrcPlaylistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout parameters; the root is attached by addView below when
    // requested, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.activity_src_playlist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SrcPlaylistBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out and is reported.
    int id;
    missingId: {
      id = R.id.playlist_progress_view;
      // Looked up as a plain View; the nested bind on the next line is what resolves the row's own
      // children.
      View playlistProgressView = rootView.findViewById(id);
      if (playlistProgressView == null) {
        break missingId;
      }
      ProgressViewBinding binding_playlistProgressView = ProgressViewBinding.bind(playlistProgressView);

      id = R.id.playlist_src_archive_days;
      View playlistSrcArchiveDays = rootView.findViewById(id);
      if (playlistSrcArchiveDays == null) {
        break missingId;
      }
      // If the archive-days row lacks, say, list_name, ListItemBinding.bind throws here with
      // list_name in the message rather than playlist_src_archive_days, and the remaining lookups
      // are skipped.
      ListItemBinding binding_playlistSrcArchiveDays = ListItemBinding.bind(playlistSrcArchiveDays);

      id = R.id.playlist_src_archive_type;
      View playlistSrcArchiveType = rootView.findViewById(id);
      if (playlistSrcArchiveType == null) {
        break missingId;
      }
      // Each row is bound from its own root, so the list_background, list_name and list_more ids
      // that recur in every ListItemBinding row resolve within that row, not to the first match on
      // the screen.
      ListItemBinding binding_playlistSrcArchiveType = ListItemBinding.bind(playlistSrcArchiveType);

      id = R.id.playlist_src_enabled;
      View playlistSrcEnabled = rootView.findViewById(id);
      if (playlistSrcEnabled == null) {
        break missingId;
      }
      // SwitchItemBinding rows need list_background, list_switch_item and list_text_title under
      // their own root. list_background is shared with the list rows but is found separately in
      // each.
      SwitchItemBinding binding_playlistSrcEnabled = SwitchItemBinding.bind(playlistSrcEnabled);

      id = R.id.playlist_src_load_epg_from_playlist;
      View playlistSrcLoadEpgFromPlaylist = rootView.findViewById(id);
      if (playlistSrcLoadEpgFromPlaylist == null) {
        break missingId;
      }
      SwitchItemBinding binding_playlistSrcLoadEpgFromPlaylist = SwitchItemBinding.bind(playlistSrcLoadEpgFromPlaylist);

      id = R.id.playlist_src_update_frequency;
      View playlistSrcUpdateFrequency = rootView.findViewById(id);
      if (playlistSrcUpdateFrequency == null) {
        break missingId;
      }
      ListItemBinding binding_playlistSrcUpdateFrequency = ListItemBinding.bind(playlistSrcUpdateFrequency);

      id = R.id.playlist_src_use_all_epgs;
      View playlistSrcUseAllEpgs = rootView.findViewById(id);
      if (playlistSrcUseAllEpgs == null) {
        break missingId;
      }
      SwitchItemBinding binding_playlistSrcUseAllEpgs = SwitchItemBinding.bind(playlistSrcUseAllEpgs);

      id = R.id.playlist_src_use_selected_epgs;
      View playlistSrcUseSelectedEpgs = rootView.findViewById(id);
      if (playlistSrcUseSelectedEpgs == null) {
        break missingId;
      }
      ListItemBinding binding_playlistSrcUseSelectedEpgs = ListItemBinding.bind(playlistSrcUseSelectedEpgs);

      // From here on the lookups return typed widgets directly. findViewById takes its type from
      // the local variable, so a view of another type under this id throws ClassCastException
      // rather than reaching the missing-view path.
      id = R.id.playlist_src_user_agent;
      EditText playlistSrcUserAgent = rootView.findViewById(id);
      if (playlistSrcUserAgent == null) {
        break missingId;
      }

      id = R.id.playlist_src_user_agent_checkbox;
      CheckBox playlistSrcUserAgentCheckbox = rootView.findViewById(id);
      if (playlistSrcUserAgentCheckbox == null) {
        break missingId;
      }

      id = R.id.url_playlist_delete;
      Button urlPlaylistDelete = rootView.findViewById(id);
      if (urlPlaylistDelete == null) {
        break missingId;
      }

      id = R.id.url_playlist_faq;
      TextView urlPlaylistFaq = rootView.findViewById(id);
      if (urlPlaylistFaq == null) {
        break missingId;
      }

      id = R.id.url_playlist_file;
      Button urlPlaylistFile = rootView.findViewById(id);
      if (urlPlaylistFile == null) {
        break missingId;
      }

      id = R.id.url_playlist_name;
      EditText urlPlaylistName = rootView.findViewById(id);
      if (urlPlaylistName == null) {
        break missingId;
      }

      id = R.id.url_playlist_not_found;
      TextView urlPlaylistNotFound = rootView.findViewById(id);
      if (urlPlaylistNotFound == null) {
        break missingId;
      }

      id = R.id.url_playlist_scroll_view;
      ScrollView urlPlaylistScrollView = rootView.findViewById(id);
      if (urlPlaylistScrollView == null) {
        break missingId;
      }

      id = R.id.url_playlist_src;
      EditText urlPlaylistSrc = rootView.findViewById(id);
      if (urlPlaylistSrc == null) {
        break missingId;
      }

      // The toolbar is looked up last, so a layout lacking both it and the source field reports
      // url_playlist_src.
      id = R.id.url_playlist_toolbar;
      Toolbar urlPlaylistToolbar = rootView.findViewById(id);
      if (urlPlaylistToolbar == null) {
        break missingId;
      }

      // All eighteen values are non-null here, because every lookup above either succeeded or
      // broke out of the block; the root must also be a ConstraintLayout for this cast.
      return new SrcPlaylistBinding((ConstraintLayout) rootView, binding_playlistProgressView,
          binding_playlistSrcArchiveDays, binding_playlistSrcArchiveType,
          binding_playlistSrcEnabled, binding_playlistSrcLoadEpgFromPlaylist,
          binding_playlistSrcUpdateFrequency, binding_playlistSrcUseAllEpgs,
          binding_playlistSrcUseSelectedEpgs, playlistSrcUserAgent, playlistSrcUserAgentCheckbox,
          urlPlaylistDelete, urlPlaylistFaq, urlPlaylistFile, urlPlaylistName, urlPlaylistNotFound,
          urlPlaylistScrollView, urlPlaylistSrc, urlPlaylistToolbar);
    }
    // Only reachable through break, so id is the last id assigned, the one whose lookup returned
    // null. A nested bind failure never gets here, because it throws from within the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

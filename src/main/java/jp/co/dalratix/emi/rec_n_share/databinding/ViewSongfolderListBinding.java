/*
 * Holds typed references to the views of the view_songfolder_list layout, so callers reach them
 * without repeated lookups. Either inflate overload builds the view tree from that layout, may add
 * it to a parent, and passes the root to bind. bind looks up each child by ID in a fixed order and
 * either builds the holder or throws, naming the first ID it could not find. Every field is final
 * and set once in the private constructor, which only bind calls, so the references never change
 * after binding.
 */
package jp.co.dalratix.emi.rec_n_share.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import jp.co.dalratix.emi.rec_n_share.R;

public final class ViewSongfolderListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView arrow1;

  @NonNull
  public final ImageView arrow2;

  @NonNull
  public final Button cbSongsSelect;

  @NonNull
  public final View dividerBottom;

  @NonNull
  public final View dividerTop;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final LinearLayout musicLibraryLayout;

  @NonNull
  public final LinearLayout noMusicLayout;

  @NonNull
  public final LinearLayout recentPlayingLayout;

  @NonNull
  public final TextView textView14;

  @NonNull
  public final TextView textViewTitle;

  @NonNull
  public final ConstraintLayout topBar;

  @NonNull
  public final TextView txtMusicLibrary;

  @NonNull
  public final TextView txtNoMusic;

  @NonNull
  public final TextView txtRecentSongs;

  /**
   * Private so that instances only come from bind, after all fifteen lookups have succeeded; it
   * stores the references exactly as given.
   */
  private ViewSongfolderListBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView arrow1,
      @NonNull ImageView arrow2, @NonNull Button cbSongsSelect, @NonNull View dividerBottom,
      @NonNull View dividerTop, @NonNull LinearLayout linearLayout,
      @NonNull LinearLayout musicLibraryLayout, @NonNull LinearLayout noMusicLayout,
      @NonNull LinearLayout recentPlayingLayout, @NonNull TextView textView14,
      @NonNull TextView textViewTitle, @NonNull ConstraintLayout topBar,
      @NonNull TextView txtMusicLibrary, @NonNull TextView txtNoMusic,
      @NonNull TextView txtRecentSongs) {
    this.rootView = rootView;
    this.arrow1 = arrow1;
    this.arrow2 = arrow2;
    this.cbSongsSelect = cbSongsSelect;
    this.dividerBottom = dividerBottom;
    this.dividerTop = dividerTop;
    this.linearLayout = linearLayout;
    this.musicLibraryLayout = musicLibraryLayout;
    this.noMusicLayout = noMusicLayout;
    this.recentPlayingLayout = recentPlayingLayout;
    this.textView14 = textView14;
    this.textViewTitle = textViewTitle;
    this.topBar = topBar;
    this.txtMusicLibrary = txtMusicLibrary;
    this.txtNoMusic = txtNoMusic;
    this.txtRecentSongs = txtRecentSongs;
  }

  /**
   * Returns the same view that was passed to bind, typed as the layout's root ConstraintLayout.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root is built without a container, and the result is left detached for the
   * caller to place.
   */
  @NonNull
  public static ViewSongfolderListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewSongfolderListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false here and adds the view separately, so the parent only supplies layout params
    // and the call returns the layout root, which bind needs, rather than the parent.
    View root = inflater.inflate(R.layout.view_songfolder_list, parent, false);
    // A true attachToParent calls parent.addView, so it requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * findViewById searches rootView and its descendants; a view whose class differs from the
   * declared local type fails the assignment with ClassCastException rather than reaching the null
   * check.
   */
  @NonNull
  public static ViewSongfolderListBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds the ID to report.
    int id;
    // Any break leaves this labeled block, skipping the return, and falls through to the throw
    // below.
    missingId: {
      // Lookups run in this fixed order. For example, if both arrow2 and top_bar are absent, the
      // error names arrow2, because the lookup stops there.
      id = R.id.arrow1;
      ImageView arrow1 = rootView.findViewById(id);
      if (arrow1 == null) {
        break missingId;
      }

      id = R.id.arrow2;
      ImageView arrow2 = rootView.findViewById(id);
      if (arrow2 == null) {
        break missingId;
      }

      id = R.id.cb_songs_select;
      Button cbSongsSelect = rootView.findViewById(id);
      if (cbSongsSelect == null) {
        break missingId;
      }

      id = R.id.divider_bottom;
      View dividerBottom = rootView.findViewById(id);
      if (dividerBottom == null) {
        break missingId;
      }

      id = R.id.divider_top;
      View dividerTop = rootView.findViewById(id);
      if (dividerTop == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      LinearLayout linearLayout = rootView.findViewById(id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.music_library_layout;
      LinearLayout musicLibraryLayout = rootView.findViewById(id);
      if (musicLibraryLayout == null) {
        break missingId;
      }

      id = R.id.no_music_layout;
      LinearLayout noMusicLayout = rootView.findViewById(id);
      if (noMusicLayout == null) {
        break missingId;
      }

      id = R.id.recent_playing_layout;
      LinearLayout recentPlayingLayout = rootView.findViewById(id);
      if (recentPlayingLayout == null) {
        break missingId;
      }

      id = R.id.textView14;
      TextView textView14 = rootView.findViewById(id);
      if (textView14 == null) {
        break missingId;
      }

      id = R.id.textView_title;
      TextView textViewTitle = rootView.findViewById(id);
      if (textViewTitle == null) {
        break missingId;
      }

      id = R.id.top_bar;
      ConstraintLayout topBar = rootView.findViewById(id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.txt_music_library;
      TextView txtMusicLibrary = rootView.findViewById(id);
      if (txtMusicLibrary == null) {
        break missingId;
      }

      id = R.id.txt_no_music;
      TextView txtNoMusic = rootView.findViewById(id);
      if (txtNoMusic == null) {
        break missingId;
      }

      id = R.id.txt_recent_songs;
      TextView txtRecentSongs = rootView.findViewById(id);
      if (txtRecentSongs == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a ConstraintLayout; any other root type
      // throws ClassCastException here.
      return new ViewSongfolderListBinding((ConstraintLayout) rootView, arrow1, arrow2, cbSongsSelect,
          dividerBottom, dividerTop, linearLayout, musicLibraryLayout, noMusicLayout,
          recentPlayingLayout, textView14, textViewTitle, topBar, txtMusicLibrary, txtNoMusic,
          txtRecentSongs);
    }
    // getResourceName returns the full "package:type/entry" form, so the message shows a readable
    // ID name such as the id entry arrow1 rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

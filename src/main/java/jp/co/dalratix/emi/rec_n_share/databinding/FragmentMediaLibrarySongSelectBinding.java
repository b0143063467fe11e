/*
 * Binds the song-selection layout of the media library to typed final fields: the root and
 * fourteen child views, including five TabItems under a TabLayout, a FrameLayout container, a mask
 * Button and progress views. Both inflate overloads end in bind, which can also be called on an
 * already built tree. bind checks the views one by one in a fixed order and returns an instance
 * only when none is missing; otherwise it throws with the first missing id.
 */
package jp.co.dalratix.emi.rec_n_share.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.tabs.TabItem;
import com.google.android.material.tabs.TabLayout;

import jp.co.dalratix.emi.rec_n_share.R;

/**
 * Every field is final and set only by the private constructor, which only bind calls.
 */
public final class FragmentMediaLibrarySongSelectBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds the root again under a public name; bind passes the same object here and to rootView.
   */
  @NonNull
  public final ConstraintLayout FragmentMain;

  @NonNull
  public final TabItem albumsTab;

  @NonNull
  public final TabItem artistsTab;

  @NonNull
  public final FrameLayout containerForLower;

  @NonNull
  public final View dividerBottom;

  @NonNull
  public final View dividerMiddle;

  @NonNull
  public final View dividerTop;

  @NonNull
  public final TabItem genresTab;

  @NonNull
  public final Button maskLibrary;

  @NonNull
  public final TabItem playlistsTab;

  /**
   * A FrameLayout bound under the id progress, separate from the ProgressBar field below, which
   * has its own id progressBar; each is checked on its own.
   */
  @NonNull
  public final FrameLayout progress;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TabItem songsTab;

  @NonNull
  public final TabLayout tabLayoutBottomBar;

  @NonNull
  public final FrameLayout tabLayoutContainer;

  private FragmentMediaLibrarySongSelectBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout FragmentMain, @NonNull TabItem albumsTab,
      @NonNull TabItem artistsTab, @NonNull FrameLayout containerForLower,
      @NonNull View dividerBottom, @NonNull View dividerMiddle, @NonNull View dividerTop,
      @NonNull TabItem genresTab, @NonNull Button maskLibrary, @NonNull TabItem playlistsTab,
      @NonNull FrameLayout progress, @NonNull ProgressBar progressBar, @NonNull TabItem songsTab,
      @NonNull TabLayout tabLayoutBottomBar, @NonNull FrameLayout tabLayoutContainer) {
    this.rootView = rootView;
    this.FragmentMain = FragmentMain;
    this.albumsTab = albumsTab;
    this.artistsTab = artistsTab;
    this.containerForLower = containerForLower;
    this.dividerBottom = dividerBottom;
    this.dividerMiddle = dividerMiddle;
    this.dividerTop = dividerTop;
    this.genresTab = genresTab;
    this.maskLibrary = maskLibrary;
    this.playlistsTab = playlistsTab;
    this.progress = progress;
    this.progressBar = progressBar;
    this.songsTab = songsTab;
    this.tabLayoutBottomBar = tabLayoutBottomBar;
    this.tabLayoutContainer = tabLayoutContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMediaLibrarySongSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToRoot is passed as false so the inflater returns the layout's own root, which bind
   * casts. parent still supplies layout params, and when attachToParent is true it must be
   * non-null because the root is added to it directly.
   */
  @NonNull
  public static FragmentMediaLibrarySongSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_media_library_song_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Found views are assigned to their declared types, so a view of another class under a listed id
   * throws ClassCastException rather than the missing-view error.
   */
  @NonNull
  public static FragmentMediaLibrarySongSelectBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Casting the root first means a root of another type fails before any lookup.
      ConstraintLayout FragmentMain = (ConstraintLayout) rootView;

      // Example: if albums_tab exists but artists_tab does not, id is artists_tab when the break
      // below it runs, and the later twelve lookups are skipped.
      id = R.id.albums_tab;
      TabItem albumsTab = rootView.findViewById(id);
      if (albumsTab == null) {
        break missingId;
      }

      id = R.id.artists_tab;
      TabItem artistsTab = rootView.findViewById(id);
      if (artistsTab == null) {
        break missingId;
      }

      id = R.id.container_for_lower;
      FrameLayout containerForLower = rootView.findViewById(id);
      if (containerForLower == null) {
        break missingId;
      }

      id = R.id.divider_bottom;
      View dividerBottom = rootView.findViewById(id);
      if (dividerBottom == null) {
        break missingId;
      }

      id = R.id.divider_middle;
      View dividerMiddle = rootView.findViewById(id);
      if (dividerMiddle == null) {
        break missingId;
      }

      id = R.id.divider_top;
      View dividerTop = rootView.findViewById(id);
      if (dividerTop == null) {
        break missingId;
      }

      id = R.id.genres_tab;
      TabItem genresTab = rootView.findViewById(id);
      if (genresTab == null) {
        break missingId;
      }

      id = R.id.mask_library;
      Button maskLibrary = rootView.findViewById(id);
      if (maskLibrary == null) {
        break missingId;
      }

      id = R.id.playlists_tab;
      TabItem playlistsTab = rootView.findViewById(id);
      if (playlistsTab == null) {
        break missingId;
      }

      id = R.id.progress;
      FrameLayout progress = rootView.findViewById(id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.songs_tab;
      TabItem songsTab = rootView.findViewById(id);
      if (songsTab == null) {
        break missingId;
      }

      id = R.id.tab_layout_bottom_bar;
      TabLayout tabLayoutBottomBar = rootView.findViewById(id);
      if (tabLayoutBottomBar == null) {
        break missingId;
      }

      id = R.id.tab_layout_container;
      FrameLayout tabLayoutContainer = rootView.findViewById(id);
      if (tabLayoutContainer == null) {
        break missingId;
      }

      // Only reached when all fourteen lookups succeeded, so every argument passed here is
      // non-null.
      return new FragmentMediaLibrarySongSelectBinding((ConstraintLayout) rootView, FragmentMain,
          albumsTab, artistsTab, containerForLower, dividerBottom, dividerMiddle, dividerTop,
          genresTab, maskLibrary, playlistsTab, progress, progressBar, songsTab, tabLayoutBottomBar,
          tabLayoutContainer);
    }
    // Converts the id still held from the failing lookup into its full resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception replaces a null return, so callers never receive a binding with an empty
    // field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

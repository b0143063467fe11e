/*
 * Binds the music-select list screen of the media library. It runs the same inflate-then-bind
 * path: the fragment_song_medialibrary_music_select layout is inflated detached, attached by hand
 * if asked, and then searched by id for 11 views. The root itself, cast to ConstraintLayout,
 * serves both as the binding's root and as mediaLibraryLayout. The first lookup that comes back
 * null ends binding with a NullPointerException naming that id.
 */
package jp.co.dalratix.emi.rec_n_share.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import jp.co.dalratix.emi.rec_n_share.R;

public final class FragmentSongMedialibraryMusicSelectBinding implements ViewBinding {
  /**
   * Set by bind to the view it was given, cast to ConstraintLayout, and returned unchanged by
   * getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView actionbarTitleCategory;

  @NonNull
  public final Button backBtn;

  @NonNull
  public final ImageView btArrow;

  @NonNull
  public final FloatingActionButton btTop;

  @NonNull
  public final Button cancelBtn;

  @NonNull
  public final View dividerBottom;

  @NonNull
  public final View dividerTop;

  /**
   * Holds the same object as rootView, since bind assigns it by casting the root rather than by a
   * lookup.
   */
  @NonNull
  public final ConstraintLayout mediaLibraryLayout;

  @NonNull
  public final TextView playlistErrorMessage;

  @NonNull
  public final RecyclerView recycle;

  @NonNull
  public final TextView textView209;

  @NonNull
  public final ConstraintLayout topBar;

  /**
   * Private, so instances exist only after bind has found every view, and no field is ever null.
   */
  private FragmentSongMedialibraryMusicSelectBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView actionbarTitleCategory, @NonNull Button backBtn, @NonNull ImageView btArrow,
      @NonNull FloatingActionButton btTop, @NonNull Button cancelBtn,
      @NonNull View dividerBottom, @NonNull View dividerTop,
      @NonNull ConstraintLayout mediaLibraryLayout, @NonNull TextView playlistErrorMessage,
      @NonNull RecyclerView recycle, @NonNull TextView textView209,
      @NonNull ConstraintLayout topBar) {
    this.rootView = rootView;
    this.actionbarTitleCategory = actionbarTitleCategory;
    this.backBtn = backBtn;
    this.btArrow = btArrow;
    this.btTop = btTop;
    this.cancelBtn = cancelBtn;
    this.dividerBottom = dividerBottom;
    this.dividerTop = dividerTop;
    this.mediaLibraryLayout = mediaLibraryLayout;
    this.playlistErrorMessage = playlistErrorMessage;
    this.recycle = recycle;
    this.textView209 = textView209;
    this.topBar = topBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Leaves the root detached, with no parent from which to build layout params.
   */
  @NonNull
  public static FragmentSongMedialibraryMusicSelectBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null when attachToParent is true, or addView throws a NullPointerException.
   */
  @NonNull
  public static FragmentSongMedialibraryMusicSelectBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the inflater returns the layout's own root rather than the parent, which
    // bind then casts to ConstraintLayout.
    View root = inflater.inflate(R.layout.fragment_song_medialibrary_music_select, parent, false);
    if (attachToParent) {
      // Happens before bind, so a layout missing an id still leaves the root added to parent when
      // bind throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSongMedialibraryMusicSelectBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be named in the error.
    int id;
    // Any null lookup breaks out of this block to the throw; the return inside it is reached only
    // when every view was found.
    missingId: {
      id = R.id.actionbar_title_category;
      TextView actionbarTitleCategory = rootView.findViewById(id);
      if (actionbarTitleCategory == null) {
        break missingId;
      }

      id = R.id.backBtn;
      Button backBtn = rootView.findViewById(id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.bt_arrow;
      ImageView btArrow = rootView.findViewById(id);
      if (btArrow == null) {
        break missingId;
      }

      id = R.id.bt_top;
      FloatingActionButton btTop = rootView.findViewById(id);
      if (btTop == null) {
        break missingId;
      }

      id = R.id.cancelBtn;
      Button cancelBtn = rootView.findViewById(id);
      if (cancelBtn == null) {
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

      // This cast sits between lookups and leaves id untouched, so if it fails, a
      // ClassCastException is thrown, not the missing-view error.
      ConstraintLayout mediaLibraryLayout = (ConstraintLayout) rootView;

      id = R.id.playlist_error_message;
      TextView playlistErrorMessage = rootView.findViewById(id);
      if (playlistErrorMessage == null) {
        break missingId;
      }

      // The RecyclerView is only located here; nothing in this class gives it an adapter or a
      // layout manager.
      id = R.id.recycle;
      RecyclerView recycle = rootView.findViewById(id);
      if (recycle == null) {
        break missingId;
      }

      id = R.id.textView209;
      TextView textView209 = rootView.findViewById(id);
      if (textView209 == null) {
        break missingId;
      }

      id = R.id.top_bar;
      ConstraintLayout topBar = rootView.findViewById(id);
      if (topBar == null) {
        break missingId;
      }

      // rootView and mediaLibraryLayout receive the same object, so both fields refer to one view.
      return new FragmentSongMedialibraryMusicSelectBinding((ConstraintLayout) rootView,
          actionbarTitleCategory, backBtn, btArrow, btTop, cancelBtn, dividerBottom, dividerTop,
          mediaLibraryLayout, playlistErrorMessage, recycle, textView209, topBar);
    }
    // Reports the id by name, such as "jp.co.dalratix.emi.rec_n_share:id/recycle", instead of as an
    // integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing id in lookup order is reported. For example, if recycle is absent,
    // everything up to playlist_error_message has been found, and textView209 and top_bar are
    // never searched.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Holds direct references to the views of the fragment_preview layout, so callers can reach them
 * without repeated lookups. A caller either calls inflate, which builds the layout from its
 * resource and hands the new root to bind, or calls bind directly on a view tree it already has.
 * bind finds each of the fifteen child views by ID, stops at the first one that is absent and
 * throws. Otherwise it passes all of them plus the root to the private constructor. Every field is
 * final and non-null, so once built the object is a fixed set of references into one inflated
 * tree.
 */
package jp.co.dalratix.emi.rec_n_share.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import de.hdodenhof.circleimageview.CircleImageView;

import jp.co.dalratix.emi.rec_n_share.R;

public final class FragmentPreviewBinding implements ViewBinding {
  /**
   * The layout's top-level view, kept private and exposed only through getRoot; it is the same
   * object that was passed to bind, cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CircleImageView artWorkIcon;

  @NonNull
  public final View dividerBottom;

  @NonNull
  public final View dividerTop;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final ConstraintLayout frameLayoutSongView;

  @NonNull
  public final ImageButton ibCancelPreview;

  @NonNull
  public final ImageButton ibSave;

  @NonNull
  public final ImageView imageViewPreview;

  @NonNull
  public final ImageView songIconPreview;

  @NonNull
  public final ImageButton tbPreviewPlay;

  @NonNull
  public final TextView textViewTitlePreview;

  @NonNull
  public final TextView titleBackground;

  @NonNull
  public final ConstraintLayout topBar;

  @NonNull
  public final AppCompatTextView tvMusicArtist;

  @NonNull
  public final AppCompatTextView tvMusicTitle;

  /**
   * Only bind calls this constructor, and only after every argument has passed its null check, so
   * it just stores the references.
   */
  private FragmentPreviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull CircleImageView artWorkIcon, @NonNull View dividerBottom,
      @NonNull View dividerTop, @NonNull FrameLayout frameLayout,
      @NonNull ConstraintLayout frameLayoutSongView, @NonNull ImageButton ibCancelPreview,
      @NonNull ImageButton ibSave, @NonNull ImageView imageViewPreview,
      @NonNull ImageView songIconPreview, @NonNull ImageButton tbPreviewPlay,
      @NonNull TextView textViewTitlePreview, @NonNull TextView titleBackground,
      @NonNull ConstraintLayout topBar, @NonNull AppCompatTextView tvMusicArtist,
      @NonNull AppCompatTextView tvMusicTitle) {
    this.rootView = rootView;
    this.artWorkIcon = artWorkIcon;
    this.dividerBottom = dividerBottom;
    this.dividerTop = dividerTop;
    this.frameLayout = frameLayout;
    this.frameLayoutSongView = frameLayoutSongView;
    this.ibCancelPreview = ibCancelPreview;
    this.ibSave = ibSave;
    this.imageViewPreview = imageViewPreview;
    this.songIconPreview = songIconPreview;
    this.tbPreviewPlay = tbPreviewPlay;
    this.textViewTitlePreview = textViewTitlePreview;
    this.titleBackground = titleBackground;
    this.topBar = topBar;
    this.tvMusicArtist = tvMusicArtist;
    this.tvMusicTitle = tvMusicTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the root that was inflated or passed to bind, not a copy, so changes made through it
    // show up in the live hierarchy.
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout_ attributes produce no layout params and the
   * root is attached nowhere; the caller must add it to a hierarchy itself.
   */
  @NonNull
  public static FragmentPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build layout params for the root from its layout_
    // attributes. Attaching is always left false here and done by hand below, so the same root
    // view reaches bind in both cases.
    View root = inflater.inflate(R.layout.fragment_preview, parent, false);
    // When attachToParent is true, parent must not be null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view tree containing these IDs, whether it was just inflated or came from
   * elsewhere; findViewById searches the root and all of its descendants, so the views may be
   * nested at any depth.
   */
  @NonNull
  public static FragmentPreviewBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out to the error below.
    int id;
    missingId: {
      id = R.id.art_work_icon;
      CircleImageView artWorkIcon = rootView.findViewById(id);
      if (artWorkIcon == null) {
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

      id = R.id.frameLayout;
      FrameLayout frameLayout = rootView.findViewById(id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.frameLayout_song_view;
      ConstraintLayout frameLayoutSongView = rootView.findViewById(id);
      if (frameLayoutSongView == null) {
        break missingId;
      }

      id = R.id.ib_cancelPreview;
      ImageButton ibCancelPreview = rootView.findViewById(id);
      if (ibCancelPreview == null) {
        break missingId;
      }

      id = R.id.ib_save;
      ImageButton ibSave = rootView.findViewById(id);
      if (ibSave == null) {
        break missingId;
      }

      id = R.id.imageView_Preview;
      ImageView imageViewPreview = rootView.findViewById(id);
      if (imageViewPreview == null) {
        break missingId;
      }

      id = R.id.song_icon_preview;
      ImageView songIconPreview = rootView.findViewById(id);
      if (songIconPreview == null) {
        break missingId;
      }

      id = R.id.tb_previewPlay;
      ImageButton tbPreviewPlay = rootView.findViewById(id);
      if (tbPreviewPlay == null) {
        break missingId;
      }

      id = R.id.textView_titlePreview;
      TextView textViewTitlePreview = rootView.findViewById(id);
      if (textViewTitlePreview == null) {
        break missingId;
      }

      id = R.id.titleBackground;
      TextView titleBackground = rootView.findViewById(id);
      if (titleBackground == null) {
        break missingId;
      }

      id = R.id.top_bar;
      ConstraintLayout topBar = rootView.findViewById(id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.tv_musicArtist;
      AppCompatTextView tvMusicArtist = rootView.findViewById(id);
      if (tvMusicArtist == null) {
        break missingId;
      }

      id = R.id.tv_musicTitle;
      AppCompatTextView tvMusicTitle = rootView.findViewById(id);
      if (tvMusicTitle == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups succeeded. The cast still throws ClassCastException
      // if the root of the given tree is not a ConstraintLayout, even though every child was
      // found.
      return new FragmentPreviewBinding((ConstraintLayout) rootView, artWorkIcon, dividerBottom,
          dividerTop, frameLayout, frameLayoutSongView, ibCancelPreview, ibSave, imageViewPreview,
          songIconPreview, tbPreviewPlay, textViewTitlePreview, titleBackground, topBar,
          tvMusicArtist, tvMusicTitle);
    }
    // Turns the numeric ID into its full resource name for the message, so a missing divider_top
    // yields a name ending in id/divider_top. getResourceName itself throws
    // Resources.NotFoundException if the ID is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    // Because the lookups run in a fixed order, only the first absent view is reported, even when
    // several are missing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

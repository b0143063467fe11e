/*
 * Holds direct references to the views of the recorded-play layout so a fragment can reach each
 * child without repeated lookups. The inflate overloads build the tree from
 * R.layout.fragment_recorded_play and pass its root to bind. bind finds every child by id, stops
 * at the first one that is absent, and otherwise hands them all to the private constructor. Apart
 * from these final view references the class keeps no state. getRoot returns the very view that
 * was bound, which is also stored as RecordedPlay.
 */
package jp.co.dalratix.emi.rec_n_share.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import de.hdodenhof.circleimageview.CircleImageView;

import jp.co.dalratix.emi.rec_n_share.R;

public final class FragmentRecordedPlayBinding implements ViewBinding {

  /**
   * Same object as RecordedPlay; typed as ConstraintLayout so getRoot can narrow the View return
   * type of ViewBinding.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Not a child found by id: bind fills this with the root view itself, cast to ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout RecordedPlay;

  @NonNull
  public final CircleImageView artWork;

  @NonNull
  public final ProgressBar asyncProgressShare;

  @NonNull
  public final View dividerBottom;

  @NonNull
  public final View dividerTop;

  @NonNull
  public final ConstraintLayout frameLayoutSongView;

  @NonNull
  public final FrameLayout imageFrame;

  @NonNull
  public final TextView imageMask;

  @NonNull
  public final ImageButton ivRecordedBack;

  @NonNull
  public final ImageView ivRecordedDelete;

  @NonNull
  public final ImageView ivRecordedEdit;

  @NonNull
  public final ImageView ivRecordedUpload;

  @NonNull
  public final ImageButton maskShare;

  @NonNull
  public final FrameLayout progressLayoutShare;

  @NonNull
  public final ImageView songIconPlay;

  @NonNull
  public final ImageButton tbRecordedPlay;

  @NonNull
  public final TextView textViewTitleRecordedPlay;

  @NonNull
  public final TextView titleBackground;

  @NonNull
  public final TextView titleLayoutPlay;

  @NonNull
  public final ConstraintLayout topBar;

  @NonNull
  public final AppCompatTextView tvDate;

  @NonNull
  public final AppCompatTextView tvRecordedTitle;

  @NonNull
  public final ImageButton videoImage;

  private FragmentRecordedPlayBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout RecordedPlay, @NonNull CircleImageView artWork,
      @NonNull ProgressBar asyncProgressShare, @NonNull View dividerBottom,
      @NonNull View dividerTop, @NonNull ConstraintLayout frameLayoutSongView,
      @NonNull FrameLayout imageFrame, @NonNull TextView imageMask,
      @NonNull ImageButton ivRecordedBack, @NonNull ImageView ivRecordedDelete,
      @NonNull ImageView ivRecordedEdit, @NonNull ImageView ivRecordedUpload,
      @NonNull ImageButton maskShare, @NonNull FrameLayout progressLayoutShare,
      @NonNull ImageView songIconPlay, @NonNull ImageButton tbRecordedPlay,
      @NonNull TextView textViewTitleRecordedPlay, @NonNull TextView titleBackground,
      @NonNull TextView titleLayoutPlay, @NonNull ConstraintLayout topBar,
      @NonNull AppCompatTextView tvDate, @NonNull AppCompatTextView tvRecordedTitle,
      @NonNull ImageButton videoImage) {
    this.rootView = rootView;
    this.RecordedPlay = RecordedPlay;
    this.artWork = artWork;
    this.asyncProgressShare = asyncProgressShare;
    this.dividerBottom = dividerBottom;
    this.dividerTop = dividerTop;
    this.frameLayoutSongView = frameLayoutSongView;
    this.imageFrame = imageFrame;
    this.imageMask = imageMask;
    this.ivRecordedBack = ivRecordedBack;
    this.ivRecordedDelete = ivRecordedDelete;
    this.ivRecordedEdit = ivRecordedEdit;
    this.ivRecordedUpload = ivRecordedUpload;
    this.maskShare = maskShare;
    this.progressLayoutShare = progressLayoutShare;
    this.songIconPlay = songIconPlay;
    this.tbRecordedPlay = tbRecordedPlay;
    this.textViewTitleRecordedPlay = textViewTitleRecordedPlay;
    this.titleBackground = titleBackground;
    this.titleLayoutPlay = titleLayoutPlay;
    this.topBar = topBar;
    this.tvDate = tvDate;
    this.tvRecordedTitle = tvRecordedTitle;
    this.videoImage = videoImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the inflated root; unless inflate was asked to attach it, the caller must add this
    // view to a container.
    return rootView;
  }

  @NonNull
  public static FragmentRecordedPlayBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout_* attributes on the layout's root cannot be resolved against a
    // container, and the view is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRecordedPlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false so the call returns the layout root rather than the
    // parent, which is what bind needs; attaching is done separately below.
    View root = inflater.inflate(R.layout.fragment_recorded_play, parent, false);
    // When attachToParent is true, parent must be non-null, since it is dereferenced for addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRecordedPlayBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a break it still names the view that could
    // not be found.
    int id;
    // Each lookup below leaves this labeled block on the first null. Reaching its end means all
    // views were found; leaving it early falls through to the exception.
    missingId: {
      // Assumes the layout's root is a ConstraintLayout; any other root type throws
      // ClassCastException here before any child is looked up.
      ConstraintLayout RecordedPlay = (ConstraintLayout) rootView;

      id = R.id.art_work;
      // findViewById searches the root and its descendants and casts to the declared type, so a
      // view that has this id but a different class throws ClassCastException instead of breaking
      // out.
      CircleImageView artWork = rootView.findViewById(id);
      if (artWork == null) {
        break missingId;
      }

      id = R.id.asyncProgressShare;
      ProgressBar asyncProgressShare = rootView.findViewById(id);
      if (asyncProgressShare == null) {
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

      id = R.id.frameLayout_song_view;
      ConstraintLayout frameLayoutSongView = rootView.findViewById(id);
      if (frameLayoutSongView == null) {
        break missingId;
      }

      id = R.id.imageFrame;
      FrameLayout imageFrame = rootView.findViewById(id);
      if (imageFrame == null) {
        break missingId;
      }

      id = R.id.image_mask;
      TextView imageMask = rootView.findViewById(id);
      if (imageMask == null) {
        break missingId;
      }

      id = R.id.iv_recordedBack;
      ImageButton ivRecordedBack = rootView.findViewById(id);
      if (ivRecordedBack == null) {
        break missingId;
      }

      id = R.id.iv_recordedDelete;
      ImageView ivRecordedDelete = rootView.findViewById(id);
      if (ivRecordedDelete == null) {
        break missingId;
      }

      id = R.id.iv_recordedEdit;
      ImageView ivRecordedEdit = rootView.findViewById(id);
      if (ivRecordedEdit == null) {
        break missingId;
      }

      id = R.id.iv_recordedUpload;
      ImageView ivRecordedUpload = rootView.findViewById(id);
      if (ivRecordedUpload == null) {
        break missingId;
      }

      id = R.id.maskShare;
      ImageButton maskShare = rootView.findViewById(id);
      if (maskShare == null) {
        break missingId;
      }

      id = R.id.progress_layout_share;
      FrameLayout progressLayoutShare = rootView.findViewById(id);
      if (progressLayoutShare == null) {
        break missingId;
      }

      id = R.id.song_icon_play;
      ImageView songIconPlay = rootView.findViewById(id);
      if (songIconPlay == null) {
        break missingId;
      }

      id = R.id.tb_recordedPlay;
      ImageButton tbRecordedPlay = rootView.findViewById(id);
      if (tbRecordedPlay == null) {
        break missingId;
      }

      id = R.id.textView_titleRecordedPlay;
      TextView textViewTitleRecordedPlay = rootView.findViewById(id);
      if (textViewTitleRecordedPlay == null) {
        break missingId;
      }

      id = R.id.titleBackground;
      TextView titleBackground = rootView.findViewById(id);
      if (titleBackground == null) {
        break missingId;
      }

      id = R.id.title_layout_play;
      TextView titleLayoutPlay = rootView.findViewById(id);
      if (titleLayoutPlay == null) {
        break missingId;
      }

      id = R.id.top_bar;
      ConstraintLayout topBar = rootView.findViewById(id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.tv_date;
      AppCompatTextView tvDate = rootView.findViewById(id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tv_recordedTitle;
      AppCompatTextView tvRecordedTitle = rootView.findViewById(id);
      if (tvRecordedTitle == null) {
        break missingId;
      }

      id = R.id.video_image;
      ImageButton videoImage = rootView.findViewById(id);
      if (videoImage == null) {
        break missingId;
      }

      // rootView is passed twice, once as the binding root and once as the RecordedPlay field.
      return new FragmentRecordedPlayBinding((ConstraintLayout) rootView, RecordedPlay, artWork,
          asyncProgressShare, dividerBottom, dividerTop, frameLayoutSongView, imageFrame, imageMask,
          ivRecordedBack, ivRecordedDelete, ivRecordedEdit, ivRecordedUpload, maskShare,
          progressLayoutShare, songIconPlay, tbRecordedPlay, textViewTitleRecordedPlay,
          titleBackground, titleLayoutPlay, topBar, tvDate, tvRecordedTitle, videoImage);
    }
    // Reached only through a break, so id names the first view that was null. For example, a
    // missing artWork reads "jp.co.dalratix.emi.rec_n_share:id/artWork".
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps bind's @NonNull contract, so callers never have to
    // check the result.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

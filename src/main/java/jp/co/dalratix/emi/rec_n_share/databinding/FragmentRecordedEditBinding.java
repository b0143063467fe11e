/*
 * Binds the fragment_recorded_edit layout, which mixes plain views with two nested bindings, an
 * ExoPlayer PlayerView and a CustomHorizonalScrollView. inflate builds the tree and passes its
 * root to bind. bind reuses the root as RecordedPlay, finds the remaining views by ID in a fixed
 * order, and wraps the adjustment_menu and edit_sliders views in their own binding classes through
 * those classes' bind methods. Four views are looked up without a check and may be null, as their
 * @Nullable fields show; every other lookup throws on the first missing ID.
 */
package jp.co.dalratix.emi.rec_n_share.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.exoplayer2.ui.PlayerView;

import jp.co.dalratix.emi.rec_n_share.R;
import jp.co.dalratix.emi.rec_n_share.presenters.view.CustomHorizonalScrollView;

public final class FragmentRecordedEditBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Refers to the same object as rootView, since bind assigns the root to both.
   */
  @NonNull
  public final ConstraintLayout RecordedPlay;

  /**
   * A nested binding built from the adjustment_menu view; the views inside that section are
   * reached through this object rather than through fields of this class.
   */
  @NonNull
  public final AdjustmentMenuBinding adjustmentMenu;

  @NonNull
  public final ImageButton btCamera;

  @NonNull
  public final ConstraintLayout buttonsLayout;

  @NonNull
  public final TextView dialogCancelButton;

  @NonNull
  public final TextView dialogChooseNow;

  @NonNull
  public final ConstraintLayout dialogLayout;

  @NonNull
  public final TextView dialogShootNow;

  @NonNull
  public final View divider20;

  @NonNull
  public final View divider21;

  /**
   * Null whenever the tree passed to bind lacks this ID, because bind looks it up without a check;
   * callers must test for null before use.
   */
  @Nullable
  public final View divider23;

  @Nullable
  public final View divider24;

  @NonNull
  public final ProgressBar editProgress;

  /**
   * A second nested binding, built from the edit_sliders view in the same way as adjustmentMenu.
   */
  @NonNull
  public final SlidersEditBinding editSliders;

  @NonNull
  public final ImageView ivEditClose;

  @NonNull
  public final ImageView ivEditRewind;

  @NonNull
  public final ImageView ivEditSave;

  /**
   * Optional like divider23 and divider24: a missing linearLayout3 leaves this null instead of
   * failing bind.
   */
  @Nullable
  public final LinearLayout linearLayout3;

  @NonNull
  public final TextView mask;

  @NonNull
  public final ImageView musicImage;

  @NonNull
  public final View pincViewEdit;

  /**
   * Optional as well; null when the tree has no preview_layout.
   */
  @Nullable
  public final FrameLayout previewLayout;

  @NonNull
  public final FrameLayout progressLayoutEdit;

  @NonNull
  public final TextView subTitle;

  /**
   * Found by ID like the other views; bind only stores the reference and attaches no player to it.
   */
  @NonNull
  public final PlayerView surfaceViewPlayVideo;

  @NonNull
  public final ImageButton tbEditPlay;

  @NonNull
  public final TextView title;

  @NonNull
  public final FrameLayout waveformLayout;

  @NonNull
  public final CustomHorizonalScrollView waveformScrollEdit;

  private FragmentRecordedEditBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout RecordedPlay, @NonNull AdjustmentMenuBinding adjustmentMenu,
      @NonNull ImageButton btCamera, @NonNull ConstraintLayout buttonsLayout,
      @NonNull TextView dialogCancelButton, @NonNull TextView dialogChooseNow,
      @NonNull ConstraintLayout dialogLayout, @NonNull TextView dialogShootNow,
      @NonNull View divider20, @NonNull View divider21, @Nullable View divider23,
      @Nullable View divider24, @NonNull ProgressBar editProgress,
      @NonNull SlidersEditBinding editSliders, @NonNull ImageView ivEditClose,
      @NonNull ImageView ivEditRewind, @NonNull ImageView ivEditSave,
      @Nullable LinearLayout linearLayout3, @NonNull TextView mask, @NonNull ImageView musicImage,
      @NonNull View pincViewEdit, @Nullable FrameLayout previewLayout,
      @NonNull FrameLayout progressLayoutEdit, @NonNull TextView subTitle,
      @NonNull PlayerView surfaceViewPlayVideo, @NonNull ImageButton tbEditPlay,
      @NonNull TextView title, @NonNull FrameLayout waveformLayout,
      @NonNull CustomHorizonalScrollView waveformScrollEdit) {
    this.rootView = rootView;
    this.RecordedPlay = RecordedPlay;
    this.adjustmentMenu = adjustmentMenu;
    this.btCamera = btCamera;
    this.buttonsLayout = buttonsLayout;
    this.dialogCancelButton = dialogCancelButton;
    this.dialogChooseNow = dialogChooseNow;
    this.dialogLayout = dialogLayout;
    this.dialogShootNow = dialogShootNow;
    this.divider20 = divider20;
    this.divider21 = divider21;
    this.divider23 = divider23;
    this.divider24 = divider24;
    this.editProgress = editProgress;
    this.editSliders = editSliders;
    this.ivEditClose = ivEditClose;
    this.ivEditRewind = ivEditRewind;
    this.ivEditSave = ivEditSave;
    this.linearLayout3 = linearLayout3;
    this.mask = mask;
    this.musicImage = musicImage;
    this.pincViewEdit = pincViewEdit;
    this.previewLayout = previewLayout;
    this.progressLayoutEdit = progressLayoutEdit;
    this.subTitle = subTitle;
    this.surfaceViewPlayVideo = surfaceViewPlayVideo;
    this.tbEditPlay = tbEditPlay;
    this.title = title;
    this.waveformLayout = waveformLayout;
    this.waveformScrollEdit = waveformScrollEdit;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRecordedEditBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, no layout params are built for the root and it is not attached; the caller
    // must add it to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRecordedEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params; attaching is deferred so bind always
    // receives the layout's own root.
    View root = inflater.inflate(R.layout.fragment_recorded_edit, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRecordedEditBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out to the error below.
    // Optional views (divider23, divider24, linearLayout3, preview_layout) may be null.
    int id;
    missingId: {
      // The root is taken as RecordedPlay without a lookup; the cast throws ClassCastException
      // first if the root is not a ConstraintLayout.
      ConstraintLayout RecordedPlay = (ConstraintLayout) rootView;

      id = R.id.adjustment_menu;
      View adjustmentMenu = rootView.findViewById(id);
      if (adjustmentMenu == null) {
        break missingId;
      }
      // Called only after the null check, so the nested bind always receives a real view. If that
      // call throws, the exception passes straight out of this method, since nothing here catches
      // it.
      AdjustmentMenuBinding binding_adjustmentMenu = AdjustmentMenuBinding.bind(adjustmentMenu);

      id = R.id.bt_camera;
      ImageButton btCamera = rootView.findViewById(id);
      if (btCamera == null) {
        break missingId;
      }

      id = R.id.buttons_layout;
      ConstraintLayout buttonsLayout = rootView.findViewById(id);
      if (buttonsLayout == null) {
        break missingId;
      }

      id = R.id.dialog_cancel_button;
      TextView dialogCancelButton = rootView.findViewById(id);
      if (dialogCancelButton == null) {
        break missingId;
      }

      id = R.id.dialog_choose_now;
      TextView dialogChooseNow = rootView.findViewById(id);
      if (dialogChooseNow == null) {
        break missingId;
      }

      id = R.id.dialog_layout;
      ConstraintLayout dialogLayout = rootView.findViewById(id);
      if (dialogLayout == null) {
        break missingId;
      }

      id = R.id.dialog_shoot_now;
      TextView dialogShootNow = rootView.findViewById(id);
      if (dialogShootNow == null) {
        break missingId;
      }

      id = R.id.divider20;
      View divider20 = rootView.findViewById(id);
      if (divider20 == null) {
        break missingId;
      }

      id = R.id.divider21;
      View divider21 = rootView.findViewById(id);
      if (divider21 == null) {
        break missingId;
      }

      // No id assignment and no null check here: if divider23 is missing, the variable simply
      // stays null and the sequence continues with the next lookup.
      View divider23 = rootView.findViewById(R.id.divider23);

      View divider24 = rootView.findViewById(R.id.divider24);

      id = R.id.edit_progress;
      ProgressBar editProgress = rootView.findViewById(id);
      if (editProgress == null) {
        break missingId;
      }

      id = R.id.edit_sliders;
      View editSliders = rootView.findViewById(id);
      if (editSliders == null) {
        break missingId;
      }
      // Built the same way as the adjustment menu binding, and only after edit_sliders has been
      // found non-null.
      SlidersEditBinding binding_editSliders = SlidersEditBinding.bind(editSliders);

      id = R.id.iv_EditClose;
      ImageView ivEditClose = rootView.findViewById(id);
      if (ivEditClose == null) {
        break missingId;
      }

      id = R.id.iv_EditRewind;
      ImageView ivEditRewind = rootView.findViewById(id);
      if (ivEditRewind == null) {
        break missingId;
      }

      id = R.id.iv_EditSave;
      ImageView ivEditSave = rootView.findViewById(id);
      if (ivEditSave == null) {
        break missingId;
      }

      // Optional lookup: a missing linearLayout3 is stored as null rather than ending bind.
      LinearLayout linearLayout3 = rootView.findViewById(R.id.linearLayout3);

      id = R.id.mask;
      TextView mask = rootView.findViewById(id);
      if (mask == null) {
        break missingId;
      }

      id = R.id.music_image;
      ImageView musicImage = rootView.findViewById(id);
      if (musicImage == null) {
        break missingId;
      }

      id = R.id.pinc_view_edit;
      View pincViewEdit = rootView.findViewById(id);
      if (pincViewEdit == null) {
        break missingId;
      }

      // Optional lookup with the same rule; a tree without preview_layout still binds.
      FrameLayout previewLayout = rootView.findViewById(R.id.preview_layout);

      id = R.id.progress_layout_edit;
      FrameLayout progressLayoutEdit = rootView.findViewById(id);
      if (progressLayoutEdit == null) {
        break missingId;
      }

      id = R.id.subTitle;
      TextView subTitle = rootView.findViewById(id);
      if (subTitle == null) {
        break missingId;
      }

      id = R.id.surfaceView_play_video;
      PlayerView surfaceViewPlayVideo = rootView.findViewById(id);
      if (surfaceViewPlayVideo == null) {
        break missingId;
      }

      id = R.id.tb_EditPlay;
      ImageButton tbEditPlay = rootView.findViewById(id);
      if (tbEditPlay == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.waveform_layout;
      FrameLayout waveformLayout = rootView.findViewById(id);
      if (waveformLayout == null) {
        break missingId;
      }

      id = R.id.waveform_scroll_edit;
      CustomHorizonalScrollView waveformScrollEdit = rootView.findViewById(id);
      if (waveformScrollEdit == null) {
        break missingId;
      }

      // Reached only when every required lookup succeeded; the optional views divider23,
      // divider24, linearLayout3 and previewLayout may still be null here.
      return new FragmentRecordedEditBinding((ConstraintLayout) rootView, RecordedPlay,
          binding_adjustmentMenu, btCamera, buttonsLayout, dialogCancelButton, dialogChooseNow,
          dialogLayout, dialogShootNow, divider20, divider21, divider23, divider24, editProgress,
          binding_editSliders, ivEditClose, ivEditRewind, ivEditSave, linearLayout3, mask,
          musicImage, pincViewEdit, previewLayout, progressLayoutEdit, subTitle,
          surfaceViewPlayVideo, tbEditPlay, title, waveformLayout, waveformScrollEdit);
    }
    // Converts the failed required ID to its resource name, so a missing edit_sliders gives a
    // message ending in id/edit_sliders; since an optional view never sets id, a missing optional
    // view can never appear in this message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

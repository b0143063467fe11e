/*
 * Gives typed access to the views of the fragment_video_play layout, so callers can reach each
 * child without looking it up again. Either inflate overload builds the view tree and passes it to
 * bind. bind casts the root, looks up each required child by id in a fixed order, and hands all of
 * them to the private constructor. If any required view is absent, bind stops at the first missing
 * one and throws a NullPointerException naming that id, so a binding exists only when every field
 * could be filled. The fields are final and set once, so they keep pointing at the same views even
 * if the tree later changes.
 */
package jp.co.dalratix.emi.rec_n_share.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.exoplayer2.ui.PlayerView;

import jp.co.dalratix.emi.rec_n_share.R;

public final class FragmentVideoPlayBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final CoordinatorLayout RecordedPlay;

  @NonNull
  public final ImageButton btEnd;

  @NonNull
  public final FrameLayout imageLayout;

  @NonNull
  public final ImageView musicImages;

  @NonNull
  public final ConstraintLayout navi;

  @NonNull
  public final FrameLayout navigation;

  @NonNull
  public final ConstraintLayout navigationBottom;

  @NonNull
  public final ImageButton playBt;

  @NonNull
  public final ImageButton secMoveGo;

  @NonNull
  public final ImageButton secReturn;

  @NonNull
  public final FrameLayout surfaceLinearLayoutVideo;

  @NonNull
  public final PlayerView surfaceViewPlayVideo;

  @NonNull
  public final TextView timeEndTxt;

  @NonNull
  public final TextView timeNowTxt;

  @NonNull
  public final SeekBar videoDurationSeekbar;

  @NonNull
  public final ImageButton volTb;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private FragmentVideoPlayBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CoordinatorLayout RecordedPlay, @NonNull ImageButton btEnd,
      @NonNull FrameLayout imageLayout, @NonNull ImageView musicImages,
      @NonNull ConstraintLayout navi, @NonNull FrameLayout navigation,
      @NonNull ConstraintLayout navigationBottom, @NonNull ImageButton playBt,
      @NonNull ImageButton secMoveGo, @NonNull ImageButton secReturn,
      @NonNull FrameLayout surfaceLinearLayoutVideo, @NonNull PlayerView surfaceViewPlayVideo,
      @NonNull TextView timeEndTxt, @NonNull TextView timeNowTxt,
      @NonNull SeekBar videoDurationSeekbar, @NonNull ImageButton volTb) {
    this.rootView = rootView;
    this.RecordedPlay = RecordedPlay;
    this.btEnd = btEnd;
    this.imageLayout = imageLayout;
    this.musicImages = musicImages;
    this.navi = navi;
    this.navigation = navigation;
    this.navigationBottom = navigationBottom;
    this.playBt = playBt;
    this.secMoveGo = secMoveGo;
    this.secReturn = secReturn;
    this.surfaceLinearLayoutVideo = surfaceLinearLayoutVideo;
    this.surfaceViewPlayVideo = surfaceViewPlayVideo;
    this.timeEndTxt = timeEndTxt;
    this.timeNowTxt = timeNowTxt;
    this.videoDurationSeekbar = videoDurationSeekbar;
    this.volTb = volTb;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVideoPlayBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the layout_ attributes on the layout's root element are not
    // turned into layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVideoPlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToParent false. The parent is still passed so the root gets
    // layout parameters built for that container, and attaching is done by hand below.
    View root = inflater.inflate(R.layout.fragment_video_play, parent, false);
    // When attachToParent is true, parent must not be null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the optional addView, so the returned binding wraps the same root that was
    // attached.
    return bind(root);
  }

  @NonNull
  public static FragmentVideoPlayBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // The cast runs before any lookup, so a root that is not a CoordinatorLayout fails with
      // ClassCastException even when every child id is present.
      CoordinatorLayout recordedPlay = (CoordinatorLayout) rootView;

      // Each step stores the id before the lookup, so a break leaves id holding the missing view's
      // id. For example, if bt_end is found but imageLayout is not, the message names imageLayout
      // and the later views are never looked up.
      id = R.id.bt_end;
      ImageButton btEnd = rootView.findViewById(id);
      if (btEnd == null) {
        break missingId;
      }

      id = R.id.imageLayout;
      FrameLayout imageLayout = rootView.findViewById(id);
      if (imageLayout == null) {
        break missingId;
      }

      id = R.id.music_images;
      ImageView musicImages = rootView.findViewById(id);
      if (musicImages == null) {
        break missingId;
      }

      id = R.id.navi;
      ConstraintLayout navi = rootView.findViewById(id);
      if (navi == null) {
        break missingId;
      }

      id = R.id.navigation;
      FrameLayout navigation = rootView.findViewById(id);
      if (navigation == null) {
        break missingId;
      }

      id = R.id.navigation_bottom;
      ConstraintLayout navigationBottom = rootView.findViewById(id);
      if (navigationBottom == null) {
        break missingId;
      }

      id = R.id.play_bt;
      ImageButton playBt = rootView.findViewById(id);
      if (playBt == null) {
        break missingId;
      }

      id = R.id.sec_move_go;
      ImageButton secMoveGo = rootView.findViewById(id);
      if (secMoveGo == null) {
        break missingId;
      }

      id = R.id.sec_return;
      ImageButton secReturn = rootView.findViewById(id);
      if (secReturn == null) {
        break missingId;
      }

      id = R.id.surfaceLinearLayoutVideo;
      FrameLayout surfaceLinearLayoutVideo = rootView.findViewById(id);
      if (surfaceLinearLayoutVideo == null) {
        break missingId;
      }

      id = R.id.surfaceView_play_video;
      // The found view is only cast to PlayerView here; no player is attached to it.
      PlayerView surfaceViewPlayVideo = rootView.findViewById(id);
      if (surfaceViewPlayVideo == null) {
        break missingId;
      }

      id = R.id.time_end_txt;
      TextView timeEndTxt = rootView.findViewById(id);
      if (timeEndTxt == null) {
        break missingId;
      }

      id = R.id.time_now_txt;
      TextView timeNowTxt = rootView.findViewById(id);
      if (timeNowTxt == null) {
        break missingId;
      }

      id = R.id.video_duration_seekbar;
      SeekBar videoDurationSeekbar = rootView.findViewById(id);
      if (videoDurationSeekbar == null) {
        break missingId;
      }

      id = R.id.vol_tb;
      ImageButton volTb = rootView.findViewById(id);
      if (volTb == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups succeed. The root goes in twice, as rootView and as
      // RecordedPlay.
      return new FragmentVideoPlayBinding((CoordinatorLayout) rootView, recordedPlay, btEnd,
          imageLayout, musicImages, navi, navigation, navigationBottom, playBt, secMoveGo,
          secReturn, surfaceLinearLayoutVideo, surfaceViewPlayVideo, timeEndTxt, timeNowTxt,
          videoDurationSeekbar, volTb);
    }
    // getResourceName turns the numeric id into its full resource name (package, type and entry),
    // so the message names the layout entry instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, which keeps the @NonNull contract on bind.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

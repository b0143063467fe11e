/*
 * Describes the data binding for the recording layout: each view of R.layout.fragment_recording
 * appears as a final field, alongside a bindable RecordingViewModel. The static inflate and bind
 * overloads all go through ViewDataBinding.inflateInternal or ViewDataBinding.bind with that
 * layout id. Through these, the data binding library returns the concrete subclass it maps to the
 * layout. The overloads without a component argument pass DataBindingUtil.getDefaultComponent().
 * Subclasses must supply setViewModel, and getViewModel reads the protected mViewModel that they
 * fill.
 */
package jp.co.dalratix.emi.rec_n_share.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.hdodenhof.circleimageview.CircleImageView;

import jp.co.dalratix.emi.rec_n_share.R;
import jp.co.dalratix.emi.rec_n_share.presenters.practice.recorder.AutoFitTextureView;
import jp.co.dalratix.emi.rec_n_share.viewModel.RecordingViewModel;

/**
 * Abstract so callers can hold the views by type, while setViewModel and the binding logic live in
 * a subclass.
 */
public abstract class FragmentRecordingBinding extends ViewDataBinding {
  @NonNull
  public final ImageButton ImageButtonCamera;

  @NonNull
  public final CircleImageView artWorkImage;

  @NonNull
  public final AutoFitTextureView autoFitTextureViewnowPreview;

  @NonNull
  public final ImageButton cameraInverted;

  @NonNull
  public final View dividerBottom;

  @NonNull
  public final View dividerTop;

  @NonNull
  public final ConstraintLayout frameLayoutSongView;

  @NonNull
  public final FrameLayout framelayoutTimer;

  @NonNull
  public final LinearLayout mainTimerIc;

  @NonNull
  public final ImageView mask2;

  @NonNull
  public final ImageView maskRec;

  @NonNull
  public final ImageView maskSemiTransparent;

  @NonNull
  public final TextView num1;

  @NonNull
  public final TextView num2;

  @NonNull
  public final TextView num3;

  @NonNull
  public final TextView num4;

  @NonNull
  public final TextView num5;

  @NonNull
  public final TextView precountTimeTxt;

  @NonNull
  public final ConstraintLayout recordingLayout;

  @NonNull
  public final ConstraintLayout rootRecordingLayout;

  @NonNull
  public final ImageView selfTimer;

  @NonNull
  public final TextView selftimerNum;

  @NonNull
  public final ImageButton tbClick;

  @NonNull
  public final ImageButton tbPrecount;

  @NonNull
  public final FrameLayout tbPrecountFrame;

  @NonNull
  public final ImageButton tbShiftClick;

  @NonNull
  public final AppCompatTextView textViewArtist;

  @NonNull
  public final TextView textViewBack;

  @NonNull
  public final AppCompatTextView textViewSongTitle;

  @NonNull
  public final TextView textViewSongTitleBg;

  @NonNull
  public final TextView textViewTitleRecording;

  @NonNull
  public final ConstraintLayout timerLayout;

  @NonNull
  public final ImageButton timerOff;

  @NonNull
  public final FrameLayout timerOffFrame;

  @NonNull
  public final ImageButton timerOn1;

  @NonNull
  public final FrameLayout timerOn1Frame;

  @NonNull
  public final ImageButton timerOn2;

  @NonNull
  public final FrameLayout timerOn2Frame;

  @NonNull
  public final ImageButton timerOn3;

  @NonNull
  public final FrameLayout timerOn3Frame;

  @NonNull
  public final ImageButton timerOn4;

  @NonNull
  public final FrameLayout timerOn4Frame;

  @NonNull
  public final ImageButton timerOn5;

  @NonNull
  public final FrameLayout timerOn5Frame;

  @NonNull
  public final ImageView toggleButtonRec;

  @NonNull
  public final ConstraintLayout topBar;

  /**
   * Null until a subclass stores a model through setViewModel, so getViewModel can return null.
   */
  @Bindable
  protected RecordingViewModel mViewModel;

  /**
   * Subclasses pass views positionally; since many parameters share a type, swapping two arguments
   * compiles and silently swaps the fields. _localFieldCount is the number of observable fields
   * the subclass tracks.
   */
  protected FragmentRecordingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton ImageButtonCamera, CircleImageView artWorkImage,
      AutoFitTextureView autoFitTextureViewnowPreview, ImageButton cameraInverted,
      View dividerBottom, View dividerTop, ConstraintLayout frameLayoutSongView,
      FrameLayout framelayoutTimer, LinearLayout mainTimerIc, ImageView mask2, ImageView maskRec,
      ImageView maskSemiTransparent, TextView num1, TextView num2, TextView num3, TextView num4,
      TextView num5, TextView precountTimeTxt, ConstraintLayout recordingLayout,
      ConstraintLayout rootRecordingLayout, ImageView selfTimer, TextView selftimerNum,
      ImageButton tbClick, ImageButton tbPrecount, FrameLayout tbPrecountFrame,
      ImageButton tbShiftClick, AppCompatTextView textViewArtist, TextView textViewBack,
      AppCompatTextView textViewSongTitle, TextView textViewSongTitleBg,
      TextView textViewTitleRecording, ConstraintLayout timerLayout, ImageButton timerOff,
      FrameLayout timerOffFrame, ImageButton timerOn1, FrameLayout timerOn1Frame,
      ImageButton timerOn2, FrameLayout timerOn2Frame, ImageButton timerOn3,
      FrameLayout timerOn3Frame, ImageButton timerOn4, FrameLayout timerOn4Frame,
      ImageButton timerOn5, FrameLayout timerOn5Frame, ImageView toggleButtonRec,
      ConstraintLayout topBar) {
    // Must run before any field is assigned, as Java requires; it hands the component, root and
    // local field count to ViewDataBinding.
    super(_bindingComponent, _root, _localFieldCount);
    this.ImageButtonCamera = ImageButtonCamera;
    this.artWorkImage = artWorkImage;
    this.autoFitTextureViewnowPreview = autoFitTextureViewnowPreview;
    this.cameraInverted = cameraInverted;
    this.dividerBottom = dividerBottom;
    this.dividerTop = dividerTop;
    this.frameLayoutSongView = frameLayoutSongView;
    this.framelayoutTimer = framelayoutTimer;
    this.mainTimerIc = mainTimerIc;
    this.mask2 = mask2;
    this.maskRec = maskRec;
    this.maskSemiTransparent = maskSemiTransparent;
    this.num1 = num1;
    this.num2 = num2;
    this.num3 = num3;
    this.num4 = num4;
    this.num5 = num5;
    this.precountTimeTxt = precountTimeTxt;
    this.recordingLayout = recordingLayout;
    this.rootRecordingLayout = rootRecordingLayout;
    this.selfTimer = selfTimer;
    this.selftimerNum = selftimerNum;
    this.tbClick = tbClick;
    this.tbPrecount = tbPrecount;
    this.tbPrecountFrame = tbPrecountFrame;
    this.tbShiftClick = tbShiftClick;
    this.textViewArtist = textViewArtist;
    this.textViewBack = textViewBack;
    this.textViewSongTitle = textViewSongTitle;
    this.textViewSongTitleBg = textViewSongTitleBg;
    this.textViewTitleRecording = textViewTitleRecording;
    this.timerLayout = timerLayout;
    this.timerOff = timerOff;
    this.timerOffFrame = timerOffFrame;
    this.timerOn1 = timerOn1;
    this.timerOn1Frame = timerOn1Frame;
    this.timerOn2 = timerOn2;
    this.timerOn2Frame = timerOn2Frame;
    this.timerOn3 = timerOn3;
    this.timerOn3Frame = timerOn3Frame;
    this.timerOn4 = timerOn4;
    this.timerOn4Frame = timerOn4Frame;
    this.timerOn5 = timerOn5;
    this.timerOn5Frame = timerOn5Frame;
    this.toggleButtonRec = toggleButtonRec;
    this.topBar = topBar;
  }

  /**
   * Abstract because storing the model, and any rebind that follows, is left to the subclass.
   */
  public abstract void setViewModel(@Nullable RecordingViewModel viewModel);

  @Nullable
  public RecordingViewModel getViewModel() {
    // Returns whatever setViewModel last stored, or null if it was never called.
    return mViewModel;
  }

  @NonNull
  public static FragmentRecordingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the process-wide default component, which is null unless
    // DataBindingUtil.setDefaultComponent was called.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentRecordingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and binds its root in one step; the type argument makes
    // the result a FragmentRecordingBinding without a cast here.
    return ViewDataBinding.<FragmentRecordingBinding>inflateInternal(inflater, R.layout.fragment_recording, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentRecordingBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates to the overload with a component, using the default component and no parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentRecordingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root with attachToRoot false means the root's layout_* attributes are not resolved
    // against any container.
    return ViewDataBinding.<FragmentRecordingBinding>inflateInternal(inflater, R.layout.fragment_recording, null, false, component);
  }

  @NonNull
  public static FragmentRecordingBinding bind(@NonNull View view) {
    // Delegates with the default component, just as inflate does.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentRecordingBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on R.layout.fragment_recording mapping to a subclass of this class; the view
    // should be the root of that layout.
    return (FragmentRecordingBinding)bind(component, view, R.layout.fragment_recording);
  }
}

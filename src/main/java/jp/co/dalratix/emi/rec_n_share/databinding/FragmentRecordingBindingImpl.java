/*
 * Concrete binding for the recording layout. The constructor walks the inflated tree once through
 * mapBindings, collecting 46 views into an array by slot, and passes each one by slot index to the
 * parent constructor. mDirtyFlags, guarded by synchronizing on this instance, records whether a
 * rebind is pending. invalidateAll sets a flag and requests a rebind, and executeBindings clears
 * it without writing to any view. The view model can be stored through setVariable or
 * setViewModel, but no code in this class reads it.
 */
package jp.co.dalratix.emi.rec_n_share.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.hdodenhof.circleimageview.CircleImageView;

import jp.co.dalratix.emi.rec_n_share.R;
import jp.co.dalratix.emi.rec_n_share.presenters.practice.recorder.AutoFitTextureView;
import jp.co.dalratix.emi.rec_n_share.viewModel.RecordingViewModel;

public class FragmentRecordingBindingImpl extends FragmentRecordingBinding {

  /**
   * Null because this binding tracks no included layouts, which mapBindings accepts.
   */
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  /**
   * Maps each view's resource id to its slot in the bindings array. Slot 0 is the root and has no
   * entry; slots 1 to 45 each appear once. Ids written as raw numbers and ids written through R.id
   * serve alike as keys.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(2131361901, 1);
    sViewsWithIds.put(2131362162, 2);
    sViewsWithIds.put(2131362163, 3);
    sViewsWithIds.put(R.id.recordingLayout, 4);
    sViewsWithIds.put(R.id.top_bar, 5);
    sViewsWithIds.put(R.id.textView_titleRecording, 6);
    sViewsWithIds.put(R.id.divider_top, 7);
    sViewsWithIds.put(R.id.divider_bottom, 8);
    sViewsWithIds.put(R.id.frameLayout_song_view, 9);
    sViewsWithIds.put(2131362428, 10);
    sViewsWithIds.put(2131361886, 11);
    sViewsWithIds.put(2131362427, 12);
    sViewsWithIds.put(2131362430, 13);
    sViewsWithIds.put(R.id.tb_precount_frame, 14);
    sViewsWithIds.put(2131362402, 15);
    sViewsWithIds.put(2131362272, 16);
    sViewsWithIds.put(2131362406, 17);
    sViewsWithIds.put(2131362400, 18);
    sViewsWithIds.put(2131361799, 19);
    sViewsWithIds.put(2131361918, 20);
    sViewsWithIds.put(2131362158, 21);
    sViewsWithIds.put(R.id.framelayout_timer, 22);
    sViewsWithIds.put(2131362329, 23);
    sViewsWithIds.put(2131362330, 24);
    sViewsWithIds.put(2131362479, 25);
    sViewsWithIds.put(2131362426, 26);
    sViewsWithIds.put(2131362160, 27);
    sViewsWithIds.put(2131362457, 28);
    sViewsWithIds.put(2131362459, 29);
    sViewsWithIds.put(2131362458, 30);
    sViewsWithIds.put(2131362461, 31);
    sViewsWithIds.put(2131362460, 32);
    sViewsWithIds.put(R.id.num1, 33);
    sViewsWithIds.put(2131362463, 34);
    sViewsWithIds.put(2131362462, 35);
    sViewsWithIds.put(R.id.num2, 36);
    sViewsWithIds.put(2131362465, 37);
    sViewsWithIds.put(2131362464, 38);
    sViewsWithIds.put(R.id.num3, 39);
    sViewsWithIds.put(2131362467, 40);
    sViewsWithIds.put(2131362466, 41);
    sViewsWithIds.put(R.id.num4, 42);
    sViewsWithIds.put(2131362469, 43);
    sViewsWithIds.put(2131362468, 44);
    sViewsWithIds.put(R.id.num5, 45);
  }

  /**
   * Starts with all bits set, so pending work is reported until the constructor's invalidateAll
   * replaces it with 0x2.
   */
  private long mDirtyFlags = -1L;

  public FragmentRecordingBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View view) {
    // 46 is the array length: the root in slot 0 plus the 45 mapped slots.
    this(bindingComponent, view, mapBindings(bindingComponent, view, 46, sIncludes, sViewsWithIds));
  }

  private FragmentRecordingBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Zero local fields means no observable field is watched, which matches onFieldChange always
    // returning false. Each argument is cast from its slot; for example, R.id.num1 is put at slot
    // 33, so bindings[33] becomes num1.
    super(bindingComponent, root, 0
        , (ImageButton) bindings[19]
        , (CircleImageView) bindings[11]
        , (AutoFitTextureView) bindings[1]
        , (ImageButton) bindings[20]
        , (View) bindings[8]
        , (View) bindings[7]
        , (ConstraintLayout) bindings[9]
        , (FrameLayout) bindings[22]
        , (LinearLayout) bindings[21]
        , (ImageView) bindings[27]
        , (ImageView) bindings[2]
        , (ImageView) bindings[3]
        , (TextView) bindings[33]
        , (TextView) bindings[36]
        , (TextView) bindings[39]
        , (TextView) bindings[42]
        , (TextView) bindings[45]
        , (TextView) bindings[16]
        , (ConstraintLayout) bindings[4]
        , (ConstraintLayout) bindings[0]
        , (ImageView) bindings[23]
        , (TextView) bindings[24]
        , (ImageButton) bindings[18]
        , (ImageButton) bindings[15]
        , (FrameLayout) bindings[14]
        , (ImageButton) bindings[17]
        , (AppCompatTextView) bindings[13]
        , (TextView) bindings[26]
        , (AppCompatTextView) bindings[12]
        , (TextView) bindings[10]
        , (TextView) bindings[6]
        , (ConstraintLayout) bindings[28]
        , (ImageButton) bindings[30]
        , (FrameLayout) bindings[29]
        , (ImageButton) bindings[32]
        , (FrameLayout) bindings[31]
        , (ImageButton) bindings[35]
        , (FrameLayout) bindings[34]
        , (ImageButton) bindings[38]
        , (FrameLayout) bindings[37]
        , (ImageButton) bindings[41]
        , (FrameLayout) bindings[40]
        , (ImageButton) bindings[44]
        , (FrameLayout) bindings[43]
        , (ImageView) bindings[25]
        , (ConstraintLayout) bindings[5]
        );
    // Clears the root's tag so that setRootTag can then attach this binding to the root view.
    this.rootRecordingLayout.setTag(null);
    setRootTag(root);
    // Marks the binding dirty and schedules the first executeBindings.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Plain assignment, not OR, so any earlier flag bits are replaced by this single bit.
        mDirtyFlags = 0x2L;
    }
    // Asks the library to run executeBindings later, rather than immediately on this thread.
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // Stays true from invalidateAll until executeBindings zeroes the flags.
        return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // The result tells the caller whether this binding knows the variable id; unknown ids are
    // ignored and report false.
    boolean variableSet = true;
    // 2 is the generated id of the viewModel variable
    if (2 == variableId) {
      // A non-null variable of another type throws ClassCastException here; null is accepted and
      // clears the model.
      setViewModel((RecordingViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable RecordingViewModel ViewModel) {
    this.mViewModel = ViewModel;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are registered, so no change is ever reported and none triggers a
    // rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
        // Clearing every flag is all this does; there are no expressions, so no view is changed.
        mDirtyFlags = 0;
    }
  }
}

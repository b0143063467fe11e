/*
 * Binds the recording fragment's "Land" layout variant to the FragmentRecordingBinding fields. The
 * public constructor runs mapBindings over the inflated root, using a static id-to-slot table, and
 * gets a 46-entry view array. The private constructor casts each slot to its widget type and
 * passes it to the superclass. After that, the class only tracks one dirty-flag word under its own
 * lock. Setting the view model stores it. executeBindings clears the flags but writes nothing to
 * any view.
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

public class FragmentRecordingBindingLandImpl extends FragmentRecordingBinding  {

    /**
     * A null value tells mapBindings that this layout has no included sub-layouts with bindings of
     * their own.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slot indexes in the bindings array. Slots 1 to 45 come from this table.
     * Slot 0 is not listed here, and the constructor casts it to ConstraintLayout.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Keys are a mix of R.id constants and literal integers. Each slot value must be unique
        // and below 46, the array size given to mapBindings.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(2131361901, 1);
        sViewsWithIds.put(2131362162, 2);
        sViewsWithIds.put(R.id.maskSemiTransparent, 3);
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
     * Starting at -1, with all bits set, means hasPendingBindings reports true even before the
     * constructor's invalidateAll narrows the flags to 0x2.
     */
    private long mDirtyFlags = -1L;

    public FragmentRecordingBindingLandImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The size 46 must be one more than the highest slot, which is 45. Otherwise mapBindings
        // would have no room for that slot.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 46, sIncludes, sViewsWithIds));
    }
    /**
     * Each cast must match the real view class in the layout, or construction fails with
     * ClassCastException. Arguments follow the superclass parameter order, not slot order: the
     * first view argument is slot 19, the second is slot 11.
     */
    private FragmentRecordingBindingLandImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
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
        // Clears the root layout's tag once mapBindings has finished reading the hierarchy.
        this.rootRecordingLayout.setTag(null);
        // setRootTag links root to this binding so the library can find the binding from the view
        // later.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the only bit this class ever sets. Any nonzero value counts as pending.
                mDirtyFlags = 0x2L;
        }
        // Called after leaving the synchronized block, so the lock is not held while the rebind is
        // scheduled.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reads under the same lock that invalidateAll and executeBindings use to write, so a
        // concurrent write is never half-seen.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 2 is the binding variable id of viewModel
        if (2 == variableId) {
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
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}

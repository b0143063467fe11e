/*
 * Binds the recording fragment's "Sw600dp" layout variant to the FragmentRecordingBinding fields.
 * A static id-to-slot table drives mapBindings over the inflated root, which fills a 46-entry
 * array. The private constructor casts each entry to its widget type and forwards them all to the
 * superclass. A single dirty-flag word, guarded by the instance lock, records whether a rebind is
 * pending. Storing the view model does not mark anything dirty, and executeBindings only resets
 * the flags.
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

public class FragmentRecordingBindingSw600dpImpl extends FragmentRecordingBinding  {

    /**
     * Null tells mapBindings there are no included sub-layouts carrying bindings of their own.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Gives each listed view id its index in the bindings array. Indexes 1 to 45 are assigned
     * here, and index 0 is absent from the table and cast to ConstraintLayout in the constructor.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Entries use both R.id constants and literal integers as keys. Values must stay distinct
        // and under 46, or mapBindings would overwrite or overflow a slot.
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
     * The -1 initial value, with every bit set, makes the binding count as pending until
     * invalidateAll narrows it to 0x2.
     */
    private long mDirtyFlags = -1L;

    public FragmentRecordingBindingSw600dpImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 46 is the highest slot, 45, plus one. Adding a slot means raising this count too.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 46, sIncludes, sViewsWithIds));
    }
    /**
     * A slot whose view has a different class than its cast fails here with ClassCastException.
     * The argument order is set by the superclass constructor: slot 19 comes first, then slot 11,
     * then slot 1.
     */
    private FragmentRecordingBindingSw600dpImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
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
        // Clears the tag on the root layout after mapBindings has already walked the views.
        this.rootRecordingLayout.setTag(null);
        // Links root to this binding so the binding can be found from the view later.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0x2 is ever set. hasPendingBindings treats any nonzero value as
                // pending.
                mDirtyFlags = 0x2L;
        }
        // Runs outside the lock, so scheduling the rebind never happens while this object is
        // locked.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Takes the same lock as the writers, so the flag read is consistent with invalidateAll
        // and executeBindings.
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

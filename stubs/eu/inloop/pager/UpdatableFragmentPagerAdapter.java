// Stands in for eu.inloop.pager.UpdatableFragmentPagerAdapter: a FragmentManager-backed PagerAdapter whose pages
// are kept by item id, so that a page whose getItemPosition is POSITION_NONE really loses its fragment.
package eu.inloop.pager;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.LongSparseArray;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

/**
 * Keeps one fragment per item id while its page is shown, and a saved fragment state per id once
 * its page is destroyed, so that a page created again with the same id restores its state;
 * destroyItem drops that state when the fragment is not added or its page reports POSITION_NONE.
 * instantiateItem and destroyItem queue adds and removes in one shared transaction, which
 * finishUpdate commits at once. setPrimaryItem moves menu visibility and the user-visible hint to
 * the current page, and saveState and restoreState carry the saved states and live fragments
 * through a Bundle keyed by id.
 */
@SuppressWarnings("deprecation")
public abstract class UpdatableFragmentPagerAdapter extends PagerAdapter {
    private final FragmentManager mFragmentManager;
    private FragmentTransaction mCurTransaction = null;

    private final LongSparseArray<Fragment> mFragments = new LongSparseArray<>();
    private final LongSparseArray<Fragment.SavedState> mSavedStates = new LongSparseArray<>();
    private Fragment mCurrentPrimaryItem = null;

    public UpdatableFragmentPagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        long id = getItemId(position);
        Fragment fragment = mFragments.get(id);
        if (fragment != null) {
            return fragment;
        }

        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        fragment = getItem(position);
        Fragment.SavedState savedState = mSavedStates.get(id);
        if (savedState != null) {
            fragment.setInitialSavedState(savedState);
        }
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        mFragments.put(id, fragment);
        mCurTransaction.add(container.getId(), fragment, "f" + id);
        return fragment;
    }

    /** The fragment is removed; its state is kept for its id unless its page is gone (POSITION_NONE). */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        int index = mFragments.indexOfValue(fragment);
        long id = index >= 0 ? mFragments.keyAt(index) : getItemId(position);
        if (index >= 0) {
            mFragments.removeAt(index);
        }
        if (fragment.isAdded() && getItemPosition(fragment) != POSITION_NONE) {
            mSavedStates.put(id, mFragmentManager.saveFragmentInstanceState(fragment));
        } else {
            mSavedStates.remove(id);
        }

        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        mCurTransaction.remove(fragment);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            mCurTransaction.commitNowAllowingStateLoss();
            mCurTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        Bundle state = new Bundle();
        long[] ids = new long[mSavedStates.size()];
        Fragment.SavedState[] savedStates = new Fragment.SavedState[mSavedStates.size()];
        for (int i = 0; i < mSavedStates.size(); i++) {
            ids[i] = mSavedStates.keyAt(i);
            savedStates[i] = mSavedStates.valueAt(i);
        }
        state.putLongArray("ids", ids);
        state.putParcelableArray("states", savedStates);
        for (int i = 0; i < mFragments.size(); i++) {
            Fragment fragment = mFragments.valueAt(i);
            if (fragment != null && fragment.isAdded()) {
                mFragmentManager.putFragment(state, "f" + mFragments.keyAt(i), fragment);
            }
        }
        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state == null) {
            return;
        }
        Bundle bundle = (Bundle) state;
        bundle.setClassLoader(loader);
        long[] ids = bundle.getLongArray("ids");
        Parcelable[] savedStates = bundle.getParcelableArray("states");
        mSavedStates.clear();
        mFragments.clear();
        if (ids != null && savedStates != null) {
            for (int i = 0; i < ids.length; i++) {
                mSavedStates.put(ids[i], (Fragment.SavedState) savedStates[i]);
            }
        }
        for (String key : bundle.keySet()) {
            if (key.startsWith("f")) {
                Fragment fragment = mFragmentManager.getFragment(bundle, key);
                if (fragment != null) {
                    fragment.setMenuVisibility(false);
                    mFragments.put(Long.parseLong(key.substring(1)), fragment);
                }
            }
        }
    }
}

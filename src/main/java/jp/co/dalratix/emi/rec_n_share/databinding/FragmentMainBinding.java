/*
 * Binds the main screen's layout to typed final fields: the root itself plus twelve child views,
 * among them a ViewPager, a bottom TabLayout with three TabItems and a progress Group. inflate
 * builds the layout and passes its root to bind. bind casts the root, then looks up each child in
 * a fixed order and builds the object only when all are found; the first absent id ends the search
 * and is reported in the exception.
 */
package jp.co.dalratix.emi.rec_n_share.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabItem;
import com.google.android.material.tabs.TabLayout;

import jp.co.dalratix.emi.rec_n_share.R;

public final class FragmentMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView, because bind passes the root for both, so this public field and
   * getRoot return one view.
   */
  @NonNull
  public final ConstraintLayout FragmentMain;

  @NonNull
  public final View dividerBottom;

  @NonNull
  public final View dividerMiddle;

  @NonNull
  public final View dividerTop;

  @NonNull
  public final ViewPager frameLayoutMain;

  @NonNull
  public final ImageButton mask;

  @NonNull
  public final TabItem practiceTab;

  @NonNull
  public final ProgressBar progressBar2;

  @NonNull
  public final Group progressLayoutGroup;

  @NonNull
  public final TabItem recordedTab;

  @NonNull
  public final TabItem settingsTab;

  @NonNull
  public final TabLayout tabLayoutBottomBar;

  @NonNull
  public final FrameLayout tabLayoutContainer;

  /**
   * Private, so bind is the only way to obtain an instance with every reference filled.
   */
  private FragmentMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout FragmentMain, @NonNull View dividerBottom,
      @NonNull View dividerMiddle, @NonNull View dividerTop, @NonNull ViewPager frameLayoutMain,
      @NonNull ImageButton mask, @NonNull TabItem practiceTab, @NonNull ProgressBar progressBar2,
      @NonNull Group progressLayoutGroup, @NonNull TabItem recordedTab,
      @NonNull TabItem settingsTab, @NonNull TabLayout tabLayoutBottomBar,
      @NonNull FrameLayout tabLayoutContainer) {
    this.rootView = rootView;
    this.FragmentMain = FragmentMain;
    this.dividerBottom = dividerBottom;
    this.dividerMiddle = dividerMiddle;
    this.dividerTop = dividerTop;
    this.frameLayoutMain = frameLayoutMain;
    this.mask = mask;
    this.practiceTab = practiceTab;
    this.progressBar2 = progressBar2;
    this.progressLayoutGroup = progressLayoutGroup;
    this.recordedTab = recordedTab;
    this.settingsTab = settingsTab;
    this.tabLayoutBottomBar = tabLayoutBottomBar;
    this.tabLayoutContainer = tabLayoutContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The container is given to the inflater only for layout params. Attachment happens afterwards
   * by hand so that bind receives the layout root rather than the container. parent may be null
   * only when attachToParent is false.
   */
  @NonNull
  public static FragmentMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMainBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The cast runs before any lookup, so a root that is not a ConstraintLayout fails at once
      // with ClassCastException instead of reaching the missing-view report.
      ConstraintLayout FragmentMain = (ConstraintLayout) rootView;

      // Example: with divider_bottom present but divider_middle and mask absent, id becomes
      // divider_middle, the next test breaks, and mask is never looked up.
      id = R.id.divider_bottom;
      View dividerBottom = rootView.findViewById(id);
      if (dividerBottom == null) {
        break missingId;
      }

      id = R.id.divider_middle;
      View dividerMiddle = rootView.findViewById(id);
      if (dividerMiddle == null) {
        break missingId;
      }

      id = R.id.divider_top;
      View dividerTop = rootView.findViewById(id);
      if (dividerTop == null) {
        break missingId;
      }

      // Assigned as a ViewPager, so the view under frameLayoutMain must be a ViewPager or a
      // subclass.
      id = R.id.frameLayoutMain;
      ViewPager frameLayoutMain = rootView.findViewById(id);
      if (frameLayoutMain == null) {
        break missingId;
      }

      id = R.id.mask;
      ImageButton mask = rootView.findViewById(id);
      if (mask == null) {
        break missingId;
      }

      id = R.id.practice_tab;
      TabItem practiceTab = rootView.findViewById(id);
      if (practiceTab == null) {
        break missingId;
      }

      id = R.id.progressBar2;
      ProgressBar progressBar2 = rootView.findViewById(id);
      if (progressBar2 == null) {
        break missingId;
      }

      id = R.id.progress_layout_group;
      Group progressLayoutGroup = rootView.findViewById(id);
      if (progressLayoutGroup == null) {
        break missingId;
      }

      id = R.id.recorded_tab;
      TabItem recordedTab = rootView.findViewById(id);
      if (recordedTab == null) {
        break missingId;
      }

      id = R.id.settings_tab;
      TabItem settingsTab = rootView.findViewById(id);
      if (settingsTab == null) {
        break missingId;
      }

      id = R.id.tab_layout_bottom_bar;
      TabLayout tabLayoutBottomBar = rootView.findViewById(id);
      if (tabLayoutBottomBar == null) {
        break missingId;
      }

      id = R.id.tab_layout_container;
      FrameLayout tabLayoutContainer = rootView.findViewById(id);
      if (tabLayoutContainer == null) {
        break missingId;
      }

      return new FragmentMainBinding((ConstraintLayout) rootView, FragmentMain, dividerBottom,
          dividerMiddle, dividerTop, frameLayoutMain, mask, practiceTab, progressBar2,
          progressLayoutGroup, recordedTab, settingsTab, tabLayoutBottomBar, tabLayoutContainer);
    }
    // Reached only after a break. id still holds the failed lookup, which getResourceName expands
    // to its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the animation screen layout: a ViewPager, a page indicator with three point images, a
 * start button and two constraint Groups, all under a ConstraintLayout root. bind checks the eight
 * child IDs in declaration order, casting the root between the first and second lookups, and
 * returns only when every one is found. The inflate methods are thin wrappers that create the tree
 * and call bind, so the same checks apply whichever entry point a caller uses.
 */
package jp.co.dalratix.emi.rec_n_share.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import jp.co.dalratix.emi.rec_n_share.R;

public final class AnimationActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Group buttonLayout;

  @NonNull
  public final ConstraintLayout coordinatorLayout;

  @NonNull
  public final ConstraintLayout pageIndicator;

  @NonNull
  public final ViewPager pager;

  @NonNull
  public final ImageView point1;

  @NonNull
  public final ImageView point2;

  @NonNull
  public final ImageView point3;

  @NonNull
  public final Group pointLayout;

  @NonNull
  public final ImageButton startButton;

  private AnimationActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull Group buttonLayout, @NonNull ConstraintLayout coordinatorLayout,
      @NonNull ConstraintLayout pageIndicator, @NonNull ViewPager pager, @NonNull ImageView point1,
      @NonNull ImageView point2, @NonNull ImageView point3, @NonNull Group pointLayout,
      @NonNull ImageButton startButton) {
    this.rootView = rootView;
    this.buttonLayout = buttonLayout;
    this.coordinatorLayout = coordinatorLayout;
    this.pageIndicator = pageIndicator;
    this.pager = pager;
    this.point1 = point1;
    this.point2 = point2;
    this.point3 = point3;
    this.pointLayout = pointLayout;
    this.startButton = startButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AnimationActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): the root gets no parent layout parameters and
    // stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AnimationActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.animation_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AnimationActivityBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view and reports its ID.
    int id;
    missingId: {
      id = R.id.button_layout;
      // A Group is returned by findViewById like any view. A view with this ID of another class
      // fails the implicit cast with ClassCastException.
      Group buttonLayout = rootView.findViewById(R.id.button_layout);
      if (buttonLayout == null) {
        break missingId;
      }

      // Same object as rootView. It is cast only after button_layout is found, so a missing
      // button_layout is reported before a wrong root type is.
      ConstraintLayout coordinatorLayout = (ConstraintLayout) rootView;

      id = R.id.page_indicator;
      // Unlike coordinatorLayout, this ConstraintLayout is searched for by ID among the root and
      // its descendants.
      ConstraintLayout pageIndicator = rootView.findViewById(R.id.page_indicator);
      if (pageIndicator == null) {
        break missingId;
      }

      id = R.id.pager;
      ViewPager pager = rootView.findViewById(R.id.pager);
      if (pager == null) {
        break missingId;
      }

      id = R.id.point1;
      // The three point images are checked in numeric order. If point2 and point3 were both
      // absent, only point2 would be reported.
      ImageView point1 = rootView.findViewById(R.id.point1);
      if (point1 == null) {
        break missingId;
      }

      id = R.id.point2;
      ImageView point2 = rootView.findViewById(R.id.point2);
      if (point2 == null) {
        break missingId;
      }

      id = R.id.point3;
      ImageView point3 = rootView.findViewById(R.id.point3);
      if (point3 == null) {
        break missingId;
      }

      id = R.id.point_layout;
      Group pointLayout = rootView.findViewById(R.id.point_layout);
      if (pointLayout == null) {
        break missingId;
      }

      id = R.id.startButton;
      ImageButton startButton = rootView.findViewById(R.id.startButton);
      if (startButton == null) {
        break missingId;
      }

      // The root reaches the constructor twice, as rootView and as coordinatorLayout, so both
      // fields reference one view.
      return new AnimationActivityBinding((ConstraintLayout) rootView, buttonLayout,
          coordinatorLayout, pageIndicator, pager, point1, point2, point3, pointLayout, startButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

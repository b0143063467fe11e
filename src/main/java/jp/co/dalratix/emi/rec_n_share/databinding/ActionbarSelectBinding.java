/*
 * Wraps the action bar layout that holds a back button and a title, giving typed fields for its
 * views. Callers either use one of the two inflate methods, both of which end in bind, or pass an
 * already inflated root straight to bind. bind looks up each child once, so the fields stay fixed
 * for the binding's life. It fails fast with the name of the first child it cannot find.
 */
package jp.co.dalratix.emi.rec_n_share.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import jp.co.dalratix.emi.rec_n_share.R;

public final class ActionbarSelectBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds the same object as rootView, because bind casts the root itself instead of searching for
   * a child.
   */
  @NonNull
  public final ConstraintLayout FragmentMain;

  @NonNull
  public final Button actionbarBackButton;

  @NonNull
  public final TextView actionbarTitle;

  private ActionbarSelectBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout FragmentMain, @NonNull Button actionbarBackButton,
      @NonNull TextView actionbarTitle) {
    this.rootView = rootView;
    this.FragmentMain = FragmentMain;
    this.actionbarBackButton = actionbarBackButton;
    this.actionbarTitle = actionbarTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionbarSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionbarSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout parameters for it, while false leaves
    // attaching to attachToParent alone. A true flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.actionbar_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionbarSelectBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view and reports its ID.
    int id;
    missingId: {
      // The root is cast, not looked up, so a root that is not a ConstraintLayout throws
      // ClassCastException before any child is checked.
      ConstraintLayout FragmentMain = (ConstraintLayout) rootView;

      id = R.id.actionbar_back_button;
      Button actionbarBackButton = rootView.findViewById(R.id.actionbar_back_button);
      if (actionbarBackButton == null) {
        break missingId;
      }

      id = R.id.actionbar_title;
      TextView actionbarTitle = rootView.findViewById(R.id.actionbar_title);
      if (actionbarTitle == null) {
        break missingId;
      }

      return new ActionbarSelectBinding((ConstraintLayout) rootView, FragmentMain,
          actionbarBackButton, actionbarTitle);
    }
    // Reached only through a break, so id still holds the ID whose lookup returned null. A missing
    // title, for example, leaves id at R.id.actionbar_title, and that name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Holds direct references to the views of the opt_out_fragment layout so callers can reach them
 * without repeated lookups. The inflate overloads build the view tree from
 * R.layout.opt_out_fragment and hand its root to bind. bind looks up each required child by ID and
 * throws a NullPointerException naming the first absent ID. When every child is found, bind passes
 * them all to the private constructor, which sets each final field once, so an instance stays tied
 * to the one tree it was bound from.
 */
package jp.co.dalratix.emi.rec_n_share.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import jp.co.dalratix.emi.rec_n_share.R;

public final class OptOutFragmentBinding implements ViewBinding {
  /**
   * Exposed only through getRoot; it is the view passed to bind, cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView btBack;

  @NonNull
  public final View dividerBottom;

  @NonNull
  public final View dividerTop;

  @NonNull
  public final ConstraintLayout numberListView;

  @NonNull
  public final TextView privacyContent;

  @NonNull
  public final TextView privacyTitle;

  @NonNull
  public final Switch switchUserDataSharing;

  @NonNull
  public final TextView title;

  @NonNull
  public final ConstraintLayout topBar;

  @NonNull
  public final AppCompatTextView tvBackToSetting;

  /**
   * Only bind calls this, and only after every lookup has returned non-null, which is what backs
   * the NonNull annotations on the fields.
   */
  private OptOutFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView btBack,
      @NonNull View dividerBottom, @NonNull View dividerTop, @NonNull ConstraintLayout numberListView,
      @NonNull TextView privacyContent, @NonNull TextView privacyTitle,
      @NonNull Switch switchUserDataSharing, @NonNull TextView title,
      @NonNull ConstraintLayout topBar, @NonNull AppCompatTextView tvBackToSetting) {
    this.rootView = rootView;
    this.btBack = btBack;
    this.dividerBottom = dividerBottom;
    this.dividerTop = dividerTop;
    this.numberListView = numberListView;
    this.privacyContent = privacyContent;
    this.privacyTitle = privacyTitle;
    this.switchUserDataSharing = switchUserDataSharing;
    this.title = title;
    this.topBar = topBar;
    this.tvBackToSetting = tvBackToSetting;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OptOutFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root's layout_ attributes get no container to build layout params from,
    // and the view is left unattached for the caller to add.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OptOutFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only so LayoutInflater can build matching layout params; attach is
    // forced false because inflating with attach true would return the parent instead of the new
    // root that bind needs.
    View root = inflater.inflate(R.layout.opt_out_fragment, parent, false);
    // A true attachToParent requires a non-null parent, since addView is then called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OptOutFragmentBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each search, so when a break leaves this labeled block it still holds the
    // ID that was not found; lookups run top to bottom and only the first absent view is reported.
    missingId: {
      id = R.id.bt_back;
      ImageView btBack = rootView.findViewById(id);
      if (btBack == null) {
        break missingId;
      }

      id = R.id.divider_bottom;
      View dividerBottom = rootView.findViewById(id);
      if (dividerBottom == null) {
        break missingId;
      }

      id = R.id.divider_top;
      View dividerTop = rootView.findViewById(id);
      if (dividerTop == null) {
        break missingId;
      }

      id = R.id.numberListView;
      ConstraintLayout numberListView = rootView.findViewById(id);
      if (numberListView == null) {
        break missingId;
      }

      id = R.id.privacy_content;
      TextView privacyContent = rootView.findViewById(id);
      if (privacyContent == null) {
        break missingId;
      }

      id = R.id.privacy_title;
      TextView privacyTitle = rootView.findViewById(id);
      if (privacyTitle == null) {
        break missingId;
      }

      id = R.id.switch_user_data_sharing;
      Switch switchUserDataSharing = rootView.findViewById(id);
      if (switchUserDataSharing == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.top_bar;
      ConstraintLayout topBar = rootView.findViewById(id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.tv_backToSetting;
      AppCompatTextView tvBackToSetting = rootView.findViewById(id);
      if (tvBackToSetting == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout; any other root type throws
      // ClassCastException here, after all ten lookups have succeeded.
      return new OptOutFragmentBinding((ConstraintLayout) rootView, btBack, dividerBottom,
          dividerTop, numberListView, privacyContent, privacyTitle, switchUserDataSharing, title,
          topBar, tvBackToSetting);
    }
    // Reached only through a break; getResourceName turns the integer ID into its
    // package:type/name form so the message names the view rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the dialog layout, a LinearLayout root holding two buttons and a text field, through the
 * same inflate-then-bind path. bind fails with a NullPointerException naming the first absent
 * child. The root is cast only once all three children are found.
 */
package jp.co.dalratix.emi.rec_n_share.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import jp.co.dalratix.emi.rec_n_share.R;

public final class DialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button dialogBt1;

  @NonNull
  public final Button dialogBt2;

  @NonNull
  public final EditText dialogEditText;

  private DialogBinding(@NonNull LinearLayout rootView, @NonNull Button dialogBt1,
      @NonNull Button dialogBt2, @NonNull EditText dialogEditText) {
    this.rootView = rootView;
    this.dialogBt1 = dialogBt1;
    this.dialogBt2 = dialogBt2;
    this.dialogEditText = dialogEditText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent is used only for layout parameters here. Attaching happens below when
    // attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view and reports its ID.
    int id;
    missingId: {
      id = R.id.dialogBt_1;
      Button dialogBt1 = rootView.findViewById(R.id.dialogBt_1);
      if (dialogBt1 == null) {
        break missingId;
      }

      id = R.id.dialogBt_2;
      Button dialogBt2 = rootView.findViewById(R.id.dialogBt_2);
      if (dialogBt2 == null) {
        break missingId;
      }

      id = R.id.dialogEditText;
      EditText dialogEditText = rootView.findViewById(R.id.dialogEditText);
      if (dialogEditText == null) {
        break missingId;
      }

      // The LinearLayout cast comes last, so a missing child is always reported before a wrong
      // root type. A wrong root type throws ClassCastException.
      return new DialogBinding((LinearLayout) rootView, dialogBt1, dialogBt2, dialogEditText);
    }
    // id names the last lookup tried. A missing dialogEditText with both buttons present reports
    // R.id.dialogEditText.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Gives typed access to the recording dialog layout: a FrameLayout root with an image button, two
 * message text views and a link button. Unlike the constraint-based bindings, no field aliases the
 * root, so only getRoot() exposes the FrameLayout. inflate creates the tree and hands it to bind,
 * which builds the binding only if all four children exist.
 */
package jp.co.dalratix.emi.rec_n_share.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import jp.co.dalratix.emi.rec_n_share.R;

public final class CustomDialogRecordingBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton ButtonDialogPositive;

  @NonNull
  public final TextView TextViewDialogMessage;

  @NonNull
  public final TextView TextViewDialogMessage2;

  @NonNull
  public final Button linkButton;

  private CustomDialogRecordingBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton ButtonDialogPositive, @NonNull TextView TextViewDialogMessage,
      @NonNull TextView TextViewDialogMessage2, @NonNull Button linkButton) {
    this.rootView = rootView;
    this.ButtonDialogPositive = ButtonDialogPositive;
    this.TextViewDialogMessage = TextViewDialogMessage;
    this.TextViewDialogMessage2 = TextViewDialogMessage2;
    this.linkButton = linkButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomDialogRecordingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomDialogRecordingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps root as the dialog layout itself. The manual addView
    // then attaches it only when asked, which requires a non-null parent.
    View root = inflater.inflate(R.layout.custom_dialog_recording, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomDialogRecordingBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view and reports its ID.
    int id;
    missingId: {
      id = R.id.Button_dialog_positive;
      ImageButton ButtonDialogPositive = rootView.findViewById(R.id.Button_dialog_positive);
      if (ButtonDialogPositive == null) {
        break missingId;
      }

      // Only one ID is reported per failure. If both message views were absent, id would hold
      // R.id.TextView_dialog_message when the block exits.
      id = R.id.TextView_dialog_message;
      TextView TextViewDialogMessage = rootView.findViewById(R.id.TextView_dialog_message);
      if (TextViewDialogMessage == null) {
        break missingId;
      }

      id = R.id.TextView_dialog_message2;
      TextView TextViewDialogMessage2 = rootView.findViewById(R.id.TextView_dialog_message2);
      if (TextViewDialogMessage2 == null) {
        break missingId;
      }

      id = R.id.linkButton;
      Button linkButton = rootView.findViewById(R.id.linkButton);
      if (linkButton == null) {
        break missingId;
      }

      // The root is cast only here, after every lookup has succeeded. A root that is not a
      // FrameLayout therefore surfaces as ClassCastException only when all four children are
      // present.
      return new CustomDialogRecordingBinding((FrameLayout) rootView, ButtonDialogPositive,
          TextViewDialogMessage, TextViewDialogMessage2, linkButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

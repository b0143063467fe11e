/*
 * Gives typed access to the views of the list_custom layout. The inflate overloads build the tree
 * and call bind. bind checks nine required ids in a fixed order, then reads two more ids without
 * checking them, then builds the binding through the private constructor. A missing required view
 * stops bind with a NullPointerException that names the first missing id, while a missing view2 or
 * view3 just leaves that field null. The root must be a ConstraintLayout, and it is cast only at
 * the very end.
 */
package jp.co.dalratix.emi.rec_n_share.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import de.hdodenhof.circleimageview.CircleImageView;

import jp.co.dalratix.emi.rec_n_share.R;

public final class ListCustomBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView albumSubTxt;

  @NonNull
  public final ImageView arrow;

  @NonNull
  public final TextView dateSubText;

  @NonNull
  public final LinearLayout linearLayout2;

  @NonNull
  public final CircleImageView listSumnail;

  @NonNull
  public final TextView nameSubTxt;

  @NonNull
  public final TextView nameTxt;

  @NonNull
  public final LinearLayout sub;

  @NonNull
  public final FrameLayout thumbnailContainer;

  /**
   * Null whenever the inflated tree has no view with this id, because bind stores the lookup
   * result unchecked; callers must test it before use.
   */
  @Nullable
  public final View view2;

  /**
   * Follows the same rule as view2 and may be null.
   */
  @Nullable
  public final View view3;

  /**
   * Only bind calls this, after the nine required views are known to be non-null.
   */
  private ListCustomBinding(@NonNull ConstraintLayout rootView, @NonNull TextView albumSubTxt,
      @NonNull ImageView arrow, @NonNull TextView dateSubText, @NonNull LinearLayout linearLayout2,
      @NonNull CircleImageView listSumnail, @NonNull TextView nameSubTxt,
      @NonNull TextView nameTxt, @NonNull LinearLayout sub,
      @NonNull FrameLayout thumbnailContainer, @Nullable View view2, @Nullable View view3) {
    this.rootView = rootView;
    this.albumSubTxt = albumSubTxt;
    this.arrow = arrow;
    this.dateSubText = dateSubText;
    this.linearLayout2 = linearLayout2;
    this.listSumnail = listSumnail;
    this.nameSubTxt = nameSubTxt;
    this.nameTxt = nameTxt;
    this.sub = sub;
    this.thumbnailContainer = thumbnailContainer;
    this.view2 = view2;
    this.view3 = view3;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListCustomBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root is neither attached nor given layout parameters
    // from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListCustomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached and attaches by hand below; the parent, if given, only shapes the root's
    // layout parameters.
    View root = inflater.inflate(R.layout.list_custom, parent, false);
    // A true flag with a null parent makes addView throw a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListCustomBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // The order of the checks decides which id is reported. If both arrow and sub are missing,
      // the message names arrow, because the lookup stops there.
      id = R.id.album_sub_txt;
      TextView albumSubTxt = rootView.findViewById(id);
      if (albumSubTxt == null) {
        break missingId;
      }

      id = R.id.arrow;
      ImageView arrow = rootView.findViewById(id);
      if (arrow == null) {
        break missingId;
      }

      id = R.id.date_sub_text;
      TextView dateSubText = rootView.findViewById(id);
      if (dateSubText == null) {
        break missingId;
      }

      id = R.id.linearLayout2;
      LinearLayout linearLayout2 = rootView.findViewById(id);
      if (linearLayout2 == null) {
        break missingId;
      }

      id = R.id.list_sumnail;
      CircleImageView listSumnail = rootView.findViewById(id);
      if (listSumnail == null) {
        break missingId;
      }

      id = R.id.name_sub_txt;
      TextView nameSubTxt = rootView.findViewById(id);
      if (nameSubTxt == null) {
        break missingId;
      }

      id = R.id.name_txt;
      TextView nameTxt = rootView.findViewById(id);
      if (nameTxt == null) {
        break missingId;
      }

      id = R.id.sub;
      LinearLayout sub = rootView.findViewById(id);
      if (sub == null) {
        break missingId;
      }

      id = R.id.thumbnailContainer;
      FrameLayout thumbnailContainer = rootView.findViewById(id);
      if (thumbnailContainer == null) {
        break missingId;
      }

      // Optional views, absent in some layout variants.
      View view2 = rootView.findViewById(R.id.view2);

      // No break here, so a missing view3 never leads to an exception.
      View view3 = rootView.findViewById(R.id.view3);

      // The ConstraintLayout cast comes after all lookups, so a root of another type passes every
      // check and then fails with ClassCastException.
      return new ListCustomBinding((ConstraintLayout) rootView, albumSubTxt, arrow, dateSubText,
          linearLayout2, listSumnail, nameSubTxt, nameTxt, sub, thumbnailContainer, view2, view3);
    }
    // Resolves the saved id to its resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

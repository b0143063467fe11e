/*
 * Builds a typed holder for the settings screen by locating each view of the fragment_setting
 * layout once and keeping it in a public final field. The layout can be inflated through either
 * inflate method, and both hand the new tree to bind, or an existing tree can go straight to bind.
 * bind casts the root to ConstraintLayout, then looks up 53 views by id in a fixed order. If all
 * are found it calls the private constructor. At the first lookup that returns null it stops and
 * throws a NullPointerException naming that id, so a caller never receives a partly filled
 * binding.
 */
package jp.co.dalratix.emi.rec_n_share.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import jp.co.dalratix.emi.rec_n_share.R;

public final class FragmentSettingBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind fills it with the view it was given, cast to ConstraintLayout, so it
   * is the top of the bound tree and not a child found by id.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds the same object as rootView, because bind takes it from the root by a cast rather than
   * by a lookup, so a change made through either field shows through the other.
   */
  @NonNull
  public final ConstraintLayout Setting;

  /**
   * The divider fields are typed only as View, so through them callers get the base View methods
   * and none of a subclass.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final View divider27;

  @NonNull
  public final View divider28;

  @NonNull
  public final View divider29;

  @NonNull
  public final View divider3;

  @NonNull
  public final View divider30;

  @NonNull
  public final View divider31;

  @NonNull
  public final View divider32;

  @NonNull
  public final View divider33;

  @NonNull
  public final View divider34;

  @NonNull
  public final View dividerBottom;

  @NonNull
  public final View dividerFront;

  @NonNull
  public final View dividerTop;

  @NonNull
  public final Spinner frontVideoSpinner;

  @NonNull
  public final ImageButton itAgreementArrow;

  @NonNull
  public final ImageButton itLicenceArrow;

  @NonNull
  public final ImageButton itManualArrow;

  @NonNull
  public final ImageButton itManualArrow2;

  @NonNull
  public final ImageButton itOptOutArrow;

  @NonNull
  public final ImageButton itPrivacyArrow;

  @NonNull
  public final Button layoutAgreement;

  @NonNull
  public final Button layoutLicense;

  @NonNull
  public final Button layoutManual;

  @NonNull
  public final Button layoutOptOut;

  @NonNull
  public final Button layoutPrecount;

  @NonNull
  public final Button layoutPrivacy;

  @NonNull
  public final SeekBar maximumSeek;

  @NonNull
  public final TextView maximumTempoRateTxt;

  @NonNull
  public final SeekBar minimumSeek;

  @NonNull
  public final TextView minimumTempoRateTxt;

  @NonNull
  public final NestedScrollView nestedScrollView;

  @NonNull
  public final RadioGroup radioResolution;

  @NonNull
  public final Spinner rearVideoSpinner;

  @NonNull
  public final TextView textViewPrecount;

  @NonNull
  public final TextView textViewTitleSetting;

  @NonNull
  public final TextView textViewVersion;

  @NonNull
  public final ToggleButton toggleHigh;

  @NonNull
  public final ToggleButton toggleLow;

  @NonNull
  public final ToggleButton toggleMid;

  @NonNull
  public final ConstraintLayout topBar;

  @NonNull
  public final TextView txtAgreement;

  @NonNull
  public final TextView txtInformation;

  @NonNull
  public final TextView txtLicence;

  @NonNull
  public final TextView txtManual;

  @NonNull
  public final TextView txtOptOut;

  @NonNull
  public final TextView txtPrecountNumber;

  @NonNull
  public final TextView txtPrivacy;

  @NonNull
  public final TextView txtTempoMax;

  @NonNull
  public final TextView txtTempoMinimum;

  @NonNull
  public final TextView txtVersion;

  @NonNull
  public final TextView txtVideoQuality;

  @NonNull
  public final TextView txtVideoQualityFront;

  @NonNull
  public final TextView txtVideoQualityRear;

  private FragmentSettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout Setting, @NonNull View divider, @NonNull View divider27,
      @NonNull View divider28, @NonNull View divider29, @NonNull View divider3,
      @NonNull View divider30, @NonNull View divider31, @NonNull View divider32,
      @NonNull View divider33, @NonNull View divider34, @NonNull View dividerBottom,
      @NonNull View dividerFront, @NonNull View dividerTop, @NonNull Spinner frontVideoSpinner,
      @NonNull ImageButton itAgreementArrow, @NonNull ImageButton itLicenceArrow,
      @NonNull ImageButton itManualArrow, @NonNull ImageButton itManualArrow2,
      @NonNull ImageButton itOptOutArrow, @NonNull ImageButton itPrivacyArrow,
      @NonNull Button layoutAgreement, @NonNull Button layoutLicense, @NonNull Button layoutManual,
      @NonNull Button layoutOptOut, @NonNull Button layoutPrecount, @NonNull Button layoutPrivacy,
      @NonNull SeekBar maximumSeek, @NonNull TextView maximumTempoRateTxt,
      @NonNull SeekBar minimumSeek, @NonNull TextView minimumTempoRateTxt,
      @NonNull NestedScrollView nestedScrollView, @NonNull RadioGroup radioResolution,
      @NonNull Spinner rearVideoSpinner, @NonNull TextView textViewPrecount,
      @NonNull TextView textViewTitleSetting, @NonNull TextView textViewVersion,
      @NonNull ToggleButton toggleHigh, @NonNull ToggleButton toggleLow,
      @NonNull ToggleButton toggleMid, @NonNull ConstraintLayout topBar,
      @NonNull TextView txtAgreement, @NonNull TextView txtInformation, @NonNull TextView txtLicence,
      @NonNull TextView txtManual, @NonNull TextView txtOptOut, @NonNull TextView txtPrecountNumber,
      @NonNull TextView txtPrivacy, @NonNull TextView txtTempoMax, @NonNull TextView txtTempoMinimum,
      @NonNull TextView txtVersion, @NonNull TextView txtVideoQuality,
      @NonNull TextView txtVideoQualityFront, @NonNull TextView txtVideoQualityRear) {
    // Only stores references; no view is changed here, so the views keep whatever state the layout
    // or an earlier owner gave them.
    this.rootView = rootView;
    this.Setting = Setting;
    this.divider = divider;
    this.divider27 = divider27;
    this.divider28 = divider28;
    this.divider29 = divider29;
    this.divider3 = divider3;
    this.divider30 = divider30;
    this.divider31 = divider31;
    this.divider32 = divider32;
    this.divider33 = divider33;
    this.divider34 = divider34;
    this.dividerBottom = dividerBottom;
    this.dividerFront = dividerFront;
    this.dividerTop = dividerTop;
    this.frontVideoSpinner = frontVideoSpinner;
    this.itAgreementArrow = itAgreementArrow;
    this.itLicenceArrow = itLicenceArrow;
    this.itManualArrow = itManualArrow;
    this.itManualArrow2 = itManualArrow2;
    this.itOptOutArrow = itOptOutArrow;
    this.itPrivacyArrow = itPrivacyArrow;
    this.layoutAgreement = layoutAgreement;
    this.layoutLicense = layoutLicense;
    this.layoutManual = layoutManual;
    this.layoutOptOut = layoutOptOut;
    this.layoutPrecount = layoutPrecount;
    this.layoutPrivacy = layoutPrivacy;
    this.maximumSeek = maximumSeek;
    this.maximumTempoRateTxt = maximumTempoRateTxt;
    this.minimumSeek = minimumSeek;
    this.minimumTempoRateTxt = minimumTempoRateTxt;
    this.nestedScrollView = nestedScrollView;
    this.radioResolution = radioResolution;
    this.rearVideoSpinner = rearVideoSpinner;
    this.textViewPrecount = textViewPrecount;
    this.textViewTitleSetting = textViewTitleSetting;
    this.textViewVersion = textViewVersion;
    this.toggleHigh = toggleHigh;
    this.toggleLow = toggleLow;
    this.toggleMid = toggleMid;
    this.topBar = topBar;
    this.txtAgreement = txtAgreement;
    this.txtInformation = txtInformation;
    this.txtLicence = txtLicence;
    this.txtManual = txtManual;
    this.txtOptOut = txtOptOut;
    this.txtPrecountNumber = txtPrecountNumber;
    this.txtPrivacy = txtPrivacy;
    this.txtTempoMax = txtTempoMax;
    this.txtTempoMinimum = txtTempoMinimum;
    this.txtVersion = txtVersion;
    this.txtVideoQuality = txtVideoQuality;
    this.txtVideoQualityFront = txtVideoQualityFront;
    this.txtVideoQualityRear = txtVideoQualityRear;
  }

  /**
   * Returns the very view that was passed to bind, so a fragment can hand it back as its content
   * view without a further search.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and attachToParent false, so the root is left detached and no
   * parent is consulted when the inflater builds its layout params.
   */
  @NonNull
  public static FragmentSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: parent must be non-null whenever attachToParent is true, because the addView
   * call below does not check it and would throw a NullPointerException.
   */
  @NonNull
  public static FragmentSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false and attaches by hand below; with true, LayoutInflater would return the
    // parent instead of the layout's own root, and bind would then search from the wrong view and
    // cast the parent to ConstraintLayout.
    View root = inflater.inflate(R.layout.fragment_setting, parent, false);
    if (attachToParent) {
      // addView puts the root after the parent's existing children, and it runs before bind.
      parent.addView(root);
    }
    // If the layout lacks any expected id, bind throws here after the root has already been added
    // to the parent when attachToParent is true, leaving it in the parent with no binding
    // returned.
    return bind(root);
  }

  /**
   * Works on any view whose subtree holds these ids, not only one made by inflate, so a tree that
   * is already inflated can be bound without inflating again.
   */
  @NonNull
  public static FragmentSettingBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be named in the error.
    int id;
    // Every failed lookup breaks out of this labelled block to the throw below; reaching the
    // return inside it means all lookups succeeded.
    missingId: {
      // Runs before any lookup, so a root that is not a ConstraintLayout fails with a
      // ClassCastException rather than the missing-view error, and id is still unset at that
      // point.
      ConstraintLayout Setting = (ConstraintLayout) rootView;

      // Lookups run in this fixed order, and only the first missing view is reported. For example,
      // if divider and divider27 are found but divider28 is not, id holds R.id.divider28 at the
      // break, the message names divider28, and the later ids are never searched.
      id = R.id.divider;
      // findViewById checks the root itself and then its descendants depth-first, so if two views
      // share an id, the first one met is the one bound.
      View divider = rootView.findViewById(id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.divider27;
      View divider27 = rootView.findViewById(id);
      if (divider27 == null) {
        break missingId;
      }

      id = R.id.divider28;
      View divider28 = rootView.findViewById(id);
      if (divider28 == null) {
        break missingId;
      }

      id = R.id.divider29;
      View divider29 = rootView.findViewById(id);
      if (divider29 == null) {
        break missingId;
      }

      id = R.id.divider3;
      View divider3 = rootView.findViewById(id);
      if (divider3 == null) {
        break missingId;
      }

      id = R.id.divider30;
      View divider30 = rootView.findViewById(id);
      if (divider30 == null) {
        break missingId;
      }

      id = R.id.divider31;
      View divider31 = rootView.findViewById(id);
      if (divider31 == null) {
        break missingId;
      }

      id = R.id.divider32;
      View divider32 = rootView.findViewById(id);
      if (divider32 == null) {
        break missingId;
      }

      id = R.id.divider33;
      View divider33 = rootView.findViewById(id);
      if (divider33 == null) {
        break missingId;
      }

      id = R.id.divider34;
      View divider34 = rootView.findViewById(id);
      if (divider34 == null) {
        break missingId;
      }

      // The resource id uses underscores (divider_bottom) while the field uses camel case
      // (dividerBottom); renaming an id in the layout means the R.id reference here must change
      // with it.
      id = R.id.divider_bottom;
      View dividerBottom = rootView.findViewById(id);
      if (dividerBottom == null) {
        break missingId;
      }

      id = R.id.divider_front;
      View dividerFront = rootView.findViewById(id);
      if (dividerFront == null) {
        break missingId;
      }

      id = R.id.divider_top;
      View dividerTop = rootView.findViewById(id);
      if (dividerTop == null) {
        break missingId;
      }

      id = R.id.front_video_spinner;
      // The generic findViewById result is cast on assignment, so a view that has this id but is
      // not a Spinner throws a ClassCastException here instead of taking the missing-view path.
      Spinner frontVideoSpinner = rootView.findViewById(id);
      if (frontVideoSpinner == null) {
        break missingId;
      }

      id = R.id.it_agreement_arrow;
      ImageButton itAgreementArrow = rootView.findViewById(id);
      if (itAgreementArrow == null) {
        break missingId;
      }

      id = R.id.it_licence_arrow;
      ImageButton itLicenceArrow = rootView.findViewById(id);
      if (itLicenceArrow == null) {
        break missingId;
      }

      id = R.id.it_manual_arrow;
      ImageButton itManualArrow = rootView.findViewById(id);
      if (itManualArrow == null) {
        break missingId;
      }

      id = R.id.it_manual_arrow2;
      ImageButton itManualArrow2 = rootView.findViewById(id);
      if (itManualArrow2 == null) {
        break missingId;
      }

      id = R.id.it_opt_out_arrow;
      ImageButton itOptOutArrow = rootView.findViewById(id);
      if (itOptOutArrow == null) {
        break missingId;
      }

      id = R.id.it_privacy_arrow;
      ImageButton itPrivacyArrow = rootView.findViewById(id);
      if (itPrivacyArrow == null) {
        break missingId;
      }

      id = R.id.layout_agreement;
      Button layoutAgreement = rootView.findViewById(id);
      if (layoutAgreement == null) {
        break missingId;
      }

      id = R.id.layout_license;
      Button layoutLicense = rootView.findViewById(id);
      if (layoutLicense == null) {
        break missingId;
      }

      id = R.id.layout_manual;
      Button layoutManual = rootView.findViewById(id);
      if (layoutManual == null) {
        break missingId;
      }

      id = R.id.layout_opt_out;
      Button layoutOptOut = rootView.findViewById(id);
      if (layoutOptOut == null) {
        break missingId;
      }

      id = R.id.layout_precount;
      Button layoutPrecount = rootView.findViewById(id);
      if (layoutPrecount == null) {
        break missingId;
      }

      id = R.id.layout_privacy;
      Button layoutPrivacy = rootView.findViewById(id);
      if (layoutPrivacy == null) {
        break missingId;
      }

      // These ids are already camel case in the resources (maximumSeek), so the field name matches
      // the id exactly, unlike the underscored ids around them.
      id = R.id.maximumSeek;
      SeekBar maximumSeek = rootView.findViewById(id);
      if (maximumSeek == null) {
        break missingId;
      }

      id = R.id.maximumTempoRateTxt;
      TextView maximumTempoRateTxt = rootView.findViewById(id);
      if (maximumTempoRateTxt == null) {
        break missingId;
      }

      id = R.id.minimumSeek;
      SeekBar minimumSeek = rootView.findViewById(id);
      if (minimumSeek == null) {
        break missingId;
      }

      id = R.id.minimumTempoRateTxt;
      TextView minimumTempoRateTxt = rootView.findViewById(id);
      if (minimumTempoRateTxt == null) {
        break missingId;
      }

      id = R.id.nestedScrollView;
      NestedScrollView nestedScrollView = rootView.findViewById(id);
      if (nestedScrollView == null) {
        break missingId;
      }

      id = R.id.radio_resolution;
      RadioGroup radioResolution = rootView.findViewById(id);
      if (radioResolution == null) {
        break missingId;
      }

      id = R.id.rear_video_spinner;
      Spinner rearVideoSpinner = rootView.findViewById(id);
      if (rearVideoSpinner == null) {
        break missingId;
      }

      id = R.id.textView_precount;
      TextView textViewPrecount = rootView.findViewById(id);
      if (textViewPrecount == null) {
        break missingId;
      }

      id = R.id.textView_titleSetting;
      TextView textViewTitleSetting = rootView.findViewById(id);
      if (textViewTitleSetting == null) {
        break missingId;
      }

      id = R.id.textView_version;
      TextView textViewVersion = rootView.findViewById(id);
      if (textViewVersion == null) {
        break missingId;
      }

      id = R.id.toggle_high;
      ToggleButton toggleHigh = rootView.findViewById(id);
      if (toggleHigh == null) {
        break missingId;
      }

      id = R.id.toggle_low;
      ToggleButton toggleLow = rootView.findViewById(id);
      if (toggleLow == null) {
        break missingId;
      }

      id = R.id.toggle_mid;
      ToggleButton toggleMid = rootView.findViewById(id);
      if (toggleMid == null) {
        break missingId;
      }

      id = R.id.top_bar;
      // Unlike Setting, topBar is searched for by id, so it is a descendant of the root and must
      // exist in the layout under top_bar.
      ConstraintLayout topBar = rootView.findViewById(id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.txt_agreement;
      TextView txtAgreement = rootView.findViewById(id);
      if (txtAgreement == null) {
        break missingId;
      }

      id = R.id.txt_information;
      TextView txtInformation = rootView.findViewById(id);
      if (txtInformation == null) {
        break missingId;
      }

      id = R.id.txt_licence;
      TextView txtLicence = rootView.findViewById(id);
      if (txtLicence == null) {
        break missingId;
      }

      id = R.id.txt_manual;
      TextView txtManual = rootView.findViewById(id);
      if (txtManual == null) {
        break missingId;
      }

      id = R.id.txt_opt_out;
      TextView txtOptOut = rootView.findViewById(id);
      if (txtOptOut == null) {
        break missingId;
      }

      id = R.id.txt_precount_number;
      TextView txtPrecountNumber = rootView.findViewById(id);
      if (txtPrecountNumber == null) {
        break missingId;
      }

      id = R.id.txt_privacy;
      TextView txtPrivacy = rootView.findViewById(id);
      if (txtPrivacy == null) {
        break missingId;
      }

      id = R.id.txt_tempo_max;
      TextView txtTempoMax = rootView.findViewById(id);
      if (txtTempoMax == null) {
        break missingId;
      }

      id = R.id.txt_tempo_minimum;
      TextView txtTempoMinimum = rootView.findViewById(id);
      if (txtTempoMinimum == null) {
        break missingId;
      }

      id = R.id.txt_version;
      TextView txtVersion = rootView.findViewById(id);
      if (txtVersion == null) {
        break missingId;
      }

      id = R.id.txt_video_quality;
      TextView txtVideoQuality = rootView.findViewById(id);
      if (txtVideoQuality == null) {
        break missingId;
      }

      id = R.id.txt_video_quality_front;
      TextView txtVideoQualityFront = rootView.findViewById(id);
      if (txtVideoQualityFront == null) {
        break missingId;
      }

      id = R.id.txt_video_quality_rear;
      TextView txtVideoQualityRear = rootView.findViewById(id);
      if (txtVideoQualityRear == null) {
        break missingId;
      }

      // The root is cast a second time for the rootView argument; it is the same object already
      // held as Setting, so that cast cannot fail once the first one has passed.
      return new FragmentSettingBinding((ConstraintLayout) rootView, Setting, divider, divider27,
          divider28, divider29, divider3, divider30, divider31, divider32, divider33, divider34,
          dividerBottom, dividerFront, dividerTop, frontVideoSpinner, itAgreementArrow,
          itLicenceArrow, itManualArrow, itManualArrow2, itOptOutArrow, itPrivacyArrow,
          layoutAgreement, layoutLicense, layoutManual, layoutOptOut, layoutPrecount, layoutPrivacy,
          maximumSeek, maximumTempoRateTxt, minimumSeek, minimumTempoRateTxt, nestedScrollView,
          radioResolution, rearVideoSpinner, textViewPrecount, textViewTitleSetting,
          textViewVersion, toggleHigh, toggleLow, toggleMid, topBar, txtAgreement, txtInformation,
          txtLicence, txtManual, txtOptOut, txtPrecountNumber, txtPrivacy, txtTempoMax,
          txtTempoMinimum, txtVersion, txtVideoQuality, txtVideoQualityFront, txtVideoQualityRear);
    }
    // Turns the numeric id into its resource name, such as
    // "jp.co.dalratix.emi.rec_n_share:id/divider27", so the message names the view instead of
    // showing an integer.
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the fixed prefix joined with the resource name, and NullPointerException is
    // unchecked, so callers of inflate and bind are not forced to handle it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

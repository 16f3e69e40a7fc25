/*
 * Keeps direct references to the views of the fragment_yilian layout so callers can reach each
 * control without their own findViewById calls. A caller either inflates the layout through one of
 * the two inflate overloads, which both end in bind, or hands an already inflated root to bind.
 * bind looks up every required child by resource id and throws with the resource name of the first
 * one it cannot find. Only when all are present does it call the private constructor, which stores
 * the views in public final fields. The root must be a ScrollView, returned by getRoot.
 */
package com.fenritor.bluetooth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputLayout;
import com.fenritor.bluetooth.R;

/**
 * Implements ViewBinding so code that handles any binding can get the root through getRoot. An
 * instance cannot change once built, because every field is final and is set only in the
 * constructor.
 */
public final class FragmentYilianBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; it is the same object that was passed to bind.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Each button field holds the view found under the id of matching name. btn4gFetchMountpoints
   * comes from R.id.btn4gFetchMountpoints and btnBtConnect from R.id.btn_bt_connect, with
   * snake_case ids turned into camelCase field names.
   */
  @NonNull
  public final MaterialButton btn4gFetchMountpoints;

  @NonNull
  public final MaterialButton btn4gImportFromPhone;

  @NonNull
  public final MaterialButton btn4gPickPoint;

  @NonNull
  public final MaterialButton btn4gStart;

  @NonNull
  public final MaterialButton btnBtConnect;

  @NonNull
  public final MaterialButton btnBtDisconnect;

  @NonNull
  public final MaterialButton btnClear;

  @NonNull
  public final MaterialButton btnComClose;

  @NonNull
  public final MaterialButton btnComOpen;

  @NonNull
  public final MaterialButton btnFilterAll;

  @NonNull
  public final MaterialButton btnFilterNmea;

  @NonNull
  public final MaterialButton btnFilterRtcm;

  @NonNull
  public final MaterialButton btnFormat;

  @NonNull
  public final MaterialButton btnMode4gBase;

  @NonNull
  public final MaterialButton btnMode4gRover;

  @NonNull
  public final MaterialButton btnModeHandheld;

  @NonNull
  public final MaterialButton btnModeNongfu;

  @NonNull
  public final MaterialButton btnNetConnect;

  @NonNull
  public final MaterialButton btnNetDisconnect;

  @NonNull
  public final MaterialButton btnPause;

  @NonNull
  public final MaterialButton btnReadSn;

  @NonNull
  public final MaterialButton btnSend;

  /**
   * The card fields hold MaterialCardView containers, so a caller can change a whole card, for
   * example its visibility, with one call instead of touching each child view.
   */
  @NonNull
  public final MaterialCardView cardBluetooth;

  @NonNull
  public final MaterialCardView cardBridge;

  @NonNull
  public final MaterialCardView cardMonitor;

  @NonNull
  public final MaterialCardView cardSend;

  @NonNull
  public final MaterialCardView cardSerial;

  /**
   * The four Chip fields and chipGroup4gCasterServer are bound separately, so code can read the
   * group's selection or address one chip directly without searching the group's children.
   */
  @NonNull
  public final Chip chip4gServerCustom;

  @NonNull
  public final Chip chip4gServerDiytk;

  @NonNull
  public final Chip chip4gServerHd;

  @NonNull
  public final Chip chip4gServerSitooli;

  @NonNull
  public final ChipGroup chipGroup4gCasterServer;

  /**
   * Text-entry fields are AppCompatEditText, so getText returns an Editable that reflects what is
   * typed at the moment of the call; the binding stores the view, not a snapshot of its text.
   */
  @NonNull
  public final AppCompatEditText et4gAlt;

  @NonNull
  public final AppCompatEditText et4gAntH;

  @NonNull
  public final AppCompatEditText et4gCasterHost;

  @NonNull
  public final AppCompatEditText et4gCasterMount;

  @NonNull
  public final AppCompatEditText et4gCasterPass;

  @NonNull
  public final AppCompatEditText et4gCasterPort;

  @NonNull
  public final AppCompatEditText et4gHttpPort;

  @NonNull
  public final AppCompatEditText et4gLat;

  @NonNull
  public final AppCompatEditText et4gLon;

  @NonNull
  public final AppCompatEditText et4gRoverHost;

  @NonNull
  public final AppCompatEditText et4gRoverPass;

  @NonNull
  public final AppCompatEditText et4gRoverPort;

  @NonNull
  public final AppCompatEditText et4gRoverUser;

  @NonNull
  public final AppCompatEditText etSend;

  @NonNull
  public final AppCompatEditText etServerHost;

  @NonNull
  public final AppCompatEditText etServerPort;

  @NonNull
  public final AppCompatEditText etSn;

  @NonNull
  public final LinearLayout layout4gAction;

  @NonNull
  public final LinearLayout layout4gBasePanel;

  /**
   * Unlike the LinearLayout fields around it, this one is a TextInputLayout, the Material
   * text-field wrapper with hint and error display; it is kept as its own field next to
   * et4gHttpPort.
   */
  @NonNull
  public final TextInputLayout layout4gHttpPort;

  @NonNull
  public final LinearLayout layout4gKnown;

  @NonNull
  public final LinearLayout layout4gRoverPanel;

  /**
   * The RadioButtons and the RadioGroup are separate fields; a RadioGroup reports its checked
   * child through getCheckedRadioButtonId, which can be compared with these buttons' ids.
   */
  @NonNull
  public final RadioButton rb4gAutoSurvey;

  @NonNull
  public final RadioButton rb4gKnownPoint;

  @NonNull
  public final RadioGroup rg4gBaseMode;

  /**
   * A ScrollView distinct from rootView: it is found by id below the root like every other child
   * here.
   */
  @NonNull
  public final ScrollView scMonitor;

  /**
   * A Spinner's choice is read through getSelectedItemPosition or getSelectedItem, which give an
   * invalid position or null while nothing is selected.
   */
  @NonNull
  public final Spinner spSendTarget;

  /**
   * Despite the name this field is an AutoCompleteTextView, not a Spinner, so its value is read
   * with getText and its dropdown is filled through setAdapter.
   */
  @NonNull
  public final AutoCompleteTextView spinner4gMount;

  /**
   * MaterialSwitch is a CompoundButton, so its on/off state is read with isChecked and observed
   * with setOnCheckedChangeListener.
   */
  @NonNull
  public final MaterialSwitch swBridge;

  /**
   * A MaterialButtonToggleGroup reports checked buttons by id through getCheckedButtonId or
   * getCheckedButtonIds and notifies through addOnButtonCheckedListener.
   */
  @NonNull
  public final MaterialButtonToggleGroup tgLogFilter;

  @NonNull
  public final MaterialButtonToggleGroup tgMode;

  /**
   * The TextView fields are only held here; any text they show is set by the code that uses this
   * binding.
   */
  @NonNull
  public final TextView tv4gDetail;

  @NonNull
  public final TextView tv4gState;

  @NonNull
  public final TextView tvBridgeStatus;

  @NonNull
  public final TextView tvBtDevice;

  @NonNull
  public final TextView tvBtStatus;

  @NonNull
  public final TextView tvComDevice;

  @NonNull
  public final TextView tvComStatus;

  @NonNull
  public final TextView tvModeDesc;

  @NonNull
  public final TextView tvMonitor;

  @NonNull
  public final TextView tvNetStatus;

  @NonNull
  public final TextView tvPairStatus;

  /**
   * Private so instances come only from bind, which has checked every view for null first.
   * Parameters follow the field order, and adding a view means changing the field list, this
   * signature, the assignments and the call in bind together.
   */
  private FragmentYilianBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton btn4gFetchMountpoints, @NonNull MaterialButton btn4gImportFromPhone,
      @NonNull MaterialButton btn4gPickPoint, @NonNull MaterialButton btn4gStart,
      @NonNull MaterialButton btnBtConnect, @NonNull MaterialButton btnBtDisconnect,
      @NonNull MaterialButton btnClear, @NonNull MaterialButton btnComClose,
      @NonNull MaterialButton btnComOpen, @NonNull MaterialButton btnFilterAll,
      @NonNull MaterialButton btnFilterNmea, @NonNull MaterialButton btnFilterRtcm,
      @NonNull MaterialButton btnFormat, @NonNull MaterialButton btnMode4gBase,
      @NonNull MaterialButton btnMode4gRover, @NonNull MaterialButton btnModeHandheld,
      @NonNull MaterialButton btnModeNongfu, @NonNull MaterialButton btnNetConnect,
      @NonNull MaterialButton btnNetDisconnect, @NonNull MaterialButton btnPause,
      @NonNull MaterialButton btnReadSn, @NonNull MaterialButton btnSend,
      @NonNull MaterialCardView cardBluetooth, @NonNull MaterialCardView cardBridge,
      @NonNull MaterialCardView cardMonitor, @NonNull MaterialCardView cardSend,
      @NonNull MaterialCardView cardSerial, @NonNull Chip chip4gServerCustom,
      @NonNull Chip chip4gServerDiytk, @NonNull Chip chip4gServerHd,
      @NonNull Chip chip4gServerSitooli, @NonNull ChipGroup chipGroup4gCasterServer,
      @NonNull AppCompatEditText et4gAlt, @NonNull AppCompatEditText et4gAntH,
      @NonNull AppCompatEditText et4gCasterHost, @NonNull AppCompatEditText et4gCasterMount,
      @NonNull AppCompatEditText et4gCasterPass, @NonNull AppCompatEditText et4gCasterPort,
      @NonNull AppCompatEditText et4gHttpPort, @NonNull AppCompatEditText et4gLat,
      @NonNull AppCompatEditText et4gLon, @NonNull AppCompatEditText et4gRoverHost,
      @NonNull AppCompatEditText et4gRoverPass, @NonNull AppCompatEditText et4gRoverPort,
      @NonNull AppCompatEditText et4gRoverUser, @NonNull AppCompatEditText etSend,
      @NonNull AppCompatEditText etServerHost, @NonNull AppCompatEditText etServerPort,
      @NonNull AppCompatEditText etSn, @NonNull LinearLayout layout4gAction,
      @NonNull LinearLayout layout4gBasePanel, @NonNull TextInputLayout layout4gHttpPort,
      @NonNull LinearLayout layout4gKnown, @NonNull LinearLayout layout4gRoverPanel,
      @NonNull RadioButton rb4gAutoSurvey, @NonNull RadioButton rb4gKnownPoint,
      @NonNull RadioGroup rg4gBaseMode, @NonNull ScrollView scMonitor,
      @NonNull Spinner spSendTarget, @NonNull AutoCompleteTextView spinner4gMount,
      @NonNull MaterialSwitch swBridge, @NonNull MaterialButtonToggleGroup tgLogFilter,
      @NonNull MaterialButtonToggleGroup tgMode, @NonNull TextView tv4gDetail,
      @NonNull TextView tv4gState, @NonNull TextView tvBridgeStatus, @NonNull TextView tvBtDevice,
      @NonNull TextView tvBtStatus, @NonNull TextView tvComDevice, @NonNull TextView tvComStatus,
      @NonNull TextView tvModeDesc, @NonNull TextView tvMonitor, @NonNull TextView tvNetStatus,
      @NonNull TextView tvPairStatus) {
    // Plain reference copies; no view is inflated, searched or modified here.
    this.rootView = rootView;
    this.btn4gFetchMountpoints = btn4gFetchMountpoints;
    this.btn4gImportFromPhone = btn4gImportFromPhone;
    this.btn4gPickPoint = btn4gPickPoint;
    this.btn4gStart = btn4gStart;
    this.btnBtConnect = btnBtConnect;
    this.btnBtDisconnect = btnBtDisconnect;
    this.btnClear = btnClear;
    this.btnComClose = btnComClose;
    this.btnComOpen = btnComOpen;
    this.btnFilterAll = btnFilterAll;
    this.btnFilterNmea = btnFilterNmea;
    this.btnFilterRtcm = btnFilterRtcm;
    this.btnFormat = btnFormat;
    this.btnMode4gBase = btnMode4gBase;
    this.btnMode4gRover = btnMode4gRover;
    this.btnModeHandheld = btnModeHandheld;
    this.btnModeNongfu = btnModeNongfu;
    this.btnNetConnect = btnNetConnect;
    this.btnNetDisconnect = btnNetDisconnect;
    this.btnPause = btnPause;
    this.btnReadSn = btnReadSn;
    this.btnSend = btnSend;
    this.cardBluetooth = cardBluetooth;
    this.cardBridge = cardBridge;
    this.cardMonitor = cardMonitor;
    this.cardSend = cardSend;
    this.cardSerial = cardSerial;
    this.chip4gServerCustom = chip4gServerCustom;
    this.chip4gServerDiytk = chip4gServerDiytk;
    this.chip4gServerHd = chip4gServerHd;
    this.chip4gServerSitooli = chip4gServerSitooli;
    this.chipGroup4gCasterServer = chipGroup4gCasterServer;
    this.et4gAlt = et4gAlt;
    this.et4gAntH = et4gAntH;
    this.et4gCasterHost = et4gCasterHost;
    this.et4gCasterMount = et4gCasterMount;
    this.et4gCasterPass = et4gCasterPass;
    this.et4gCasterPort = et4gCasterPort;
    this.et4gHttpPort = et4gHttpPort;
    this.et4gLat = et4gLat;
    this.et4gLon = et4gLon;
    this.et4gRoverHost = et4gRoverHost;
    this.et4gRoverPass = et4gRoverPass;
    this.et4gRoverPort = et4gRoverPort;
    this.et4gRoverUser = et4gRoverUser;
    this.etSend = etSend;
    this.etServerHost = etServerHost;
    this.etServerPort = etServerPort;
    this.etSn = etSn;
    this.layout4gAction = layout4gAction;
    this.layout4gBasePanel = layout4gBasePanel;
    this.layout4gHttpPort = layout4gHttpPort;
    this.layout4gKnown = layout4gKnown;
    this.layout4gRoverPanel = layout4gRoverPanel;
    this.rb4gAutoSurvey = rb4gAutoSurvey;
    this.rb4gKnownPoint = rb4gKnownPoint;
    this.rg4gBaseMode = rg4gBaseMode;
    this.scMonitor = scMonitor;
    this.spSendTarget = spSendTarget;
    this.spinner4gMount = spinner4gMount;
    this.swBridge = swBridge;
    this.tgLogFilter = tgLogFilter;
    this.tgMode = tgMode;
    this.tv4gDetail = tv4gDetail;
    this.tv4gState = tv4gState;
    this.tvBridgeStatus = tvBridgeStatus;
    this.tvBtDevice = tvBtDevice;
    this.tvBtStatus = tvBtStatus;
    this.tvComDevice = tvComDevice;
    this.tvComStatus = tvComStatus;
    this.tvModeDesc = tvModeDesc;
    this.tvMonitor = tvMonitor;
    this.tvNetStatus = tvNetStatus;
    this.tvPairStatus = tvPairStatus;
  }

  /**
   * Returns the ScrollView passed to bind, narrowing ViewBinding's View return type, so a fragment
   * can return it from onCreateView or add it to a container.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent. Without a container the inflater builds no layout params for the
   * root, so the root's own layout size attributes are not applied and default params are used
   * when it is later added somewhere.
   */
  @NonNull
  public static FragmentYilianBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with attachToParent false, so the null parent is never used for addView.
    return inflate(inflater, null, false);
  }

  /**
   * Inflates fragment_yilian and binds it in one step; when attachToParent is true, parent must be
   * non-null because the new root is added to it with addView.
   */
  @NonNull
  public static FragmentYilianBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater uses parent only to build layout params for the root.
    // With true, inflate would return the parent instead of the layout root, and bind would then
    // work on the parent.
    View root = inflater.inflate(R.layout.fragment_yilian, parent, false);
    // Attaching by hand after inflation keeps root pointing at the inflated ScrollView while still
    // placing it in the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so the returned binding wraps a view already in the parent's
    // hierarchy; if a view is missing, bind throws after the root has been added.
    return bind(root);
  }

  /**
   * Takes a root that is already inflated, for example the view a fragment receives in
   * onViewCreated, and returns a binding only when no required child is missing.
   */
  @NonNull
  public static FragmentYilianBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block gives every lookup one shared exit: a break skips the return and lands on
    // the error path with id still holding the failing view's id. The block can end only through
    // return or break, so the code after it runs only when a view is missing.
    missingId: {
      // id is written before each lookup, not only on failure, so whichever check breaks, the
      // error path already knows the id; it needs no initial value because it is set before the
      // first possible break.
      id = R.id.btn4gFetchMountpoints;
      // findChildViewById returns null when nothing under rootView has this id. Its generic result
      // is assigned straight to MaterialButton, so a view with this id but another class fails
      // here with ClassCastException, not with the missing-view message.
      MaterialButton btn4gFetchMountpoints = ViewBindings.findChildViewById(rootView, id);
      // The checks run in this fixed order, so when several views are missing only the first one
      // in the sequence is reported.
      if (btn4gFetchMountpoints == null) {
        break missingId;
      }

      id = R.id.btn4gImportFromPhone;
      MaterialButton btn4gImportFromPhone = ViewBindings.findChildViewById(rootView, id);
      if (btn4gImportFromPhone == null) {
        break missingId;
      }

      id = R.id.btn4gPickPoint;
      MaterialButton btn4gPickPoint = ViewBindings.findChildViewById(rootView, id);
      if (btn4gPickPoint == null) {
        break missingId;
      }

      id = R.id.btn4gStart;
      MaterialButton btn4gStart = ViewBindings.findChildViewById(rootView, id);
      if (btn4gStart == null) {
        break missingId;
      }

      // From here several ids are snake_case, such as btn_bt_connect, while field names stay
      // camelCase; renaming an id in the layout means changing the R.id reference here as well.
      id = R.id.btn_bt_connect;
      MaterialButton btnBtConnect = ViewBindings.findChildViewById(rootView, id);
      if (btnBtConnect == null) {
        break missingId;
      }

      id = R.id.btn_bt_disconnect;
      MaterialButton btnBtDisconnect = ViewBindings.findChildViewById(rootView, id);
      if (btnBtDisconnect == null) {
        break missingId;
      }

      id = R.id.btn_clear;
      MaterialButton btnClear = ViewBindings.findChildViewById(rootView, id);
      if (btnClear == null) {
        break missingId;
      }

      id = R.id.btn_com_close;
      MaterialButton btnComClose = ViewBindings.findChildViewById(rootView, id);
      if (btnComClose == null) {
        break missingId;
      }

      id = R.id.btn_com_open;
      MaterialButton btnComOpen = ViewBindings.findChildViewById(rootView, id);
      if (btnComOpen == null) {
        break missingId;
      }

      id = R.id.btn_filter_all;
      MaterialButton btnFilterAll = ViewBindings.findChildViewById(rootView, id);
      if (btnFilterAll == null) {
        break missingId;
      }

      id = R.id.btn_filter_nmea;
      MaterialButton btnFilterNmea = ViewBindings.findChildViewById(rootView, id);
      if (btnFilterNmea == null) {
        break missingId;
      }

      id = R.id.btn_filter_rtcm;
      MaterialButton btnFilterRtcm = ViewBindings.findChildViewById(rootView, id);
      if (btnFilterRtcm == null) {
        break missingId;
      }

      id = R.id.btn_format;
      MaterialButton btnFormat = ViewBindings.findChildViewById(rootView, id);
      if (btnFormat == null) {
        break missingId;
      }

      id = R.id.btn_mode_4g_base;
      MaterialButton btnMode4gBase = ViewBindings.findChildViewById(rootView, id);
      if (btnMode4gBase == null) {
        break missingId;
      }

      id = R.id.btn_mode_4g_rover;
      MaterialButton btnMode4gRover = ViewBindings.findChildViewById(rootView, id);
      if (btnMode4gRover == null) {
        break missingId;
      }

      id = R.id.btn_mode_handheld;
      MaterialButton btnModeHandheld = ViewBindings.findChildViewById(rootView, id);
      if (btnModeHandheld == null) {
        break missingId;
      }

      id = R.id.btn_mode_nongfu;
      MaterialButton btnModeNongfu = ViewBindings.findChildViewById(rootView, id);
      if (btnModeNongfu == null) {
        break missingId;
      }

      id = R.id.btn_net_connect;
      MaterialButton btnNetConnect = ViewBindings.findChildViewById(rootView, id);
      if (btnNetConnect == null) {
        break missingId;
      }

      id = R.id.btn_net_disconnect;
      MaterialButton btnNetDisconnect = ViewBindings.findChildViewById(rootView, id);
      if (btnNetDisconnect == null) {
        break missingId;
      }

      id = R.id.btn_pause;
      MaterialButton btnPause = ViewBindings.findChildViewById(rootView, id);
      if (btnPause == null) {
        break missingId;
      }

      id = R.id.btn_read_sn;
      MaterialButton btnReadSn = ViewBindings.findChildViewById(rootView, id);
      if (btnReadSn == null) {
        break missingId;
      }

      id = R.id.btn_send;
      MaterialButton btnSend = ViewBindings.findChildViewById(rootView, id);
      if (btnSend == null) {
        break missingId;
      }

      id = R.id.card_bluetooth;
      MaterialCardView cardBluetooth = ViewBindings.findChildViewById(rootView, id);
      if (cardBluetooth == null) {
        break missingId;
      }

      id = R.id.card_bridge;
      MaterialCardView cardBridge = ViewBindings.findChildViewById(rootView, id);
      if (cardBridge == null) {
        break missingId;
      }

      id = R.id.card_monitor;
      MaterialCardView cardMonitor = ViewBindings.findChildViewById(rootView, id);
      if (cardMonitor == null) {
        break missingId;
      }

      id = R.id.card_send;
      MaterialCardView cardSend = ViewBindings.findChildViewById(rootView, id);
      if (cardSend == null) {
        break missingId;
      }

      id = R.id.card_serial;
      MaterialCardView cardSerial = ViewBindings.findChildViewById(rootView, id);
      if (cardSerial == null) {
        break missingId;
      }

      id = R.id.chip4gServerCustom;
      Chip chip4gServerCustom = ViewBindings.findChildViewById(rootView, id);
      if (chip4gServerCustom == null) {
        break missingId;
      }

      id = R.id.chip4gServerDiytk;
      Chip chip4gServerDiytk = ViewBindings.findChildViewById(rootView, id);
      if (chip4gServerDiytk == null) {
        break missingId;
      }

      id = R.id.chip4gServerHd;
      Chip chip4gServerHd = ViewBindings.findChildViewById(rootView, id);
      if (chip4gServerHd == null) {
        break missingId;
      }

      id = R.id.chip4gServerSitooli;
      Chip chip4gServerSitooli = ViewBindings.findChildViewById(rootView, id);
      if (chip4gServerSitooli == null) {
        break missingId;
      }

      id = R.id.chipGroup4gCasterServer;
      ChipGroup chipGroup4gCasterServer = ViewBindings.findChildViewById(rootView, id);
      if (chipGroup4gCasterServer == null) {
        break missingId;
      }

      id = R.id.et4gAlt;
      AppCompatEditText et4gAlt = ViewBindings.findChildViewById(rootView, id);
      if (et4gAlt == null) {
        break missingId;
      }

      id = R.id.et4gAntH;
      AppCompatEditText et4gAntH = ViewBindings.findChildViewById(rootView, id);
      if (et4gAntH == null) {
        break missingId;
      }

      id = R.id.et4gCasterHost;
      AppCompatEditText et4gCasterHost = ViewBindings.findChildViewById(rootView, id);
      if (et4gCasterHost == null) {
        break missingId;
      }

      id = R.id.et4gCasterMount;
      AppCompatEditText et4gCasterMount = ViewBindings.findChildViewById(rootView, id);
      if (et4gCasterMount == null) {
        break missingId;
      }

      id = R.id.et4gCasterPass;
      AppCompatEditText et4gCasterPass = ViewBindings.findChildViewById(rootView, id);
      if (et4gCasterPass == null) {
        break missingId;
      }

      id = R.id.et4gCasterPort;
      AppCompatEditText et4gCasterPort = ViewBindings.findChildViewById(rootView, id);
      if (et4gCasterPort == null) {
        break missingId;
      }

      id = R.id.et4gHttpPort;
      AppCompatEditText et4gHttpPort = ViewBindings.findChildViewById(rootView, id);
      if (et4gHttpPort == null) {
        break missingId;
      }

      id = R.id.et4gLat;
      AppCompatEditText et4gLat = ViewBindings.findChildViewById(rootView, id);
      if (et4gLat == null) {
        break missingId;
      }

      id = R.id.et4gLon;
      AppCompatEditText et4gLon = ViewBindings.findChildViewById(rootView, id);
      if (et4gLon == null) {
        break missingId;
      }

      id = R.id.et4gRoverHost;
      AppCompatEditText et4gRoverHost = ViewBindings.findChildViewById(rootView, id);
      if (et4gRoverHost == null) {
        break missingId;
      }

      id = R.id.et4gRoverPass;
      AppCompatEditText et4gRoverPass = ViewBindings.findChildViewById(rootView, id);
      if (et4gRoverPass == null) {
        break missingId;
      }

      id = R.id.et4gRoverPort;
      AppCompatEditText et4gRoverPort = ViewBindings.findChildViewById(rootView, id);
      if (et4gRoverPort == null) {
        break missingId;
      }

      id = R.id.et4gRoverUser;
      AppCompatEditText et4gRoverUser = ViewBindings.findChildViewById(rootView, id);
      if (et4gRoverUser == null) {
        break missingId;
      }

      id = R.id.et_send;
      AppCompatEditText etSend = ViewBindings.findChildViewById(rootView, id);
      if (etSend == null) {
        break missingId;
      }

      id = R.id.et_server_host;
      AppCompatEditText etServerHost = ViewBindings.findChildViewById(rootView, id);
      if (etServerHost == null) {
        break missingId;
      }

      id = R.id.et_server_port;
      AppCompatEditText etServerPort = ViewBindings.findChildViewById(rootView, id);
      if (etServerPort == null) {
        break missingId;
      }

      id = R.id.et_sn;
      AppCompatEditText etSn = ViewBindings.findChildViewById(rootView, id);
      if (etSn == null) {
        break missingId;
      }

      id = R.id.layout4gAction;
      LinearLayout layout4gAction = ViewBindings.findChildViewById(rootView, id);
      if (layout4gAction == null) {
        break missingId;
      }

      id = R.id.layout4gBasePanel;
      LinearLayout layout4gBasePanel = ViewBindings.findChildViewById(rootView, id);
      if (layout4gBasePanel == null) {
        break missingId;
      }

      // This id must belong to a TextInputLayout or a subclass, since the lookup result is
      // assigned to that type.
      id = R.id.layout4gHttpPort;
      TextInputLayout layout4gHttpPort = ViewBindings.findChildViewById(rootView, id);
      if (layout4gHttpPort == null) {
        break missingId;
      }

      id = R.id.layout4gKnown;
      LinearLayout layout4gKnown = ViewBindings.findChildViewById(rootView, id);
      if (layout4gKnown == null) {
        break missingId;
      }

      id = R.id.layout4gRoverPanel;
      LinearLayout layout4gRoverPanel = ViewBindings.findChildViewById(rootView, id);
      if (layout4gRoverPanel == null) {
        break missingId;
      }

      id = R.id.rb4gAutoSurvey;
      RadioButton rb4gAutoSurvey = ViewBindings.findChildViewById(rootView, id);
      if (rb4gAutoSurvey == null) {
        break missingId;
      }

      id = R.id.rb4gKnownPoint;
      RadioButton rb4gKnownPoint = ViewBindings.findChildViewById(rootView, id);
      if (rb4gKnownPoint == null) {
        break missingId;
      }

      id = R.id.rg4gBaseMode;
      RadioGroup rg4gBaseMode = ViewBindings.findChildViewById(rootView, id);
      if (rg4gBaseMode == null) {
        break missingId;
      }

      // sc_monitor is found like any other child; its being a ScrollView has no bearing on the
      // cast at the end, which applies only to rootView.
      id = R.id.sc_monitor;
      ScrollView scMonitor = ViewBindings.findChildViewById(rootView, id);
      if (scMonitor == null) {
        break missingId;
      }

      id = R.id.sp_send_target;
      Spinner spSendTarget = ViewBindings.findChildViewById(rootView, id);
      if (spSendTarget == null) {
        break missingId;
      }

      id = R.id.spinner4gMount;
      // The view under this id must be an AutoCompleteTextView, since the lookup result is
      // assigned to that type whatever the id's name suggests.
      AutoCompleteTextView spinner4gMount = ViewBindings.findChildViewById(rootView, id);
      if (spinner4gMount == null) {
        break missingId;
      }

      id = R.id.sw_bridge;
      MaterialSwitch swBridge = ViewBindings.findChildViewById(rootView, id);
      if (swBridge == null) {
        break missingId;
      }

      id = R.id.tg_log_filter;
      MaterialButtonToggleGroup tgLogFilter = ViewBindings.findChildViewById(rootView, id);
      if (tgLogFilter == null) {
        break missingId;
      }

      id = R.id.tg_mode;
      MaterialButtonToggleGroup tgMode = ViewBindings.findChildViewById(rootView, id);
      if (tgMode == null) {
        break missingId;
      }

      id = R.id.tv4gDetail;
      TextView tv4gDetail = ViewBindings.findChildViewById(rootView, id);
      if (tv4gDetail == null) {
        break missingId;
      }

      id = R.id.tv4gState;
      TextView tv4gState = ViewBindings.findChildViewById(rootView, id);
      if (tv4gState == null) {
        break missingId;
      }

      id = R.id.tv_bridge_status;
      TextView tvBridgeStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvBridgeStatus == null) {
        break missingId;
      }

      id = R.id.tv_bt_device;
      TextView tvBtDevice = ViewBindings.findChildViewById(rootView, id);
      if (tvBtDevice == null) {
        break missingId;
      }

      id = R.id.tv_bt_status;
      TextView tvBtStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvBtStatus == null) {
        break missingId;
      }

      id = R.id.tv_com_device;
      TextView tvComDevice = ViewBindings.findChildViewById(rootView, id);
      if (tvComDevice == null) {
        break missingId;
      }

      id = R.id.tv_com_status;
      TextView tvComStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvComStatus == null) {
        break missingId;
      }

      id = R.id.tv_mode_desc;
      TextView tvModeDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvModeDesc == null) {
        break missingId;
      }

      id = R.id.tv_monitor;
      TextView tvMonitor = ViewBindings.findChildViewById(rootView, id);
      if (tvMonitor == null) {
        break missingId;
      }

      id = R.id.tv_net_status;
      TextView tvNetStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvNetStatus == null) {
        break missingId;
      }

      // Last check; reaching the return below means every lookup found its view and no field of
      // the new binding is null.
      id = R.id.tv_pair_status;
      TextView tvPairStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvPairStatus == null) {
        break missingId;
      }

      // rootView is cast to ScrollView only now, after all lookups; a root of another type passes
      // every check above and then fails here with ClassCastException rather than the missing-view
      // exception.
      return new FragmentYilianBinding((ScrollView) rootView, btn4gFetchMountpoints,
          btn4gImportFromPhone, btn4gPickPoint, btn4gStart, btnBtConnect, btnBtDisconnect, btnClear,
          btnComClose, btnComOpen, btnFilterAll, btnFilterNmea, btnFilterRtcm, btnFormat,
          btnMode4gBase, btnMode4gRover, btnModeHandheld, btnModeNongfu, btnNetConnect,
          btnNetDisconnect, btnPause, btnReadSn, btnSend, cardBluetooth, cardBridge, cardMonitor,
          cardSend, cardSerial, chip4gServerCustom, chip4gServerDiytk, chip4gServerHd,
          chip4gServerSitooli, chipGroup4gCasterServer, et4gAlt, et4gAntH, et4gCasterHost,
          et4gCasterMount, et4gCasterPass, et4gCasterPort, et4gHttpPort, et4gLat, et4gLon,
          et4gRoverHost, et4gRoverPass, et4gRoverPort, et4gRoverUser, etSend, etServerHost,
          etServerPort, etSn, layout4gAction, layout4gBasePanel, layout4gHttpPort, layout4gKnown,
          layout4gRoverPanel, rb4gAutoSurvey, rb4gKnownPoint, rg4gBaseMode, scMonitor,
          spSendTarget, spinner4gMount, swBridge, tgLogFilter, tgMode, tv4gDetail, tv4gState,
          tvBridgeStatus, tvBtDevice, tvBtStatus, tvComDevice, tvComStatus, tvModeDesc, tvMonitor,
          tvNetStatus, tvPairStatus);
    }
    // Reached only through a break. getResourceName turns the numeric id into its full name, so a
    // missing btn_bt_connect gives a name of the form <package>:id/btn_bt_connect and the message
    // names the view instead of a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps the @NonNull contract of bind and of both inflate
    // overloads; the message carries only the first missing id in the order above.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

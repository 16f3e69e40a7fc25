/*
 * Turns the fragment_ntrip layout into typed, non-null view references so callers can reach its
 * widgets without their own lookups. The inflate overloads build the view tree from the layout
 * resource, optionally add it to a parent, and pass its root to bind. bind can also be called on a
 * tree inflated elsewhere. It looks up each required id in a fixed sequence and throws a
 * NullPointerException naming the first id it cannot find. Otherwise it hands the found views and
 * the root, cast to NestedScrollView, to the private constructor, and the instance never changes
 * after that.
 */
package com.fenritor.bluetooth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.fenritor.bluetooth.R;

/**
 * Instances come only from bind, because the constructor is private; both inflate overloads also
 * end in bind. A binding references every bound view, so keeping it alive after its tree is
 * discarded keeps all those views reachable too.
 */
public final class FragmentNtripBinding implements ViewBinding {
    /**
     * Root of the bound tree, stored as the NestedScrollView that bind got by casting its
     * argument. It is private and read only through getRoot. Unlike the public fields, it is the
     * tree passed in, not a descendant found by id.
     */
    @NonNull
    private final NestedScrollView rootView;

    /**
     * Each public field below is final and marked non-null, and the constructor assigns it exactly
     * once from a lookup in bind. bind returns an instance only after every lookup has succeeded,
     * so a field never holds null and never changes for the life of the binding.
     */
    @NonNull
    public final MaterialButton btnChannelDevice;

    /**
     * Same type as btnChannelDevice and next to it in every list, so swapping the two in the
     * constructor call would still compile. Only the id-based lookup in bind ties each field to
     * its view, so argument order is what keeps them apart.
     */
    @NonNull
    public final MaterialButton btnChannelPhone;

    @NonNull
    public final MaterialButton btnConnectNtrip;

    /**
     * Declared as TextView, although its name starts with btn like the MaterialButton fields
     * around it. bind looks it up with a TextView target, so any TextView subclass at that id
     * binds, and only TextView methods are available on it without a cast.
     */
    @NonNull
    public final TextView btnCopyLanPwd;

    /**
     * From here through btnStartCaster, each btn field is a MaterialButton. If the layout put a
     * plain Button at one of these ids, bind would fail with a ClassCastException rather than the
     * missing-view exception, because the cast happens when the lookup result is assigned.
     */
    @NonNull
    public final MaterialButton btnEspConnectWifi;

    @NonNull
    public final MaterialButton btnEspImportCaster;

    @NonNull
    public final MaterialButton btnEspPickFromLibrary;

    @NonNull
    public final MaterialButton btnEspRefresh;

    @NonNull
    public final MaterialButton btnEspSaveAp;

    @NonNull
    public final MaterialButton btnEspSaveCaster;

    @NonNull
    public final MaterialButton btnEspStartBase;

    @NonNull
    public final MaterialButton btnFetchMountpoints;

    @NonNull
    public final MaterialButton btnLanHotspotPwd;

    @NonNull
    public final MaterialButton btnLanHotspotToggle;

    @NonNull
    public final MaterialButton btnLanSelfTest;

    @NonNull
    public final MaterialButton btnLanWifiQr;

    @NonNull
    public final MaterialButton btnOtaCheck;

    @NonNull
    public final MaterialButton btnOtaUpgrade;

    @NonNull
    public final MaterialButton btnPasteParse;

    @NonNull
    public final MaterialButton btnPickKnownFromLibrary;

    @NonNull
    public final MaterialButton btnStartCaster;

    /**
     * The three checkbox fields use MaterialCheckBox. Their checked state lives in the view, not
     * in the binding, so reading it through these fields gives the current value, not a snapshot
     * taken when bind ran.
     */
    @NonNull
    public final MaterialCheckBox cbForwardData;

    @NonNull
    public final MaterialCheckBox cbLanDiff;

    @NonNull
    public final MaterialCheckBox cbNetDiff;

    /**
     * Four Chip fields share the chipEspServer prefix and four more the chipServer prefix. bind
     * binds each chip on its own by id, and nothing here links a chip to either ChipGroup field,
     * so group membership comes only from how the layout nests them.
     */
    @NonNull
    public final Chip chipEspServerCustom;

    @NonNull
    public final Chip chipEspServerDiytk;

    @NonNull
    public final Chip chipEspServerHd;

    @NonNull
    public final Chip chipEspServerSitooli;

    /**
     * Both ChipGroup fields are bound by id just like leaf views. A group and the chips inside it
     * are therefore separate references into the same subtree.
     */
    @NonNull
    public final ChipGroup chipGroupCasterServer;

    @NonNull
    public final ChipGroup chipGroupEspCasterServer;

    @NonNull
    public final Chip chipServerCustom;

    @NonNull
    public final Chip chipServerDiytk;

    @NonNull
    public final Chip chipServerHd;

    @NonNull
    public final Chip chipServerSitooli;

    /**
     * The AppCompatEditText fields from here through etUsername each refer to the live widget.
     * Reading text through one returns what the widget holds at the moment of the call, not what
     * it held when bind ran.
     */
    @NonNull
    public final AppCompatEditText etAltitude;

    @NonNull
    public final AppCompatEditText etAntennaHeight;

    @NonNull
    public final AppCompatEditText etCasterHost;

    @NonNull
    public final AppCompatEditText etCasterMountpoint;

    @NonNull
    public final AppCompatEditText etCasterPassword;

    @NonNull
    public final AppCompatEditText etCasterPort;

    @NonNull
    public final AppCompatEditText etEspAntH;

    @NonNull
    public final AppCompatEditText etEspApPsk;

    @NonNull
    public final AppCompatEditText etEspApSsid;

    @NonNull
    public final AppCompatEditText etEspCasterHost;

    @NonNull
    public final AppCompatEditText etEspCasterMount;

    @NonNull
    public final AppCompatEditText etEspCasterPass;

    @NonNull
    public final AppCompatEditText etEspCasterPort;

    @NonNull
    public final AppCompatEditText etEspKnownAlt;

    @NonNull
    public final AppCompatEditText etEspKnownE;

    @NonNull
    public final AppCompatEditText etEspKnownH;

    @NonNull
    public final AppCompatEditText etEspKnownLat;

    @NonNull
    public final AppCompatEditText etEspKnownLon;

    @NonNull
    public final AppCompatEditText etEspKnownN;

    @NonNull
    public final AppCompatEditText etEspLanPass;

    @NonNull
    public final AppCompatEditText etEspPsk;

    @NonNull
    public final AppCompatEditText etEspSsid;

    @NonNull
    public final AppCompatEditText etGeoidN;

    @NonNull
    public final AppCompatEditText etHost;

    @NonNull
    public final AppCompatEditText etLanAccount;

    @NonNull
    public final AppCompatEditText etLanMount;

    @NonNull
    public final AppCompatEditText etLanPass;

    @NonNull
    public final AppCompatEditText etLanPort;

    /**
     * Six separate AppCompatEditText references follow, each to its own widget. The binding
     * records no relation among them and combines none of their values.
     */
    @NonNull
    public final AppCompatEditText etLatDeg;

    @NonNull
    public final AppCompatEditText etLatMin;

    @NonNull
    public final AppCompatEditText etLatSec;

    @NonNull
    public final AppCompatEditText etLonDeg;

    @NonNull
    public final AppCompatEditText etLonMin;

    @NonNull
    public final AppCompatEditText etLonSec;

    @NonNull
    public final AppCompatEditText etPassword;

    @NonNull
    public final AppCompatEditText etPort;

    @NonNull
    public final AppCompatEditText etUsername;

    /**
     * The only ImageView in the binding. It is typed as the framework class, so any ImageView
     * subclass the layout uses at this id still binds.
     */
    @NonNull
    public final ImageView ivEspBleSignal;

    /**
     * Cards are typed as MaterialCardView and panels as LinearLayout. These container fields are
     * bound like leaf views, so hiding a container hides its whole subtree on screen while the
     * binding's references to the views inside it stay valid.
     */
    @NonNull
    public final MaterialCardView layoutApCard;

    @NonNull
    public final LinearLayout layoutDevicePanel;

    @NonNull
    public final LinearLayout layoutEspBaseArea;

    @NonNull
    public final LinearLayout layoutEspKnownBL;

    @NonNull
    public final LinearLayout layoutEspKnownBase;

    @NonNull
    public final LinearLayout layoutEspKnownNE;

    @NonNull
    public final LinearLayout layoutEspStatusDetail;

    @NonNull
    public final LinearLayout layoutKnownPoint;

    @NonNull
    public final MaterialCardView layoutLanDiffCard;

    @NonNull
    public final LinearLayout layoutNetDiffConfig;

    /**
     * layoutPhoneAdvanced is a LinearLayout while layoutPhoneAdvancedCard, next to it, is a
     * MaterialCardView. The two share a stem, but each type here follows the layout's widget
     * class, not the name.
     */
    @NonNull
    public final LinearLayout layoutPhoneAdvanced;

    @NonNull
    public final MaterialCardView layoutPhoneAdvancedCard;

    @NonNull
    public final MaterialCardView layoutPhoneBaseCard;

    @NonNull
    public final LinearLayout layoutPhonePanel;

    @NonNull
    public final MaterialCardView layoutPhoneRoverCard;

    @NonNull
    public final MaterialCardView layoutServerCard;

    @NonNull
    public final MaterialCardView layoutWifiCard;

    /**
     * Typed as the framework ProgressBar. Its progress value is kept by the view itself; the
     * binding holds no state beyond the reference.
     */
    @NonNull
    public final ProgressBar pbOtaProgress;

    /**
     * rbAutoSurvey and rbKnownPoint are MaterialRadioButton, while the other rb fields are plain
     * RadioButton. bind uses each field's own type as the lookup target, so changing a widget's
     * class in the layout means changing its type here, in the constructor and in bind together.
     */
    @NonNull
    public final MaterialRadioButton rbAutoSurvey;

    @NonNull
    public final RadioButton rbEspBase;

    @NonNull
    public final RadioButton rbEspCoordBL;

    @NonNull
    public final RadioButton rbEspCoordNE;

    @NonNull
    public final RadioButton rbEspFreeBase;

    @NonNull
    public final RadioButton rbEspKnownBase;

    @NonNull
    public final RadioButton rbEspRover;

    @NonNull
    public final MaterialRadioButton rbKnownPoint;

    @NonNull
    public final RadioButton rbPhoneBase;

    @NonNull
    public final RadioButton rbPhoneRover;

    /**
     * The five RadioGroup fields are bound separately from the radio buttons. A group's checked id
     * uses the same R.id values that bind uses to find those buttons, so the two can be compared
     * directly.
     */
    @NonNull
    public final RadioGroup rgBaseMode;

    @NonNull
    public final RadioGroup rgEspBaseMode;

    @NonNull
    public final RadioGroup rgEspCoordType;

    @NonNull
    public final RadioGroup rgEspRole;

    @NonNull
    public final RadioGroup rgPhoneRole;

    /**
     * Typed as AutoCompleteTextView despite the spinner prefix. bind uses that type as the lookup
     * target, so Spinner methods are not available on this field.
     */
    @NonNull
    public final AutoCompleteTextView spinnerMountpoint;

    /**
     * Uses the framework Switch. A layout that put a class not extending android.widget.Switch at
     * this id would make bind throw ClassCastException at this lookup.
     */
    @NonNull
    public final Switch swEspRadioPower;

    /**
     * A MaterialButtonToggleGroup, bound separately from btnChannelDevice and btnChannelPhone. The
     * binding does not record whether those buttons sit inside this group.
     */
    @NonNull
    public final MaterialButtonToggleGroup tgNtripChannel;

    /**
     * From here to the end, the fields are typed as the framework TextView. Any TextView subclass
     * at these ids binds, so changing the widget class in the layout goes unnoticed here.
     */
    @NonNull
    public final TextView tvBytesReceived;

    @NonNull
    public final TextView tvCasterAddress;

    @NonNull
    public final TextView tvCasterBytesSent;

    @NonNull
    public final TextView tvCasterStatus;

    @NonNull
    public final TextView tvEspAp;

    @NonNull
    public final TextView tvEspApClient;

    @NonNull
    public final TextView tvEspBle;

    @NonNull
    public final TextView tvEspFirmware;

    @NonNull
    public final TextView tvEspGps;

    @NonNull
    public final TextView tvEspIp;

    @NonNull
    public final TextView tvEspKnownPreview;

    @NonNull
    public final TextView tvEspMode;

    @NonNull
    public final TextView tvEspNtrip;

    @NonNull
    public final TextView tvEspServerCardTitle;

    /**
     * Typed as TextView although named as a toggle. It offers only TextView methods, and the
     * binding attaches no listener to it or to any other view.
     */
    @NonNull
    public final TextView tvEspStatusToggle;

    @NonNull
    public final TextView tvEspUpdated;

    @NonNull
    public final TextView tvEspWifi;

    @NonNull
    public final TextView tvGgaSentence;

    @NonNull
    public final TextView tvLanAccessInfo;

    @NonNull
    public final TextView tvLanBytesSent;

    @NonNull
    public final TextView tvLanCasterStatus;

    @NonNull
    public final TextView tvLanClientCount;

    @NonNull
    public final TextView tvLanHotspotIp;

    @NonNull
    public final TextView tvLanHotspotPassword;

    @NonNull
    public final TextView tvLanHotspotSsid;

    @NonNull
    public final TextView tvLanHotspotStatus;

    @NonNull
    public final TextView tvLanLog;

    @NonNull
    public final TextView tvNtripStatus;

    @NonNull
    public final TextView tvOtaCurrent;

    @NonNull
    public final TextView tvOtaStatus;

    @NonNull
    public final TextView tvPhoneAdvancedToggle;

    /**
     * Last field. Its lookup is also the last in bind, so this view is checked only after every
     * other required view has been found.
     */
    @NonNull
    public final TextView tvPhoneModeState;

    /**
     * Private, so only bind builds instances. It performs no null checks, because bind has already
     * rejected null for every view argument. Every view arrives by position, so the parameter
     * order here must match both the assignments below and the argument list in bind.
     */
    private FragmentNtripBinding(@NonNull NestedScrollView rootView,
            @NonNull MaterialButton btnChannelDevice, @NonNull MaterialButton btnChannelPhone,
            @NonNull MaterialButton btnConnectNtrip, @NonNull TextView btnCopyLanPwd,
            @NonNull MaterialButton btnEspConnectWifi, @NonNull MaterialButton btnEspImportCaster,
            @NonNull MaterialButton btnEspPickFromLibrary, @NonNull MaterialButton btnEspRefresh,
            @NonNull MaterialButton btnEspSaveAp, @NonNull MaterialButton btnEspSaveCaster,
            @NonNull MaterialButton btnEspStartBase, @NonNull MaterialButton btnFetchMountpoints,
            @NonNull MaterialButton btnLanHotspotPwd, @NonNull MaterialButton btnLanHotspotToggle,
            @NonNull MaterialButton btnLanSelfTest, @NonNull MaterialButton btnLanWifiQr,
            @NonNull MaterialButton btnOtaCheck, @NonNull MaterialButton btnOtaUpgrade,
            @NonNull MaterialButton btnPasteParse, @NonNull MaterialButton btnPickKnownFromLibrary,
            @NonNull MaterialButton btnStartCaster, @NonNull MaterialCheckBox cbForwardData,
            @NonNull MaterialCheckBox cbLanDiff, @NonNull MaterialCheckBox cbNetDiff,
            @NonNull Chip chipEspServerCustom, @NonNull Chip chipEspServerDiytk,
            @NonNull Chip chipEspServerHd, @NonNull Chip chipEspServerSitooli,
            @NonNull ChipGroup chipGroupCasterServer, @NonNull ChipGroup chipGroupEspCasterServer,
            @NonNull Chip chipServerCustom, @NonNull Chip chipServerDiytk,
            @NonNull Chip chipServerHd, @NonNull Chip chipServerSitooli,
            @NonNull AppCompatEditText etAltitude, @NonNull AppCompatEditText etAntennaHeight,
            @NonNull AppCompatEditText etCasterHost, @NonNull AppCompatEditText etCasterMountpoint,
            @NonNull AppCompatEditText etCasterPassword, @NonNull AppCompatEditText etCasterPort,
            @NonNull AppCompatEditText etEspAntH, @NonNull AppCompatEditText etEspApPsk,
            @NonNull AppCompatEditText etEspApSsid, @NonNull AppCompatEditText etEspCasterHost,
            @NonNull AppCompatEditText etEspCasterMount, @NonNull AppCompatEditText etEspCasterPass,
            @NonNull AppCompatEditText etEspCasterPort, @NonNull AppCompatEditText etEspKnownAlt,
            @NonNull AppCompatEditText etEspKnownE, @NonNull AppCompatEditText etEspKnownH,
            @NonNull AppCompatEditText etEspKnownLat, @NonNull AppCompatEditText etEspKnownLon,
            @NonNull AppCompatEditText etEspKnownN, @NonNull AppCompatEditText etEspLanPass,
            @NonNull AppCompatEditText etEspPsk, @NonNull AppCompatEditText etEspSsid,
            @NonNull AppCompatEditText etGeoidN, @NonNull AppCompatEditText etHost,
            @NonNull AppCompatEditText etLanAccount, @NonNull AppCompatEditText etLanMount,
            @NonNull AppCompatEditText etLanPass, @NonNull AppCompatEditText etLanPort,
            @NonNull AppCompatEditText etLatDeg, @NonNull AppCompatEditText etLatMin,
            @NonNull AppCompatEditText etLatSec, @NonNull AppCompatEditText etLonDeg,
            @NonNull AppCompatEditText etLonMin, @NonNull AppCompatEditText etLonSec,
            @NonNull AppCompatEditText etPassword, @NonNull AppCompatEditText etPort,
            @NonNull AppCompatEditText etUsername, @NonNull ImageView ivEspBleSignal,
            @NonNull MaterialCardView layoutApCard, @NonNull LinearLayout layoutDevicePanel,
            @NonNull LinearLayout layoutEspBaseArea, @NonNull LinearLayout layoutEspKnownBL,
            @NonNull LinearLayout layoutEspKnownBase, @NonNull LinearLayout layoutEspKnownNE,
            @NonNull LinearLayout layoutEspStatusDetail, @NonNull LinearLayout layoutKnownPoint,
            @NonNull MaterialCardView layoutLanDiffCard, @NonNull LinearLayout layoutNetDiffConfig,
            @NonNull LinearLayout layoutPhoneAdvanced,
            @NonNull MaterialCardView layoutPhoneAdvancedCard,
            @NonNull MaterialCardView layoutPhoneBaseCard, @NonNull LinearLayout layoutPhonePanel,
            @NonNull MaterialCardView layoutPhoneRoverCard,
            @NonNull MaterialCardView layoutServerCard, @NonNull MaterialCardView layoutWifiCard,
            @NonNull ProgressBar pbOtaProgress, @NonNull MaterialRadioButton rbAutoSurvey,
            @NonNull RadioButton rbEspBase, @NonNull RadioButton rbEspCoordBL,
            @NonNull RadioButton rbEspCoordNE, @NonNull RadioButton rbEspFreeBase,
            @NonNull RadioButton rbEspKnownBase, @NonNull RadioButton rbEspRover,
            @NonNull MaterialRadioButton rbKnownPoint, @NonNull RadioButton rbPhoneBase,
            @NonNull RadioButton rbPhoneRover, @NonNull RadioGroup rgBaseMode,
            @NonNull RadioGroup rgEspBaseMode, @NonNull RadioGroup rgEspCoordType,
            @NonNull RadioGroup rgEspRole, @NonNull RadioGroup rgPhoneRole,
            @NonNull AutoCompleteTextView spinnerMountpoint, @NonNull Switch swEspRadioPower,
            @NonNull MaterialButtonToggleGroup tgNtripChannel, @NonNull TextView tvBytesReceived,
            @NonNull TextView tvCasterAddress, @NonNull TextView tvCasterBytesSent,
            @NonNull TextView tvCasterStatus, @NonNull TextView tvEspAp,
            @NonNull TextView tvEspApClient, @NonNull TextView tvEspBle,
            @NonNull TextView tvEspFirmware, @NonNull TextView tvEspGps, @NonNull TextView tvEspIp,
            @NonNull TextView tvEspKnownPreview, @NonNull TextView tvEspMode,
            @NonNull TextView tvEspNtrip, @NonNull TextView tvEspServerCardTitle,
            @NonNull TextView tvEspStatusToggle, @NonNull TextView tvEspUpdated,
            @NonNull TextView tvEspWifi, @NonNull TextView tvGgaSentence,
            @NonNull TextView tvLanAccessInfo, @NonNull TextView tvLanBytesSent,
            @NonNull TextView tvLanCasterStatus, @NonNull TextView tvLanClientCount,
            @NonNull TextView tvLanHotspotIp, @NonNull TextView tvLanHotspotPassword,
            @NonNull TextView tvLanHotspotSsid, @NonNull TextView tvLanHotspotStatus,
            @NonNull TextView tvLanLog, @NonNull TextView tvNtripStatus,
            @NonNull TextView tvOtaCurrent, @NonNull TextView tvOtaStatus,
            @NonNull TextView tvPhoneAdvancedToggle, @NonNull TextView tvPhoneModeState) {
        // Assigned first, and the only reference that does not come from a findChildViewById
        // lookup.
        this.rootView = rootView;
        // From here on, each assignment copies one parameter into the same-named field. The
        // statements carry no logic, so a field can only end up referring to the wrong view
        // through a mismatch in argument order at the call in bind.
        this.btnChannelDevice = btnChannelDevice;
        this.btnChannelPhone = btnChannelPhone;
        this.btnConnectNtrip = btnConnectNtrip;
        // Assigned from a TextView parameter, matching its field type rather than the
        // MaterialButton type of its neighbours.
        this.btnCopyLanPwd = btnCopyLanPwd;
        this.btnEspConnectWifi = btnEspConnectWifi;
        this.btnEspImportCaster = btnEspImportCaster;
        this.btnEspPickFromLibrary = btnEspPickFromLibrary;
        this.btnEspRefresh = btnEspRefresh;
        this.btnEspSaveAp = btnEspSaveAp;
        this.btnEspSaveCaster = btnEspSaveCaster;
        this.btnEspStartBase = btnEspStartBase;
        this.btnFetchMountpoints = btnFetchMountpoints;
        this.btnLanHotspotPwd = btnLanHotspotPwd;
        this.btnLanHotspotToggle = btnLanHotspotToggle;
        this.btnLanSelfTest = btnLanSelfTest;
        this.btnLanWifiQr = btnLanWifiQr;
        this.btnOtaCheck = btnOtaCheck;
        this.btnOtaUpgrade = btnOtaUpgrade;
        this.btnPasteParse = btnPasteParse;
        this.btnPickKnownFromLibrary = btnPickKnownFromLibrary;
        this.btnStartCaster = btnStartCaster;
        this.cbForwardData = cbForwardData;
        this.cbLanDiff = cbLanDiff;
        this.cbNetDiff = cbNetDiff;
        // The chip assignments follow declaration order: the four chipEspServer chips, then both
        // ChipGroups, then the four chipServer chips. bind looks them up in the same sequence.
        this.chipEspServerCustom = chipEspServerCustom;
        this.chipEspServerDiytk = chipEspServerDiytk;
        this.chipEspServerHd = chipEspServerHd;
        this.chipEspServerSitooli = chipEspServerSitooli;
        this.chipGroupCasterServer = chipGroupCasterServer;
        this.chipGroupEspCasterServer = chipGroupEspCasterServer;
        this.chipServerCustom = chipServerCustom;
        this.chipServerDiytk = chipServerDiytk;
        this.chipServerHd = chipServerHd;
        this.chipServerSitooli = chipServerSitooli;
        // The AppCompatEditText assignments run from etAltitude to etUsername in one block. Adding
        // an edit text to the layout means adding a field, a parameter, an assignment, a lookup
        // and an argument, each at a matching position.
        this.etAltitude = etAltitude;
        this.etAntennaHeight = etAntennaHeight;
        this.etCasterHost = etCasterHost;
        this.etCasterMountpoint = etCasterMountpoint;
        this.etCasterPassword = etCasterPassword;
        this.etCasterPort = etCasterPort;
        this.etEspAntH = etEspAntH;
        this.etEspApPsk = etEspApPsk;
        this.etEspApSsid = etEspApSsid;
        this.etEspCasterHost = etEspCasterHost;
        this.etEspCasterMount = etEspCasterMount;
        this.etEspCasterPass = etEspCasterPass;
        this.etEspCasterPort = etEspCasterPort;
        this.etEspKnownAlt = etEspKnownAlt;
        this.etEspKnownE = etEspKnownE;
        this.etEspKnownH = etEspKnownH;
        this.etEspKnownLat = etEspKnownLat;
        this.etEspKnownLon = etEspKnownLon;
        this.etEspKnownN = etEspKnownN;
        this.etEspLanPass = etEspLanPass;
        this.etEspPsk = etEspPsk;
        this.etEspSsid = etEspSsid;
        this.etGeoidN = etGeoidN;
        this.etHost = etHost;
        this.etLanAccount = etLanAccount;
        this.etLanMount = etLanMount;
        this.etLanPass = etLanPass;
        this.etLanPort = etLanPort;
        this.etLatDeg = etLatDeg;
        this.etLatMin = etLatMin;
        this.etLatSec = etLatSec;
        this.etLonDeg = etLonDeg;
        this.etLonMin = etLonMin;
        this.etLonSec = etLonSec;
        this.etPassword = etPassword;
        this.etPort = etPort;
        this.etUsername = etUsername;
        this.ivEspBleSignal = ivEspBleSignal;
        this.layoutApCard = layoutApCard;
        this.layoutDevicePanel = layoutDevicePanel;
        this.layoutEspBaseArea = layoutEspBaseArea;
        this.layoutEspKnownBL = layoutEspKnownBL;
        this.layoutEspKnownBase = layoutEspKnownBase;
        this.layoutEspKnownNE = layoutEspKnownNE;
        this.layoutEspStatusDetail = layoutEspStatusDetail;
        this.layoutKnownPoint = layoutKnownPoint;
        this.layoutLanDiffCard = layoutLanDiffCard;
        this.layoutNetDiffConfig = layoutNetDiffConfig;
        this.layoutPhoneAdvanced = layoutPhoneAdvanced;
        this.layoutPhoneAdvancedCard = layoutPhoneAdvancedCard;
        this.layoutPhoneBaseCard = layoutPhoneBaseCard;
        this.layoutPhonePanel = layoutPhonePanel;
        this.layoutPhoneRoverCard = layoutPhoneRoverCard;
        this.layoutServerCard = layoutServerCard;
        this.layoutWifiCard = layoutWifiCard;
        this.pbOtaProgress = pbOtaProgress;
        this.rbAutoSurvey = rbAutoSurvey;
        this.rbEspBase = rbEspBase;
        this.rbEspCoordBL = rbEspCoordBL;
        this.rbEspCoordNE = rbEspCoordNE;
        this.rbEspFreeBase = rbEspFreeBase;
        this.rbEspKnownBase = rbEspKnownBase;
        this.rbEspRover = rbEspRover;
        this.rbKnownPoint = rbKnownPoint;
        this.rbPhoneBase = rbPhoneBase;
        this.rbPhoneRover = rbPhoneRover;
        this.rgBaseMode = rgBaseMode;
        this.rgEspBaseMode = rgEspBaseMode;
        this.rgEspCoordType = rgEspCoordType;
        this.rgEspRole = rgEspRole;
        this.rgPhoneRole = rgPhoneRole;
        // Receives the AutoCompleteTextView that bind found at R.id.spinnerMountpoint.
        this.spinnerMountpoint = spinnerMountpoint;
        this.swEspRadioPower = swEspRadioPower;
        this.tgNtripChannel = tgNtripChannel;
        this.tvBytesReceived = tvBytesReceived;
        this.tvCasterAddress = tvCasterAddress;
        this.tvCasterBytesSent = tvCasterBytesSent;
        this.tvCasterStatus = tvCasterStatus;
        this.tvEspAp = tvEspAp;
        this.tvEspApClient = tvEspApClient;
        this.tvEspBle = tvEspBle;
        this.tvEspFirmware = tvEspFirmware;
        this.tvEspGps = tvEspGps;
        this.tvEspIp = tvEspIp;
        this.tvEspKnownPreview = tvEspKnownPreview;
        this.tvEspMode = tvEspMode;
        this.tvEspNtrip = tvEspNtrip;
        this.tvEspServerCardTitle = tvEspServerCardTitle;
        this.tvEspStatusToggle = tvEspStatusToggle;
        this.tvEspUpdated = tvEspUpdated;
        this.tvEspWifi = tvEspWifi;
        this.tvGgaSentence = tvGgaSentence;
        this.tvLanAccessInfo = tvLanAccessInfo;
        this.tvLanBytesSent = tvLanBytesSent;
        this.tvLanCasterStatus = tvLanCasterStatus;
        this.tvLanClientCount = tvLanClientCount;
        this.tvLanHotspotIp = tvLanHotspotIp;
        this.tvLanHotspotPassword = tvLanHotspotPassword;
        this.tvLanHotspotSsid = tvLanHotspotSsid;
        this.tvLanHotspotStatus = tvLanHotspotStatus;
        this.tvLanLog = tvLanLog;
        this.tvNtripStatus = tvNtripStatus;
        this.tvOtaCurrent = tvOtaCurrent;
        this.tvOtaStatus = tvOtaStatus;
        this.tvPhoneAdvancedToggle = tvPhoneAdvancedToggle;
        // Final assignment. After it no field of the instance is written again, because every
        // field is final.
        this.tvPhoneModeState = tvPhoneModeState;
    }

    /**
     * Overrides ViewBinding.getRoot with the narrower NestedScrollView return type, so callers get
     * the scroll view without a cast. It returns the same object on every call.
     */
    @NonNull
    @Override
    public NestedScrollView getRoot() {
        // The same view that was passed to bind and cast there, not a copy.
        return rootView;
    }

    /**
     * One-argument form that passes a null parent. With no parent, the inflater has nothing to
     * build layout params from, so the root element's layout attributes are not applied at
     * inflation.
     */
    @NonNull
    public static FragmentNtripBinding inflate(@NonNull LayoutInflater inflater) {
        // Equivalent to inflate(inflater, null, false). Because attachToParent is false, the null
        // parent is never dereferenced.
        return inflate(inflater, null, false);
    }

    /**
     * Inflates fragment_ntrip under an optional parent and binds the result. parent may be null
     * only when attachToParent is false, because the true branch calls parent.addView directly.
     */
    @NonNull
    public static FragmentNtripBinding inflate(@NonNull LayoutInflater inflater,
          @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here, even when the caller asks to attach. Passing parent
        // still lets the inflater build layout params for the root from it; attaching is done by
        // hand below.
        View root = inflater.inflate(R.layout.fragment_ntrip, parent, false);
        // Only a true flag adds the root. For example, inflate(inflater, container, true) appends
        // the root as container's last child before binding, while inflate(inflater, container,
        // false) leaves container unchanged.
        if (attachToParent) {
            // addView with a single argument keeps the layout params the inflater already set on
            // root from parent, and places the root after any existing children.
            parent.addView(root);
        }
        // Binding happens after attaching. If a required view is missing, bind throws while root
        // is already a child of parent, so the caller gets no binding but parent keeps the added
        // view.
        return bind(root);
    }

    /**
     * Entry point for a tree that already exists. It inflates nothing and reads only views below
     * rootView, so it accepts a tree from inflate or from any other inflation, as long as the root
     * is a NestedScrollView containing every required id.
     */
    @NonNull
    public static FragmentNtripBinding bind(@NonNull View rootView) {
        // Each required child is looked up in turn; the first missing id is reported.
        int id;
        // Labeled block. Any break missingId skips the rest of the block, including the return,
        // and lands at the code that builds the exception. The only way to finish normally is the
        // return inside.
        missingId: {
            // id is written before each lookup, so when a break happens it still holds the id of
            // the lookup that failed. The message built after the block depends on this order of
            // steps.
            id = R.id.btnChannelDevice;
            // findChildViewById searches the subtrees of rootView's children and yields null when
            // nothing matches or when rootView is not a ViewGroup. Its type parameter is inferred
            // from this variable, so a view of an incompatible class at this id raises
            // ClassCastException here instead of taking the missing-view path.
            MaterialButton btnChannelDevice = ViewBindings.findChildViewById(rootView, id);
            // A null result ends the search. With btnChannelDevice absent, no further lookups run
            // and the exception names btnChannelDevice, even if later views are missing as well.
            if (btnChannelDevice == null) {
                break missingId;
            }

            // Example: with btnChannelDevice present and btnChannelPhone absent, id becomes
            // R.id.btnChannelPhone here. The lookup returns null, the break leaves id unchanged,
            // and the message after the block names btnChannelPhone.
            id = R.id.btnChannelPhone;
            MaterialButton btnChannelPhone = ViewBindings.findChildViewById(rootView, id);
            if (btnChannelPhone == null) {
                break missingId;
            }

            id = R.id.btnConnectNtrip;
            MaterialButton btnConnectNtrip = ViewBindings.findChildViewById(rootView, id);
            if (btnConnectNtrip == null) {
                break missingId;
            }

            id = R.id.btnCopyLanPwd;
            // The lookup target here is TextView, matching the field type. A MaterialButton at
            // this id would still bind, since MaterialButton is itself a TextView subclass.
            TextView btnCopyLanPwd = ViewBindings.findChildViewById(rootView, id);
            if (btnCopyLanPwd == null) {
                break missingId;
            }

            id = R.id.btnEspConnectWifi;
            // Each remaining lookup repeats one pattern: assign id, look up, break on null. Each
            // local is assigned once and later passed unchanged to the constructor.
            MaterialButton btnEspConnectWifi = ViewBindings.findChildViewById(rootView, id);
            if (btnEspConnectWifi == null) {
                break missingId;
            }

            id = R.id.btnEspImportCaster;
            MaterialButton btnEspImportCaster = ViewBindings.findChildViewById(rootView, id);
            if (btnEspImportCaster == null) {
                break missingId;
            }

            id = R.id.btnEspPickFromLibrary;
            MaterialButton btnEspPickFromLibrary = ViewBindings.findChildViewById(rootView, id);
            if (btnEspPickFromLibrary == null) {
                break missingId;
            }

            id = R.id.btnEspRefresh;
            MaterialButton btnEspRefresh = ViewBindings.findChildViewById(rootView, id);
            if (btnEspRefresh == null) {
                break missingId;
            }

            id = R.id.btnEspSaveAp;
            MaterialButton btnEspSaveAp = ViewBindings.findChildViewById(rootView, id);
            if (btnEspSaveAp == null) {
                break missingId;
            }

            id = R.id.btnEspSaveCaster;
            MaterialButton btnEspSaveCaster = ViewBindings.findChildViewById(rootView, id);
            if (btnEspSaveCaster == null) {
                break missingId;
            }

            id = R.id.btnEspStartBase;
            MaterialButton btnEspStartBase = ViewBindings.findChildViewById(rootView, id);
            if (btnEspStartBase == null) {
                break missingId;
            }

            id = R.id.btnFetchMountpoints;
            MaterialButton btnFetchMountpoints = ViewBindings.findChildViewById(rootView, id);
            if (btnFetchMountpoints == null) {
                break missingId;
            }

            id = R.id.btnLanHotspotPwd;
            MaterialButton btnLanHotspotPwd = ViewBindings.findChildViewById(rootView, id);
            if (btnLanHotspotPwd == null) {
                break missingId;
            }

            id = R.id.btnLanHotspotToggle;
            MaterialButton btnLanHotspotToggle = ViewBindings.findChildViewById(rootView, id);
            if (btnLanHotspotToggle == null) {
                break missingId;
            }

            id = R.id.btnLanSelfTest;
            MaterialButton btnLanSelfTest = ViewBindings.findChildViewById(rootView, id);
            if (btnLanSelfTest == null) {
                break missingId;
            }

            id = R.id.btnLanWifiQr;
            MaterialButton btnLanWifiQr = ViewBindings.findChildViewById(rootView, id);
            if (btnLanWifiQr == null) {
                break missingId;
            }

            id = R.id.btnOtaCheck;
            MaterialButton btnOtaCheck = ViewBindings.findChildViewById(rootView, id);
            if (btnOtaCheck == null) {
                break missingId;
            }

            id = R.id.btnOtaUpgrade;
            MaterialButton btnOtaUpgrade = ViewBindings.findChildViewById(rootView, id);
            if (btnOtaUpgrade == null) {
                break missingId;
            }

            id = R.id.btnPasteParse;
            MaterialButton btnPasteParse = ViewBindings.findChildViewById(rootView, id);
            if (btnPasteParse == null) {
                break missingId;
            }

            id = R.id.btnPickKnownFromLibrary;
            MaterialButton btnPickKnownFromLibrary = ViewBindings.findChildViewById(rootView, id);
            if (btnPickKnownFromLibrary == null) {
                break missingId;
            }

            id = R.id.btnStartCaster;
            MaterialButton btnStartCaster = ViewBindings.findChildViewById(rootView, id);
            if (btnStartCaster == null) {
                break missingId;
            }

            id = R.id.cbForwardData;
            // MaterialCheckBox target. A plain CheckBox at this id would fail the inferred cast,
            // because CheckBox is a superclass of MaterialCheckBox, not a subclass.
            MaterialCheckBox cbForwardData = ViewBindings.findChildViewById(rootView, id);
            if (cbForwardData == null) {
                break missingId;
            }

            id = R.id.cbLanDiff;
            MaterialCheckBox cbLanDiff = ViewBindings.findChildViewById(rootView, id);
            if (cbLanDiff == null) {
                break missingId;
            }

            id = R.id.cbNetDiff;
            MaterialCheckBox cbNetDiff = ViewBindings.findChildViewById(rootView, id);
            if (cbNetDiff == null) {
                break missingId;
            }

            id = R.id.chipEspServerCustom;
            // Chip lookups match by id only and do not check which ChipGroup holds the chip.
            // Moving a chip between groups in the layout leaves this code valid.
            Chip chipEspServerCustom = ViewBindings.findChildViewById(rootView, id);
            if (chipEspServerCustom == null) {
                break missingId;
            }

            id = R.id.chipEspServerDiytk;
            Chip chipEspServerDiytk = ViewBindings.findChildViewById(rootView, id);
            if (chipEspServerDiytk == null) {
                break missingId;
            }

            id = R.id.chipEspServerHd;
            Chip chipEspServerHd = ViewBindings.findChildViewById(rootView, id);
            if (chipEspServerHd == null) {
                break missingId;
            }

            id = R.id.chipEspServerSitooli;
            Chip chipEspServerSitooli = ViewBindings.findChildViewById(rootView, id);
            if (chipEspServerSitooli == null) {
                break missingId;
            }

            id = R.id.chipGroupCasterServer;
            // A ChipGroup is found the same way as a leaf view, because findViewById also matches
            // a ViewGroup by its own id.
            ChipGroup chipGroupCasterServer = ViewBindings.findChildViewById(rootView, id);
            if (chipGroupCasterServer == null) {
                break missingId;
            }

            id = R.id.chipGroupEspCasterServer;
            ChipGroup chipGroupEspCasterServer = ViewBindings.findChildViewById(rootView, id);
            if (chipGroupEspCasterServer == null) {
                break missingId;
            }

            id = R.id.chipServerCustom;
            Chip chipServerCustom = ViewBindings.findChildViewById(rootView, id);
            if (chipServerCustom == null) {
                break missingId;
            }

            id = R.id.chipServerDiytk;
            Chip chipServerDiytk = ViewBindings.findChildViewById(rootView, id);
            if (chipServerDiytk == null) {
                break missingId;
            }

            id = R.id.chipServerHd;
            Chip chipServerHd = ViewBindings.findChildViewById(rootView, id);
            if (chipServerHd == null) {
                break missingId;
            }

            id = R.id.chipServerSitooli;
            Chip chipServerSitooli = ViewBindings.findChildViewById(rootView, id);
            if (chipServerSitooli == null) {
                break missingId;
            }

            id = R.id.etAltitude;
            // AppCompatEditText target. A plain EditText at this id would fail the cast, while any
            // subclass of AppCompatEditText would pass.
            AppCompatEditText etAltitude = ViewBindings.findChildViewById(rootView, id);
            if (etAltitude == null) {
                break missingId;
            }

            id = R.id.etAntennaHeight;
            AppCompatEditText etAntennaHeight = ViewBindings.findChildViewById(rootView, id);
            if (etAntennaHeight == null) {
                break missingId;
            }

            id = R.id.etCasterHost;
            AppCompatEditText etCasterHost = ViewBindings.findChildViewById(rootView, id);
            if (etCasterHost == null) {
                break missingId;
            }

            id = R.id.etCasterMountpoint;
            AppCompatEditText etCasterMountpoint = ViewBindings.findChildViewById(rootView, id);
            if (etCasterMountpoint == null) {
                break missingId;
            }

            id = R.id.etCasterPassword;
            AppCompatEditText etCasterPassword = ViewBindings.findChildViewById(rootView, id);
            if (etCasterPassword == null) {
                break missingId;
            }

            id = R.id.etCasterPort;
            AppCompatEditText etCasterPort = ViewBindings.findChildViewById(rootView, id);
            if (etCasterPort == null) {
                break missingId;
            }

            id = R.id.etEspAntH;
            AppCompatEditText etEspAntH = ViewBindings.findChildViewById(rootView, id);
            if (etEspAntH == null) {
                break missingId;
            }

            id = R.id.etEspApPsk;
            AppCompatEditText etEspApPsk = ViewBindings.findChildViewById(rootView, id);
            if (etEspApPsk == null) {
                break missingId;
            }

            id = R.id.etEspApSsid;
            AppCompatEditText etEspApSsid = ViewBindings.findChildViewById(rootView, id);
            if (etEspApSsid == null) {
                break missingId;
            }

            id = R.id.etEspCasterHost;
            AppCompatEditText etEspCasterHost = ViewBindings.findChildViewById(rootView, id);
            if (etEspCasterHost == null) {
                break missingId;
            }

            id = R.id.etEspCasterMount;
            AppCompatEditText etEspCasterMount = ViewBindings.findChildViewById(rootView, id);
            if (etEspCasterMount == null) {
                break missingId;
            }

            id = R.id.etEspCasterPass;
            AppCompatEditText etEspCasterPass = ViewBindings.findChildViewById(rootView, id);
            if (etEspCasterPass == null) {
                break missingId;
            }

            id = R.id.etEspCasterPort;
            AppCompatEditText etEspCasterPort = ViewBindings.findChildViewById(rootView, id);
            if (etEspCasterPort == null) {
                break missingId;
            }

            id = R.id.etEspKnownAlt;
            AppCompatEditText etEspKnownAlt = ViewBindings.findChildViewById(rootView, id);
            if (etEspKnownAlt == null) {
                break missingId;
            }

            id = R.id.etEspKnownE;
            AppCompatEditText etEspKnownE = ViewBindings.findChildViewById(rootView, id);
            if (etEspKnownE == null) {
                break missingId;
            }

            id = R.id.etEspKnownH;
            AppCompatEditText etEspKnownH = ViewBindings.findChildViewById(rootView, id);
            if (etEspKnownH == null) {
                break missingId;
            }

            id = R.id.etEspKnownLat;
            AppCompatEditText etEspKnownLat = ViewBindings.findChildViewById(rootView, id);
            if (etEspKnownLat == null) {
                break missingId;
            }

            id = R.id.etEspKnownLon;
            AppCompatEditText etEspKnownLon = ViewBindings.findChildViewById(rootView, id);
            if (etEspKnownLon == null) {
                break missingId;
            }

            id = R.id.etEspKnownN;
            AppCompatEditText etEspKnownN = ViewBindings.findChildViewById(rootView, id);
            if (etEspKnownN == null) {
                break missingId;
            }

            id = R.id.etEspLanPass;
            AppCompatEditText etEspLanPass = ViewBindings.findChildViewById(rootView, id);
            if (etEspLanPass == null) {
                break missingId;
            }

            id = R.id.etEspPsk;
            AppCompatEditText etEspPsk = ViewBindings.findChildViewById(rootView, id);
            if (etEspPsk == null) {
                break missingId;
            }

            id = R.id.etEspSsid;
            AppCompatEditText etEspSsid = ViewBindings.findChildViewById(rootView, id);
            if (etEspSsid == null) {
                break missingId;
            }

            id = R.id.etGeoidN;
            AppCompatEditText etGeoidN = ViewBindings.findChildViewById(rootView, id);
            if (etGeoidN == null) {
                break missingId;
            }

            id = R.id.etHost;
            AppCompatEditText etHost = ViewBindings.findChildViewById(rootView, id);
            if (etHost == null) {
                break missingId;
            }

            id = R.id.etLanAccount;
            AppCompatEditText etLanAccount = ViewBindings.findChildViewById(rootView, id);
            if (etLanAccount == null) {
                break missingId;
            }

            id = R.id.etLanMount;
            AppCompatEditText etLanMount = ViewBindings.findChildViewById(rootView, id);
            if (etLanMount == null) {
                break missingId;
            }

            id = R.id.etLanPass;
            AppCompatEditText etLanPass = ViewBindings.findChildViewById(rootView, id);
            if (etLanPass == null) {
                break missingId;
            }

            id = R.id.etLanPort;
            AppCompatEditText etLanPort = ViewBindings.findChildViewById(rootView, id);
            if (etLanPort == null) {
                break missingId;
            }

            id = R.id.etLatDeg;
            AppCompatEditText etLatDeg = ViewBindings.findChildViewById(rootView, id);
            if (etLatDeg == null) {
                break missingId;
            }

            id = R.id.etLatMin;
            AppCompatEditText etLatMin = ViewBindings.findChildViewById(rootView, id);
            if (etLatMin == null) {
                break missingId;
            }

            id = R.id.etLatSec;
            AppCompatEditText etLatSec = ViewBindings.findChildViewById(rootView, id);
            if (etLatSec == null) {
                break missingId;
            }

            id = R.id.etLonDeg;
            AppCompatEditText etLonDeg = ViewBindings.findChildViewById(rootView, id);
            if (etLonDeg == null) {
                break missingId;
            }

            id = R.id.etLonMin;
            AppCompatEditText etLonMin = ViewBindings.findChildViewById(rootView, id);
            if (etLonMin == null) {
                break missingId;
            }

            id = R.id.etLonSec;
            AppCompatEditText etLonSec = ViewBindings.findChildViewById(rootView, id);
            if (etLonSec == null) {
                break missingId;
            }

            id = R.id.etPassword;
            AppCompatEditText etPassword = ViewBindings.findChildViewById(rootView, id);
            if (etPassword == null) {
                break missingId;
            }

            id = R.id.etPort;
            AppCompatEditText etPort = ViewBindings.findChildViewById(rootView, id);
            if (etPort == null) {
                break missingId;
            }

            id = R.id.etUsername;
            AppCompatEditText etUsername = ViewBindings.findChildViewById(rootView, id);
            if (etUsername == null) {
                break missingId;
            }

            id = R.id.ivEspBleSignal;
            // The single ImageView lookup. Any ImageView subclass, including AppCompatImageView,
            // satisfies it.
            ImageView ivEspBleSignal = ViewBindings.findChildViewById(rootView, id);
            if (ivEspBleSignal == null) {
                break missingId;
            }

            id = R.id.layoutApCard;
            // Cards resolve to MaterialCardView. A plain CardView at this id would fail the cast,
            // because MaterialCardView extends CardView rather than the reverse.
            MaterialCardView layoutApCard = ViewBindings.findChildViewById(rootView, id);
            if (layoutApCard == null) {
                break missingId;
            }

            id = R.id.layoutDevicePanel;
            // LinearLayout target. A container of another kind, such as a ConstraintLayout, at
            // this id would make the cast fail.
            LinearLayout layoutDevicePanel = ViewBindings.findChildViewById(rootView, id);
            if (layoutDevicePanel == null) {
                break missingId;
            }

            id = R.id.layoutEspBaseArea;
            LinearLayout layoutEspBaseArea = ViewBindings.findChildViewById(rootView, id);
            if (layoutEspBaseArea == null) {
                break missingId;
            }

            id = R.id.layoutEspKnownBL;
            LinearLayout layoutEspKnownBL = ViewBindings.findChildViewById(rootView, id);
            if (layoutEspKnownBL == null) {
                break missingId;
            }

            id = R.id.layoutEspKnownBase;
            LinearLayout layoutEspKnownBase = ViewBindings.findChildViewById(rootView, id);
            if (layoutEspKnownBase == null) {
                break missingId;
            }

            id = R.id.layoutEspKnownNE;
            LinearLayout layoutEspKnownNE = ViewBindings.findChildViewById(rootView, id);
            if (layoutEspKnownNE == null) {
                break missingId;
            }

            id = R.id.layoutEspStatusDetail;
            LinearLayout layoutEspStatusDetail = ViewBindings.findChildViewById(rootView, id);
            if (layoutEspStatusDetail == null) {
                break missingId;
            }

            id = R.id.layoutKnownPoint;
            LinearLayout layoutKnownPoint = ViewBindings.findChildViewById(rootView, id);
            if (layoutKnownPoint == null) {
                break missingId;
            }

            id = R.id.layoutLanDiffCard;
            MaterialCardView layoutLanDiffCard = ViewBindings.findChildViewById(rootView, id);
            if (layoutLanDiffCard == null) {
                break missingId;
            }

            id = R.id.layoutNetDiffConfig;
            LinearLayout layoutNetDiffConfig = ViewBindings.findChildViewById(rootView, id);
            if (layoutNetDiffConfig == null) {
                break missingId;
            }

            id = R.id.layoutPhoneAdvanced;
            LinearLayout layoutPhoneAdvanced = ViewBindings.findChildViewById(rootView, id);
            if (layoutPhoneAdvanced == null) {
                break missingId;
            }

            id = R.id.layoutPhoneAdvancedCard;
            MaterialCardView layoutPhoneAdvancedCard = ViewBindings.findChildViewById(rootView, id);
            if (layoutPhoneAdvancedCard == null) {
                break missingId;
            }

            id = R.id.layoutPhoneBaseCard;
            MaterialCardView layoutPhoneBaseCard = ViewBindings.findChildViewById(rootView, id);
            if (layoutPhoneBaseCard == null) {
                break missingId;
            }

            id = R.id.layoutPhonePanel;
            LinearLayout layoutPhonePanel = ViewBindings.findChildViewById(rootView, id);
            if (layoutPhonePanel == null) {
                break missingId;
            }

            id = R.id.layoutPhoneRoverCard;
            MaterialCardView layoutPhoneRoverCard = ViewBindings.findChildViewById(rootView, id);
            if (layoutPhoneRoverCard == null) {
                break missingId;
            }

            id = R.id.layoutServerCard;
            MaterialCardView layoutServerCard = ViewBindings.findChildViewById(rootView, id);
            if (layoutServerCard == null) {
                break missingId;
            }

            id = R.id.layoutWifiCard;
            MaterialCardView layoutWifiCard = ViewBindings.findChildViewById(rootView, id);
            if (layoutWifiCard == null) {
                break missingId;
            }

            id = R.id.pbOtaProgress;
            // ProgressBar target, which accepts the framework class and any of its subclasses.
            ProgressBar pbOtaProgress = ViewBindings.findChildViewById(rootView, id);
            if (pbOtaProgress == null) {
                break missingId;
            }

            id = R.id.rbAutoSurvey;
            // MaterialRadioButton target. This is stricter than the RadioButton lookups that
            // follow, which accept any RadioButton, including a MaterialRadioButton.
            MaterialRadioButton rbAutoSurvey = ViewBindings.findChildViewById(rootView, id);
            if (rbAutoSurvey == null) {
                break missingId;
            }

            id = R.id.rbEspBase;
            // RadioButton target. A MaterialRadioButton placed at this id in the layout would
            // still bind.
            RadioButton rbEspBase = ViewBindings.findChildViewById(rootView, id);
            if (rbEspBase == null) {
                break missingId;
            }

            id = R.id.rbEspCoordBL;
            RadioButton rbEspCoordBL = ViewBindings.findChildViewById(rootView, id);
            if (rbEspCoordBL == null) {
                break missingId;
            }

            id = R.id.rbEspCoordNE;
            RadioButton rbEspCoordNE = ViewBindings.findChildViewById(rootView, id);
            if (rbEspCoordNE == null) {
                break missingId;
            }

            id = R.id.rbEspFreeBase;
            RadioButton rbEspFreeBase = ViewBindings.findChildViewById(rootView, id);
            if (rbEspFreeBase == null) {
                break missingId;
            }

            id = R.id.rbEspKnownBase;
            RadioButton rbEspKnownBase = ViewBindings.findChildViewById(rootView, id);
            if (rbEspKnownBase == null) {
                break missingId;
            }

            id = R.id.rbEspRover;
            RadioButton rbEspRover = ViewBindings.findChildViewById(rootView, id);
            if (rbEspRover == null) {
                break missingId;
            }

            id = R.id.rbKnownPoint;
            MaterialRadioButton rbKnownPoint = ViewBindings.findChildViewById(rootView, id);
            if (rbKnownPoint == null) {
                break missingId;
            }

            id = R.id.rbPhoneBase;
            RadioButton rbPhoneBase = ViewBindings.findChildViewById(rootView, id);
            if (rbPhoneBase == null) {
                break missingId;
            }

            id = R.id.rbPhoneRover;
            RadioButton rbPhoneRover = ViewBindings.findChildViewById(rootView, id);
            if (rbPhoneRover == null) {
                break missingId;
            }

            id = R.id.rgBaseMode;
            // Each lookup searches the whole tree on its own, so the order of lookups does not
            // affect whether bind succeeds. It only decides which id the exception names when
            // several are missing.
            RadioGroup rgBaseMode = ViewBindings.findChildViewById(rootView, id);
            if (rgBaseMode == null) {
                break missingId;
            }

            id = R.id.rgEspBaseMode;
            RadioGroup rgEspBaseMode = ViewBindings.findChildViewById(rootView, id);
            if (rgEspBaseMode == null) {
                break missingId;
            }

            id = R.id.rgEspCoordType;
            RadioGroup rgEspCoordType = ViewBindings.findChildViewById(rootView, id);
            if (rgEspCoordType == null) {
                break missingId;
            }

            id = R.id.rgEspRole;
            RadioGroup rgEspRole = ViewBindings.findChildViewById(rootView, id);
            if (rgEspRole == null) {
                break missingId;
            }

            id = R.id.rgPhoneRole;
            RadioGroup rgPhoneRole = ViewBindings.findChildViewById(rootView, id);
            if (rgPhoneRole == null) {
                break missingId;
            }

            id = R.id.spinnerMountpoint;
            // AutoCompleteTextView target. A MaterialAutoCompleteTextView at this id would also
            // satisfy it, since it is a subclass.
            AutoCompleteTextView spinnerMountpoint = ViewBindings.findChildViewById(rootView, id);
            if (spinnerMountpoint == null) {
                break missingId;
            }

            id = R.id.swEspRadioPower;
            // Switch target. SwitchCompat and the Material switch classes do not extend
            // android.widget.Switch, so using one of them at this id would throw
            // ClassCastException here.
            Switch swEspRadioPower = ViewBindings.findChildViewById(rootView, id);
            if (swEspRadioPower == null) {
                break missingId;
            }

            id = R.id.tgNtripChannel;
            // MaterialButtonToggleGroup target, found by its own id like the other containers.
            MaterialButtonToggleGroup tgNtripChannel = ViewBindings.findChildViewById(rootView, id);
            if (tgNtripChannel == null) {
                break missingId;
            }

            id = R.id.tvBytesReceived;
            // TextView lookups from here on accept any TextView subclass, including buttons and
            // edit texts. A change of widget class at these ids therefore passes bind without
            // error.
            TextView tvBytesReceived = ViewBindings.findChildViewById(rootView, id);
            if (tvBytesReceived == null) {
                break missingId;
            }

            id = R.id.tvCasterAddress;
            TextView tvCasterAddress = ViewBindings.findChildViewById(rootView, id);
            if (tvCasterAddress == null) {
                break missingId;
            }

            id = R.id.tvCasterBytesSent;
            TextView tvCasterBytesSent = ViewBindings.findChildViewById(rootView, id);
            if (tvCasterBytesSent == null) {
                break missingId;
            }

            id = R.id.tvCasterStatus;
            TextView tvCasterStatus = ViewBindings.findChildViewById(rootView, id);
            if (tvCasterStatus == null) {
                break missingId;
            }

            id = R.id.tvEspAp;
            TextView tvEspAp = ViewBindings.findChildViewById(rootView, id);
            if (tvEspAp == null) {
                break missingId;
            }

            id = R.id.tvEspApClient;
            TextView tvEspApClient = ViewBindings.findChildViewById(rootView, id);
            if (tvEspApClient == null) {
                break missingId;
            }

            id = R.id.tvEspBle;
            TextView tvEspBle = ViewBindings.findChildViewById(rootView, id);
            if (tvEspBle == null) {
                break missingId;
            }

            id = R.id.tvEspFirmware;
            TextView tvEspFirmware = ViewBindings.findChildViewById(rootView, id);
            if (tvEspFirmware == null) {
                break missingId;
            }

            id = R.id.tvEspGps;
            TextView tvEspGps = ViewBindings.findChildViewById(rootView, id);
            if (tvEspGps == null) {
                break missingId;
            }

            id = R.id.tvEspIp;
            TextView tvEspIp = ViewBindings.findChildViewById(rootView, id);
            if (tvEspIp == null) {
                break missingId;
            }

            id = R.id.tvEspKnownPreview;
            TextView tvEspKnownPreview = ViewBindings.findChildViewById(rootView, id);
            if (tvEspKnownPreview == null) {
                break missingId;
            }

            id = R.id.tvEspMode;
            TextView tvEspMode = ViewBindings.findChildViewById(rootView, id);
            if (tvEspMode == null) {
                break missingId;
            }

            id = R.id.tvEspNtrip;
            TextView tvEspNtrip = ViewBindings.findChildViewById(rootView, id);
            if (tvEspNtrip == null) {
                break missingId;
            }

            id = R.id.tvEspServerCardTitle;
            TextView tvEspServerCardTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvEspServerCardTitle == null) {
                break missingId;
            }

            id = R.id.tvEspStatusToggle;
            TextView tvEspStatusToggle = ViewBindings.findChildViewById(rootView, id);
            if (tvEspStatusToggle == null) {
                break missingId;
            }

            id = R.id.tvEspUpdated;
            TextView tvEspUpdated = ViewBindings.findChildViewById(rootView, id);
            if (tvEspUpdated == null) {
                break missingId;
            }

            id = R.id.tvEspWifi;
            TextView tvEspWifi = ViewBindings.findChildViewById(rootView, id);
            if (tvEspWifi == null) {
                break missingId;
            }

            id = R.id.tvGgaSentence;
            TextView tvGgaSentence = ViewBindings.findChildViewById(rootView, id);
            if (tvGgaSentence == null) {
                break missingId;
            }

            id = R.id.tvLanAccessInfo;
            TextView tvLanAccessInfo = ViewBindings.findChildViewById(rootView, id);
            if (tvLanAccessInfo == null) {
                break missingId;
            }

            id = R.id.tvLanBytesSent;
            TextView tvLanBytesSent = ViewBindings.findChildViewById(rootView, id);
            if (tvLanBytesSent == null) {
                break missingId;
            }

            id = R.id.tvLanCasterStatus;
            TextView tvLanCasterStatus = ViewBindings.findChildViewById(rootView, id);
            if (tvLanCasterStatus == null) {
                break missingId;
            }

            id = R.id.tvLanClientCount;
            TextView tvLanClientCount = ViewBindings.findChildViewById(rootView, id);
            if (tvLanClientCount == null) {
                break missingId;
            }

            id = R.id.tvLanHotspotIp;
            TextView tvLanHotspotIp = ViewBindings.findChildViewById(rootView, id);
            if (tvLanHotspotIp == null) {
                break missingId;
            }

            id = R.id.tvLanHotspotPassword;
            TextView tvLanHotspotPassword = ViewBindings.findChildViewById(rootView, id);
            if (tvLanHotspotPassword == null) {
                break missingId;
            }

            id = R.id.tvLanHotspotSsid;
            TextView tvLanHotspotSsid = ViewBindings.findChildViewById(rootView, id);
            if (tvLanHotspotSsid == null) {
                break missingId;
            }

            id = R.id.tvLanHotspotStatus;
            TextView tvLanHotspotStatus = ViewBindings.findChildViewById(rootView, id);
            if (tvLanHotspotStatus == null) {
                break missingId;
            }

            id = R.id.tvLanLog;
            TextView tvLanLog = ViewBindings.findChildViewById(rootView, id);
            if (tvLanLog == null) {
                break missingId;
            }

            id = R.id.tvNtripStatus;
            TextView tvNtripStatus = ViewBindings.findChildViewById(rootView, id);
            if (tvNtripStatus == null) {
                break missingId;
            }

            id = R.id.tvOtaCurrent;
            TextView tvOtaCurrent = ViewBindings.findChildViewById(rootView, id);
            if (tvOtaCurrent == null) {
                break missingId;
            }

            id = R.id.tvOtaStatus;
            TextView tvOtaStatus = ViewBindings.findChildViewById(rootView, id);
            if (tvOtaStatus == null) {
                break missingId;
            }

            id = R.id.tvPhoneAdvancedToggle;
            TextView tvPhoneAdvancedToggle = ViewBindings.findChildViewById(rootView, id);
            if (tvPhoneAdvancedToggle == null) {
                break missingId;
            }

            id = R.id.tvPhoneModeState;
            // Last lookup. Reaching the statement after it means every required id was found.
            TextView tvPhoneModeState = ViewBindings.findChildViewById(rootView, id);
            if (tvPhoneModeState == null) {
                break missingId;
            }

            // rootView is cast only after every lookup has succeeded. If it is not a
            // NestedScrollView, bind throws ClassCastException here rather than the missing-view
            // exception. The arguments follow the constructor's parameter order exactly.
            return new FragmentNtripBinding((NestedScrollView) rootView, btnChannelDevice,
                    btnChannelPhone, btnConnectNtrip, btnCopyLanPwd, btnEspConnectWifi,
                    btnEspImportCaster, btnEspPickFromLibrary, btnEspRefresh, btnEspSaveAp,
                    btnEspSaveCaster, btnEspStartBase, btnFetchMountpoints, btnLanHotspotPwd,
                    btnLanHotspotToggle, btnLanSelfTest, btnLanWifiQr, btnOtaCheck, btnOtaUpgrade,
                    btnPasteParse, btnPickKnownFromLibrary, btnStartCaster, cbForwardData, cbLanDiff,
                    cbNetDiff, chipEspServerCustom, chipEspServerDiytk, chipEspServerHd,
                    chipEspServerSitooli, chipGroupCasterServer, chipGroupEspCasterServer,
                    chipServerCustom, chipServerDiytk, chipServerHd, chipServerSitooli, etAltitude,
                    etAntennaHeight, etCasterHost, etCasterMountpoint, etCasterPassword, etCasterPort,
                    etEspAntH, etEspApPsk, etEspApSsid, etEspCasterHost, etEspCasterMount,
                    etEspCasterPass, etEspCasterPort, etEspKnownAlt, etEspKnownE, etEspKnownH,
                    etEspKnownLat, etEspKnownLon, etEspKnownN, etEspLanPass, etEspPsk, etEspSsid,
                    etGeoidN, etHost, etLanAccount, etLanMount, etLanPass, etLanPort, etLatDeg,
                    etLatMin, etLatSec, etLonDeg, etLonMin, etLonSec, etPassword, etPort, etUsername,
                    ivEspBleSignal, layoutApCard, layoutDevicePanel, layoutEspBaseArea, layoutEspKnownBL,
                    layoutEspKnownBase, layoutEspKnownNE, layoutEspStatusDetail, layoutKnownPoint,
                    layoutLanDiffCard, layoutNetDiffConfig, layoutPhoneAdvanced,
                    layoutPhoneAdvancedCard, layoutPhoneBaseCard, layoutPhonePanel,
                    layoutPhoneRoverCard, layoutServerCard, layoutWifiCard, pbOtaProgress, rbAutoSurvey,
                    rbEspBase, rbEspCoordBL, rbEspCoordNE, rbEspFreeBase, rbEspKnownBase, rbEspRover,
                    rbKnownPoint, rbPhoneBase, rbPhoneRover, rgBaseMode, rgEspBaseMode, rgEspCoordType,
                    rgEspRole, rgPhoneRole, spinnerMountpoint, swEspRadioPower, tgNtripChannel,
                    tvBytesReceived, tvCasterAddress, tvCasterBytesSent, tvCasterStatus, tvEspAp,
                    tvEspApClient, tvEspBle, tvEspFirmware, tvEspGps, tvEspIp, tvEspKnownPreview,
                    tvEspMode, tvEspNtrip, tvEspServerCardTitle, tvEspStatusToggle, tvEspUpdated,
                    tvEspWifi, tvGgaSentence, tvLanAccessInfo, tvLanBytesSent, tvLanCasterStatus,
                    tvLanClientCount, tvLanHotspotIp, tvLanHotspotPassword, tvLanHotspotSsid,
                    tvLanHotspotStatus, tvLanLog, tvNtripStatus, tvOtaCurrent, tvOtaStatus,
                    tvPhoneAdvancedToggle, tvPhoneModeState);
        }
        // Reached only through a break. getResourceName returns the full name: an id entry
        // btnOtaCheck in this package gives com.fenritor.bluetooth:id/btnOtaCheck, so the message reads
        // "Missing required view with ID: com.fenritor.bluetooth:id/btnOtaCheck".
        String missingId = rootView.getResources().getResourceName(id);
        // Joins a fixed prefix with the resource name from the line above. No binding is returned
        // on this path and the views already found are dropped. The exception type is
        // NullPointerException, so it propagates from bind, or from inflate, unless the caller
        // catches that type.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Binds the views of the activity_main layout to typed final fields so callers can reach each one
 * without repeated lookups. Either inflate overload builds the view tree from
 * R.layout.activity_main, optionally adds it to a parent, and passes the root to bind. bind looks
 * up each required id under the root in a fixed order. It then either constructs the binding from
 * all of them or throws a NullPointerException naming the first id it could not find. The root
 * view must be a CoordinatorLayout because bind casts it, and the binding stores view references
 * and no other state.
 */
package com.fenritor.bluetooth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.tabs.TabLayout;
import com.fenritor.bluetooth.R;

/**
 * Final and built only through bind, so every instance holds a complete set of non-null views
 * found under one root view.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot with its concrete type, while every other view is a
   * public field that callers read directly.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Like every public view field below, this is set once in the constructor, and bind never passes
   * null here because a failed lookup throws before construction.
   */
  @NonNull
  public final MaterialButton btnConnect;

  @NonNull
  public final MaterialButton btnCoordinateFormat;

  @NonNull
  public final MaterialButton btnDisconnect;

  @NonNull
  public final MaterialButton btnDtuPower;

  @NonNull
  public final MaterialButton btnNmeaClear;

  @NonNull
  public final MaterialButton btnNmeaCopy;

  @NonNull
  public final MaterialButton btnNmeaPause;

  @NonNull
  public final MaterialButton btnScan;

  @NonNull
  public final MaterialCardView cardBluetoothStatus;

  @NonNull
  public final MaterialCardView cardCoordinate;

  @NonNull
  public final MaterialCardView cardEspStatus;

  @NonNull
  public final MaterialCardView cardNmeaLog;

  @NonNull
  public final MaterialCardView cardRtkStatus;

  @NonNull
  public final FrameLayout containerMainFragment;

  @NonNull
  public final ImageView ivSignalIcon;

  @NonNull
  public final LinearLayout layoutBottomActions;

  @NonNull
  public final NestedScrollView mainContent;

  @NonNull
  public final TabLayout tabMainNav;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvAccuracy;

  @NonNull
  public final TextView tvAgeOfDiff;

  @NonNull
  public final TextView tvAltitude;

  @NonNull
  public final TextView tvBluetoothStatus;

  @NonNull
  public final TextView tvDeviceAddress;

  @NonNull
  public final TextView tvDeviceName;

  @NonNull
  public final TextView tvDifferentialChannel;

  @NonNull
  public final TextView tvEspAp;

  @NonNull
  public final TextView tvEspFirmware;

  @NonNull
  public final TextView tvEspGps;

  @NonNull
  public final TextView tvEspHeaderStatus;

  @NonNull
  public final TextView tvEspNtrip;

  @NonNull
  public final TextView tvEspWifi;

  @NonNull
  public final TextView tvFixType;

  @NonNull
  public final TextView tvHdop;

  @NonNull
  public final TextView tvLatitude;

  @NonNull
  public final TextView tvLongitude;

  @NonNull
  public final TextView tvNmeaLog;

  @NonNull
  public final TextView tvSatelliteCount;

  /**
   * Private, so bind is the only way to create an instance. The parameters are positional: two
   * arguments of the same type, such as two TextViews, swapped at the call in bind would still
   * compile but would put each view in the other's field.
   */
  private ActivityMainBinding(@NonNull CoordinatorLayout rootView,
      @NonNull MaterialButton btnConnect, @NonNull MaterialButton btnCoordinateFormat,
      @NonNull MaterialButton btnDisconnect, @NonNull MaterialButton btnDtuPower,
      @NonNull MaterialButton btnNmeaClear, @NonNull MaterialButton btnNmeaCopy,
      @NonNull MaterialButton btnNmeaPause, @NonNull MaterialButton btnScan,
      @NonNull MaterialCardView cardBluetoothStatus, @NonNull MaterialCardView cardCoordinate,
      @NonNull MaterialCardView cardEspStatus, @NonNull MaterialCardView cardNmeaLog,
      @NonNull MaterialCardView cardRtkStatus, @NonNull FrameLayout containerMainFragment,
      @NonNull ImageView ivSignalIcon, @NonNull LinearLayout layoutBottomActions,
      @NonNull NestedScrollView mainContent, @NonNull TabLayout tabMainNav,
      @NonNull MaterialToolbar toolbar, @NonNull TextView tvAccuracy,
      @NonNull TextView tvAgeOfDiff, @NonNull TextView tvAltitude,
      @NonNull TextView tvBluetoothStatus, @NonNull TextView tvDeviceAddress,
      @NonNull TextView tvDeviceName, @NonNull TextView tvDifferentialChannel,
      @NonNull TextView tvEspAp, @NonNull TextView tvEspFirmware, @NonNull TextView tvEspGps,
      @NonNull TextView tvEspHeaderStatus, @NonNull TextView tvEspNtrip, @NonNull TextView tvEspWifi,
      @NonNull TextView tvFixType, @NonNull TextView tvHdop, @NonNull TextView tvLatitude,
      @NonNull TextView tvLongitude, @NonNull TextView tvNmeaLog,
      @NonNull TextView tvSatelliteCount) {
    // Plain assignments with no checks; the non-null guarantee comes entirely from bind.
    this.rootView = rootView;
    this.btnConnect = btnConnect;
    this.btnCoordinateFormat = btnCoordinateFormat;
    this.btnDisconnect = btnDisconnect;
    this.btnDtuPower = btnDtuPower;
    this.btnNmeaClear = btnNmeaClear;
    this.btnNmeaCopy = btnNmeaCopy;
    this.btnNmeaPause = btnNmeaPause;
    this.btnScan = btnScan;
    this.cardBluetoothStatus = cardBluetoothStatus;
    this.cardCoordinate = cardCoordinate;
    this.cardEspStatus = cardEspStatus;
    this.cardNmeaLog = cardNmeaLog;
    this.cardRtkStatus = cardRtkStatus;
    this.containerMainFragment = containerMainFragment;
    this.ivSignalIcon = ivSignalIcon;
    this.layoutBottomActions = layoutBottomActions;
    this.mainContent = mainContent;
    this.tabMainNav = tabMainNav;
    this.toolbar = toolbar;
    this.tvAccuracy = tvAccuracy;
    this.tvAgeOfDiff = tvAgeOfDiff;
    this.tvAltitude = tvAltitude;
    this.tvBluetoothStatus = tvBluetoothStatus;
    this.tvDeviceAddress = tvDeviceAddress;
    this.tvDeviceName = tvDeviceName;
    this.tvDifferentialChannel = tvDifferentialChannel;
    this.tvEspAp = tvEspAp;
    this.tvEspFirmware = tvEspFirmware;
    this.tvEspGps = tvEspGps;
    this.tvEspHeaderStatus = tvEspHeaderStatus;
    this.tvEspNtrip = tvEspNtrip;
    this.tvEspWifi = tvEspWifi;
    this.tvFixType = tvFixType;
    this.tvHdop = tvHdop;
    this.tvLatitude = tvLatitude;
    this.tvLongitude = tvLongitude;
    this.tvNmeaLog = tvNmeaLog;
    this.tvSatelliteCount = tvSatelliteCount;
  }

  /**
   * Narrows the View return type of ViewBinding.getRoot to CoordinatorLayout, so callers can use
   * coordinator features without a cast.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, as for an activity's content view; with no
   * parent, the inflater has nothing to build layout params from for the layout's root element.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false; with true and a null parent,
   * parent.addView throws a NullPointerException after inflation.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false stops the inflater from attaching, so inflate returns the layout's own root
    // rather than parent, while parent still supplies the root's layout params.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // Attaching here, after inflation, gives the same tree as inflating with attachment but keeps
    // root pointing at the layout's own root for bind.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attachment, so a missing view throws while root is already inside
    // parent.
    return bind(root);
  }

  /**
   * Takes the root of an activity_main tree, checks every required view before building anything,
   * and never returns null; a missing view or a root of another type ends in an exception.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which is reported below.
    int id;
    // A labeled block: the success path returns from inside it, so the code after the block runs
    // only after a break.
    missingId: {
      // id is set before each lookup, so at a break it still holds the id that failed.
      id = R.id.btn_connect;
      MaterialButton btnConnect = ViewBindings.findChildViewById(rootView, id);
      if (btnConnect == null) {
        break missingId;
      }

      id = R.id.btn_coordinate_format;
      MaterialButton btnCoordinateFormat = ViewBindings.findChildViewById(rootView, id);
      if (btnCoordinateFormat == null) {
        break missingId;
      }

      id = R.id.btn_disconnect;
      MaterialButton btnDisconnect = ViewBindings.findChildViewById(rootView, id);
      if (btnDisconnect == null) {
        break missingId;
      }

      id = R.id.btn_dtu_power;
      MaterialButton btnDtuPower = ViewBindings.findChildViewById(rootView, id);
      if (btnDtuPower == null) {
        break missingId;
      }

      id = R.id.btn_nmea_clear;
      MaterialButton btnNmeaClear = ViewBindings.findChildViewById(rootView, id);
      if (btnNmeaClear == null) {
        break missingId;
      }

      id = R.id.btn_nmea_copy;
      MaterialButton btnNmeaCopy = ViewBindings.findChildViewById(rootView, id);
      if (btnNmeaCopy == null) {
        break missingId;
      }

      id = R.id.btn_nmea_pause;
      MaterialButton btnNmeaPause = ViewBindings.findChildViewById(rootView, id);
      if (btnNmeaPause == null) {
        break missingId;
      }

      // Lookups follow the alphabetical order of the id names, so when several views are missing
      // the message names the first in that order: with both btn_scan and tv_hdop absent, it
      // reports btn_scan.
      id = R.id.btn_scan;
      MaterialButton btnScan = ViewBindings.findChildViewById(rootView, id);
      if (btnScan == null) {
        break missingId;
      }

      id = R.id.card_bluetooth_status;
      MaterialCardView cardBluetoothStatus = ViewBindings.findChildViewById(rootView, id);
      if (cardBluetoothStatus == null) {
        break missingId;
      }

      id = R.id.card_coordinate;
      MaterialCardView cardCoordinate = ViewBindings.findChildViewById(rootView, id);
      if (cardCoordinate == null) {
        break missingId;
      }

      id = R.id.card_esp_status;
      MaterialCardView cardEspStatus = ViewBindings.findChildViewById(rootView, id);
      if (cardEspStatus == null) {
        break missingId;
      }

      id = R.id.card_nmea_log;
      MaterialCardView cardNmeaLog = ViewBindings.findChildViewById(rootView, id);
      if (cardNmeaLog == null) {
        break missingId;
      }

      id = R.id.card_rtk_status;
      MaterialCardView cardRtkStatus = ViewBindings.findChildViewById(rootView, id);
      if (cardRtkStatus == null) {
        break missingId;
      }

      id = R.id.container_main_fragment;
      FrameLayout containerMainFragment = ViewBindings.findChildViewById(rootView, id);
      if (containerMainFragment == null) {
        break missingId;
      }

      id = R.id.iv_signal_icon;
      ImageView ivSignalIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivSignalIcon == null) {
        break missingId;
      }

      id = R.id.layout_bottom_actions;
      LinearLayout layoutBottomActions = ViewBindings.findChildViewById(rootView, id);
      if (layoutBottomActions == null) {
        break missingId;
      }

      // Views are found by id anywhere below rootView, not only among its direct children, so
      // nesting them inside cards or scroll containers does not affect the lookup.
      id = R.id.main_content;
      NestedScrollView mainContent = ViewBindings.findChildViewById(rootView, id);
      if (mainContent == null) {
        break missingId;
      }

      id = R.id.tab_main_nav;
      TabLayout tabMainNav = ViewBindings.findChildViewById(rootView, id);
      if (tabMainNav == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_accuracy;
      TextView tvAccuracy = ViewBindings.findChildViewById(rootView, id);
      if (tvAccuracy == null) {
        break missingId;
      }

      id = R.id.tv_age_of_diff;
      TextView tvAgeOfDiff = ViewBindings.findChildViewById(rootView, id);
      if (tvAgeOfDiff == null) {
        break missingId;
      }

      id = R.id.tv_altitude;
      TextView tvAltitude = ViewBindings.findChildViewById(rootView, id);
      if (tvAltitude == null) {
        break missingId;
      }

      id = R.id.tv_bluetooth_status;
      TextView tvBluetoothStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvBluetoothStatus == null) {
        break missingId;
      }

      id = R.id.tv_device_address;
      TextView tvDeviceAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceAddress == null) {
        break missingId;
      }

      id = R.id.tv_device_name;
      TextView tvDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceName == null) {
        break missingId;
      }

      id = R.id.tv_differential_channel;
      TextView tvDifferentialChannel = ViewBindings.findChildViewById(rootView, id);
      if (tvDifferentialChannel == null) {
        break missingId;
      }

      id = R.id.tv_esp_ap;
      TextView tvEspAp = ViewBindings.findChildViewById(rootView, id);
      if (tvEspAp == null) {
        break missingId;
      }

      id = R.id.tv_esp_firmware;
      TextView tvEspFirmware = ViewBindings.findChildViewById(rootView, id);
      if (tvEspFirmware == null) {
        break missingId;
      }

      id = R.id.tv_esp_gps;
      TextView tvEspGps = ViewBindings.findChildViewById(rootView, id);
      if (tvEspGps == null) {
        break missingId;
      }

      id = R.id.tv_esp_header_status;
      TextView tvEspHeaderStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvEspHeaderStatus == null) {
        break missingId;
      }

      id = R.id.tv_esp_ntrip;
      TextView tvEspNtrip = ViewBindings.findChildViewById(rootView, id);
      if (tvEspNtrip == null) {
        break missingId;
      }

      id = R.id.tv_esp_wifi;
      TextView tvEspWifi = ViewBindings.findChildViewById(rootView, id);
      if (tvEspWifi == null) {
        break missingId;
      }

      id = R.id.tv_fix_type;
      TextView tvFixType = ViewBindings.findChildViewById(rootView, id);
      if (tvFixType == null) {
        break missingId;
      }

      id = R.id.tv_hdop;
      TextView tvHdop = ViewBindings.findChildViewById(rootView, id);
      if (tvHdop == null) {
        break missingId;
      }

      id = R.id.tv_latitude;
      TextView tvLatitude = ViewBindings.findChildViewById(rootView, id);
      if (tvLatitude == null) {
        break missingId;
      }

      id = R.id.tv_longitude;
      TextView tvLongitude = ViewBindings.findChildViewById(rootView, id);
      if (tvLongitude == null) {
        break missingId;
      }

      id = R.id.tv_nmea_log;
      TextView tvNmeaLog = ViewBindings.findChildViewById(rootView, id);
      if (tvNmeaLog == null) {
        break missingId;
      }

      // Last required view; passing this check means every lookup above found its view.
      id = R.id.tv_satellite_count;
      TextView tvSatelliteCount = ViewBindings.findChildViewById(rootView, id);
      if (tvSatelliteCount == null) {
        break missingId;
      }

      // The cast to CoordinatorLayout happens only here, after all lookups, so a root of another
      // type with every id present fails with a ClassCastException rather than the missing-view
      // message. The argument order must match the constructor's parameter list.
      return new ActivityMainBinding((CoordinatorLayout) rootView, btnConnect, btnCoordinateFormat,
          btnDisconnect, btnDtuPower, btnNmeaClear, btnNmeaCopy, btnNmeaPause, btnScan,
          cardBluetoothStatus, cardCoordinate, cardEspStatus, cardNmeaLog, cardRtkStatus,
          containerMainFragment, ivSignalIcon, layoutBottomActions, mainContent, tabMainNav,
          toolbar, tvAccuracy, tvAgeOfDiff, tvAltitude, tvBluetoothStatus, tvDeviceAddress,
          tvDeviceName, tvDifferentialChannel, tvEspAp, tvEspFirmware, tvEspGps, tvEspHeaderStatus,
          tvEspNtrip, tvEspWifi, tvFixType, tvHdop, tvLatitude, tvLongitude, tvNmeaLog,
          tvSatelliteCount);
    }
    // The label missingId and this local variable share a name. Java keeps labels separate from
    // variables, so the two do not clash. getResourceName returns the form "package:type/entry",
    // e.g. "com.fenritor.bluetooth:id/btn_connect".
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is reported as a NullPointerException that carries the resolved name, so callers
    // learn which id was absent instead of meeting a later null dereference on a field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

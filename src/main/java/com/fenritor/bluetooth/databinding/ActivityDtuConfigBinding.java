/*
 * Gives typed access to the views of the activity_dtu_config layout. Either inflate overload loads
 * the layout and passes its root to bind. bind finds each required child by id in a fixed order
 * and calls the private constructor only when all 31 are found, so a returned binding never holds
 * a null view. A missing id stops the lookup at once and ends in a NullPointerException naming
 * that id, so a layout that drops or renames a view fails on the first bind rather than later at a
 * field access.
 */
package com.fenritor.bluetooth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.fenritor.bluetooth.R;

/**
 * Holds one final reference per required view, plus the root. Instances come only from bind, and
 * the constructor sets every field once; nothing reassigns them.
 */
public final class ActivityDtuConfigBinding implements ViewBinding {
  /**
   * The layout's top-level view. bind casts it to LinearLayout, so the layout's root element must
   * be one.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Eleven buttons, each bound from the layout id spelled the same as the field, for example
   * btnClearLog from R.id.btnClearLog.
   */
  @NonNull
  public final MaterialButton btnClearLog;

  @NonNull
  public final MaterialButton btnCsq;

  @NonNull
  public final MaterialButton btnEnterAt;

  @NonNull
  public final MaterialButton btnFactory;

  @NonNull
  public final MaterialButton btnProdInfo;

  @NonNull
  public final MaterialButton btnRead;

  @NonNull
  public final MaterialButton btnReboot;

  @NonNull
  public final MaterialButton btnRunSt;

  @NonNull
  public final MaterialButton btnSave;

  @NonNull
  public final MaterialButton btnScanConnect;

  @NonNull
  public final MaterialButton btnWrite;

  /**
   * Text inputs, looked up after the buttons; a missing one is reported only if every button
   * before it was found.
   */
  @NonNull
  public final EditText etAddress;

  @NonNull
  public final EditText etHeartData;

  @NonNull
  public final EditText etHeartTm;

  @NonNull
  public final EditText etPort;

  @NonNull
  public final EditText etRegData;

  /**
   * The scroll container read from R.id.scrollViewLog; like every field here, it is non-null once
   * construction finishes.
   */
  @NonNull
  public final ScrollView scrollViewLog;

  /**
   * Eleven spinners, looked up in the same alphabetical run by field name as the other views, from
   * spinnerChannel through spinnerWkmod.
   */
  @NonNull
  public final Spinner spinnerChannel;

  @NonNull
  public final Spinner spinnerHeartEn;

  @NonNull
  public final Spinner spinnerHeartFmt;

  @NonNull
  public final Spinner spinnerHeartTp;

  @NonNull
  public final Spinner spinnerHeartType;

  @NonNull
  public final Spinner spinnerProtocol;

  @NonNull
  public final Spinner spinnerRegEn;

  @NonNull
  public final Spinner spinnerRegFmt;

  @NonNull
  public final Spinner spinnerRegSnd;

  @NonNull
  public final Spinner spinnerRegType;

  @NonNull
  public final Spinner spinnerWkmod;

  /**
   * Declared as MaterialToolbar, so the view with R.id.toolbar must be that class or a subclass;
   * otherwise the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * The two text views are the last ids checked in bind, so they are reported missing only when
   * all 29 earlier lookups succeeded.
   */
  @NonNull
  public final TextView tvConnState;

  @NonNull
  public final TextView tvResponse;

  /**
   * Private, so bind is the only way to build one, and bind only calls it after every argument was
   * found; the arguments arrive in the same order as the lookups.
   */
  private ActivityDtuConfigBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnClearLog, @NonNull MaterialButton btnCsq,
      @NonNull MaterialButton btnEnterAt, @NonNull MaterialButton btnFactory,
      @NonNull MaterialButton btnProdInfo, @NonNull MaterialButton btnRead,
      @NonNull MaterialButton btnReboot, @NonNull MaterialButton btnRunSt,
      @NonNull MaterialButton btnSave, @NonNull MaterialButton btnScanConnect,
      @NonNull MaterialButton btnWrite, @NonNull EditText etAddress, @NonNull EditText etHeartData,
      @NonNull EditText etHeartTm, @NonNull EditText etPort, @NonNull EditText etRegData,
      @NonNull ScrollView scrollViewLog, @NonNull Spinner spinnerChannel,
      @NonNull Spinner spinnerHeartEn, @NonNull Spinner spinnerHeartFmt,
      @NonNull Spinner spinnerHeartTp, @NonNull Spinner spinnerHeartType,
      @NonNull Spinner spinnerProtocol, @NonNull Spinner spinnerRegEn, @NonNull Spinner spinnerRegFmt,
      @NonNull Spinner spinnerRegSnd, @NonNull Spinner spinnerRegType, @NonNull Spinner spinnerWkmod,
      @NonNull MaterialToolbar toolbar, @NonNull TextView tvConnState, @NonNull TextView tvResponse) {
    this.rootView = rootView;
    this.btnClearLog = btnClearLog;
    this.btnCsq = btnCsq;
    this.btnEnterAt = btnEnterAt;
    this.btnFactory = btnFactory;
    this.btnProdInfo = btnProdInfo;
    this.btnRead = btnRead;
    this.btnReboot = btnReboot;
    this.btnRunSt = btnRunSt;
    this.btnSave = btnSave;
    this.btnScanConnect = btnScanConnect;
    this.btnWrite = btnWrite;
    this.etAddress = etAddress;
    this.etHeartData = etHeartData;
    this.etHeartTm = etHeartTm;
    this.etPort = etPort;
    this.etRegData = etRegData;
    this.scrollViewLog = scrollViewLog;
    this.spinnerChannel = spinnerChannel;
    this.spinnerHeartEn = spinnerHeartEn;
    this.spinnerHeartFmt = spinnerHeartFmt;
    this.spinnerHeartTp = spinnerHeartTp;
    this.spinnerHeartType = spinnerHeartType;
    this.spinnerProtocol = spinnerProtocol;
    this.spinnerRegEn = spinnerRegEn;
    this.spinnerRegFmt = spinnerRegFmt;
    this.spinnerRegSnd = spinnerRegSnd;
    this.spinnerRegType = spinnerRegType;
    this.spinnerWkmod = spinnerWkmod;
    this.toolbar = toolbar;
    this.tvConnState = tvConnState;
    this.tvResponse = tvResponse;
  }

  /**
   * Returns the same LinearLayout reference that bind received, not a new inflation.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so LayoutInflater has nothing to build the root's layout parameters from and
   * the root's XML layout attributes are not applied.
   */
  @NonNull
  public static ActivityDtuConfigBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToParent false so that LayoutInflater returns the layout's own root, while
   * a non-null parent still supplies its layout parameters. Inflating with true would return
   * parent instead, which bind cannot use. When attachToParent is true, parent must be non-null
   * because addView is called on it.
   */
  @NonNull
  public static ActivityDtuConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_dtu_config, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind behaves the same whether or not the root was just added to parent, since it only
    // searches below the view it is given.
    return bind(root);
  }

  /**
   * Can also wrap a view that was inflated elsewhere. rootView must be a LinearLayout, and every
   * required id must exist among its descendants.
   */
  @NonNull
  public static ActivityDtuConfigBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one ends the block.
    int id;
    // id is declared outside the labeled block so that after break missingId it still holds the id
    // that failed. For example, if btnCsq is absent, id is R.id.btnCsq when the block exits, and
    // later ids such as btnWrite are never searched.
    missingId: {
      id = R.id.btnClearLog;
      // findChildViewById searches rootView's descendants for the id and yields null when none
      // matches. The result is cast to MaterialButton on assignment, so a view of another class
      // with this id throws ClassCastException rather than being reported as missing.
      MaterialButton btnClearLog = ViewBindings.findChildViewById(rootView, id);
      if (btnClearLog == null) {
        break missingId;
      }

      id = R.id.btnCsq;
      MaterialButton btnCsq = ViewBindings.findChildViewById(rootView, id);
      if (btnCsq == null) {
        break missingId;
      }

      id = R.id.btnEnterAt;
      MaterialButton btnEnterAt = ViewBindings.findChildViewById(rootView, id);
      if (btnEnterAt == null) {
        break missingId;
      }

      id = R.id.btnFactory;
      MaterialButton btnFactory = ViewBindings.findChildViewById(rootView, id);
      if (btnFactory == null) {
        break missingId;
      }

      id = R.id.btnProdInfo;
      MaterialButton btnProdInfo = ViewBindings.findChildViewById(rootView, id);
      if (btnProdInfo == null) {
        break missingId;
      }

      id = R.id.btnRead;
      MaterialButton btnRead = ViewBindings.findChildViewById(rootView, id);
      if (btnRead == null) {
        break missingId;
      }

      id = R.id.btnReboot;
      MaterialButton btnReboot = ViewBindings.findChildViewById(rootView, id);
      if (btnReboot == null) {
        break missingId;
      }

      id = R.id.btnRunSt;
      MaterialButton btnRunSt = ViewBindings.findChildViewById(rootView, id);
      if (btnRunSt == null) {
        break missingId;
      }

      id = R.id.btnSave;
      MaterialButton btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.btnScanConnect;
      MaterialButton btnScanConnect = ViewBindings.findChildViewById(rootView, id);
      if (btnScanConnect == null) {
        break missingId;
      }

      id = R.id.btnWrite;
      MaterialButton btnWrite = ViewBindings.findChildViewById(rootView, id);
      if (btnWrite == null) {
        break missingId;
      }

      id = R.id.etAddress;
      EditText etAddress = ViewBindings.findChildViewById(rootView, id);
      if (etAddress == null) {
        break missingId;
      }

      id = R.id.etHeartData;
      EditText etHeartData = ViewBindings.findChildViewById(rootView, id);
      if (etHeartData == null) {
        break missingId;
      }

      id = R.id.etHeartTm;
      EditText etHeartTm = ViewBindings.findChildViewById(rootView, id);
      if (etHeartTm == null) {
        break missingId;
      }

      id = R.id.etPort;
      EditText etPort = ViewBindings.findChildViewById(rootView, id);
      if (etPort == null) {
        break missingId;
      }

      id = R.id.etRegData;
      EditText etRegData = ViewBindings.findChildViewById(rootView, id);
      if (etRegData == null) {
        break missingId;
      }

      id = R.id.scrollViewLog;
      ScrollView scrollViewLog = ViewBindings.findChildViewById(rootView, id);
      if (scrollViewLog == null) {
        break missingId;
      }

      id = R.id.spinnerChannel;
      Spinner spinnerChannel = ViewBindings.findChildViewById(rootView, id);
      if (spinnerChannel == null) {
        break missingId;
      }

      id = R.id.spinnerHeartEn;
      Spinner spinnerHeartEn = ViewBindings.findChildViewById(rootView, id);
      if (spinnerHeartEn == null) {
        break missingId;
      }

      id = R.id.spinnerHeartFmt;
      Spinner spinnerHeartFmt = ViewBindings.findChildViewById(rootView, id);
      if (spinnerHeartFmt == null) {
        break missingId;
      }

      id = R.id.spinnerHeartTp;
      Spinner spinnerHeartTp = ViewBindings.findChildViewById(rootView, id);
      if (spinnerHeartTp == null) {
        break missingId;
      }

      id = R.id.spinnerHeartType;
      Spinner spinnerHeartType = ViewBindings.findChildViewById(rootView, id);
      if (spinnerHeartType == null) {
        break missingId;
      }

      id = R.id.spinnerProtocol;
      Spinner spinnerProtocol = ViewBindings.findChildViewById(rootView, id);
      if (spinnerProtocol == null) {
        break missingId;
      }

      id = R.id.spinnerRegEn;
      Spinner spinnerRegEn = ViewBindings.findChildViewById(rootView, id);
      if (spinnerRegEn == null) {
        break missingId;
      }

      id = R.id.spinnerRegFmt;
      Spinner spinnerRegFmt = ViewBindings.findChildViewById(rootView, id);
      if (spinnerRegFmt == null) {
        break missingId;
      }

      id = R.id.spinnerRegSnd;
      Spinner spinnerRegSnd = ViewBindings.findChildViewById(rootView, id);
      if (spinnerRegSnd == null) {
        break missingId;
      }

      id = R.id.spinnerRegType;
      Spinner spinnerRegType = ViewBindings.findChildViewById(rootView, id);
      if (spinnerRegType == null) {
        break missingId;
      }

      id = R.id.spinnerWkmod;
      Spinner spinnerWkmod = ViewBindings.findChildViewById(rootView, id);
      if (spinnerWkmod == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvConnState;
      TextView tvConnState = ViewBindings.findChildViewById(rootView, id);
      if (tvConnState == null) {
        break missingId;
      }

      id = R.id.tvResponse;
      TextView tvResponse = ViewBindings.findChildViewById(rootView, id);
      if (tvResponse == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. The cast makes a root that is not a LinearLayout
      // throw ClassCastException even though all the children were found.
      return new ActivityDtuConfigBinding((LinearLayout) rootView, btnClearLog, btnCsq, btnEnterAt,
          btnFactory, btnProdInfo, btnRead, btnReboot, btnRunSt, btnSave, btnScanConnect, btnWrite,
          etAddress, etHeartData, etHeartTm, etPort, etRegData, scrollViewLog, spinnerChannel,
          spinnerHeartEn, spinnerHeartFmt, spinnerHeartTp, spinnerHeartType, spinnerProtocol,
          spinnerRegEn, spinnerRegFmt, spinnerRegSnd, spinnerRegType, spinnerWkmod, toolbar,
          tvConnState, tvResponse);
    }
    // getResourceName turns the numeric id back into its full name, such as <package>:id/btnCsq,
    // so the message shows which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    // The error is a NullPointerException, so callers that wrap bind must catch that type. In the
    // btnCsq case the message reads "Missing required view with ID: <package>:id/btnCsq".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the eccentric-point dialog layout to typed fields, so callers can read the station and
 * eccentric inputs, switch the calculation mode and show results without repeated view lookups.
 * Both inflate overloads end in bind, and callers that already hold an inflated root can call bind
 * directly. bind resolves every required view once, in a fixed order. It either returns an
 * instance with all fields set or throws, so a returned binding never holds a null field.
 */
package com.fenritor.bluetooth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.fenritor.bluetooth.R;

/**
 * 偏心点计算弹窗的 ViewBinding
 *
 * 对应布局文件：res/layout/dialog_eccentric_point.xml
 *
 * 该布局包含：
 * - 测站点坐标输入框（N, E）
 * - 计算方式切换（已知点 / 方向+距离）
 * - 偏心点坐标输入框（N, E）
 * - 方位角与偏心距离输入框
 * - 计算结果显示
 */
public final class DialogEccentricPointBinding implements ViewBinding {

    /** 布局根视图，这里是 ScrollView */
    private final ScrollView rootView;

    /** 方位角输入框 */
    public final AppCompatEditText etAzimuth;

    /** 偏心点东坐标输入框 */
    public final AppCompatEditText etEccentricE;

    /** 偏心点北坐标输入框 */
    public final AppCompatEditText etEccentricN;

    /** 偏心距离输入框 */
    public final AppCompatEditText etOffsetDistance;

    /** 测站点东坐标输入框 */
    public final AppCompatEditText etStationE;

    /** 测站点北坐标输入框 */
    public final AppCompatEditText etStationN;

    /** 方向+距离计算方式单选按钮 */
    public final RadioButton rbDirectionDist;

    /** 已知点计算方式单选按钮 */
    public final RadioButton rbKnownPoint;

    /** 计算方式切换单选按钮组 */
    public final RadioGroup rgEccentricMode;

    /** 方位角输入框容器 */
    public final TextInputLayout tilAzimuth;

    /** 偏心点东坐标输入框容器 */
    public final TextInputLayout tilEccentricE;

    /** 偏心点北坐标输入框容器 */
    public final TextInputLayout tilEccentricN;

    /** 偏心距离输入框容器 */
    public final TextInputLayout tilOffsetDist;

    /** 计算结果东坐标显示 */
    public final TextView tvResultE;

    /** 计算结果北坐标显示 */
    public final TextView tvResultN;

    /**
     * 私有构造函数
     * 只能通过 bind() 或 inflate() 方法创建实例
     */
    private DialogEccentricPointBinding(
           @NonNull ScrollView rootView,
           @NonNull AppCompatEditText etAzimuth,
           @NonNull AppCompatEditText etEccentricE,
           @NonNull AppCompatEditText etEccentricN,
           @NonNull AppCompatEditText etOffsetDistance,
           @NonNull AppCompatEditText etStationE,
           @NonNull AppCompatEditText etStationN,
           @NonNull RadioButton rbDirectionDist,
           @NonNull RadioButton rbKnownPoint,
           @NonNull RadioGroup rgEccentricMode,
           @NonNull TextInputLayout tilAzimuth,
           @NonNull TextInputLayout tilEccentricE,
           @NonNull TextInputLayout tilEccentricN,
           @NonNull TextInputLayout tilOffsetDist,
           @NonNull TextView tvResultE,
           @NonNull TextView tvResultN) {
      // bind, the only caller of this private constructor, has already null-checked every
      // argument, so plain assignment is enough and the order of these assignments has no effect.
      this.rootView = rootView;
      this.etAzimuth = etAzimuth;
      this.etEccentricE = etEccentricE;
      this.etEccentricN = etEccentricN;
      this.etOffsetDistance = etOffsetDistance;
      this.etStationE = etStationE;
      this.etStationN = etStationN;
      this.rbDirectionDist = rbDirectionDist;
      this.rbKnownPoint = rbKnownPoint;
      this.rgEccentricMode = rgEccentricMode;
      this.tilAzimuth = tilAzimuth;
      this.tilEccentricE = tilEccentricE;
      this.tilEccentricN = tilEccentricN;
      this.tilOffsetDist = tilOffsetDist;
      this.tvResultE = tvResultE;
      this.tvResultN = tvResultN;
   }

   /**
    * 获取布局根视图
    * 实现 ViewBinding 接口要求
    *
    * @return 布局根视图，类型为 ScrollView
    */
   @Override
   @NonNull
   public ScrollView getRoot() {
      // Returns the same ScrollView on every call, which is the view a dialog should use as its
      // content; the covariant return type spares callers a cast.
      return rootView;
   }

   /**
    * 从布局资源创建 ViewBinding 实例
    * 不附加到父容器
    *
    * @param inflater LayoutInflater 实例
    * @return 绑定好的 ViewBinding 对象
    */
   @NonNull
   public static DialogEccentricPointBinding inflate(@NonNull LayoutInflater inflater) {
      // Delegates with a null parent and attachToParent false, so the root is left detached and
      // gets no layout params from a parent.
      return inflate(inflater, null, false);
   }

   /**
    * 从布局资源创建 ViewBinding 实例
    *
    * 执行以下步骤：
    * 1. 调用 LayoutInflater.inflate() 加载布局（传入 false 表示不立即添加到 parent）
    * 2. 根据 attachToParent 参数决定是否手动添加到 parent
    * 3. 调用 bind() 将视图绑定到 ViewBinding 字段
    *
    * @param inflater      LayoutInflater 实例，用于加载布局
    * @param parent        父容器，如果 attachToParent 为 true 则将视图添加到这里
    * @param attachToParent 是否立即将视图添加到 parent
    * @return 绑定好的 ViewBinding 对象
    */
   @NonNull
   public static DialogEccentricPointBinding inflate(
           @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      // 加载布局，false 表示不立即添加到 parent（由调用方决定）
      View root = inflater.inflate(R.layout.dialog_eccentric_point, parent, false);
      // 如果需要，手动添加到 parent
      if (attachToParent) {
         // Because inflate above always passes false, attachment happens only here. parent must be
         // non-null whenever attachToParent is true, since addView is called on it directly.
         parent.addView(root);
      }
      // 调用 bind 绑定视图
      return bind(root);
   }

   /**
    * 将布局根视图绑定到 ViewBinding
    *
    * 一次性获取所有需要的视图引用：
    * - 编辑框 (AppCompatEditText)：6 个
    * - 单选按钮 (RadioButton)：2 个
    * - 单选按钮组 (RadioGroup)：1 个
    * - 输入框布局 (TextInputLayout)：4 个
    * - 文本显示 (TextView)：2 个
    *
    * 通过 ViewBindings.findChildViewById() 查找子视图。
    *
    * @param rootView 布局 inflate 后的根视图（ScrollView）
    * @return 绑定好的 ViewBinding 对象
    * @throws NullPointerException 如果必需的子视图 ID 在布局中找不到
    */
   @NonNull
   public static DialogEccentricPointBinding bind(@NonNull View rootView) {
      // 记录当前查找的视图 ID，查找失败时用于报错
      int id;
      // A failed lookup breaks out of the labeled block, skipping the return and reaching the
      // throw below. id still holds the resource id being looked up, so the message names only the
      // first missing view in this order.
      missingId:
      {
         // Lookups follow the alphabetical order of the field names. If both et_azimuth and
         // tv_result_n are absent, only et_azimuth is reported.
         id = R.id.et_azimuth;
         // findChildViewById searches the root's descendants and yields null when none has the id.
         // A view of a different class under this id fails with ClassCastException at this
         // assignment, not as a missing view.
         AppCompatEditText etAzimuth = ViewBindings.findChildViewById(rootView, id);
         if (etAzimuth == null) {
            break missingId;
         }

         id = R.id.et_eccentric_e;
         AppCompatEditText etEccentricE = ViewBindings.findChildViewById(rootView, id);
         if (etEccentricE == null) {
            break missingId;
         }

         id = R.id.et_eccentric_n;
         AppCompatEditText etEccentricN = ViewBindings.findChildViewById(rootView, id);
         if (etEccentricN == null) {
            break missingId;
         }

         id = R.id.et_offset_distance;
         AppCompatEditText etOffsetDistance = ViewBindings.findChildViewById(rootView, id);
         if (etOffsetDistance == null) {
            break missingId;
         }

         id = R.id.et_station_e;
         AppCompatEditText etStationE = ViewBindings.findChildViewById(rootView, id);
         if (etStationE == null) {
            break missingId;
         }

         id = R.id.et_station_n;
         AppCompatEditText etStationN = ViewBindings.findChildViewById(rootView, id);
         if (etStationN == null) {
            break missingId;
         }

         // Each radio button is looked up from the root, not from rg_eccentric_mode, so it is
         // found wherever it sits under the root.
         id = R.id.rb_direction_dist;
         RadioButton rbDirectionDist = ViewBindings.findChildViewById(rootView, id);
         if (rbDirectionDist == null) {
            break missingId;
         }

         id = R.id.rb_known_point;
         RadioButton rbKnownPoint = ViewBindings.findChildViewById(rootView, id);
         if (rbKnownPoint == null) {
            break missingId;
         }

         id = R.id.rg_eccentric_mode;
         RadioGroup rgEccentricMode = ViewBindings.findChildViewById(rootView, id);
         if (rgEccentricMode == null) {
            break missingId;
         }

         // Each container is a separate required view: a layout that keeps et_azimuth but drops
         // til_azimuth still fails binding here.
         id = R.id.til_azimuth;
         TextInputLayout tilAzimuth = ViewBindings.findChildViewById(rootView, id);
         if (tilAzimuth == null) {
            break missingId;
         }

         id = R.id.til_eccentric_e;
         TextInputLayout tilEccentricE = ViewBindings.findChildViewById(rootView, id);
         if (tilEccentricE == null) {
            break missingId;
         }

         id = R.id.til_eccentric_n;
         TextInputLayout tilEccentricN = ViewBindings.findChildViewById(rootView, id);
         if (tilEccentricN == null) {
            break missingId;
         }

         id = R.id.til_offset_dist;
         TextInputLayout tilOffsetDist = ViewBindings.findChildViewById(rootView, id);
         if (tilOffsetDist == null) {
            break missingId;
         }

         id = R.id.tv_result_e;
         TextView tvResultE = ViewBindings.findChildViewById(rootView, id);
         if (tvResultE == null) {
            break missingId;
         }

         id = R.id.tv_result_n;
         TextView tvResultN = ViewBindings.findChildViewById(rootView, id);
         if (tvResultN == null) {
            // Once this check passes, all fifteen child views are non-null. The root is then cast
            // to ScrollView, so a root of any other class throws ClassCastException even though
            // every child was found.
            break missingId;
         }

         // 所有视图都成功找到，创建 ViewBinding 实例
         return new DialogEccentricPointBinding(
                 (ScrollView) rootView,
                 etAzimuth,
                 etEccentricE,
                 etEccentricN,
                 etOffsetDistance,
                 etStationE,
                 etStationN,
                 rbDirectionDist,
                 rbKnownPoint,
                 rgEccentricMode,
                 tilAzimuth,
                 tilEccentricE,
                 tilEccentricN,
                 tilOffsetDist,
                 tvResultE,
                 tvResultN);
      }
      // 如果到达这里说明某个视图 ID 找不到，抛出异常
      String missingId = rootView.getResources().getResourceName(id);
      // This line is reached only after a break, so id is a real lookup id. getResourceName turns
      // it into a package:type/entry name for the message.
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}

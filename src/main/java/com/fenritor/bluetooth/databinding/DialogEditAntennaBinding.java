/*
 * Binds the antenna edit dialog layout to typed fields: a default-flag checkbox and eight edit
 * texts for model, name, the three offsets, radius, remark and vertical correction. Both inflate
 * overloads funnel into bind, which looks up each view once. It either returns a binding with
 * every field set or throws naming the first absent id. Callers read and write values through the
 * public fields and display getRoot.
 */
package com.fenritor.bluetooth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.fenritor.bluetooth.R;

/**
 * 编辑/新增天线对话框的ViewBinding类
 * 
 * 布局文件：dialog_edit_antenna.xml
 * 包含字段：型号、名称、备注、相位中心垂直改正数、半径、默认天线标记、天向/北向/东向偏移量
 */
public final class DialogEditAntennaBinding implements ViewBinding {
   /**
    * 根视图引用
    * 对于dialog_edit_antenna.xml，根视图是ScrollView
    */
   @NonNull
   private final ScrollView rootView;

   /**
    * 默认天线标记复选框 (CheckBox)
    * 对应布局中的cb_default
    */
   @NonNull
   public final MaterialCheckBox cbDefault;

   /**
    * 型号输入框 (EditText)
    * 对应布局中的et_model
    */
   @NonNull
   public final AppCompatEditText etModel;

   /**
    * 名称输入框 (EditText)
    * 对应布局中的et_name
    */
   @NonNull
   public final AppCompatEditText etName;

   /**
    * 东向偏移量输入框 (EditText)
    * 对应布局中的et_pce
    */
   @NonNull
   public final AppCompatEditText etPce;

   /**
    * 北向偏移量输入框 (EditText)
    * 对应布局中的et_pcn
    */
   @NonNull
   public final AppCompatEditText etPcn;

   /**
    * 天向偏移量输入框 (EditText)
    * 对应布局中的et_pcu
    */
   @NonNull
   public final AppCompatEditText etPcu;

   /**
    * 半径输入框 (EditText)
    * 对应布局中的et_radius
    */
   @NonNull
   public final AppCompatEditText etRadius;

   /**
    * 备注输入框 (EditText)
    * 对应布局中的et_remark
    */
   @NonNull
   public final AppCompatEditText etRemark;

   /**
    * 垂直改正数输入框 (EditText)
    * 对应布局中的et_vertical
    */
   @NonNull
   public final AppCompatEditText etVertical;

   /**
    * 私有构造函数
    * 必须使用inflate()或bind()方法来创建
    * 
    * @param rootView         根视图
    * @param cbDefault        默认天线复选框
    * @param etModel          型号输入框
    * @param etName           名称输入框
    * @param etPce            东向偏移量输入框
    * @param etPcn            北向偏移量输入框
    * @param etPcu            天向偏移量输入框
    * @param etRadius         半径输入框
    * @param etRemark         备注输入框
    * @param etVertical       垂直改正数输入框
    */
   private DialogEditAntennaBinding(@NonNull ScrollView rootView, @NonNull MaterialCheckBox cbDefault,
                                    @NonNull AppCompatEditText etModel, @NonNull AppCompatEditText etName,
                                    @NonNull AppCompatEditText etPce, @NonNull AppCompatEditText etPcn,
                                    @NonNull AppCompatEditText etPcu, @NonNull AppCompatEditText etRadius,
                                    @NonNull AppCompatEditText etRemark, @NonNull AppCompatEditText etVertical) {
      // bind, the only caller, has already null-checked all nine arguments, so no checks are
      // repeated here.
      this.rootView = rootView;
      this.cbDefault = cbDefault;
      this.etModel = etModel;
      this.etName = etName;
      this.etPce = etPce;
      this.etPcn = etPcn;
      this.etPcu = etPcu;
      this.etRadius = etRadius;
      this.etRemark = etRemark;
      this.etVertical = etVertical;
   }

   /**
    * 实现ViewBinding接口要求的getRoot()方法
    * 返回inflated后的根视图
    * 
    * @return rootView (ScrollView)
    */
   @Override
   @NonNull
   public ScrollView getRoot() {
      // Always the ScrollView stored at construction; it is never looked up again.
      return rootView;
   }

   /**
    * inflate布局并自动绑定所有视图，不附加到父容器
    * 
    * @param inflater LayoutInflater实例
    * @return 填充好的ViewBinding实例
    */
   @NonNull
   public static DialogEditAntennaBinding inflate(@NonNull LayoutInflater inflater) {
      // Equivalent to the three-argument overload with no parent, so the root's own layout
      // attributes are not resolved against any container.
      return inflate(inflater, null, false);
   }

   /**
    * 完整inflate方法，接受parent容器
    * 
    * @param inflater      LayoutInflater实例
    * @param parent        父容器视图
    * @param attachToParent 是否立即添加到parent
    * @return 填充好的ViewBinding实例
    */
   @NonNull
   public static DialogEditAntennaBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                   boolean attachToParent) {
      // 先inflate出原始视图
      View root = inflater.inflate(R.layout.dialog_edit_antenna, parent, false);
      // 如果需要，将视图添加到父容器
      if (attachToParent) {
         // Reached only when attachToParent is true, which needs a non-null parent. Passing parent
         // to inflate above with false still lets the root's layout attributes be read against
         // that parent's LayoutParams type.
         parent.addView(root);
      }
      // 将原始视图绑定到ViewBinding实例
      return bind(root);
   }

   /**
    * 核心绑定方法：将所有视图引用一次性获取
    * 
    * @param rootView 已经inflate的根视图
    * @return 绑定好所有视图的ViewBinding实例
    */
   @NonNull
   public static DialogEditAntennaBinding bind(@NonNull View rootView) {
      // missingId标签用于统一错误处理
      int id;
      // id is set before each lookup so that, after a break, it names the view that failed. The
      // block's only normal exit is the return at its end.
      missingId: {
         // 获取默认天线复选框
         id = R.id.cb_default;
         // cb_default is checked first, so a layout lacking several views reports cb_default
         // before any et_ id.
         MaterialCheckBox cbDefault = ViewBindings.findChildViewById(rootView, id);
         if (cbDefault == null) {
            break missingId;
         }

         // 获取型号输入框
         id = R.id.et_model;
         // The edit texts follow in alphabetical order: model, name, pce, pcn, pcu, radius,
         // remark, vertical.
         AppCompatEditText etModel = ViewBindings.findChildViewById(rootView, id);
         if (etModel == null) {
            break missingId;
         }

         // 获取名称输入框
         id = R.id.et_name;
         AppCompatEditText etName = ViewBindings.findChildViewById(rootView, id);
         if (etName == null) {
            break missingId;
         }

         // 获取东向偏移量输入框
         id = R.id.et_pce;
         AppCompatEditText etPce = ViewBindings.findChildViewById(rootView, id);
         if (etPce == null) {
            break missingId;
         }

         // 获取北向偏移量输入框
         id = R.id.et_pcn;
         AppCompatEditText etPcn = ViewBindings.findChildViewById(rootView, id);
         if (etPcn == null) {
            break missingId;
         }

         // 获取天向偏移量输入框
         id = R.id.et_pcu;
         AppCompatEditText etPcu = ViewBindings.findChildViewById(rootView, id);
         if (etPcu == null) {
            break missingId;
         }

         // 获取半径输入框
         id = R.id.et_radius;
         AppCompatEditText etRadius = ViewBindings.findChildViewById(rootView, id);
         if (etRadius == null) {
            break missingId;
         }

         // 获取备注输入框
         id = R.id.et_remark;
         AppCompatEditText etRemark = ViewBindings.findChildViewById(rootView, id);
         if (etRemark == null) {
            break missingId;
         }

         // 获取垂直改正数输入框
         id = R.id.et_vertical;
         // et_vertical is the last of nine checks. After it, the return casts the root to
         // ScrollView, which throws ClassCastException for a root of any other class.
         AppCompatEditText etVertical = ViewBindings.findChildViewById(rootView, id);
         if (etVertical == null) {
            break missingId;
         }

         // 所有视图都已绑定成功，创建ViewBinding实例并返回
         return new DialogEditAntennaBinding((ScrollView) rootView, cbDefault, etModel, etName, etPce, etPcn, etPcu, etRadius, etRemark, etVertical);
      }
      // 某个视图ID找不到，抛出运行时异常
      String missingId = rootView.getResources().getResourceName(id);
      // The full resource name makes the failing id readable; an absent et_model appears as
      // id/et_model after the package prefix.
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}

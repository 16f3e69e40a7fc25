/*
 * Binds the code edit dialog layout to typed fields: a default checkbox, a chip group with four
 * category chips, and edit texts for code, name and sort order. Both inflate overloads end in
 * bind. bind resolves nine child views in a fixed order and either returns a binding with all of
 * them set or throws naming the first id it could not find. The chips and their group are separate
 * fields, so callers can query the group or toggle a single chip directly.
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
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.fenritor.bluetooth.R;

/**
 * 编辑/新增特征码对话框的ViewBinding类
 * 
 * 布局文件：dialog_edit_code.xml
 * 包含字段：特征码输入、分类选择（点/线/面/其他）、名称输入、默认特征码标记、排序号
 */
public final class DialogEditCodeBinding implements ViewBinding {
   /**
    * 根视图引用
    * 对于dialog_edit_code.xml，根视图是ScrollView
    */
   @NonNull
   private final ScrollView rootView;

   /**
    * 默认特征码标记复选框 (CheckBox)
    * 对应布局中的cb_default
    */
   @NonNull
   public final MaterialCheckBox cbDefault;

   /**
    * 面分类芯片 (Chip)
    * 对应布局中的chip_area
    */
   @NonNull
   public final Chip chipArea;

   /**
    * 分类ChipGroup容器 (ChipGroup)
    * 对应布局中的chip_group_category
    */
   @NonNull
   public final ChipGroup chipGroupCategory;

   /**
    * 线分类芯片 (Chip)
    * 对应布局中的chip_line
    */
   @NonNull
   public final Chip chipLine;

   /**
    * 其他分类芯片 (Chip)
    * 对应布局中的chip_other
    */
   @NonNull
   public final Chip chipOther;

   /**
    * 点分类芯片 (Chip)
    * 对应布局中的chip_point
    */
   @NonNull
   public final Chip chipPoint;

   /**
    * 特征码输入框 (EditText)
    * 对应布局中的et_code
    */
   @NonNull
   public final AppCompatEditText etCode;

   /**
    * 名称输入框 (EditText)
    * 对应布局中的et_name
    */
   @NonNull
   public final AppCompatEditText etName;

   /**
    * 排序号输入框 (EditText)
    * 对应布局中的et_sort
    */
   @NonNull
   public final AppCompatEditText etSort;

   /**
    * 私有构造函数
    * 必须使用inflate()或bind()方法来创建
    * 
    * @param rootView       根视图
    * @param cbDefault      默认特征码复选框
    * @param chipArea       面分类芯片
    * @param chipGroupCategory 分类选择芯片组容器
    * @param chipLine       线分类芯片
    * @param chipOther      其他分类芯片
    * @param chipPoint      点分类芯片
    * @param etCode         特征码输入框
    * @param etName         名称输入框
    * @param etSort         排序号输入框
    */
   private DialogEditCodeBinding(@NonNull ScrollView rootView, @NonNull MaterialCheckBox cbDefault,
                                @NonNull Chip chipArea, @NonNull ChipGroup chipGroupCategory,
                                @NonNull Chip chipLine, @NonNull Chip chipOther, @NonNull Chip chipPoint,
                                @NonNull AppCompatEditText etCode, @NonNull AppCompatEditText etName,
                                @NonNull AppCompatEditText etSort) {
      // bind, the only caller, has already null-checked every argument, so no checks are repeated
      // here.
      this.rootView = rootView;
      this.cbDefault = cbDefault;
      this.chipArea = chipArea;
      this.chipGroupCategory = chipGroupCategory;
      this.chipLine = chipLine;
      this.chipOther = chipOther;
      this.chipPoint = chipPoint;
      this.etCode = etCode;
      this.etName = etName;
      this.etSort = etSort;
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
      // Returns the ScrollView captured at construction, unchanged across calls.
      return rootView;
   }

   /**
    * inflate布局并自动绑定所有视图，不附加到父容器
    * 
    * @param inflater LayoutInflater实例
    * @return 填充好的ViewBinding实例
    */
   @NonNull
   public static DialogEditCodeBinding inflate(@NonNull LayoutInflater inflater) {
      // Passes no parent and no attachment, so the root is left detached and gets no layout params
      // from a container.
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
   public static DialogEditCodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                              boolean attachToParent) {
      // 先inflate出原始视图
      View root = inflater.inflate(R.layout.dialog_edit_code, parent, false);
      // 如果需要，将视图添加到父容器
      if (attachToParent) {
         // parent must be non-null here because addView is called on it without a check. inflate
         // above always passes false, so this is the only place attachment happens.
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
   public static DialogEditCodeBinding bind(@NonNull View rootView) {
      // missingId标签用于统一错误处理
      int id;
      // Any failed lookup breaks out past the return to the throw, and id then still holds the id
      // that failed.
      missingId: {
         // 获取默认特征码复选框
         id = R.id.cb_default;
         // Lookups run in alphabetical field order, so with cb_default and et_sort both absent,
         // only cb_default is reported.
         MaterialCheckBox cbDefault = ViewBindings.findChildViewById(rootView, id);
         if (cbDefault == null) {
            break missingId;
         }

         // 获取面分类芯片
         id = R.id.chip_area;
         // Chips are looked up from the root rather than through chip_group_category, so each is
         // found wherever it is nested. The group comes between chip_area and chip_line, following
         // the alphabetical order.
         Chip chipArea = ViewBindings.findChildViewById(rootView, id);
         if (chipArea == null) {
            break missingId;
         }

         // 获取分类选择芯片组容器（ChipGroup）
         id = R.id.chip_group_category;
         ChipGroup chipGroupCategory = ViewBindings.findChildViewById(rootView, id);
         if (chipGroupCategory == null) {
            break missingId;
         }

         // 获取线分类芯片
         id = R.id.chip_line;
         Chip chipLine = ViewBindings.findChildViewById(rootView, id);
         if (chipLine == null) {
            break missingId;
         }

         // 获取其他分类芯片
         id = R.id.chip_other;
         Chip chipOther = ViewBindings.findChildViewById(rootView, id);
         if (chipOther == null) {
            break missingId;
         }

         // 获取点分类芯片
         id = R.id.chip_point;
         // chip_point is the last of the four category chips; all four are required, so removing
         // one from the layout makes bind throw.
         Chip chipPoint = ViewBindings.findChildViewById(rootView, id);
         if (chipPoint == null) {
            break missingId;
         }

         // 获取特征码输入框
         id = R.id.et_code;
         AppCompatEditText etCode = ViewBindings.findChildViewById(rootView, id);
         if (etCode == null) {
            break missingId;
         }

         // 获取名称输入框
         id = R.id.et_name;
         AppCompatEditText etName = ViewBindings.findChildViewById(rootView, id);
         if (etName == null) {
            break missingId;
         }

         // 获取排序号输入框
         id = R.id.et_sort;
         // et_sort is the final check. After it, the return casts the root to ScrollView, which
         // throws ClassCastException for any other root class.
         AppCompatEditText etSort = ViewBindings.findChildViewById(rootView, id);
         if (etSort == null) {
            break missingId;
         }

         // 所有视图都已绑定成功，创建ViewBinding实例并返回
         return new DialogEditCodeBinding((ScrollView) rootView, cbDefault, chipArea, chipGroupCategory, chipLine, chipOther, chipPoint, etCode, etName, etSort);
      }
      // 某个视图ID找不到，抛出运行时异常
      String missingId = rootView.getResources().getResourceName(id);
      // getResourceName yields the package:type/entry form, so a missing et_code shows up as
      // id/et_code in the message.
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}

/*
 * Binds the equal-angle dialog layout to typed fields: N and E coordinate edit texts for a vertex
 * and two direction points, a divide-count edit text and a result text view. Both inflate
 * overloads end in bind, which looks up the eight child views once. It either returns a binding
 * with every field set or throws naming the first missing id. Callers read inputs and write the
 * result through the public fields.
 */
package com.fenritor.bluetooth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenritor.bluetooth.R;

/**
 * 等角计算弹窗的 ViewBinding
 *
 * 对应布局文件：res/layout/dialog_equal_angle.xml
 *
 * 该布局包含：
 * - 顶点坐标输入（N, E）
 * - 方向 1 坐标输入（N, E）
 * - 方向 2 坐标输入（N, E）
 * - 等分数输入框
 * - 计算结果显示
 */
public final class DialogEqualAngleBinding implements ViewBinding {

    /** 布局根视图，这里是 ScrollView */
    private final ScrollView rootView;

    /** 方向 1 E 坐标输入框 */
    public final AppCompatEditText etDir1E;

    /** 方向 1 N 坐标输入框 */
    public final AppCompatEditText etDir1N;

    /** 方向 2 E 坐标输入框 */
    public final AppCompatEditText etDir2E;

    /** 方向 2 N 坐标输入框 */
    public final AppCompatEditText etDir2N;

    /** 等分数输入框 */
    public final AppCompatEditText etDivideCount;

    /** 顶点 E 坐标输入框 */
    public final AppCompatEditText etVertexE;

    /** 顶点 N 坐标输入框 */
    public final AppCompatEditText etVertexN;

    /** 等角计算结果显示 */
    public final TextView tvEqualAngleResult;

    /**
     * 私有构造函数
     */
    private DialogEqualAngleBinding(
            @NonNull ScrollView rootView,
            @NonNull AppCompatEditText etDir1E,
            @NonNull AppCompatEditText etDir1N,
            @NonNull AppCompatEditText etDir2E,
            @NonNull AppCompatEditText etDir2N,
            @NonNull AppCompatEditText etDivideCount,
            @NonNull AppCompatEditText etVertexE,
            @NonNull AppCompatEditText etVertexN,
            @NonNull TextView tvEqualAngleResult) {
        // bind, the only caller, has already null-checked all eight child views, so this is plain
        // assignment.
        this.rootView = rootView;
        this.etDir1E = etDir1E;
        this.etDir1N = etDir1N;
        this.etDir2E = etDir2E;
        this.etDir2N = etDir2N;
        this.etDivideCount = etDivideCount;
        this.etVertexE = etVertexE;
        this.etVertexN = etVertexN;
        this.tvEqualAngleResult = tvEqualAngleResult;
    }

    /**
     * 获取布局根视图
     */
    @Override
    @NonNull
    public ScrollView getRoot() {
        // Always the ScrollView given at construction, never looked up again.
        return rootView;
    }

    /**
     * 从布局资源创建 ViewBinding 实例
     */
    @NonNull
    public static DialogEqualAngleBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent and no attachment, so the root is left detached and gets no layout
        // params from a container.
        return inflate(inflater, null, false);
    }

    /**
     * 从布局资源创建 ViewBinding 实例
     */
    @NonNull
    public static DialogEqualAngleBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent while attachToParent is false lets the root's layout attributes be
        // resolved against that parent without adding the root to it.
        View root = inflater.inflate(R.layout.dialog_equal_angle, parent, false);
        if (attachToParent) {
            // Called only when attachToParent is true, so parent must be non-null in that case.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * 将布局根视图绑定到 ViewBinding
     */
    @NonNull
    public static DialogEqualAngleBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress so the error path can name it.
        int id;
        // A failed lookup breaks out of this block, skipping the return and reaching the throw
        // below.
        missingId:
        {
            // Lookups run in alphabetical field order, so the dir1 fields come before the vertex
            // fields; if several are missing, the earliest in this order is reported.
            id = R.id.et_dir1_e;
            AppCompatEditText etDir1E = ViewBindings.findChildViewById(rootView, id);
            if (etDir1E == null) {
                break missingId;
            }

            id = R.id.et_dir1_n;
            AppCompatEditText etDir1N = ViewBindings.findChildViewById(rootView, id);
            if (etDir1N == null) {
                break missingId;
            }

            id = R.id.et_dir2_e;
            AppCompatEditText etDir2E = ViewBindings.findChildViewById(rootView, id);
            if (etDir2E == null) {
                break missingId;
            }

            id = R.id.et_dir2_n;
            AppCompatEditText etDir2N = ViewBindings.findChildViewById(rootView, id);
            if (etDir2N == null) {
                break missingId;
            }

            id = R.id.et_divide_count;
            AppCompatEditText etDivideCount = ViewBindings.findChildViewById(rootView, id);
            if (etDivideCount == null) {
                break missingId;
            }

            id = R.id.et_vertex_e;
            AppCompatEditText etVertexE = ViewBindings.findChildViewById(rootView, id);
            if (etVertexE == null) {
                break missingId;
            }

            id = R.id.et_vertex_n;
            AppCompatEditText etVertexN = ViewBindings.findChildViewById(rootView, id);
            if (etVertexN == null) {
                break missingId;
            }

            // Only once the result view is found are all eight children known to be non-null.
            id = R.id.tv_equal_angle_result;
            TextView tvEqualAngleResult = ViewBindings.findChildViewById(rootView, id);
            if (tvEqualAngleResult == null) {
                break missingId;
            }

            // The root is cast to ScrollView here, so a root of any other class throws
            // ClassCastException even after every child was found.
            return new DialogEqualAngleBinding(
                    (ScrollView) rootView,
                    etDir1E,
                    etDir1N,
                    etDir2E,
                    etDir2N,
                    etDivideCount,
                    etVertexE,
                    etVertexN,
                    tvEqualAngleResult);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // Reached only through a break; the message carries the full package:type/entry name of
        // the first missing view.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Inflates the static survey layout and gathers twenty typed view references under a LinearLayout
 * root: name input, format radio group and buttons, two spinners, start, stop and convert buttons,
 * a list, and several text views. Both inflate overloads end in bind, which can also be applied to
 * an existing tree. bind searches for each id in a fixed order and throws NullPointerException
 * naming the first one that is absent. It builds the binding only after all twenty views are
 * found, so every instance that exists holds all of them.
 */
package com.fenritor.bluetooth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.fenritor.bluetooth.R;

/**
 * ActivityStaticSurveyBinding — 对应 activity_static_survey.xml 的布局绑定。
 *
 * <p>根视图：LinearLayout。</p>
 *
 * Views:
 * <ul>
 *   <li>{@link #toolbar}        —— 顶部工具栏</li>
 *   <li>{@link #tilName}        —— 名称输入框</li>
 *   <li>{@link #etName}         —— 名称编辑框</li>
 *   <li>{@link #rgFormat}       —— 输出格式 RadioGroup</li>
 *   <li>{@link #rbRtcm}/{@link #rbRinex}/{@link #rbBoth} —— 三个格式单选按钮</li>
 *   <li>{@link #tvFormatDesc}   —— 格式说明文本</li>
 *   <li>{@link #spnEphInterval} —— 星历间隔下拉框</li>
 *   <li>{@link #spnObsRate}     —— 观测速率下拉框</li>
 *   <li>{@link #btnStart}       —— 开始按钮</li>
 *   <li>{@link #btnStop}        —— 结束按钮</li>
 *   <li>{@link #tvState}        —— 状态文本</li>
 *   <li>{@link #tvElapsed}      —— 已用时间</li>
 *   <li>{@link #tvSize}         —— 文件大小</li>
 *   <li>{@link #tvFile}         —— 文件名</li>
 *   <li>{@link #tvPath}         —— 文件路径</li>
 *   <li>{@link #rvFiles}        —— 文件列表</li>
 *   <li>{@link #tvEmpty}        —— 列表为空提示</li>
 *   <li>{@link #btnConvert}     —— 转换按钮</li>
 * </ul>
 */
public final class ActivityStaticSurveyBinding implements ViewBinding {

    /**
     * Root view, private and handed out only through getRoot.
     */
    @NonNull private final LinearLayout    rootView;

    /**
     * Every view field is public and final: the constructor assigns it exactly once, and callers
     * read it directly.
     */
    @NonNull public final MaterialToolbar  toolbar;
    @NonNull public final TextInputLayout  tilName;
    /**
     * etName gets its own lookup from the root and is not fetched through tilName, so et_name and
     * til_name are each required independently.
     */
    @NonNull public final AppCompatEditText etName;
    @NonNull public final RadioGroup       rgFormat;
    /**
     * The three format buttons are held apart from rgFormat; the binding stores the views only,
     * with no selected format.
     */
    @NonNull public final RadioButton      rbRtcm;
    @NonNull public final RadioButton      rbRinex;
    @NonNull public final RadioButton      rbBoth;
    @NonNull public final TextView         tvFormatDesc;
    @NonNull public final Spinner          spnEphInterval;
    @NonNull public final Spinner          spnObsRate;
    @NonNull public final MaterialButton   btnStart;
    @NonNull public final MaterialButton   btnStop;
    @NonNull public final TextView         tvState;
    @NonNull public final TextView         tvElapsed;
    @NonNull public final TextView         tvSize;
    @NonNull public final TextView         tvFile;
    @NonNull public final TextView         tvPath;
    @NonNull public final RecyclerView     rvFiles;
    @NonNull public final TextView         tvEmpty;
    @NonNull public final MaterialButton   btnConvert;

    /**
     * Parameters follow the lookup order in bind, not the field order. Seven are TextView, three
     * are MaterialButton, three are RadioButton and two are Spinner. If two arguments of the same
     * type are swapped, the code still compiles and silently assigns the wrong view, for example
     * tvPath into the tvSize field.
     */
    private ActivityStaticSurveyBinding(@NonNull LinearLayout rootView,
                                        @NonNull MaterialButton btnConvert,
                                        @NonNull MaterialButton btnStart,
                                        @NonNull MaterialButton btnStop,
                                        @NonNull AppCompatEditText etName,
                                        @NonNull RadioButton rbBoth,
                                        @NonNull RadioButton rbRinex,
                                        @NonNull RadioButton rbRtcm,
                                        @NonNull RadioGroup rgFormat,
                                        @NonNull RecyclerView rvFiles,
                                        @NonNull Spinner spnEphInterval,
                                        @NonNull Spinner spnObsRate,
                                        @NonNull TextInputLayout tilName,
                                        @NonNull MaterialToolbar toolbar,
                                        @NonNull TextView tvElapsed,
                                        @NonNull TextView tvEmpty,
                                        @NonNull TextView tvFile,
                                        @NonNull TextView tvFormatDesc,
                                        @NonNull TextView tvPath,
                                        @NonNull TextView tvSize,
                                        @NonNull TextView tvState) {
        this.rootView       = rootView;
        this.btnConvert     = btnConvert;
        this.btnStart       = btnStart;
        this.btnStop        = btnStop;
        this.etName         = etName;
        this.rbBoth         = rbBoth;
        this.rbRinex        = rbRinex;
        this.rbRtcm         = rbRtcm;
        this.rgFormat       = rgFormat;
        this.rvFiles        = rvFiles;
        this.spnEphInterval = spnEphInterval;
        this.spnObsRate     = spnObsRate;
        this.tilName        = tilName;
        this.toolbar        = toolbar;
        this.tvElapsed      = tvElapsed;
        this.tvEmpty        = tvEmpty;
        this.tvFile         = tvFile;
        this.tvFormatDesc   = tvFormatDesc;
        this.tvPath         = tvPath;
        this.tvSize         = tvSize;
        this.tvState        = tvState;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityStaticSurveyBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with no parent and no attaching, so the root comes back detached and without
        // parent-derived layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityStaticSurveyBinding inflate(@NonNull LayoutInflater inflater,
                                                      @Nullable ViewGroup parent,
                                                      boolean attachToParent) {
        // false keeps the return value as the layout's own root rather than parent, which the
        // LinearLayout cast in bind relies on.
        View root = inflater.inflate(R.layout.activity_static_survey, parent, false);
        if (attachToParent) {
            // If attachToParent is true, parent must be non-null; otherwise addView throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityStaticSurveyBinding bind(@NonNull View rootView) {
        // The lookups run in a fixed order, and the first missing id ends the method. For example,
        // if both btn_start and tv_state are absent, the message names btn_start and tv_state is
        // never checked.
        int id = R.id.btn_convert;
        MaterialButton btnConvert = ViewBindings.findChildViewById(rootView, id);
        if (btnConvert == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        // Reusing the id variable keeps each error message tied to the id that was just searched
        // for.
        id = R.id.btn_start;
        MaterialButton btnStart = ViewBindings.findChildViewById(rootView, id);
        if (btnStart == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }
        id = R.id.btn_stop;
        MaterialButton btnStop = ViewBindings.findChildViewById(rootView, id);
        if (btnStop == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.et_name;
        AppCompatEditText etName = ViewBindings.findChildViewById(rootView, id);
        if (etName == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        // rb_both, rb_rinex and rb_rtcm are each searched for from the root, so lookup does not go
        // through rg_format.
        id = R.id.rb_both;
        RadioButton rbBoth = ViewBindings.findChildViewById(rootView, id);
        if (rbBoth == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }
        id = R.id.rb_rinex;
        RadioButton rbRinex = ViewBindings.findChildViewById(rootView, id);
        if (rbRinex == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }
        id = R.id.rb_rtcm;
        RadioButton rbRtcm = ViewBindings.findChildViewById(rootView, id);
        if (rbRtcm == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        // The group is checked after its three buttons, so a layout that lacks only rg_format
        // fails here after those checks have passed.
        id = R.id.rg_format;
        RadioGroup rgFormat = ViewBindings.findChildViewById(rootView, id);
        if (rgFormat == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        // rv_files is only located here; no adapter or layout manager is set by the binding.
        id = R.id.rv_files;
        RecyclerView rvFiles = ViewBindings.findChildViewById(rootView, id);
        if (rvFiles == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        // Both spinners are only found here; their entries and selection are left untouched.
        id = R.id.spn_eph_interval;
        Spinner spnEphInterval = ViewBindings.findChildViewById(rootView, id);
        if (spnEphInterval == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }
        id = R.id.spn_obs_rate;
        Spinner spnObsRate = ViewBindings.findChildViewById(rootView, id);
        if (spnObsRate == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        // til_name is required even though et_name has already been found; each id must exist on
        // its own.
        id = R.id.til_name;
        TextInputLayout tilName = ViewBindings.findChildViewById(rootView, id);
        if (tilName == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        // toolbar is looked up by the same id name as in the other screen bindings, but the lookup
        // is confined to this tree.
        id = R.id.toolbar;
        MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
        if (toolbar == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        // The seven TextView lookups that follow all share one type, so the compiler cannot catch
        // a mismatch. Each local variable must be paired with its own id, because a copied block
        // with an unchanged id would bind the same view into two fields without any error.
        id = R.id.tv_elapsed;
        TextView tvElapsed = ViewBindings.findChildViewById(rootView, id);
        if (tvElapsed == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }
        id = R.id.tv_empty;
        TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
        if (tvEmpty == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }
        id = R.id.tv_file;
        TextView tvFile = ViewBindings.findChildViewById(rootView, id);
        if (tvFile == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }
        id = R.id.tv_format_desc;
        TextView tvFormatDesc = ViewBindings.findChildViewById(rootView, id);
        if (tvFormatDesc == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }
        id = R.id.tv_path;
        TextView tvPath = ViewBindings.findChildViewById(rootView, id);
        if (tvPath == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }
        id = R.id.tv_size;
        TextView tvSize = ViewBindings.findChildViewById(rootView, id);
        if (tvSize == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }
        // tv_state is the last check, so once it passes, all twenty views are present.
        id = R.id.tv_state;
        TextView tvState = ViewBindings.findChildViewById(rootView, id);
        if (tvState == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        // Arguments must mirror the constructor exactly. The cast comes last, so
        // ClassCastException arises only when every child was found but the root is not a
        // LinearLayout.
        return new ActivityStaticSurveyBinding((LinearLayout) rootView,
                btnConvert, btnStart, btnStop, etName, rbBoth, rbRinex, rbRtcm,
                rgFormat, rvFiles, spnEphInterval, spnObsRate, tilName, toolbar,
                tvElapsed, tvEmpty, tvFile, tvFormatDesc, tvPath, tvSize, tvState);
    }
}

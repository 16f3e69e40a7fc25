/*
 * Hosts one Fragment, created by reflection from a class name passed in the Intent, under a
 * toolbar whose title also comes from the Intent. Every other extra of a supported type is copied
 * into the fragment's arguments. Key presses go to ShortcutManager when the fragment in the
 * container implements its listener, and fall back to the default handling otherwise.
 */
package com.fenritor.bluetooth.survey.ui

import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.fenritor.bluetooth.R
import com.fenritor.bluetooth.databinding.ActivityFunctionHostBinding
import com.fenritor.bluetooth.survey.util.ShortcutManager

/**
 * Fragment 功能宿主页面
 * 按类名加载 Fragment 并显示在此 Activity 中
 *
 * Intent extras:
 *   - EXTRA_FRAGMENT_CLASS: 要加载的 Fragment 全限定类名
 *   - EXTRA_TITLE: 页面标题
 *   - 其他参数通过 Bundle 传递到 Fragment
 */
class FunctionHostActivity : AppCompatActivity() {

    /**
     * The keys read by this activity itself; these two are never passed to the fragment.
     */
    companion object {
        const val EXTRA_FRAGMENT_CLASS = "fragment_class"
        const val EXTRA_TITLE = "title"
    }

    private lateinit var binding: ActivityFunctionHostBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFunctionHostBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar()
        // On recreation the FragmentManager restores the earlier fragment, so loading again would
        // stack a second one.
        if (savedInstanceState == null) {
            loadFragment()
        }
    }

    // 页面实现 ShortcutListener 时（如道路放样），音量键/蓝牙按键交给 ShortcutManager
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean =
        (supportFragmentManager.findFragmentById(R.id.fragment_container) is ShortcutManager.ShortcutListener &&
            ShortcutManager.handleKeyEvent(this, keyCode)) || super.onKeyDown(keyCode, event)

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            title = intent.getStringExtra(EXTRA_TITLE) ?: "功能"
        }
        binding.toolbar.setNavigationOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
    }

    private fun loadFragment() {
        // With no class name the activity stays open with an empty container.
        val className = intent.getStringExtra(EXTRA_FRAGMENT_CLASS) ?: return
        try {
            val fragmentClass = Class.forName(className)
            // This needs a public no-argument constructor; a missing class, a failed constructor
            // or a class that is not a Fragment throws, and the catch below handles it.
            val fragment = fragmentClass.newInstance() as Fragment

            // 将 Intent extras 中的额外参数转换为 Bundle 传递给 Fragment
            val args = Bundle()
            // Only Long, Int, Double, String, Boolean and Bundle values are copied; an extra of
            // any other type is dropped.
            intent.extras?.let { extras ->
                for (key in extras.keySet()) {
                    if (key != EXTRA_FRAGMENT_CLASS && key != EXTRA_TITLE) {
                        val value = extras.get(key)
                        when (value) {
                            is Long -> args.putLong(key, value)
                            is Int -> args.putInt(key, value)
                            is Double -> args.putDouble(key, value)
                            is String -> args.putString(key, value)
                            is Boolean -> args.putBoolean(key, value)
                            is Bundle -> args.putBundle(key, value)
                        }
                    }
                }
            }
            // When no extra is copied, the fragment's arguments stay unset rather than holding an
            // empty Bundle.
            if (!args.isEmpty) {
                fragment.arguments = args
            }

            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit()

        } catch (e: Exception) {
            // On any failure the error is logged and the activity closes, so the user never sees
            // an empty host.
            Log.e("FunctionHost", "Failed to load fragment: $className", e)
            finish()
        }
    }
}

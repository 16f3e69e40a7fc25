/*
 * Shows three pages in a ViewPager2 with a TabLayout and a toolbar whose back arrow goes through
 * the normal back handling. onCreate inflates the binding, sets up the toolbar and then the pager,
 * and may then jump to a starting tab named by an intent extra. The tabTitles list sets both the
 * tab labels and the page count.
 */
package com.fenritor.bluetooth.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.google.android.material.tabs.TabLayoutMediator
import com.fenritor.bluetooth.databinding.ActivitySatelliteBinding
import com.fenritor.bluetooth.ui.fragment.NtripFragment
import com.fenritor.bluetooth.ui.fragment.PositionAccuracyFragment
import com.fenritor.bluetooth.ui.fragment.SatelliteInfoFragment
import com.fenritor.bluetooth.viewmodel.RtkViewModel

class SatelliteActivity : AppCompatActivity() {

    private lateinit var binding: ActivitySatelliteBinding

    // ViewModel共享
    val viewModel: RtkViewModel by lazy {
        // Built on first access from the application, not during onCreate.
        RtkViewModel.getInstance(application)
    }

    // 标签页标题
    private val tabTitles = listOf("卫星信息", "NTRIP差分", "定位精度")

    companion object {
        // Takes a tab index from 0 to 2; a missing or out-of-range value leaves the first tab
        // showing.
        const val EXTRA_INITIAL_TAB = "extra_initial_tab"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySatelliteBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar()
        // The pager must have its adapter before setCurrentItem below, and the toolbar must be set
        // before supportActionBar is used.
        setupViewPager()

        // 处理初始标签页
        val initialTab = intent.getIntExtra(EXTRA_INITIAL_TAB, -1)
        // With no extra, getIntExtra returns -1 and nothing changes; with 2, the third page opens
        // and the title becomes "定位精度".
        if (initialTab >= 0 && initialTab < tabTitles.size) {
            binding.viewPager.setCurrentItem(initialTab, false) // false = 不使用动画
            // 同时更新Toolbar标题
            supportActionBar?.title = tabTitles[initialTab]
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            title = "卫星信息"
        }

        // 处理返回按钮
        binding.toolbar.setNavigationOnClickListener {
            // Using the dispatcher lets any registered back callbacks run before the activity
            // finishes.
            onBackPressedDispatcher.onBackPressed()
        }
    }

        private fun setupViewPager() {
            val adapter = SatellitePagerAdapter(this)
            binding.viewPager.adapter = adapter

            // Uses each position's title as its label; attach keeps tab taps and swipes in step.
            TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position ->
                tab.text = tabTitles[position]
            }.attach()
        }

            // ViewPager2 Adapter
            private inner class SatellitePagerAdapter(activity: AppCompatActivity) :
                FragmentStateAdapter(activity) {

                /**
                 * The count comes from tabTitles, so each index must have a branch in
                 * createFragment or it throws.
                 */
                override fun getItemCount(): Int = tabTitles.size

                override fun createFragment(position: Int): Fragment {
                    return when (position) {
                        0 -> SatelliteInfoFragment()
                        1 -> NtripFragment()
                        2 -> PositionAccuracyFragment()
                        else -> throw IllegalArgumentException("无效的标签页位置: $position")
                    }
                }
            }
}

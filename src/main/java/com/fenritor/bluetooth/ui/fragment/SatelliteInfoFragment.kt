/*
 * Shows satellite data from RtkViewModel in a sky plot, a satellite count, a fix-type label and
 * two pager tabs holding an SNR chart and a satellite list. onViewCreated first builds the tabs,
 * then starts a collector that pairs the latest RTK state with the latest RTCM observation and
 * waits for 200 ms of quiet. It then picks one satellite list for the chart, the list and the
 * counter. The page references are set when the pager creates a page or, after a restore, by the
 * attach listener registered in onAttach.
 */
package com.fenritor.bluetooth.ui.fragment

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.google.android.material.tabs.TabLayoutMediator
import com.fenritor.bluetooth.R
import com.fenritor.bluetooth.adapter.SatelliteAdapter
import com.fenritor.bluetooth.databinding.FragmentSatelliteInfoBinding
import com.fenritor.bluetooth.model.FixType
import com.fenritor.bluetooth.model.RtcmObsInfo
import com.fenritor.bluetooth.model.RtkState
import com.fenritor.bluetooth.model.SatelliteInfo
import com.fenritor.bluetooth.ui.view.SnrBarChartView
import com.fenritor.bluetooth.viewmodel.RtkViewModel
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch

class SatelliteInfoFragment : Fragment() {

    private var _binding: FragmentSatelliteInfoBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, so use it only from view
     * callbacks or the view-scoped collector.
     */
    private val binding get() = _binding!!

    private val viewModel: RtkViewModel by lazy {
        // Lazy because requireActivity throws until the fragment is attached; the model comes from
        // RtkViewModel.getInstance rather than a ViewModel provider.
        RtkViewModel.getInstance(requireActivity().application)
    }
    private val satelliteAdapter = SatelliteAdapter()

    // 内嵌子 Fragment 引用
    private var snrChartFragment: SnrChartFragment? = null
    private var satelliteListFragment: SatelliteListFragment? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // 页面恢复时子 Fragment 不经过 createFragment，在挂载时取得引用
        childFragmentManager.addFragmentOnAttachListener { _, child ->
            when (child) {
                is SnrChartFragment -> snrChartFragment = child
                is SatelliteListFragment -> satelliteListFragment = child
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSatelliteInfoBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupInnerTabs()
        observeViewModel()
    }

    private fun setupInnerTabs() {
        val adapter = InnerPagerAdapter(this)
        binding.innerViewPager.adapter = adapter
        TabLayoutMediator(binding.innerTabLayout, binding.innerViewPager) { tab, position ->
            tab.text = when (position) {
                0 -> "信号图"
                1 -> "卫星列表"
                else -> ""
            }
        }.attach()
    }

    private fun observeViewModel() {
        // Scoped to the view lifecycle, so collection is cancelled with the view and never writes
        // to a cleared binding.
        viewLifecycleOwner.lifecycleScope.launch {
            // combine emits when either flow emits, reusing the latest value of the other;
            // debounce then drops any pair followed by another within 200 ms, so a burst of
            // updates redraws once.
            combine(
                viewModel.rtkState,
                viewModel.rtcmObs
            ) { state, obs -> state to obs }
                .debounce(200)
                .collect { (state, obs) ->
                    updateSatelliteInfo(state, obs)
                }
        }
    }

    private fun updateSatelliteInfo(state: RtkState, obs: RtcmObsInfo) {
        // 优先使用 NMEA 卫星数据
        val nmeaSats = state.rtkStatus?.satellitesInView ?: emptyList()
        // RTCM 观测数据 10 秒内视为有效
        val isObsFresh = obs.lastUpdateMs > 0 &&
                (System.currentTimeMillis() - obs.lastUpdateMs < 10_000)
        val isRtcmOnly = nmeaSats.isEmpty() && isObsFresh && obs.satellites.isNotEmpty()
        // With 12 NMEA satellites, NMEA wins even if RTCM is fresh; with none, fresh non-empty
        // RTCM is used; otherwise every view gets an empty list.
        val satellites = when {
            nmeaSats.isNotEmpty() -> nmeaSats  // 优先使用 NMEA 卫星数据
            isRtcmOnly -> obs.satellites
            else -> emptyList<SatelliteInfo>()
        }

        // 更新天空图（仅 NMEA 数据）
        if (nmeaSats.isNotEmpty()) {
            // When NMEA satellites drop to none, the sky plot is not cleared and keeps its last
            // NMEA set.
            binding.skyPlotView.updateSatellites(nmeaSats)
        }
        // 更新 SNR 图和卫星列表
        snrChartFragment?.updateSatellites(satellites)
        // A page whose reference is still null skips this update and shows data only from the next
        // emission.
        satelliteListFragment?.updateSatellites(satellites)
        satelliteAdapter.updateData(satellites)

        val usedCount = satellites.count { it.isActive }
        val totalCount = satellites.size
        // With 8 of 14 satellites active this shows "8/14"; in RTCM-only mode 14 satellites show
        // as "14 (RTCM)".
        binding.tvSatelliteCount.text = if (isRtcmOnly) "$totalCount (RTCM)" else "$usedCount/$totalCount"

        // 显示 RTCM 模式标记
        if (isRtcmOnly) {
            binding.tvFixType.text = "RTCM 观测中"
            binding.tvFixType.setTextColor(Color.parseColor("#2196F3"))
        } else {
            // A missing RTK status falls back to NO_FIX, whose displayName and colour string fill
            // the label.
            val fixType = state.rtkStatus?.fixType ?: FixType.NO_FIX
            binding.tvFixType.text = fixType.displayName
            binding.tvFixType.setTextColor(Color.parseColor(fixType.color))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releasing the binding lets the old view be collected while the fragment instance itself
        // lives on.
        _binding = null
    }

    /**
     * Inner so that createFragment can store the page references on the outer fragment; positions
     * 0 and 1 match the tab titles set in setupInnerTabs.
     */
    private inner class InnerPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
        override fun getItemCount() = 2
        override fun createFragment(position: Int): Fragment = when (position) {
            // The reference is set only once the page is attached. Until then the ?. calls
            // drop updates for that page.
            0 -> SnrChartFragment().also { snrChartFragment = it }
            1 -> SatelliteListFragment().also { satelliteListFragment = it }
            else -> throw IllegalArgumentException("无效位置: $position")
        }
    }

    // ========== 子 Fragment: 信号图 ==========
    class SnrChartFragment : Fragment() {
        /**
         * Cleared in onDestroyView so that updates arriving while this page has no view are
         * ignored.
         */
        private var snrView: SnrBarChartView? = null

        override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
        ): View? {
            val view = inflater.inflate(R.layout.fragment_snr_chart, container, false)
            snrView = view.findViewById(R.id.snrChartView)
            return view
        }

        fun updateSatellites(satellites: List<SatelliteInfo>) {
            snrView?.updateSatellites(satellites)
        }

        override fun onDestroyView() {
            super.onDestroyView()
            snrView = null
        }
    }

    // ========== 子 Fragment: 卫星列表 ==========
    class SatelliteListFragment : Fragment() {
        /**
         * A fresh adapter is made on each view creation, so a recreated page stays empty until the
         * next update.
         */
        private var adapter: SatelliteAdapter? = null

        override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
        ): View? {
            val view = inflater.inflate(R.layout.fragment_satellite_list, container, false)
            val rv = view.findViewById<RecyclerView>(R.id.rvSatelliteList)
            adapter = SatelliteAdapter()
            rv.layoutManager = LinearLayoutManager(requireContext())
            rv.adapter = adapter
            return view
        }

        fun updateSatellites(satellites: List<SatelliteInfo>) {
            adapter?.updateData(satellites)
        }

        override fun onDestroyView() {
            super.onDestroyView()
            adapter = null
        }
    }
}

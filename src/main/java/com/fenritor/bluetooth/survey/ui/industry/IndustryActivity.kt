/*
 * Lists the industry survey modules and opens the chosen one's activity. Each module pairs an
 * icon, title and subtitle with an activity class. onCreate turns the modules into list items
 * whose id is the module's index. A tap maps that id back into modules to pick the class.
 */
package com.fenritor.bluetooth.survey.ui.industry

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.fenritor.bluetooth.R
import com.fenritor.bluetooth.databinding.ActivityIndustryBinding

/**
 * 行业测量 — 行业模块入口：电力线路、光伏阵列、水利断面、铁路线路。
 */
class IndustryActivity : AppCompatActivity() {

    private lateinit var binding: ActivityIndustryBinding

    /** The modules in list order; the row id is the index. */
    private val modules = listOf(
        Triple(R.drawable.ic_industry_electric, "电力线路", "线路 → 塔位 → 塔位放样") to ElectricLineActivity::class.java,
        Triple(R.drawable.ic_industry_pv, "光伏阵列", "阵列 → 桩位 → 桩位放样") to PhotovoltaicActivity::class.java,
        Triple(R.drawable.ic_industry_hydro, "水利断面", "设计断面 → 实测断面") to HydroSectionActivity::class.java,
        Triple(R.drawable.ic_industry_railway, "铁路线路", "线形 → 里程放样") to RailwayLineActivity::class.java
    )

    /**
     * The lambda runs only on a tap, after onCreate has submitted the list. The id it gets is the
     * index assigned below, so id 2 opens HydroSectionActivity.
     */
    private val adapter = IndustryListAdapter(
        onItemClick = { item -> startActivity(Intent(this, modules[item.id.toInt()].second)) }
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityIndustryBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            title = "行业测量"
        }
        binding.toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }

        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter
        adapter.submitList(modules.mapIndexed { i, (m, _) ->
            IndustryListItem(id = i.toLong(), iconRes = m.first, title = m.second, subtitle = m.third)
        })
    }
}

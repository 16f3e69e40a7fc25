/*
 * Hosts three bottom-navigation pages in one container: each selection builds a new fragment,
 * replaces whatever fragment_container holds and copies the menu item's title into the toolbar,
 * while the toolbar's up arrow finishes the activity.
 */
package com.fenritor.bluetooth.survey.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.fenritor.bluetooth.R
import com.fenritor.bluetooth.databinding.ActivitySurveyBinding
import com.fenritor.bluetooth.survey.ui.fragment.ProjectFragment
import com.fenritor.bluetooth.survey.ui.fragment.SurveyTabFragment
import com.fenritor.bluetooth.survey.ui.fragment.ToolsFragment

/**
 * 测量页：底部导航切换 工程 / 测量 / 工具 三个 Fragment
 * (opened by MainActivity's 测量 tab with a plain Intent).
 */
class SurveyActivity : AppCompatActivity() {

    private lateinit var binding: ActivitySurveyBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySurveyBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.toolbar.setNavigationOnClickListener { finish() }

        // Returning false for an unrecognised id keeps the previous item selected; returning true
        // lets the bar mark the tapped item.
        binding.bottomNav.setOnItemSelectedListener { item ->
            val fragment: Fragment = when (item.itemId) {
                R.id.action_project -> ProjectFragment()
                R.id.action_survey -> SurveyTabFragment()
                R.id.action_tools -> ToolsFragment()
                else -> return@setOnItemSelectedListener false
            }
            supportActionBar?.title = item.title
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit()
            true
        }
        // A recreated activity keeps the fragment the FragmentManager restored.
        if (savedInstanceState == null) {
            // Setting the id runs the listener above, so a first launch opens SurveyTabFragment
            // with its title; this must follow the listener's registration or the container would
            // stay empty.
            binding.bottomNav.selectedItemId = R.id.action_survey
        }
    }
}

/*
 * Lets the user edit one coordinate-transform configuration across tabbed pages, then save it,
 * save a copy, rename, delete, load another saved one, or mark it active. The working config lives
 * in CoordSystemParamsViewModel, so it outlives page recreation, and other code reaches it through
 * the ConfigHolder members. Each change made here goes through viewModel.setConfig followed by
 * updateToolbarTitle. Database work runs on Dispatchers.IO inside lifecycleScope, and results are
 * applied back on the main thread. isExistingConfig records whether the config has a database row,
 * which decides whether rename writes to the database and whether delete is allowed.
 */
package com.fenritor.bluetooth.survey.ui

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.tabs.TabLayoutMediator
import com.fenritor.bluetooth.R
import com.fenritor.bluetooth.databinding.ActivityCoordSystemParamsBinding
import com.fenritor.bluetooth.survey.data.SurveyDatabase
import com.fenritor.bluetooth.survey.model.TransformConfig
import com.fenritor.bluetooth.survey.ui.adapter.CoordSystemPagerAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 坐标系参数管理页面
 * 
 * 支持：
 * - 新建/编辑/删除坐标系配置
 * - 保存后设为活动配置供其他页面使用
 */
class CoordSystemParamsActivity : AppCompatActivity(), ConfigHolder {
    
    private lateinit var binding: ActivityCoordSystemParamsBinding
    private lateinit var pagerAdapter: CoordSystemPagerAdapter
    
    /**
     * Scoped to the activity, so the config and its edits survive rotation. onCreate checks the
     * config's id to tell a surviving view model from a new one.
     */
    private val viewModel: CoordSystemParamsViewModel by viewModels()
    
    /**
     * Read on each access, so callers always get the view model's current value rather than a
     * value taken earlier.
     */
    override val config: TransformConfig
        get() = viewModel.config.value
    
    /**
     * Refreshing the title keeps a changed name visible in the toolbar.
     */
    override fun updateConfig(config: TransformConfig) {
        viewModel.setConfig(config)
        updateToolbarTitle()
    }
    
    /** 是否是已保存的配置（有数据库 id） */
    private var isExistingConfig: Boolean = false
    
    companion object {
        /**
         * Intent extra carrying the database id to open. Only values above zero trigger a load.
         */
        const val EXTRA_CONFIG_ID = "config_id"
        /**
         * Bundle key for isExistingConfig, which the view model does not hold.
         */
        private const val KEY_IS_EXISTING_CONFIG = "is_existing_config"
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCoordSystemParamsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Restored before the setup calls. It defaults to false on a first start.
        isExistingConfig = savedInstanceState?.getBoolean(KEY_IS_EXISTING_CONFIG) ?: false
        
        setupToolbar()
        setupViewPager()
        setupButtons()
        // A recreated page keeps the view model's config and its edits; after the process was
        // ended the view model is new, so the config is loaded again.
        if (savedInstanceState == null || viewModel.config.value.id == 0L) loadConfigFromIntent()
    }
    
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(KEY_IS_EXISTING_CONFIG, isExistingConfig)
    }
    
    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }
        // Routes the toolbar arrow through the back dispatcher so it acts like the system back.
        binding.toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }
        updateToolbarTitle()
    }
    
    private fun updateToolbarTitle() {
        val config = viewModel.config.value
        supportActionBar?.title = "坐标系参数 - ${config.name}"
    }
    
    private fun setupViewPager() {
        pagerAdapter = CoordSystemPagerAdapter(this)
        binding.viewPager.adapter = pagerAdapter
        // Keeps up to five pages on each side of the current one alive, so swiping does not
        // destroy and rebuild their views.
        binding.viewPager.offscreenPageLimit = 5
        
        // Tab labels come from the adapter by position. attach needs the adapter already set on
        // the pager.
        TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position ->
            tab.text = pagerAdapter.getPageTitle(position)
        }.attach()
    }
    
    private fun setupButtons() {
        // 保存配置
        binding.btnSave.setOnClickListener {
            saveConfig(saveAs = false)
        }
        
        // 另存为（新建一份配置）
        binding.btnSaveAs.setOnClickListener {
            saveConfig(saveAs = true)
        }
        
        // 设为生效
        binding.btnSetActive.setOnClickListener {
            setActiveConfig()
        }
    }
    
    /**
     * The query is asynchronous, so the view model keeps its default config until the result
     * arrives.
     */
    private fun loadConfigFromIntent() {
        // Gives -1 when the extra is absent. For example, opened without an id, nothing is loaded
        // and isExistingConfig stays false.
        val configId = intent.getLongExtra(EXTRA_CONFIG_ID, -1L)
        if (configId > 0) {
            lifecycleScope.launch {
                val config = withContext(Dispatchers.IO) {
                    SurveyDatabase.getInstance(applicationContext)
                        .transformConfigDao()
                        .getById(configId)
                }
                // A null result, such as for a deleted row, leaves the current config in place and
                // only shows a message.
                if (config != null) {
                    viewModel.setConfig(config)
                    isExistingConfig = true
                    updateToolbarTitle()
                } else {
                    Toast.makeText(this@CoordSystemParamsActivity, "配置不存在", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
    
    /**
     * Shared by Save and Save As. The saveAs flag changes only the id passed to insert and the
     * message shown.
     */
    private fun saveConfig(saveAs: Boolean) {
        val config = viewModel.config.value

        // 名称为空时，弹窗提示输入（两个保存按钮均生效）
        if (config.name.isBlank()) {
            // The dialog sets the name and calls back into saveConfig. A blank answer therefore
            // opens the dialog again, and saving happens only once a non-blank name is confirmed.
            showNameInputThenSave(saveAs)
            return
        }
        // Clearing the id to 0 marks the copy as new, the same test setActiveConfig uses. The id
        // returned by insert then becomes the copy's id.
        val configToSave = if (saveAs) config.copy(id = 0) else config

        lifecycleScope.launch {
            val newId = withContext(Dispatchers.IO) {
                SurveyDatabase.getInstance(applicationContext)
                    .transformConfigDao()
                    .insert(configToSave)
            }
            // Writing back the id returned by insert lets later rename, delete and set-active act
            // on that row.
            viewModel.setConfig(configToSave.copy(id = newId))
            isExistingConfig = true
            updateToolbarTitle()
            // Reads the name from the view model after setConfig, so the message shows the name
            // just saved.
            val msg = if (saveAs) "已另存为「${viewModel.config.value.name}」" else "已保存「${viewModel.config.value.name}」"
            Toast.makeText(this@CoordSystemParamsActivity, msg, Toast.LENGTH_SHORT).show()
        }
    }

    /** 弹出输入名称对话框，确认后执行保存 */
    private fun showNameInputThenSave(saveAs: Boolean) {
        val config = viewModel.config.value
        val etName = android.widget.EditText(this).apply {
            // Prefills a default name, since this dialog opens only when the name is blank.
            setText(config.name.ifBlank { "新建坐标系" })
            setSingleLine()
        }
        val container = android.widget.LinearLayout(this).apply {
            orientation = android.widget.LinearLayout.VERTICAL
            // Padding values are in pixels, not dp.
            setPadding(48, 48, 48, 48)
            addView(etName)
        }
        MaterialAlertDialogBuilder(this)
            .setTitle("配置名称")
            .setView(container)
            .setPositiveButton("保存") { _, _ ->
                val newName = etName.text.toString().trim()
                // Copies the name onto the snapshot taken when the dialog opened. saveConfig then
                // checks it for blankness again.
                viewModel.setConfig(config.copy(name = newName))
                saveConfig(saveAs)
            }
            .setNegativeButton("取消", null)
            .show()
    }
    
    /**
     * Saves an unsaved config first so it has an id, then records that id as the active one.
     */
    private fun setActiveConfig() {
        lifecycleScope.launch {
            // Declared var because an unsaved config is replaced by its inserted copy before the
            // id is stored.
            var config = viewModel.config.value
            
            // 如果是新配置（id=0），先自动保存
            if (config.id == 0L) {
                // Only an id of 0 triggers this insert. A config that already has an id is marked
                // active as it is, without writing its current edits to the database.
                val newId = withContext(Dispatchers.IO) {
                    SurveyDatabase.getInstance(applicationContext)
                        .transformConfigDao()
                        .insert(config)
                }
                config = config.copy(id = newId)
                viewModel.setConfig(config)
            }
            isExistingConfig = true
            updateToolbarTitle()
            
            // 保存为活动配置ID
            val prefs = getSharedPreferences("transform_config", MODE_PRIVATE)
            // apply writes the preference asynchronously. The id is kept under "active_config_id"
            // in the private "transform_config" file.
            prefs.edit().putLong("active_config_id", config.id).apply()
            
            Toast.makeText(
                this@CoordSystemParamsActivity, 
                "已设为活动配置", 
                Toast.LENGTH_SHORT
            ).show()
        }
    }
    
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_coord_system_params, menu)
        return true
    }
    
    /**
     * Returning true marks an item as handled. Unknown ids fall through to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_load -> {
                showLoadConfigDialog()
                true
            }
            R.id.action_from_library -> {
                // Opens the other screens without expecting a result, and nothing here reads
                // anything back from them.
                startActivity(Intent(this, CoordinateSystemLibraryActivity::class.java))
                true
            }
            R.id.action_rename -> {
                showRenameDialog()
                true
            }
            R.id.action_delete -> {
                showDeleteDialog()
                true
            }
            R.id.action_param_calc -> {
                startActivity(Intent(this, ParamCalcActivity::class.java))
                true
            }
            R.id.action_coord_transform -> {
                startActivity(Intent(this, CoordTransformActivity::class.java))
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
    
    private fun showLoadConfigDialog() {
        lifecycleScope.launch {
            // first() takes the list the Flow emits first and stops collecting. The dialog is
            // therefore a snapshot and does not update while it is open.
            val configs = withContext(Dispatchers.IO) {
                // 取Flow的当前列表
                SurveyDatabase.getInstance(applicationContext)
                    .transformConfigDao()
                    .getAll()
                    .first()
            }
            
            showConfigListDialog(configs)
        }
    }
    
    private fun showConfigListDialog(configs: List<TransformConfig>) {
        // An empty list shows a message instead of an empty dialog.
        if (configs.isEmpty()) {
            Toast.makeText(this, "没有已保存的坐标系配置", Toast.LENGTH_SHORT).show()
            return
        }
        
        // Names keep list order, so the tapped index which selects the matching config from
        // configs.
        val items = configs.map { it.name }.toTypedArray()
        
        androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle("加载坐标系配置")
            .setItems(items) { _, which ->
                viewModel.setConfig(configs[which])
                // A config from this list already has a database row, so rename and delete act on
                // it.
                isExistingConfig = true
                updateToolbarTitle()
                Toast.makeText(this, "已加载「${configs[which].name}」", Toast.LENGTH_SHORT).show()
            }
            .setNegativeButton("取消", null)
            .show()
    }
    
    private fun showRenameDialog() {
        val config = viewModel.config.value
        val etName = android.widget.EditText(this).apply {
            setText(config.name)
            setSingleLine()
        }
        val container = android.widget.LinearLayout(this).apply {
            orientation = android.widget.LinearLayout.VERTICAL
            setPadding(48, 48, 48, 48)
            addView(etName)
        }
        MaterialAlertDialogBuilder(this)
            .setTitle("重命名")
            .setView(container)
            .setPositiveButton("保存") { _, _ ->
                val newName = etName.text.toString().trim()
                // A blank name closes the dialog without any change.
                if (newName.isNotEmpty()) {
                    val updated = config.copy(name = newName)
                    viewModel.setConfig(updated)
                    // Only a saved config is updated in the database. An unsaved one keeps the new
                    // name in memory until it is saved.
                    if (isExistingConfig) {
                        lifecycleScope.launch {
                            withContext(Dispatchers.IO) {
                                SurveyDatabase.getInstance(applicationContext)
                                    .transformConfigDao()
                                    .update(updated)
                            }
                            updateToolbarTitle()
                            Toast.makeText(this@CoordSystemParamsActivity, "已重命名", Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        updateToolbarTitle()
                    }
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }
    
    private fun showDeleteDialog() {
        val config = viewModel.config.value
        // Requires both the flag and a non-zero id, so a config that was never inserted never
        // reaches deleteById.
        if (!isExistingConfig || config.id == 0L) {
            Toast.makeText(this, "当前配置未保存，无需删除", Toast.LENGTH_SHORT).show()
            return
        }
        
        MaterialAlertDialogBuilder(this)
            .setTitle("删除配置")
            .setMessage("确定删除「${config.name}」？此操作不可恢复。")
            .setPositiveButton("删除") { _, _ ->
                lifecycleScope.launch {
                    // config is the snapshot taken before the confirmation dialog, so its id is
                    // the row removed.
                    withContext(Dispatchers.IO) {
                        SurveyDatabase.getInstance(applicationContext)
                            .transformConfigDao()
                            .deleteById(config.id)
                    }
                    // 重置为新配置
                    viewModel.setConfig(TransformConfig(name = "新建坐标系"))
                    // Cleared so the fresh config counts as unsaved. Rename then stays in memory,
                    // and delete is refused until the config is saved.
                    isExistingConfig = false
                    updateToolbarTitle()
                    Toast.makeText(this@CoordSystemParamsActivity, "已删除", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }
}

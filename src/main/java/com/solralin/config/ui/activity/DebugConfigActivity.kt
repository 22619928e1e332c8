/*
 * Shows the debug configuration list: a scaffold with back and reset actions, a search field bound
 * to the view model's keyword, and a list fed by the view model's LiveData. The list is reloaded
 * on every resume, so edits made on the detail screen appear on return. Reset asks for
 * confirmation before calling resetAllBool, and tapping an entry opens DebugConfigDetailActivity
 * with that entry's key.
 */
package com.solralin.config.ui.activity

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.solralin.config.R
import com.solralin.config.ui.model.DebugConfigModel
import components.ConfigItemCard
import components.CustomAlertDialog
import components.CustomScaffold
import components.CustomSearchTextField

/**
 * @Desc: Debug 配置列表页面，用于展示并管理所有可调试的配置项
 * @Apis: [Container]
 */
class DebugConfigActivity : ComponentActivity() {

    /**
     * Obtained through viewModels(), so the same instance survives configuration changes and is
     * shared by onCreate, onResume and Container.
     */
    private val viewModel: DebugConfigModel by viewModels()

    /**
     * @Desc: 渲染标题栏、配置列表，以及重置确认弹窗
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Called before setContent so content draws behind the system bars; the scaffold's
        // paddingValues are passed into Container to keep the list clear of them.
        enableEdgeToEdge()
        setContent {
            MaterialTheme {
                // remember keeps the dialog flag across recompositions; the more button only sets
                // it to true.
                val showResetDialog = remember { mutableStateOf(false) }
                CustomScaffold(
                    title = stringResource(R.string.debug_config_title),
                    onBackClick = { finish() },
                    onMoreClick = { showResetDialog.value = true }
                ) { paddingValues ->
                    Container(Modifier.padding(paddingValues))
                    // The dialog is composed only while the flag is true; confirming closes it
                    // before calling resetAllBool, and dismissing closes it without resetting.
                    if (showResetDialog.value) {
                        CustomAlertDialog(
                            onDismiss = { showResetDialog.value = false },
                            onConfirm = {
                                showResetDialog.value = false
                                viewModel.resetAllBool()
                            },
                            title = stringResource(R.string.tips),
                            text = stringResource(R.string.debug_config_reset),
                            icon = Icons.Filled.Info,
                        )
                    }
                }
            }
        }
    }

    /**
     * @Desc: 页面每次恢复时刷新列表
     */
    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the return from the detail screen.
        viewModel.refresh()
    }

    /**
     * @Desc: 搜索框加配置项列表
     */
    @Composable
    fun Container(modifier: Modifier = Modifier) {
        val searchText = viewModel.getKeyword()
        // The empty initial value means the first frame shows no entries until the view model
        // posts data; each later post recomposes the list.
        val dataList = viewModel.getList().observeAsState(emptyList())
        /*
         * Column - 垂直主轴 无背景色
         */
        Column(
            modifier = modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            /*
             * 通用搜索框
             */
            CustomSearchTextField(
                value = searchText.value,
                placeholder = R.string.debug_config_search_placeholder,
                onValueChange = { viewModel.updateKeyword(it) }
            )

            /*
             * LazyColumn - 垂直滚动列表
             */
            LazyColumn(modifier = Modifier.weight(1f)) {
                items(dataList.value.size) { index ->
                    val item = dataList.value[index]
                    val (dbName, isBool, isChecked) = item
                    // Boolean entries pass their checked value, while any other entry passes null
                    // for isSwitchOn.
                    ConfigItemCard(
                        title = dbName,
                        isSwitchOn = if (isBool) isChecked else null,
                        onCardClick = { openDetail(item.first) },
                    )
                }
            }
        }
    }

    /**
     * 点击 跳转详情页，携带 dbName 以供识别
     */
    private fun openDetail(key: String) {
        val intent = Intent(this, DebugConfigDetailActivity::class.java)
        // The detail screen must read the extra under this same name, selectedKey, to know which
        // entry was picked.
        intent.putExtra("selectedKey", key)
        startActivity(intent)
    }
}

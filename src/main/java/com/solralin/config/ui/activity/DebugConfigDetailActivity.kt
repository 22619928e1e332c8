/*
 * Shows and edits one debug configuration value, chosen by the key passed in the launching intent.
 * onCreate loads that key into the view model before setting the Compose content, which is
 * MainContent wrapping Scaffold in MaterialTheme, with Container as the body. Container reads the
 * value and the unsaved flag from the view model. Each text edit writes back into the value state
 * and then notifies the model. Both the Done icon and the save button finish the activity only
 * when save() returns true.
 */
package com.solralin.config.ui.activity

import components.CustomButton
import components.CustomScaffold
import components.CustomTextField
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Done
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.core.view.WindowCompat
import com.solralin.config.R
import com.solralin.config.ui.model.DebugConfigDetailModel

class DebugConfigDetailActivity : ComponentActivity() {
    /**
     * Obtained through viewModels(), so the same model instance is kept across configuration
     * changes of this activity.
     */
    private val viewModel: DebugConfigDetailModel by viewModels()

    /**
     * Called from Container during composition, so reading value there makes Container recompose
     * when the text state changes.
     */
    private fun readText(text: MutableState<String>): String {
        return text.value
    }

    @Composable
    private fun MainContent(
        key: String,
        debugConfigDetailActivity: DebugConfigDetailActivity
    ) {
        MaterialTheme {
            Scaffold(key, debugConfigDetailActivity)
        }
    }

    @Composable
    private fun Scaffold(
        key: String,
        debugConfigDetailActivity: DebugConfigDetailActivity
    ) {
        CustomScaffold(
            title = key,
            onBackClick = { closeActivity(debugConfigDetailActivity) },
            onAddClick = { closeIfDone(debugConfigDetailActivity) },
            addIconImageVector = Icons.Filled.Done,
            content = { contentWithPadding(debugConfigDetailActivity, it) }
        )
    }

    private fun closeActivity(debugConfigDetailActivity: DebugConfigDetailActivity) {
        debugConfigDetailActivity.finish()
    }

    // Finishes only when the model accepts the edited value.
    private fun closeIfDone(debugConfigDetailActivity: DebugConfigDetailActivity) {
        if (debugConfigDetailActivity.viewModel.save()) debugConfigDetailActivity.finish()
    }

    @Composable
    private fun contentWithPadding(
        debugConfigDetailActivity: DebugConfigDetailActivity,
        padding: PaddingValues
    ) {
        debugConfigDetailActivity.Container(Modifier.padding(padding))
    }

    private fun onTextChanged(
        debugConfigDetailActivity: DebugConfigDetailActivity,
        it: String
    ) {
        // The new text is stored before onValueChanged() runs, so onValueChanged() sees the
        // edited value.
        debugConfigDetailActivity.viewModel.valueState().value = it
        debugConfigDetailActivity.viewModel.onValueChanged()
    }

    private fun onSaveClicked(
        debugConfigDetailActivity: DebugConfigDetailActivity
    ){
        // Same rule as the Done icon: if save() returns false, the activity stays open with the
        // edited text.
        if (debugConfigDetailActivity.viewModel.save()) debugConfigDetailActivity.finish()
    }


    @Composable
    fun Container(modifier: Modifier = Modifier) {
        val currentValueState = viewModel.valueState()
        val currentValue = readText(currentValueState)
        // Read during composition like the text, so the unsaved indicator follows changes to this
        // state.
        val showUnsavedIndicator = viewModel.unsavedState().value

            Column(
                modifier = modifier
                    .fillMaxSize()
                    .imePadding(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                CustomTextField(
                    value = currentValue,
                    showUnsavedIndicator = showUnsavedIndicator,
                    onTextChanged = { onTextChanged(this@DebugConfigDetailActivity, it) }
                )
                }
                // The label comes from resources rather than from the view model.
                val label = stringResource(id = R.string.save)
                CustomButton(buttonText = label, onButtonClicked = {
                    onSaveClicked(this@DebugConfigDetailActivity)
                })
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        enableEdgeToEdge()

        // The decor view no longer insets the content for system bars, so the content draws behind
        // them and only the scaffold padding and imePadding move it clear.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        // A missing extra falls back to an empty key, and that same key is also shown as the
        // screen title.
        val key = intent.getStringExtra("selectedKey") ?: ""
        viewModel.loadKey(key)

        setContent {
            MainContent(key, this)
        }
    }
}

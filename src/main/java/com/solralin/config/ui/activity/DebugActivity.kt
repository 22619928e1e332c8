/*
 * Shows a debug settings screen with two switch cards and one navigation card. The activity nests
 * private composables (theme, scaffold, padded scrolling column), reads two MutableState<Boolean>
 * values from DebugModel while composing, and passes each switch change straight to the matching
 * model setter without keeping local state. The back action finishes the activity, and the third
 * card starts DebugConfigActivity.
 */
package com.solralin.config.ui.activity

import components.ConfigItemCard
import components.CustomScaffold
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.solralin.config.R
import com.solralin.config.ui.model.DebugModel

class DebugActivity : ComponentActivity() {
    /**
     * viewModels() scopes DebugModel to this activity, so the same instance is kept across
     * configuration changes such as rotation.
     */
    private val debugModel: DebugModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Edge-to-edge lets content draw behind the system bars, which is why the scaffold's
        // padding is applied further down.
        enableEdgeToEdge()
        setContent { ThemedDebugContent() }
    }

    @Composable
    private fun ThemedDebugContent() {
        MaterialTheme { DebugScreenContent() }
    }

    @Composable
    private fun DebugScreenContent() {
        val debugTitle = stringResource(R.string.debug_title)
        CustomScaffold(
            title = debugTitle,
            onBackClick = ::closeActivity,
            content = { paddingValues -> DebugPaddedContent(paddingValues) }
        )
    }

    private fun closeActivity() = finish()

    @Composable
    private fun DebugPaddedContent(paddingValues: PaddingValues) {
        // Applies the padding supplied by CustomScaffold so the cards are not drawn under its
        // bars.
        Container(modifier = Modifier.padding(paddingValues))
    }

    @Composable
    fun Container(modifier: Modifier = Modifier) {
        val context = LocalContext.current
        // Reading these states' value during composition subscribes Container to them, so any
        // change to them recomposes the switches.
        val notAdState = debugModel.notAdState()
        val logState = debugModel.logState()

        Column(
            modifier = modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(modifier = Modifier.height(5.dp))

            val notAdTitle = stringResource(R.string.not_ad_title)
            ConfigItemCard(
                title = notAdTitle,
                isSwitchOn = isNotAdEnabled(notAdState),
                onSwitchChange = ::updateNotAdEnabled
            )

            val logTitle = stringResource(R.string.log_title)
            ConfigItemCard(
                title = logTitle,
                isSwitchOn = isLogEnabled(logState),
                onSwitchChange = ::updateLogEnabled
            )

            val debugConfigTitle = stringResource(R.string.debug_config_title)
            // With no switch arguments, this card only reacts to clicks.
            ConfigItemCard(
                title = debugConfigTitle,
                onCardClick = { openDebugConfig(context) }
            )
        }
    }

    private fun isNotAdEnabled(state: MutableState<Boolean>): Boolean {
        return state.value
    }

    private fun isLogEnabled(state: MutableState<Boolean>): Boolean {
        return state.value
    }

    /**
     * The card passes the switch's new value here; what the switch shows comes only from
     * notAdState.
     */
    private fun updateNotAdEnabled(enabled: Boolean) {
        debugModel.setNotAdEnabled(enabled)
    }

    private fun updateLogEnabled(enabled: Boolean) {
        debugModel.setLogEnabled(enabled)
    }

    private fun openDebugConfig(context: Context) {
        // The activity is not finished, so back from DebugConfigActivity returns to this screen.
        context.startActivity(Intent(context, DebugConfigActivity::class.java))
    }
}

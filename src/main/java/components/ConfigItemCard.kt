/*
 * Draws one settings row as a full-width card, with the title taking the free width and an
 * optional switch at the end.
 */
package components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * A card with a title and, when [isSwitchOn] is given, a switch showing it; the switch is enabled
 * only with [onSwitchChange]. Without a switch state the card is a link.
 */
@Composable
fun ConfigItemCard(
    title: String,
    isSwitchOn: Boolean? = null,
    onSwitchChange: ((Boolean) -> Unit)? = null,
    onCardClick: (() -> Unit)? = null
) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 5.dp)
            .clickable(enabled = onCardClick != null) { onCardClick?.invoke() }
    ) {
        Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(title, modifier = Modifier.weight(1f))
            // A null state draws no switch at all.
            isSwitchOn?.let {
                // The switch is controlled: it only shows isSwitchOn, so a toggle appears only
                // after the caller passes the new value back in.
                Switch(checked = it, onCheckedChange = { on -> onSwitchChange?.invoke(on) }, enabled = onSwitchChange != null)
            }
        }
    }
}

/*
 * Edits text held by the caller in a full-width field with 16 dp padding, and lets the caller show
 * a pending-save marker.
 */
package components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** A multi-line text field; a dot at its end marks an unsaved edit. */
@Composable
fun CustomTextField(value: String, showUnsavedIndicator: Boolean, onTextChanged: (String) -> Unit) {
    OutlinedTextField(
        value = value,
        onValueChange = onTextChanged,
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        trailingIcon = if (showUnsavedIndicator) {
            { Box(Modifier.size(8.dp).background(MaterialTheme.colorScheme.error, CircleShape)) }
        } else null
    )
}

/*
 * A Material button stretched to the full width, with 16 dp padding on every side, showing the
 * given text.
 */
package components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun CustomButton(buttonText: String, onButtonClicked: () -> Unit) {
    // Clicks go straight to onButtonClicked.
    Button(
        onClick = onButtonClicked,
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp)
    ) {
        Text(buttonText)
    }
}

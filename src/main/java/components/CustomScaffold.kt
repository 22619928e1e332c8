/*
 * Builds a Material 3 scaffold whose top bar always has a back arrow and shows action icons only
 * for the callbacks passed in.
 */
package components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector

/** A page with a top bar: back, the title, and a "more" and an add action when they are given. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CustomScaffold(
    title: String,
    onBackClick: () -> Unit,
    onMoreClick: (() -> Unit)? = null,
    onAddClick: (() -> Unit)? = null,
    addIconImageVector: ImageVector = Icons.Filled.Add,
    content: @Composable (PaddingValues) -> Unit
) {
    // The opt-in is needed for TopAppBar, which Material 3 marks experimental.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title) },
                navigationIcon = {
                    IconButton(onClick = onBackClick) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "back") }
                },
                actions = {
                    onAddClick?.let { IconButton(onClick = it) { Icon(addIconImageVector, "add") } }
                    onMoreClick?.let { IconButton(onClick = it) { Icon(Icons.Filled.MoreVert, "more") } }
                }
            )
        },
        content = content
    )
}

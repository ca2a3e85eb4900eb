/*
 * Shows a profile header with an 88dp tappable avatar above the name. The photo at path is decoded
 * off the main thread. While there is no photo, or it can't be decoded, a button showing the
 * name's initial takes its place, and both call change when tapped.
 */
package com.lorrovo.rutinas.presentation.cuenta.sections

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun ProfileHeaderSection(
    name: String,
    path: String?,
    change: () -> Unit
) {
    // Starts at null and decodes again whenever path changes. inSampleSize 4 decodes a quarter of
    // each dimension, so a 4000x3000 photo becomes 1000x750.
    val bitmap by produceState<Bitmap?>(null, path) {
        value = withContext(Dispatchers.IO) {
            path?.let {
                BitmapFactory.Options().apply { inSampleSize = 4 }
                    .let { options -> BitmapFactory.decodeFile(it, options) }
            }
        }
    }
    Column {
        // The fallback below shows the first character in upper case, so "ana" gives "A", and an
        // empty name gives "?".
        if (bitmap != null) Image(bitmap!!.asImageBitmap(), contentDescription = "Cambiar foto de perfil", modifier = Modifier.size(88.dp).clickable(onClick = change))
        else OutlinedButton(onClick = change, modifier = Modifier.size(88.dp)) { Text(name.firstOrNull()?.toString()?.uppercase() ?: "?", style = MaterialTheme.typography.headlineLarge) }
        Text(name, style = MaterialTheme.typography.headlineSmall)
    }
}

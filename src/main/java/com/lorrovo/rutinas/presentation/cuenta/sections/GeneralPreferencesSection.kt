/*
 * Shows the current GeneralPreferences as a settings section and reports each change through
 * callbacks, keeping no state of its own, so a control only changes on screen once the caller
 * passes back an updated value. Two flags choose what is shown: showAppearance adds theme,
 * pictogram background, low stimulus, letter size and read-aloud; showNotifications adds the
 * notification, sound and vibration switches. Every on/off setting goes through the private
 * PreferenceSwitch, where the whole row is the tap target.
 */
package com.lorrovo.rutinas.presentation.cuenta.sections

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.lorrovo.frontend.core.design.HelpiChip
import com.lorrovo.frontend.core.design.HelpiScreenHeader
import com.lorrovo.frontend.core.design.HelpiPictogramDark
import com.lorrovo.frontend.core.design.LocalHelpiPalette
import com.lorrovo.rutinas.domain.model.GeneralPreferences

@Composable
fun GeneralPreferencesSection(
    value: GeneralPreferences,
    theme: (Boolean) -> Unit,
    notifications: (Boolean) -> Unit,
    sound: (Boolean) -> Unit,
    vibration: (Boolean) -> Unit,
    onLowStimulusChange: (Boolean) -> Unit = {},
    onReadingScaleChange: (Float) -> Unit = {},
    onAutoReadStepsChange: (Boolean) -> Unit = {},
    showAppearance: Boolean = true,
    showNotifications: Boolean = true,
    onPictogramBackgroundChange: (GeneralPreferences.PictogramBackground) -> Unit = {},
) {
    // The header text depends only on showAppearance. With both flags true it reads "A tu manera"
    // and shows every control. With both false it reads "Voz y avisos" and shows no controls at
    // all.
    HelpiScreenHeader(
        title = if (showAppearance) "A tu manera" else "Voz y avisos",
        subtitle = if (showAppearance) {
            "Elegí cómo te resulta más cómodo usar Helpi."
        } else {
            "Elegí cómo querés recibir ayuda."
        },
    )
    if (showAppearance) {
        // The switch is on only when the theme is DARK, so any other Theme value shows it off. The
        // theme callback gets true when the user turns it on.
        PreferenceSwitch(
            title = "Tema oscuro",
            description = "Elegí una apariencia clara u oscura.",
            checked = value.theme == GeneralPreferences.Theme.DARK,
            onCheckedChange = theme,
        )
        Text("Fondo de pictogramas", style = MaterialTheme.typography.titleMedium)
        // selectableGroup lets accessibility services announce the options below as one radio
        // group.
        Row(
            modifier = Modifier.selectableGroup(),
            horizontalArrangement = Arrangement.spacedBy(24.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // One option is drawn per enum entry, in declaration order. Any entry other than BLACK
            // gets a white swatch and the "Blanco" label.
            GeneralPreferences.PictogramBackground.entries.forEach { background ->
                val selected = value.pictogramBackground == background
                // The whole column is the radio target. Tapping the option that is already
                // selected still calls onPictogramBackgroundChange with the same value.
                Column(
                    modifier = Modifier
                        .selectable(
                            selected = selected,
                            role = Role.RadioButton,
                            onClick = { onPictogramBackgroundChange(background) },
                        )
                        .padding(8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    // The selected swatch gets a 3dp border in the primary colour, and the others
                    // a 1dp border in the outline colour. The circle has no content and only shows
                    // the colour.
                    Surface(
                        modifier = Modifier.size(48.dp),
                        shape = CircleShape,
                        color = if (background == GeneralPreferences.PictogramBackground.BLACK) HelpiPictogramDark else Color.White,
                        border = BorderStroke(if (selected) 3.dp else 1.dp, if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline),
                    ) {}
                    Text(
                        if (background == GeneralPreferences.PictogramBackground.BLACK) "Oscuro" else "Blanco",
                        style = MaterialTheme.typography.labelLarge,
                    )
                }
            }
        }
        PreferenceSwitch(
            title = "Bajo estímulo",
            description = "Menos color y elementos decorativos.",
            checked = value.lowStimulusEnabled,
            onCheckedChange = onLowStimulusChange,
        )
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text("Tamaño de letra", style = MaterialTheme.typography.titleMedium)
            Text(
                "La información tiene que ser fácil de leer.",
                color = LocalHelpiPalette.current.supportingText,
                style = MaterialTheme.typography.bodySmall,
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Both chips compare the scale exactly with 1.2f, so exactly one chip is always
                // selected. Any other stored value, for example 1.1f, shows "Estándar" as selected
                // until the user picks a chip, which then sends exactly 1.0f or 1.2f.
                HelpiChip("Estándar", value.readingScale != 1.2f, { onReadingScaleChange(1.0f) }, Modifier.weight(1f))
                HelpiChip("Grande", value.readingScale == 1.2f, { onReadingScaleChange(1.2f) }, Modifier.weight(1f))
            }
        }
        Surface(
            shape = RoundedCornerShape(18.dp),
            color = LocalHelpiPalette.current.surface,
        ) {}
        PreferenceSwitch(
            title = "Leer los pasos en voz alta",
            description = "Usa una voz local disponible en el dispositivo.",
            checked = value.autoReadStepsEnabled,
            onCheckedChange = onAutoReadStepsChange,
        )
    }
    if (showNotifications) {
        PreferenceSwitch(
            title = "Notificaciones de rutinas",
            description = "Recibí los avisos de tus rutinas.",
            checked = value.notificationsEnabled,
            onCheckedChange = notifications,
        )
        PreferenceSwitch(
            title = "Sonido de avisos",
            description = "Los avisos pueden reproducir un sonido.",
            checked = value.soundEnabled,
            onCheckedChange = sound,
        )
        // The arguments are positional and follow PreferenceSwitch's order: title, description,
        // checked, callback.
        PreferenceSwitch("Vibración", "Acompañá los avisos con una vibración.", value.vibrationEnabled, vibration)
    }
}

/**
 * Draws one labelled on/off row followed by a divider. The callback gets the negation of checked
 * on each tap, so the value shown only changes when the caller passes the new state back.
 */
@Composable
private fun PreferenceSwitch(
    title: String,
    description: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
) {
    Column(horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.Top) {
        // mergeDescendants makes the title, description and switch read as one accessible element.
        // The padding comes after toggleable, so the tappable area includes it. The minimum height
        // of 73dp keeps rows even when the description is short.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 73.dp)
                .semantics(mergeDescendants = true) {}
                .toggleable(value = checked, role = Role.Switch, onValueChange = onCheckedChange)
                .padding(vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // weight(1f) gives the text all width left over after the switch, so the switch stays
            // at the row's end and long text wraps instead of pushing it out.
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(title, style = MaterialTheme.typography.titleMedium)
                Text(description, color = LocalHelpiPalette.current.supportingText, style = MaterialTheme.typography.bodySmall)
            }
            // The row's toggleable handles clicks, so the switch itself is display-only.
            Switch(checked = checked, onCheckedChange = null)
        }
        // A divider follows every row, including the last one in each group.
        HorizontalDivider(color = LocalHelpiPalette.current.outline)
    }
}

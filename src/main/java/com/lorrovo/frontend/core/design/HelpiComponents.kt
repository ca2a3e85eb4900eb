package com.lorrovo.frontend.core.design

import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ButtonElevation
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.composed
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp

// Draws a focus ring in the palette's focus color while the element is focused.
fun Modifier.helpiFocus(shape: Shape = RoundedCornerShape(14.dp)): Modifier = composed {
    // composed gives every element its own remembered flag, so one focused control never lights up
    // the others.
    var focused by remember { mutableStateOf(false) }
    val ring = localHelpiPalette.current.focus
    // onFocusChanged reports the first focus target after it in the chain, which is the one the
    // wrapped component adds, so this modifier must go into the modifier passed to a control, not
    // be applied outside it.
    onFocusChanged { focused = it.isFocused }.then(
        if (focused) Modifier.border(3.dp, ring, shape) else Modifier,
    )
}

/**
 * The 48dp minimum height keeps a usable touch target, and the focus ring takes the button's shape
 * so it follows the same corners. The default colors and border are read from the palette at each
 * composition.
 */
@Composable
fun HelpiButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    shape: Shape = RoundedCornerShape(14.dp),
    colors: ButtonColors = ButtonDefaults.buttonColors(
        containerColor = localHelpiPalette.current.primary,
        contentColor = localHelpiPalette.current.onPrimary,
        disabledContainerColor = localHelpiPalette.current.auxiliary,
        disabledContentColor = localHelpiPalette.current.supportingText,
    ),
    elevation: ButtonElevation = ButtonDefaults.buttonElevation(),
    border: BorderStroke? = BorderStroke(1.dp, localHelpiPalette.current.controlOutline),
    contentPadding: PaddingValues = PaddingValues(horizontal = 20.dp, vertical = 14.dp),
    interactionSource: MutableInteractionSource? = null,
    content: @Composable RowScope.() -> Unit
) = Button(
    onClick = onClick,
    modifier = modifier.heightIn(min = 48.dp).helpiFocus(shape),
    enabled = enabled, shape = shape, colors = colors,
    elevation = elevation, border = border, contentPadding = contentPadding,
    interactionSource = interactionSource, content = content
)

/**
 * fillMaxWidth is applied after the caller's modifier, so a width set by the caller limits how
 * wide the card can grow.
 */
@Composable
fun HelpiCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) =
    Card(
        modifier.fillMaxWidth(), RoundedCornerShape(22.dp),
        CardDefaults.cardColors(containerColor = localHelpiPalette.current.surface),
        border = BorderStroke(1.dp, localHelpiPalette.current.outline), content = content
    )

@Composable
fun HelpiHeading(title: String, subtitle: String? = null) {
    // Heading semantics let screen reader users jump between screen titles. The subtitle is left
    // out entirely when it is null.
    Text(title, Modifier.semantics { heading() }, style = MaterialTheme.typography.headlineLarge)
    subtitle?.let {
        Text(
            it, color = localHelpiPalette.current.supportingText,
            style = MaterialTheme.typography.bodyLarge
        )
    }
}

@Composable
fun HelpiMessage(text: String, modifier: Modifier = Modifier) =
    Surface(modifier.fillMaxWidth(), RoundedCornerShape(14.dp), localHelpiPalette.current.auxiliary) {
        // A polite live region makes screen readers announce changes to the message without
        // interrupting what they are reading.
        Text(text, Modifier
            .padding(16.dp)
            .semantics { liveRegion = LiveRegionMode.Polite }, style = MaterialTheme.typography.bodyLarge)
    }

/**
 * While enabled is false, both buttons are disabled and tapping outside or pressing back is
 * ignored, so a running confirm cannot be cancelled halfway.
 */
@Composable
fun HelpiConfirmation(
    title: String,
    message: String, confirm: String, onConfirm: () -> Unit,
    onDismiss: () -> Unit, enabled: Boolean = true,
) = AlertDialog(
    onDismissRequest = { if (enabled) onDismiss() },
    confirmButton = {
        TextButton(onConfirm, enabled = enabled) {
            Text(confirm)
        }
    }, dismissButton = {
        TextButton(onDismiss, enabled = enabled) {
            // The cancel label is fixed, and only the confirm label comes from the caller.
            Text("Cancelar")
        }
    },
    title = { Text(title) }, text = { Text(message) }
)

@Composable
fun HelpiScreenHeader(title: String, overline: String? = null, subtitle: String? = null) =
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        overline?.let {
            Text(
                it,
                color = localHelpiPalette.current.supportingText,
                style = MaterialTheme.typography.bodySmall
            )
        }
        Text(title, Modifier.semantics { heading() }, style = MaterialTheme.typography.headlineLarge)
        subtitle?.let {
            Text(
                it, color = localHelpiPalette.current.supportingText,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }

/**
 * This description replaces what screen readers would build from the content. The icon has no
 * description of its own, so it is not announced twice.
 */
@Composable
fun HelpiBack(label: String, onClick: () -> Unit, enabled: Boolean = true) = TextButton(
    onClick, Modifier.semantics { contentDescription = "Volver a $label" },
    enabled = enabled, contentPadding = PaddingValues(0.dp)
) {
    Icon(Icons.AutoMirrored.Rounded.ArrowBack, null, Modifier.size(20.dp))
    Spacer(Modifier.width(8.dp))
    Text(label, style = MaterialTheme.typography.labelLarge)
}

@Composable
fun HelpiTextField(
    value: String, onValueChange: (String) -> Unit,
    label: String, modifier: Modifier = Modifier, enabled: Boolean = true,
    singleLine: Boolean = true, placeholder: String? = null,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    trailingIcon: (@Composable () -> Unit)? = null, isError: Boolean = false,
    supportingText: (@Composable () -> Unit)? = null,
) = Column(
    verticalArrangement = Arrangement.spacedBy(8.dp),
    modifier = modifier
) {
    // The label is a separate Text above the field instead of the field's own label slot. The
    // field repeats it as its description so it is still announced on focus.
    Text(label, style = MaterialTheme.typography.labelLarge)
    OutlinedTextField(
        value, onValueChange, Modifier
            .fillMaxWidth()
            .helpiFocus(RoundedCornerShape(11.dp))
            .semantics { contentDescription = label }, enabled = enabled,
        singleLine = singleLine,
        textStyle = MaterialTheme.typography.bodyLarge,
        placeholder = placeholder?.let {
            {
                // A placeholder slot is passed only when text is given, otherwise the slot stays
                // null.
                Text(it, style = MaterialTheme.typography.bodyMedium)
            }
        }, keyboardOptions = keyboardOptions, keyboardActions = keyboardActions,
        visualTransformation = visualTransformation, trailingIcon = trailingIcon,
        isError = isError, shape = RoundedCornerShape(11.dp), colors = OutlinedTextFieldDefaults.colors(
            focusedContainerColor = localHelpiPalette.current.elevated,
            unfocusedContainerColor = localHelpiPalette.current.elevated,
            disabledContainerColor = localHelpiPalette.current.elevated
        ),
        supportingText = supportingText
    )
}

@Composable
fun HelpiChip(label: String, selected: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    val colors = localHelpiPalette.current
    // The focus ring uses the chip's own 22dp corners so it lines up with the outline.
    FilterChip(selected, onClick, label = { Text(label, style = MaterialTheme.typography.bodyMedium) },
        modifier.heightIn(min = 48.dp).helpiFocus(RoundedCornerShape(22.dp)), shape = RoundedCornerShape(22.dp),
        colors = FilterChipDefaults.filterChipColors(
        containerColor = colors.background, labelColor = colors.text,
        selectedContainerColor = colors.primary, selectedLabelColor = colors.onPrimary
    ), border = BorderStroke(1.dp, colors.controlOutline))
}

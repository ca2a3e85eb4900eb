/*
 * Supplies the app's design layer: HelpiTheme turns the dark, high-contrast and low-stimulus flags
 * into one HelpiPalette, then hands it and the other preferences to the Local* composition values,
 * and hands a Material colour scheme and scaled typography to MaterialTheme. Every Helpi component
 * reads LocalHelpiPalette.current and MaterialTheme.typography at composition time and passes the
 * results into a stock Material widget. Most interactive components also get a 48dp minimum height
 * and the helpiFocus ring. Components only follow the user's preferences when composed inside
 * HelpiTheme; outside it they get the defaults of the static locals, which are the dark palette
 * and Material's own typography.
 */
package com.lorrovo.frontend.core.design

import android.os.Build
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
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material.icons.rounded.Sync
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
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.composed
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.lorrovo.rutinas.R

// Draws a focus ring in the palette's focus color while the element is focused.
fun Modifier.helpiFocus(shape: Shape = RoundedCornerShape(14.dp)): Modifier = composed {
    // The focus flag lives in the composed block, so each element that uses the modifier keeps its
    // own flag across recompositions. Changing it recomposes that element and adds or drops the
    // border.
    var focused by remember { mutableStateOf(false) }
    val ring = LocalHelpiPalette.current.focus
    // The ring is 3dp wide and uses the shape the caller passes. Callers pass the same shape as
    // the control, so the ring follows its corners.
    onFocusChanged { focused = it.isFocused }.then(
        if (focused) Modifier.border(3.dp, ring, shape) else Modifier,
    )
}

/**
 * Wraps Material's Button with palette-based defaults, and those defaults are resolved from
 * LocalHelpiPalette at each call. When disabled, the button uses the auxiliary fill with
 * supportingText. The default border uses controlOutline, so the button's edge stays visible even
 * where the fill matches the background. The 48dp minimum height is applied before helpiFocus, so
 * the ring surrounds the whole enlarged touch area.
 */
@Composable
fun HelpiButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    shape: Shape = RoundedCornerShape(14.dp),
    colors: ButtonColors = ButtonDefaults.buttonColors(
        containerColor = LocalHelpiPalette.current.primary,
        contentColor = LocalHelpiPalette.current.onPrimary,
        disabledContainerColor = LocalHelpiPalette.current.auxiliary,
        disabledContentColor = LocalHelpiPalette.current.supportingText,
    ),
    elevation: ButtonElevation = ButtonDefaults.buttonElevation(),
    border: BorderStroke? = BorderStroke(1.dp, LocalHelpiPalette.current.controlOutline),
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
 * Always fills the available width, and draws the palette surface with a thin outline border so
 * the card stays separated from the background.
 */
@Composable
fun HelpiCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) =
    Card(
        modifier.fillMaxWidth(), RoundedCornerShape(22.dp),
        CardDefaults.cardColors(containerColor = LocalHelpiPalette.current.surface),
        border = BorderStroke(1.dp, LocalHelpiPalette.current.outline), content = content
    )

/**
 * Emits its Text nodes straight into the caller's layout with no container of its own, so the
 * caller's Column or Row sets the spacing. Only the title carries heading semantics.
 */
@Composable
fun HelpiHeading(title: String, subtitle: String? = null) {
    Text(title, Modifier.semantics { heading() }, style = MaterialTheme.typography.headlineLarge)
    subtitle?.let {
        Text(
            it, color = LocalHelpiPalette.current.supportingText,
            style = MaterialTheme.typography.bodyLarge
        )
    }
}

/**
 * The polite live region makes screen readers announce a change to the text once the current
 * speech ends, without interrupting it.
 */
@Composable
fun HelpiMessage(text: String, modifier: Modifier = Modifier) =
    Surface(modifier.fillMaxWidth(), RoundedCornerShape(14.dp), LocalHelpiPalette.current.auxiliary) {
        Text(text, Modifier
            .padding(16.dp)
            .semantics { liveRegion = LiveRegionMode.Polite }, style = MaterialTheme.typography.bodyLarge)
    }

/**
 * The confirm button does not dismiss the dialog, so the caller must remove it in onConfirm. While
 * enabled is false, both buttons are disabled and back or outside taps are ignored, so the dialog
 * stays open, for example during a pending operation. The cancel label is fixed.
 */
@Composable
fun HelpiConfirmation(
    title: String,
    message: String, confirmLabel: String, onConfirm: () -> Unit,
    onDismiss: () -> Unit, enabled: Boolean = true,
) = AlertDialog(
    onDismissRequest = { if (enabled) onDismiss() },
    confirmButton = {
        TextButton(onConfirm, enabled = enabled) {
            Text(confirmLabel)
        }
    }, dismissButton = {
        TextButton(onDismiss, enabled = enabled) {
            Text("Cancelar")
        }
    },
    title = { Text(title) }, text = { Text(message) }
)

/**
 * Same as HelpiHeading but wrapped in its own Column with 8dp spacing, and with an optional
 * overline above the title in the small body style.
 */
@Composable
fun HelpiScreenHeader(title: String, overline: String? = null, subtitle: String? = null) =
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        overline?.let {
            Text(
                it,
                color = LocalHelpiPalette.current.supportingText,
                style = MaterialTheme.typography.bodySmall
            )
        }
        Text(title, Modifier.semantics { heading() }, style = MaterialTheme.typography.headlineLarge)
        subtitle?.let {
            Text(
                it, color = LocalHelpiPalette.current.supportingText,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }

/**
 * The semantics description replaces the visible label for screen readers, so it is spoken as
 * "Volver a" followed by the label. The icon has no description of its own. Zero content padding
 * lines the arrow up with the screen's content edge.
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

/**
 * Shows the label as separate text above the field instead of Material's floating label, so it
 * never shrinks or moves. The field gets the label as its contentDescription so screen readers
 * still name it. The container uses the elevated colour whether the field is focused, unfocused or
 * disabled. The label, the field and any supporting text are spaced 8dp apart.
 */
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
                // This lambda is built only when a placeholder is given; a null placeholder passes
                // null, and Material then shows no placeholder slot.
                Text(it, style = MaterialTheme.typography.bodyMedium)
            }
        }, keyboardOptions = keyboardOptions, keyboardActions = keyboardActions,
        visualTransformation = visualTransformation, trailingIcon = trailingIcon,
        isError = isError, shape = RoundedCornerShape(11.dp), colors = OutlinedTextFieldDefaults.colors(
            focusedContainerColor = LocalHelpiPalette.current.elevated,
            unfocusedContainerColor = LocalHelpiPalette.current.elevated,
            disabledContainerColor = LocalHelpiPalette.current.elevated
        ),
        supportingText = supportingText
    )
}

/**
 * A selected chip takes the primary fill with onPrimary text, an unselected one the background
 * colour with normal text. The controlOutline border in both states keeps the chip's edge visible
 * whatever its fill.
 */
@Composable
fun HelpiChip(label: String, selected: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    val colors = LocalHelpiPalette.current
    FilterChip(selected, onClick, label = { Text(label, style = MaterialTheme.typography.bodyMedium) },
        modifier.heightIn(min = 48.dp).helpiFocus(RoundedCornerShape(22.dp)), shape = RoundedCornerShape(22.dp),
        colors = FilterChipDefaults.filterChipColors(
        containerColor = colors.background, labelColor = colors.text,
        selectedContainerColor = colors.primary, selectedLabelColor = colors.onPrimary
    ), border = BorderStroke(1.dp, colors.controlOutline))
}

/**
 * The colours every Helpi component reads. Names that callers use for the same role (ink for
 * text, supportingText and inkMuted for textMuted, ...) read the same value, so a role never
 * drifts between screens.
 */
data class HelpiPalette(
    val primary: Color, val onPrimary: Color, val primarySoft: Color, val primaryDeep: Color,
    val background: Color, val surface: Color, val elevated: Color,
    val outline: Color, val controlOutline: Color, val focus: Color,
    val auxiliary: Color, val auxiliaryText: Color,
    val text: Color, val textMuted: Color, val link: Color, val actionTint: Color,
) {
    /**
     * These aliases are getters, not constructor properties, so copy() in highContrast and muted
     * carries them along automatically, and equality and hashCode ignore them.
     */
    val ink get() = text
    val inkMuted get() = textMuted
    val supportingText get() = textMuted
    val secondaryInk get() = textMuted
}

// Text on every background keeps at least a 4.5:1 contrast; controlOutline and focus keep 3:1
// against the background, and focus has its own hue so a focused control never looks selected.
private val HelpiLightPalette = HelpiPalette(
    primary = Color(0xFF2F5DA8), onPrimary = Color.White,
    primarySoft = Color(0xFFDCE7FA), primaryDeep = Color(0xFF1C3D75),
    background = Color(0xFFF7F5F0), surface = Color.White, elevated = Color(0xFFEFECE5),
    outline = Color(0xFFD6D1C7), controlOutline = Color(0xFF767168), focus = Color(0xFFB85400),
    auxiliary = Color(0xFFE6E1D8), auxiliaryText = Color(0xFF3D3A35),
    text = Color(0xFF1D1B18), textMuted = Color(0xFF5C5750),
    link = Color(0xFF1F5FBF), actionTint = Color(0xFF2E7555),
)

/**
 * The same roles in the dark theme. This palette is also the default of LocalHelpiPalette, so a
 * component composed outside HelpiTheme gets these colours.
 */
private val HelpiDarkPalette = HelpiPalette(
    primary = Color(0xFF9DBCF2), onPrimary = Color(0xFF0E2447),
    primarySoft = Color(0xFF22365A), primaryDeep = Color(0xFFC9DAF8),
    background = Color(0xFF121416), surface = Color(0xFF1C1F23), elevated = Color(0xFF262A2F),
    outline = Color(0xFF3A3F46), controlOutline = Color(0xFF8D939B), focus = Color(0xFFFFB74D),
    auxiliary = Color(0xFF2C3036), auxiliaryText = Color(0xFFE1E3E6),
    text = Color(0xFFECEDEF), textMuted = Color(0xFFB2B7BE),
    link = Color(0xFF9DBCF2), actionTint = Color(0xFF7FD1AE),
)

// High contrast draws text and every outline in the plain foreground colour.
private fun HelpiPalette.highContrast(dark: Boolean): HelpiPalette {
    // Only text and outline roles change, and the alias getters follow textMuted. Primary,
    // surfaces and focus keep their values, so buttons and the focus ring keep their hue.
    val ink = if (dark) Color.White else Color.Black
    return copy(text = ink, textMuted = ink, auxiliaryText = ink, outline = ink, controlOutline = ink)
}

// Greys a colour by 70% toward its own luminance, so the contrast with text stays about the same.
private fun Color.muted(): Color {
    // The grey level is the weighted sum with the standard luma weights 0.299, 0.587 and 0.114,
    // applied to the colour's own channels. For pure red this gives 0.299, and the result lies 70%
    // of the way from red toward that grey, with alpha unchanged.
    val grey = 0.299f * red + 0.587f * green + 0.114f * blue
    return lerp(this, Color(grey, grey, grey, alpha), 0.7f)
}

// Low stimulus mutes the accents only; text, surfaces and the focus ring stay as they are.
private fun HelpiPalette.muted() = copy(
    primary = primary.muted(), primarySoft = primarySoft.muted(), primaryDeep = primaryDeep.muted(),
    link = link.muted(), actionTint = actionTint.muted(),
)

/** Pictogram background of the dark option; pictograms drawn on it are tinted white. */
val HelpiPictogramDark = Color(0xFF1B1F24)

/**
 * The locals are static because they change rarely: a new value recomposes the whole provided
 * subtree instead of tracking each reader. The defaults (dark palette, both flags off, dark
 * pictogram background, dark theme) apply outside HelpiTheme.
 */
val LocalHelpiPalette = staticCompositionLocalOf { HelpiDarkPalette }
val LocalLowStimulus = staticCompositionLocalOf { false }
val LocalAutoReadSteps = staticCompositionLocalOf { false }
val LocalPictogramBackground = staticCompositionLocalOf { HelpiPictogramDark }
val LocalDarkTheme = staticCompositionLocalOf { true }

/**
 * The fonts come from the app's resources. Only Noto Sans declares a SemiBold file, which the
 * label styles that request SemiBold resolve to.
 */
private val Lexend = FontFamily(Font(R.font.lexend))
private val AtkinsonHyperlegible = FontFamily(Font(R.font.atkinson_hyperlegible_next))
private val NotoSans = FontFamily(
    Font(R.font.noto_sans_regular), Font(R.font.noto_sans_semibold, FontWeight.SemiBold)
)

/**
 * Scales size and line height by the same factor so the spacing between lines keeps its
 * proportion. For example, Material's bodyLarge at 16sp on 24sp becomes 20sp on 30sp at a scale of
 * 1.25. The weight keeps the style's own unless a new one is passed.
 */
private fun TextStyle.scaled(family: FontFamily, scale: Float, weight: FontWeight? = fontWeight) =
    copy(fontFamily = family, fontSize = fontSize * scale, lineHeight = lineHeight * scale, fontWeight = weight)

// Headings and titles use Lexend, running text Atkinson Hyperlegible and labels Noto Sans; every
// size and line height grows with the reading scale.
private fun helpiTypography(scale: Float) = Typography().run {
    // The positional arguments follow Typography's constructor order, display to label, so each
    // Material default maps to its scaled version.
    Typography(
        displayLarge.scaled(Lexend, scale), displayMedium.scaled(Lexend, scale),
        displaySmall.scaled(Lexend, scale), headlineLarge.scaled(Lexend, scale),
        headlineMedium.scaled(Lexend, scale), headlineSmall.scaled(Lexend, scale),
        titleLarge.scaled(Lexend, scale), titleMedium.scaled(Lexend, scale),
        titleSmall.scaled(Lexend, scale), bodyLarge.scaled(AtkinsonHyperlegible, scale),
        bodyMedium.scaled(AtkinsonHyperlegible, scale), bodySmall.scaled(AtkinsonHyperlegible, scale),
        labelLarge.scaled(NotoSans, scale, FontWeight.SemiBold),
        labelMedium.scaled(NotoSans, scale, FontWeight.SemiBold), labelSmall.scaled(NotoSans, scale),
    )
}

/**
 * The theme is where the general preferences reach the screens: the palette and typography go to
 * MaterialTheme, and the preferences themselves go to the Local* values. Dynamic colour only
 * changes the Material scheme (Android 12 and later); Helpi components keep the palette.
 */
@Composable
fun HelpiTheme(
    darkTheme: Boolean = true,
    dynamicColor: Boolean = false,
    fontScale: Float = 1f,
    highContrast: Boolean = false,
    lowStimulus: Boolean = false,
    autoReadSteps: Boolean = false,
    pictogramBackground: Color = HelpiPictogramDark,
    content: @Composable () -> Unit
) {
    // The high-contrast and muted adjustments change disjoint fields, so both can apply together
    // and their order does not change the result.
    var palette = if (darkTheme) HelpiDarkPalette else HelpiLightPalette
    if (highContrast) palette = palette.highContrast(darkTheme)
    if (lowStimulus) palette = palette.muted()
    // Dynamic colour needs API 31, so on older devices the flag is ignored and the else branch
    // runs. In that branch Material's outline takes the stronger controlOutline and outlineVariant
    // takes the decorative outline. With dynamic colour, only colours read from MaterialTheme,
    // such as the error pair and text-field borders, follow the wallpaper.
    val colorScheme = if (dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        if (darkTheme) dynamicDarkColorScheme(LocalContext.current) else dynamicLightColorScheme(LocalContext.current)
    } else {
        (if (darkTheme) darkColorScheme() else lightColorScheme()).copy(
            primary = palette.primary, onPrimary = palette.onPrimary,
            primaryContainer = palette.primarySoft, onPrimaryContainer = palette.primaryDeep,
            secondaryContainer = palette.auxiliary, onSecondaryContainer = palette.auxiliaryText,
            background = palette.background, onBackground = palette.text,
            surface = palette.surface, onSurface = palette.text,
            surfaceVariant = palette.elevated, onSurfaceVariant = palette.textMuted,
            outline = palette.controlOutline, outlineVariant = palette.outline,
        )
    }
    // The palette is provided even when dynamic colour is on, which keeps Helpi components on it.
    // Because these values wrap MaterialTheme, the content sees both.
    CompositionLocalProvider(
        LocalHelpiPalette provides palette,
        LocalDarkTheme provides darkTheme,
        LocalLowStimulus provides lowStimulus,
        LocalAutoReadSteps provides autoReadSteps,
        LocalPictogramBackground provides pictogramBackground,
    ) {
        MaterialTheme(colorScheme, typography = helpiTypography(fontScale), content = content)
    }
}

/**
 * This object shares its name with the HelpiTheme composable; HelpiTheme.muted reads the palette
 * in place at the call site and does not apply a theme.
 */
object HelpiTheme {
    val muted: Color @Composable get() = LocalHelpiPalette.current.textMuted
}

/**
 * Both getters return Material's typography styles, so they reflect the reading scale and fonts
 * set by HelpiTheme.
 */
object HelpiTextStyle {
    val BodyS: TextStyle @Composable get() = MaterialTheme.typography.bodySmall
    val Label: TextStyle @Composable get() = MaterialTheme.typography.labelMedium
}

/**
 * The 50% corner radius turns the badge into a pill whatever its size. Its colours come from the
 * caller, not from the palette.
 */
@Composable
fun HelpiBadge(text: String, bg: Color, fg: Color) =
    Surface(shape = RoundedCornerShape(50), color = bg) {
        Text(text, Modifier.padding(horizontal = 12.dp, vertical = 6.dp), fg, style = MaterialTheme.typography.labelMedium)
    }

/**
 * Uses every HelpiButton default, palette colours included.
 */
@Composable
fun HelpiButtonPrimary(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true) =
    HelpiButton(onClick, modifier, enabled) { Text(text) }

/**
 * Only the enabled colours are overridden, so the disabled colours fall back to ButtonDefaults.
 * The default controlOutline border keeps the button's edge visible against the surface fill. This
 * variant exposes no enabled parameter.
 */
@Composable
fun HelpiButtonSecondary(text: String, onClick: () -> Unit, modifier: Modifier = Modifier) =
    HelpiButton(
        onClick, modifier, colors = ButtonDefaults.buttonColors(
            containerColor = LocalHelpiPalette.current.surface,
            contentColor = LocalHelpiPalette.current.text,
        )
    ) { Text(text) }

// The error colours come from the Material scheme, which keeps Material's readable pairs.
@Composable
fun HelpiButtonDestructive(text: String, onClick: () -> Unit, modifier: Modifier = Modifier) =
    HelpiButton(
        onClick, modifier, colors = ButtonDefaults.buttonColors(
            containerColor = MaterialTheme.colorScheme.error,
            contentColor = MaterialTheme.colorScheme.onError,
        ), border = null
    ) { Text(text) }

/** Like HelpiMessage, with an icon for the kind of note ("sync" for synchronisation notes). */
@Composable
fun HelpiStatusNote(kind: String, text: String) =
    Surface(
        Modifier.fillMaxWidth(), RoundedCornerShape(14.dp), LocalHelpiPalette.current.auxiliary,
        LocalHelpiPalette.current.auxiliaryText
    ) {
        // Merging the descendants makes the icon and text one node for screen readers, so the
        // polite announcement reads the note in one go.
        Row(
            Modifier
                .padding(16.dp)
                .semantics(mergeDescendants = true) { liveRegion = LiveRegionMode.Polite },
            Arrangement.spacedBy(12.dp), Alignment.CenterVertically
        ) {
            // Any kind other than "sync", including an empty or unknown value, shows the Info
            // icon.
            Icon(if (kind == "sync") Icons.Rounded.Sync else Icons.Rounded.Info, null)
            Text(text, style = MaterialTheme.typography.bodyMedium)
        }
    }

/**
 * Fills the width and centres the text with 24dp of vertical space, in the muted supporting
 * colour, so it reads as a placeholder rather than content.
 */
@Composable
fun HelpiEmptyState(text: String) = Text(
    text, Modifier
        .fillMaxWidth()
        .padding(vertical = 24.dp), LocalHelpiPalette.current.supportingText,
    textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyLarge
)

/**
 * The heading semantics let screen-reader users jump between sections, using the smaller
 * titleMedium style under the screen's headlineLarge title.
 */
@Composable
fun HelpiSectionTitle(text: String) =
    Text(text, Modifier.semantics { heading() }, style = MaterialTheme.typography.titleMedium)

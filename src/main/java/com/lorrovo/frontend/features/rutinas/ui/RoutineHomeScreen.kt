/*
 * Renders the routines home screen as one lazy list: header, date banner, execution snapshot, then
 * either resume actions for a running execution or today's featured routine, a today-only filter, an
 * optional message, one row plus action menu per routine, an empty-state item and a footer. A
 * composable date source keeps "today" current, so the featured pick and the filter follow
 * midnight, clock and time-zone changes. The featured routine comes from a pure function over the
 * full list. The hero card and list rows build the same subtitle fallback, and RoutineActions
 * keeps its menu and delete-confirmation state to itself.
 */
package com.lorrovo.frontend.features.rutinas.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.activity.ComponentActivity
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Switch
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.lorrovo.frontend.core.design.HelpiButton
import com.lorrovo.frontend.core.design.HelpiConfirmation
import com.lorrovo.frontend.core.design.HelpiEmptyState
import com.lorrovo.frontend.core.design.HelpiMessage
import com.lorrovo.frontend.core.design.LocalHelpiPalette
import com.lorrovo.frontend.core.design.LocalLowStimulus
import com.lorrovo.frontend.core.design.helpiFocus
import com.lorrovo.frontend.features.rutinas.domain.model.EjecucionSnapshot
import com.lorrovo.frontend.features.rutinas.domain.model.EstadoRutina
import com.lorrovo.frontend.features.rutinas.domain.model.Rutina
import com.lorrovo.frontend.features.rutinas.domain.model.pasosOrdenados
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.TextStyle
import java.util.Locale
import kotlinx.coroutines.delay

// Keeps the date current by polling and by reacting to system date/time changes and resumes.
@Composable
private fun currentDate(): LocalDate {
    val context = LocalContext.current
    // A plain remembered MutableState, not a saveable one, so a recreated screen starts again from
    // LocalDate.now(). The loop, the receiver and the observer all write to it, and each write
    // recomposes the readers.
    val date = remember { mutableStateOf(LocalDate.now()) }

    // Keyed on Unit, the loop starts once when this enters composition and is cancelled when it
    // leaves. The one-second delay caps how stale the date can be: a tick at 23:59:59.5 is
    // followed by one that reads the new day.
    LaunchedEffect(Unit) {
        while (true) {
            date.value = LocalDate.now()
            delay(1_000)
        }
    }

    // Keyed on context, so a different context disposes the old receiver and observer before
    // registering new ones.
    DisposableEffect(context) {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(receiverContext: Context?, intent: Intent?) {
                date.value = LocalDate.now()
            }
        }
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_DATE_CHANGED)
            addAction(Intent.ACTION_TIME_CHANGED)
            addAction(Intent.ACTION_TIMEZONE_CHANGED)
        }
        // The receiver fires only for the three actions in the filter, and each fires a fresh read
        // of the date.
        context.registerReceiver(receiver, filter)

        // The as? cast gives null when the context is not a ComponentActivity, and then only
        // polling and broadcasts refresh the date.
        val lifecycle = (context as? ComponentActivity)?.lifecycle
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                date.value = LocalDate.now()
            }
        }
        lifecycle?.addObserver(observer)

        // Teardown mirrors setup, so neither the receiver nor the observer outlives the effect.
        onDispose {
            lifecycle?.removeObserver(observer)
            context.unregisterReceiver(receiver)
        }
    }

    return date.value
}

/**
 * today is matched against dias as the ISO weekday number, 1 for Monday through 7 for Sunday, as
 * passed from LocalDate. A missing or unparsable horaInicio sorts as LocalTime.MAX, and id breaks
 * ties. Example: A "08:30", B with no time and C "07:00", all active for day 3, give C, then A,
 * then B, so C is picked. An empty result gives null.
 */
fun featuredRoutine(rutinas: List<Rutina>, today: Int): Rutina? =
    rutinas
        .filter {
            it.estado == EstadoRutina.ACTIVA &&
                !it.pendienteEliminacion &&
                it.dias.contains(today)
        }
        .sortedWith(
            compareBy<Rutina> { routine ->
                routine.horaInicio?.let { runCatching { LocalTime.parse(it) }.getOrNull() }
                    ?: LocalTime.MAX
            }.thenBy { routine -> routine.id }
        )
        .firstOrNull()

@Composable
fun RoutineHomeScreen(
    rutinas: List<Rutina>,
    mensaje: String?,
    onOpen: (Rutina) -> Unit,
    onCreate: () -> Unit,
    isLoading: Boolean,
    enabled: Boolean = true,
    ejecucion: EjecucionSnapshot? = null,
    onResume: () -> Unit = {},
    onStart: () -> Unit = {},
    onEdit: (Rutina) -> Unit = {},
    onDuplicate: (Rutina) -> Unit = {},
    onToggleState: (Rutina, Boolean) -> Unit = { _, _ -> },
    onArchive: (Rutina) -> Unit = {},
    onDelete: (Rutina) -> Unit = {},
    modifier: Modifier = Modifier,
    onRetry: (() -> Unit)? = null,
    titulo: String? = null,
    onHelp: () -> Unit = {},
    onOpenTemplates: (() -> Unit)? = null,
) {
    var todayOnly by rememberSaveable { mutableStateOf(false) }
    val today = currentDate()
    // Picked from the full list, so the featured card does not depend on the today-only filter.
    val featuredRoutine = featuredRoutine(rutinas, today.dayOfWeek.value)
    val visibleRoutines = if (todayOnly) {
        // The filter checks only the weekday, so routines that are not active, or are pending
        // deletion, still show when scheduled today.
        rutinas.filter { today.dayOfWeek.value in it.dias }
    } else {
        rutinas
    }
    LazyColumn(
        modifier = modifier
            .fillMaxSize(),
        contentPadding = PaddingValues(22.dp),
        verticalArrangement = Arrangement.spacedBy(22.dp),
    ) {
        item { RoutineHomeHeader(onOpenTemplates, onHelp, titulo, today) }
        item { DateBanner(today) }
        // SnapshotCard is added even when ejecucion is null.
        item { SnapshotCard(ejecucion) }
        // A running execution replaces the featured or no-featured card with its resume actions.
        if (ejecucion != null) {
            item { SnapshotActions(ejecucion, onResume) }
        } else {
            featuredRoutine?.let { routine ->
                item { FeaturedRoutineCard(routine, onOpen) }
            } ?: item { NoFeaturedRoutine() }
        }
        item { FilterToggle(todayOnly) { todayOnly = it } }
        if (!mensaje.isNullOrBlank()) item { HomeMessage(mensaje) }
        // Lazy keys must be unique, so two visible routines sharing an id break the list.
        items(count = visibleRoutines.size, key = { index -> visibleRoutines[index].id }) { index ->
            val routine = visibleRoutines[index]
            RoutineListRow(routine) { onOpen(routine) }
            // The row menu is offered only where routines may be managed.
            if (enabled) RoutineActions(
                rutina = routine,
                onEdit = { onEdit(routine) },
                onDuplicate = { onDuplicate(routine) },
                onToggleState = { onToggleState(routine, routine.estado != EstadoRutina.ACTIVA) },
                onArchive = { onArchive(routine) },
                onDelete = { onDelete(routine) },
            )
        }
        // Added after zero rows, so with the filter on, a day with no routines shows this item
        // even if other days have some.
        if (visibleRoutines.isEmpty()) item { EmptyRoutines(todayOnly) }
        // The footer is always the last item, whether the list is loading or empty.
        item { HomeFooter(isLoading, onCreate, onRetry) }
    }
}

@Composable
fun RoutineHero(
    routine: Rutina,
    badge: String,
    action: String,
    onClick: () -> Unit,
) {
    val shape = RoundedCornerShape(22.dp)
    Surface(shape = shape, color = LocalHelpiPalette.current.surface) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Surface(shape = RoundedCornerShape(20.dp), color = LocalHelpiPalette.current.primary) {
                HeroBadge(badge)
            }
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Text(routine.nombre, style = MaterialTheme.typography.headlineMedium)
                    // A non-blank description wins. Otherwise activity names are sorted and
                    // joined, so "Vestirse" and "Desayunar" become "Desayunar · Vestirse". With no
                    // activities the text is empty.
                    Text(
                        routine.descripcion?.takeIf { it.isNotBlank() }
                            ?: routine.actividades.sortedBy { it.nombre }.joinToString(" · ") { it.nombre },
                        style = MaterialTheme.typography.bodySmall,
                        color = LocalHelpiPalette.current.supportingText,
                        maxLines = 3,
                    )
                    // Counts the ordered steps, the same list whose first entry supplies the
                    // pictogram.
                    Text("${routine.pasosOrdenados().size} pasos", style = MaterialTheme.typography.bodySmall, color = LocalHelpiPalette.current.supportingText)
                }
                // In low-stimulus mode the pictogram is left out and the text column takes the
                // full width.
                if (!LocalLowStimulus.current) {
                    // With no steps the reference is null, and the blank string is passed as the
                    // pictogram's second argument.
                    RoutinePictogram(routine.pasosOrdenados().firstOrNull()?.pictogramaRef, "", Modifier.size(112.dp))
                }
            }
            HelpiButton(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
                HeroAction(action)
            }
        }
    }
}

@Composable
fun RoutineListRow(
    routine: Rutina,
    onClick: () -> Unit,
) {
    // The whole row is one click target, and helpiFocus applies the design system's focus
    // treatment.
    Surface(onClick = onClick, modifier = Modifier
        .fillMaxWidth()
        .helpiFocus(), color = LocalHelpiPalette.current.background) {
        Column {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 13.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Surface(shape = RoundedCornerShape(16.dp), color = LocalHelpiPalette.current.auxiliary) {
                    RoutineAvatar(routine)
                }
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(
                        routine.nombre,
                        style = MaterialTheme.typography.labelLarge,
                    )
                    // Same fallback as the hero card, but without maxLines, so long activity lists
                    // wrap freely here.
                    Text(
                        routine.descripcion?.takeIf { it.isNotBlank() }
                            ?: routine.actividades.sortedBy { it.nombre }.joinToString(" · ") { it.nombre },
                        style = MaterialTheme.typography.bodySmall,
                        color = LocalHelpiPalette.current.supportingText,
                    )
                }
                // The badge appears only when horaInicio is set, and it gets the raw string, which
                // is never parsed here.
                routine.horaInicio?.let { time ->
                    Surface(shape = RoundedCornerShape(7.dp), color = LocalHelpiPalette.current.background, border = BorderStroke(1.dp, LocalHelpiPalette.current.outline)) {
                        HoraBadge(time)
                    }
                }
            }
            HorizontalDivider(color = LocalHelpiPalette.current.outline)
        }
    }
}

@Composable
fun RoutineActions(
    rutina: Rutina,
    onEdit: () -> Unit,
    onDuplicate: () -> Unit,
    onToggleState: () -> Unit,
    onArchive: () -> Unit,
    onDelete: () -> Unit,
) {
    // Both flags use remember, not rememberSaveable, so recreation closes the menu and any open
    // confirmation.
    var expanded by remember { mutableStateOf(false) }
    var deleteOpen by remember { mutableStateOf(false) }
    Box(contentAlignment = Alignment.TopStart) {
        TextButton(onClick = { expanded = true }) { MenuTrigger() }
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // Arguments are positional, so their order must match RoutineActionsMenu's parameters.
            // The last two lambdas close the menu and open the delete confirmation.
            RoutineActionsMenu(
                onEdit,
                onDuplicate,
                onToggleState,
                rutina,
                onArchive,
                { expanded = false },
                { deleteOpen = true },
            )
        }
    }
    // The confirmation sits outside the Box, so it does not depend on the dropdown being shown.
    if (deleteOpen) {
        HelpiConfirmation(
            title = "¿Eliminar la rutina?",
            message = rutina.nombre,
            confirmLabel = "Eliminar",
            onConfirm = { deleteOpen = false; onDelete() },
            onDismiss = { deleteOpen = false },
        )
    }
}

@Composable
private fun RoutineHomeHeader(onOpenTemplates: (() -> Unit)?, onHelp: () -> Unit, titulo: String?, today: LocalDate) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                today.dayOfWeek.getDisplayName(TextStyle.FULL, Locale("es")).uppercase(),
                style = MaterialTheme.typography.labelMedium,
                color = LocalHelpiPalette.current.supportingText,
                modifier = Modifier.weight(1f),
            )
            TextButton(onClick = onHelp) { Text("Ayuda") }
        }
        Text(titulo?.let { "Hola, $it" } ?: "Mis rutinas", style = MaterialTheme.typography.headlineMedium)
        onOpenTemplates?.let { TextButton(onClick = it) { Text("Ver plantillas") } }
    }
}

/** The week around today, Monday first, with today highlighted. */
@Composable
private fun DateBanner(today: LocalDate) {
    // The strip is built around the given date, which is treated as today and highlighted.
    // Monday of the week that contains today
    val weekStart = today.minusDays((today.dayOfWeek.value - 1).toLong())

    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(5.dp),
        verticalAlignment = Alignment.Top,
    ) {
        WEEK_DAYS.forEachIndexed { offset, label ->
            val value = weekStart.plusDays(offset.toLong())
            val selected = value == today
            Surface(
                modifier =
                    Modifier
                        .weight(1f)
                        .semantics {
                            // LocalDate prints as ISO yyyy-MM-dd; only the current day gets
                            // the ", hoy" suffix.
                            contentDescription = "${value}${if (selected) ", hoy" else ""}"
                        },
                shape = RoundedCornerShape(19.dp),
                color = if (selected) LocalHelpiPalette.current.primary else LocalHelpiPalette.current.background,
                border = if (selected) BorderStroke(1.dp, LocalHelpiPalette.current.controlOutline) else null,
                content = WeekDayContent(selected, label, value),
            )
        }
    }
}

/**
 * Seven labels, Monday first. The list index is the day offset from weekStart, so order
 * and count must stay in step with it.
 */
private val WEEK_DAYS = listOf("L", "M", "M", "J", "V", "S", "D")

private fun WeekDayContent(selected: Boolean, label: String, value: LocalDate): @Composable () -> Unit = {
    Column(Modifier.padding(vertical = 8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        val color = if (selected) LocalHelpiPalette.current.onPrimary else LocalHelpiPalette.current.text
        Text(label, style = MaterialTheme.typography.labelSmall, color = color)
        Text(value.dayOfMonth.toString(), fontWeight = FontWeight.Bold, color = color)
    }
}

/**
 * A pending execution, when present, switches the heading to a continue prompt; null means the
 * normal daily title.
 */
@Composable
private fun SnapshotCard(pendingExecution: EjecucionSnapshot?) {
    Text(
        if (pendingExecution != null) {
            "Continuá a tu ritmo"
        } else {
            "Tu rutina para hoy"
        },
        style = MaterialTheme.typography.titleMedium,
    )
}

@Composable
private fun SnapshotActions(pendingExecution: EjecucionSnapshot, onResume: () -> Unit) {
    // The label follows the pausada flag, and the button always resumes the same pending
    // execution through onResume.
    RoutineHero(
        routine = pendingExecution.rutina,
        badge = if (pendingExecution.pausada) "EN PAUSA" else "EN CURSO",
        action = "Retomar mi rutina",
        onClick = onResume,
    )
}

@Composable
private fun FeaturedRoutineCard(featured: Rutina, onOpen: (Rutina) -> Unit) {
    // A start time produces a label like "<horaInicio> · PARA HOY"; a null horaInicio falls
    // back to plain "PARA HOY".
    RoutineHero(
        routine = featured,
        badge =
            featured.horaInicio?.let { "$it · PARA HOY" }
                ?: "PARA HOY",
        action = "Conocer mi rutina",
        onClick = { onOpen(featured) },
    )
}

@Composable
private fun NoFeaturedRoutine() = HelpiEmptyState("Hoy no hay rutinas programadas.")

@Composable
private fun FilterToggle(todayOnly: Boolean, onChange: (Boolean) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text("Solo las de hoy", modifier = Modifier.weight(1f))
        Switch(checked = todayOnly, onCheckedChange = onChange)
    }
}

@Composable
private fun HomeMessage(text: String) = HelpiMessage(text)

@Composable
private fun EmptyRoutines(todayOnly: Boolean) =
    HelpiEmptyState(if (todayOnly) "No hay rutinas para hoy." else "Todavía no hay rutinas.")

@Composable
private fun HomeFooter(isLoading: Boolean, onCreate: () -> Unit, onRetry: (() -> Unit)?) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        if (isLoading) Text("Cargando rutinas…", color = LocalHelpiPalette.current.supportingText)
        HelpiButton(onClick = onCreate, modifier = Modifier.fillMaxWidth()) { Text("Nueva rutina") }
        onRetry?.let { TextButton(onClick = it, modifier = Modifier.fillMaxWidth()) { Text("Actualizar") } }
    }
}

@Composable
private fun HeroBadge(text: String) = Text(
    text,
    modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
    style = MaterialTheme.typography.labelMedium,
    color = LocalHelpiPalette.current.onPrimary,
)

@Composable
private fun HeroAction(text: String) = Text(text, fontWeight = FontWeight.SemiBold)

@Composable
private fun RoutineAvatar(routine: Rutina) {
    Box(Modifier.size(48.dp), contentAlignment = Alignment.Center) {
        if (LocalLowStimulus.current) {
            Text(routine.nombre.take(1).uppercase(), color = LocalHelpiPalette.current.auxiliaryText)
        } else {
            RoutinePictogram(routine.pasosOrdenados().firstOrNull()?.pictogramaRef, routine.nombre, Modifier.size(40.dp))
        }
    }
}

@Composable
private fun HoraBadge(time: String) = Text(
    time,
    modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
    style = MaterialTheme.typography.labelMedium,
    textAlign = TextAlign.Center,
)

@Composable
private fun MenuTrigger() = Text("Opciones")

@Composable
private fun RoutineActionsMenu(
    onEdit: () -> Unit,
    onDuplicate: () -> Unit,
    onToggleState: () -> Unit,
    rutina: Rutina,
    onArchive: () -> Unit,
    onDismiss: () -> Unit,
    onDeleteRequest: () -> Unit,
) {
    // Every item closes the menu before its action.
    DropdownMenuItem(text = { Text("Editar") }, onClick = { onDismiss(); onEdit() })
    DropdownMenuItem(text = { Text("Duplicar") }, onClick = { onDismiss(); onDuplicate() })
    DropdownMenuItem(
        text = { Text(if (rutina.estado == EstadoRutina.ACTIVA) "Desactivar" else "Activar") },
        onClick = { onDismiss(); onToggleState() },
    )
    DropdownMenuItem(text = { Text("Archivar") }, onClick = { onDismiss(); onArchive() })
    DropdownMenuItem(text = { Text("Eliminar") }, onClick = { onDismiss(); onDeleteRequest() })
}

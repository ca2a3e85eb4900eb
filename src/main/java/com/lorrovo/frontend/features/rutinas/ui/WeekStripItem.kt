package com.lorrovo.frontend.features.rutinas.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.lorrovo.frontend.core.design.LocalHelpiPalette
import java.time.LocalDate

internal data class WeekStripItem(
    private val date: LocalDate,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // The strip is built around the given date, which is treated as today and highlighted.
        val today = date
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

    private companion object {
        /**
         * Seven labels, Monday first. The list index is the day offset from weekStart, so order
         * and count must stay in step with it.
         */
        val WEEK_DAYS = listOf("L", "M", "M", "J", "V", "S", "D")
    }
}

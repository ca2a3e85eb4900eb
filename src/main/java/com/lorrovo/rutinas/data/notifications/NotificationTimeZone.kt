package com.lorrovo.rutinas.data.notifications

import java.time.ZoneId

/** The zone's id as the notification backend receives it, e.g. "America/Argentina/Buenos_Aires". */
fun notificationTimeZone(zone: ZoneId): String = zone.id

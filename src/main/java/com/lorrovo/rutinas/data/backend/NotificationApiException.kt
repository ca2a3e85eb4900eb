package com.lorrovo.rutinas.data.backend

import java.io.IOException

/** The notification backend answered with an HTTP status other than 200. */
class NotificationApiException(val status: Int) : IOException("HTTP $status")

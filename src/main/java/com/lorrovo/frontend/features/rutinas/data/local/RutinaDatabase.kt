package com.lorrovo.frontend.features.rutinas.data.local

/** The frontend's name for the app's one Room database. */
typealias RutinaDatabase = com.lorrovo.rutinas.data.local.RutinaDatabase

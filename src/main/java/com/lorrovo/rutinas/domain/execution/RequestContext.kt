package com.lorrovo.rutinas.domain.execution

/** What a result was requested for: session, execution, snapshot and step. */
data class RequestContext(
    val sessionKey: String,
    val executionId: String,
    val snapshotHash: String,
    val stepId: String?,
)

package com.lorrovo.rutinas.data.sync

import com.lorrovo.rutinas.security.data.TutorPasswordEntity

/** Queues a saved tutor credential for delivery to the other side of the tutor link. */
interface TutorCredentialChangeEnqueuer {
    suspend fun enqueue(credential: TutorPasswordEntity)
}

/** Queues nothing: for stores built without an outbox. */
object NoOpTutorCredentialChangeEnqueuer : TutorCredentialChangeEnqueuer {
    override suspend fun enqueue(credential: TutorPasswordEntity) = Unit
}

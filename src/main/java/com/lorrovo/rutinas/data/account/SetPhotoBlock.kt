/*
 * Stores a photo file's path on the account row for one key, creating the row when absent and
 * keeping its other fields.
 */
package com.lorrovo.rutinas.data.account

import java.io.File

private class SetPhotoBlock(
    private val repository: AccountRepositoryImpl,
    private val key: String,
    private val file: File
) : suspend () -> Unit {
    override suspend operator fun invoke() {
        val local = repository.database.accountLocalDao().get(key) ?: AccountLocalEntity(key)
        repository.database.accountLocalDao().save(local.copy(localPhoto = file.path))
    }
}

/*
 * Room row that stores a trusted contact under an owner key, with conversions to and from the
 * domain TrustedContact.
 */
package com.lorrovo.rutinas.data.account

import androidx.room.Entity
import androidx.room.Index
import com.lorrovo.rutinas.domain.model.TrustedContact

/**
 * The composite key lets different owners reuse the same contact id. The unique index rejects the
 * same phone twice for one owner.
 */
@Entity(
    tableName = "trusted_contacts",
    primaryKeys = ["ownerKey", "id"],
    indices = [Index(value = ["ownerKey", "phone"], unique = true)],
)
data class TrustedContactEntity(
    val ownerKey: String,
    val id: String,
    val name: String,
    val phone: String,
    val relation: String?,
    val countryCode: String?,
    val isPrimary: Boolean,
    val assignedAt: Long
) {
    fun toDomain(): TrustedContact = TrustedContact(
        id = id,
        name = name,
        phone = phone,
        relation = relation,
        countryCode = countryCode,
        isPrimary = isPrimary,
        assignedAt = assignedAt
    )

    companion object {
        fun from(owner: String, contact: TrustedContact): TrustedContactEntity = TrustedContactEntity(
            ownerKey = owner,
            id = contact.id,
            name = contact.name,
            phone = contact.phone,
            relation = contact.relation,
            countryCode = contact.countryCode,
            isPrimary = contact.isPrimary,
            assignedAt = contact.assignedAt
        )
    }
}

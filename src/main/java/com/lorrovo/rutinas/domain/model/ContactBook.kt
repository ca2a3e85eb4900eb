/*
 * An immutable book of up to five trusted contacts. Every change returns a new instance, and the
 * init block checks the rules again each time. save cleans up the name and phone, keeps an
 * existing contact's primary flag and assignment time, and marks the book configured once it holds
 * three contacts. selectPrimary and delete rewrite the primary flags so that exactly one contact
 * stays primary.
 */
package com.lorrovo.rutinas.domain.model

import kotlin.comparisons.compareBy

data class ContactBook(val contacts: List<TrustedContact> = emptyList(), val configurationComplete: Boolean = false) {
    init {
        require(contacts.size <= 5) { "Podés guardar hasta cinco contactos." }
        require(!configurationComplete || contacts.size >= 3) { "Conservá al menos tres contactos." }
        require(contacts.map(TrustedContact::id).distinct().size == contacts.size)
        require(contacts.map(TrustedContact::phone).distinct().size == contacts.size) { "Ese teléfono ya está guardado." }
        if (contacts.isNotEmpty()) require(contacts.count(TrustedContact::isPrimary) == 1)
    }

    fun save(contact: TrustedContact): ContactBook {
        val normalized = contact.copy(name = contact.name.trim(), phone = normalizePhone(contact.phone, contact.countryCode))
        require(normalized.name.isNotEmpty()) { "Escribí el nombre del contacto." }
        // Duplicates are checked only against other ids, so saving the same contact again with its
        // own number passes.
        require(contacts.none { it.id != normalized.id && it.phone == normalized.phone }) { "Ese teléfono ya está guardado." }
        val existing = contacts.firstOrNull { it.id == normalized.id }
        require(existing != null || contacts.size < 5) { "Podés guardar hasta cinco contactos." }
        // The first contact saved becomes primary. Edits keep the stored flag and assignedAt.
        val saved = normalized.copy(
            isPrimary = existing?.isPrimary ?: contacts.isEmpty(),
            assignedAt = existing?.assignedAt ?: normalized.assignedAt,
        )
        val updated = if (existing == null) contacts + saved else contacts.map { if (it.id == existing.id) saved else it }
        // Once set, completion never turns off. From the third save onward, delete refuses to go
        // below three contacts.
        return ContactBook(updated, configurationComplete || updated.size >= 3)
    }

    fun selectPrimary(id: String) = copy(contacts = contacts.map { it.copy(isPrimary = it.id == id) }.also {
        // This check runs before copy builds the new book, so an unknown id throws instead of
        // leaving no primary.
        require(id in contacts.map(TrustedContact::id)) { "El contacto ya no está disponible." }
    })

    fun delete(id: String): ContactBook {
        require(contacts.any { it.id == id }) { "El contacto ya no está disponible." }
        require(!configurationComplete || contacts.size > 3) { "Conservá al menos tres contactos." }
        val remaining = contacts.filterNot { it.id == id }.sortedWith(compareBy(TrustedContact::assignedAt, TrustedContact::id))
        // The current primary survives if it was not deleted. Otherwise the earliest assignedAt
        // wins, with ties broken by id.
        val primaryId = remaining.firstOrNull { it.isPrimary }?.id ?: remaining.firstOrNull()?.id
        return ContactBook(remaining.map { it.copy(isPrimary = it.id == primaryId) }, configurationComplete)
    }

    companion object {
        fun normalizePhone(value: String, countryCode: String? = null): String {
            // For example, "(11) 1234-5678" with code "54" becomes "+541112345678", which has 12
            // digits and fits the 7–15 digit pattern.
            val compact = value.filterNot { it.isWhitespace() || it in "()-" }
            val phone = when {
                compact.startsWith("+") -> compact
                else -> "+${countryCode?.trim()?.removePrefix("+") ?: throw IllegalArgumentException("Incluí el código de país, por ejemplo +54.")}$compact"
            }
            require(phone.matches(Regex("\\+[1-9][0-9]{6,14}"))) { "Ingresá un teléfono con código de país, por ejemplo +541112345678." }
            return phone
        }
    }
}

/*
 * Turns a picked phone contact into a (name, number) pair. The returned URI is queried as given,
 * and a data/<id> URI is also tried as data/phones/<id>. The first candidate that yields a
 * non-blank number wins. If none does, an IllegalArgumentException with a user-facing message is
 * thrown.
 */
package com.lorrovo.rutinas.presentation.cuenta.sections

import android.content.ContentResolver
import android.content.Intent
import android.net.Uri
import android.provider.ContactsContract
import android.util.Log
import kotlin.text.isBlank

internal fun phoneContactPickerIntent(): Intent = Intent(Intent.ACTION_PICK).setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE)

private val phoneContactSchemaSections = setOf("contacts", "lookup", "data", "phones", "entities")

/**
 * Masks the path for logs: known schema segments stay, numeric segments become {id} and anything
 * else becomes {key}, so contacts/lookup/abc/7 logs as contacts/lookup/{key}/{id}.
 */
private fun contactPickerRoute(uri: Uri): String = uri.pathSegments.joinToString("/") { segment ->
    when {
        segment in phoneContactSchemaSections -> segment
        segment.toLongOrNull() != null -> "{id}"
        else -> "{key}"
    }
}

internal fun readSelectedPhoneContact(resolver: ContentResolver, uri: Uri): Pair<String, String> {
    require(uri.scheme == ContentResolver.SCHEME_CONTENT) { "La agenda devolvió un contacto que no podemos abrir." }
    val phoneRow = sequenceOf(uri, uri.takeIf { it.pathSegments.size == 2 && it.pathSegments.first() == ContactsContract.Contacts.Data.CONTENT_DIRECTORY && uri.lastPathSegment?.toLongOrNull() != null }
        ?.buildUpon()?.path("/data/phones/${uri.lastPathSegment}")?.build())
        .filterNotNull().firstNotNullOfOrNull { selected -> readPhoneRow(resolver, selected) }
    return phoneRow ?: throw IllegalArgumentException("No pudimos leer ese contacto. Podés escribirlo manualmente.")
}

private fun readPhoneRow(resolver: ContentResolver, uri: Uri): Pair<String, String>? = try {
    resolver.query(uri, arrayOf(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER), null, null, null)?.use { cursor ->
        val numberColumn = sequenceOf(ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.Data.DATA1).map(cursor::getColumnIndex).firstOrNull { it >= 0 }
        // getColumnIndex gives -1 for an absent column, so this lookup and the number lookup above
        // each take the first listed column the cursor has.
        val nameColumn = sequenceOf(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.DISPLAY_NAME_PRIMARY).map(cursor::getColumnIndex).firstOrNull { it >= 0 }
        // The row sequence below is lazy, so each row's strings are read before the cursor moves
        // on. A blank display name falls back to the number, and the pair is then flipped to
        // (name, number).
        if (numberColumn == null) { Log.i("AccountContactPicker", "Selected row has no phone column: route=${contactPickerRoute(uri)}"); null }
        else if (!cursor.moveToFirst()) { Log.i("AccountContactPicker", "Phone query returned no rows: route=${contactPickerRoute(uri)}"); null }
        // Walks the rows from the first one, advancing the cursor for each next element
        else generateSequence(cursor) { current -> current.takeIf { it.moveToNext() } }
            .mapNotNull { current -> current.getString(numberColumn)?.takeUnless(String::isBlank)?.let { number -> number to nameColumn?.let(current::getString).orEmpty().ifBlank { number } } }
            .firstOrNull()
            .also { if (it == null) Log.i("AccountContactPicker", "Selected rows have no phone value: route=${contactPickerRoute(uri)}") }
            ?.let { (number, name) -> name.ifBlank { number } to number }
    } ?: run {
        Log.i("AccountContactPicker", "Phone query returned null cursor: route=${contactPickerRoute(uri)}")
        null
    }
} catch (error: Exception) {
    // Any exception while querying or reading is logged by class name only and counts as no
    // result, so the next candidate is still tried.
    Log.w("AccountContactPicker", "Phone query failed: route=${contactPickerRoute(uri)}, error=${error.javaClass.simpleName}")
    null
}

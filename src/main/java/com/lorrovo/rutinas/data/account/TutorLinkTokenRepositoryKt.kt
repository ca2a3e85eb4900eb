@file:JvmName("TutorLinkTokenRepositoryKt")

package com.lorrovo.rutinas.data.account

import java.security.MessageDigest
import java.util.Locale

/**
 * Only format characters, surrounding whitespace and case are changed. Locale.ROOT keeps
 * lowercasing the same in every locale.
 */
fun normalizeGmailAddress(value: String): String = value
    .filterNot { Character.getType(it) == Character.FORMAT.toInt() }
    .trim()
    .lowercase(Locale.ROOT)

/**
 * Gives 64 lowercase hex characters; toByteArray() encodes the token as UTF-8.
 */
fun invitationTokenDocumentId(token: String): String = MessageDigest.getInstance("SHA-256")
    .digest(token.toByteArray())
    .joinToString("") { "%02x".format(it) }

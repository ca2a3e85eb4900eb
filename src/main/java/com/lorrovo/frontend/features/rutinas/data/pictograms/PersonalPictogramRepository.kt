/*
 * Keeps pictograms that a user makes from their own images in private app storage, with one folder
 * per owner. importImage checks and shrinks a picked image and leaves it as a staged PNG,
 * stagingImage exposes that file, save copies it into place and appends an entry to the owner's
 * index.json, and discard drops the staged files. list reads the index and sweeps out unindexed
 * images and stale temporary files. One lock shared by all instances serializes the file work, and
 * most operations check again between steps that the owner still matches currentOwner().
 */
package com.lorrovo.frontend.features.rutinas.data.pictograms

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.AtomicFile
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.security.MessageDigest
import java.util.UUID
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONArray
import org.json.JSONObject

/**
 * Detecta si una imagen es animada sin decodificarla a bitmap. Solo inspecciona
 * los metadatos del contenedor:
 *  - PNG: la presencia de un chunk acTL indica APNG animado.
 *  - WebP: chunks RIFF ANIM/ANMF, o el bit de animación del chunk VP8X.
 * El resto de formatos se considera no animado.
 */
fun isAnimatedImage(bytes: ByteArray, mime: String): Boolean {
    // Lee el identificador ASCII de 4 bytes de un chunk; vacío si no cabe.
    fun tag(start: Int): String {
        // Returning an empty string near the end of the data means a truncated tag never matches a
        // chunk name.
        if (start + 4 > bytes.size) return ""
        return String(bytes, start, 4, Charsets.US_ASCII)
    }

    return when (mime) {
        "image/png" -> {
            // Skips the 8-byte PNG signature; each chunk is a 4-byte big-endian length, a 4-byte
            // type, the data and a 4-byte CRC, so the loop needs at least 12 bytes left.
            var pos = 8
            var isAnimated = false
            while (pos + 12 <= bytes.size) {
                // The length is read into a Long so that a value with the top bit set stays
                // positive.
                val length = ((bytes[pos].toLong() and 0xFF) shl 24) or
                    ((bytes[pos + 1].toLong() and 0xFF) shl 16) or
                    ((bytes[pos + 2].toLong() and 0xFF) shl 8) or
                    (bytes[pos + 3].toLong() and 0xFF)
                val chunkType = tag(pos + 4)
                if (chunkType == "acTL") {
                    isAnimated = true
                    break
                }
                // The next chunk starts 12 bytes plus the data length further on: IHDR at offset 8
                // with length 13 puts the next chunk at 8+4+4+13+4 = 33.
                val next = pos + 4 + 4 + length + 4
                // Stopping on lengths past the end keeps next inside the array before toInt, so a
                // damaged chunk ends the scan with a result of not animated.
                if (length > bytes.size || next > bytes.size) break
                pos = next.toInt()
            }
            isAnimated
        }
        "image/webp" -> {
            // Skips the 12-byte RIFF header (the "RIFF" tag, the size and the "WEBP" tag); each
            // chunk then has a 4-byte tag and a 4-byte little-endian size.
            var pos = 12
            var isAnimated = false
            while (pos + 8 <= bytes.size) {
                val chunkType = tag(pos)
                if (chunkType == "ANIM" || chunkType == "ANMF") {
                    isAnimated = true
                    break
                }
                // Byte pos + 8 is the first byte of the VP8X payload, which holds the feature
                // flags.
                if (chunkType == "VP8X" && pos + 8 < bytes.size && bytes[pos + 8].toInt() and 0x02 != 0) {
                    isAnimated = true
                    break
                }
                // Builds the size least significant byte first, so bytes 0D 00 00 00 give 13.
                var chunkLength = 0L
                for (i in 0..3) {
                    chunkLength = chunkLength or ((bytes[pos + 4 + i].toLong() and 0xFF) shl (8 * i))
                }
                if (chunkLength > bytes.size || pos + 8 + chunkLength > bytes.size) break
                // Payloads are padded to an even length, so a 13-byte chunk moves pos on by 8 + 14
                // = 22.
                val padded = chunkLength + (chunkLength and 1)
                pos += 8 + padded.toInt()
            }
            isAnimated
        }
        else -> false
    }
}

class PersonalPictogramRepository(
    private val context: Context,
    private val currentOwner: () -> String?
) {
    /**
     * Throws IllegalStateException when owner is blank or differs from currentOwner(). It is
     * repeated just before commit steps, so an owner change during a long operation stops the
     * operation before its result is kept.
     */
    private fun authorize(owner: String) {
        check(owner.isNotBlank() && currentOwner() == owner) {
            "La sesión cambió. Volvé a iniciar sesión."
        }
    }
    companion object {
        private const val MaxPixelsPerSide = 4096
        /**
         * 24 hours in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
         */
        private const val StagingRetentionMillis = 24L * 60 * 60 * 1000
        /**
         * Kept in the companion, so every repository instance shares one lock and file work for
         * all owners runs one operation at a time.
         */
        private val lock = Any()
    }

    /**
     * Increased only after save adds a new entry, so collectors of changes can reload the list.
     */
    private val revision = MutableStateFlow(0)
    val changes: StateFlow<Int> = revision.asStateFlow()
    /**
     * The folder name is the 64-character hex SHA-256 of the owner id, so the raw id never appears
     * in a path; the folder is created on first use, and IllegalStateException is thrown if that
     * fails.
     */
    private fun directory(owner: String): File {
        val digest = MessageDigest.getInstance("SHA-256")
            .digest(owner.toByteArray())
            .joinToString("") { "%02x".format(it) }
        val dir = File(context.filesDir, "personalPictograms/$digest")
        check(dir.exists() || dir.mkdirs()) { "No se pudo abrir el almacenamiento." }
        return dir
    }

    /**
     * Accepts only ids that parse as a UUID and print back unchanged, which is the canonical
     * lowercase form; an uppercase or malformed id throws IllegalArgumentException.
     */
    private fun uuid(id: String): String {
        require(UUID.fromString(id).toString() == id)
        return id
    }

    private fun index(dir: File) = AtomicFile(File(dir, "index.json"))
    /**
     * A missing index means the owner has no pictograms yet, so it reads as an empty array;
     * contents that do not parse still throw.
     */
    private fun entries(dir: File): JSONArray {
        val file = index(dir)
        return try { JSONArray(file.openRead().bufferedReader().use { it.readText() }) }
        catch (_: FileNotFoundException) { JSONArray() }
    }

    /**
     * Builds the public id as "personal:<owner>:<uuid>" and points at <uuid>.png in the owner
     * folder; assetPath is empty, so rendering goes through personalImage, and the stored
     * imageFile field is not read.
     */
    private fun model(owner: String, dir: File, data: JSONObject): Pictogram {
        val id = uuid(data.getString("id"))
        return Pictogram(
            "personal:$owner:$id",
            data.getString("texto"),
            "Mis pictogramas",
            "",
            if (data.isNull("textoVoz")) null
                else data.getString("textoVoz").takeIf(String::isNotBlank),
            File(dir, "$id.png"),
            owner,
            data.optString("descripcion").takeIf { it.isNotBlank() && it != "null" }
        )
    }

    /**
     * Runs on the IO dispatcher and holds the shared lock for the whole read and sweep; an index
     * entry whose id fails uuid aborts the call.
     */
    suspend fun list(owner: String): List<Pictogram> = withContext(Dispatchers.IO) { synchronized(lock) {
        authorize(owner)
        val dir = directory(owner)
        val array = entries(dir)
        val ids = (0 until array.length()).map {
            uuid(array.getJSONObject(it).getString("id"))
        }.toSet()
        val now = System.currentTimeMillis()
        // Removes images missing from the index and temporary files older than a day.
        dir.listFiles()?.filter { file ->
            val isUnindexedImage = file.name.endsWith(".png") &&
                file.name.removeSuffix(".png") !in ids
            // .stage and .import files are removed only when untouched for over a day, so a file
            // last modified 25 hours ago goes, while one from an hour ago stays for a pending
            // save.
            val isTemporary = file.name.endsWith(".stage") || file.name.endsWith(".import")
            isUnindexedImage || (isTemporary && now - file.lastModified() > StagingRetentionMillis)
        }?.forEach(File::delete)
        // Checked again after the sweep, so entries are not returned if the owner changed in the
        // meantime.
        authorize(owner)
        (0 until array.length()).map { model(owner, dir, array.getJSONObject(it)) }
    } }

    /**
     * Reads at most 5 MiB, checks the format, size and animation, then downsamples the image and
     * writes it again as a PNG into <id>.stage.
     */
    suspend fun importImage(owner: String, id: String, uri: Uri) = withContext(Dispatchers.IO) { synchronized(lock) {
        authorize(owner)
        val bytes = context.contentResolver.openInputStream(uri)?.use { input ->
            val output = ByteArrayOutputStream()
            val buffer = ByteArray(8192)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                // The check runs before each write, so the limit is 5 × 1024 × 1024 = 5,242,880
                // bytes, and a larger stream fails as soon as a chunk would cross it.
                require(output.size() + read <= 5 * 1024 * 1024) {
                    "Elegí una imagen de hasta 5 MiB."
                }
                output.write(buffer, 0, read)
            }
            output.toByteArray()
        } ?: error("No se pudo leer la imagen.")
        // Decoding only the bounds reads the type and dimensions without allocating pixels;
        // outMimeType is null for data BitmapFactory cannot recognize, which fails the next check.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
        require(options.outMimeType in listOf("image/png", "image/jpeg", "image/webp")) {
            "Elegí una imagen PNG, JPEG o WebP estática."
        }
        require(options.outWidth in 1..MaxPixelsPerSide && options.outHeight in 1..MaxPixelsPerSide) {
            "La imagen debe medir hasta 4096 píxeles por lado."
        }
        require(!isAnimatedImage(bytes, options.outMimeType)) { "Elegí una imagen sin animación." }
        options.inJustDecodeBounds = false
        options.inSampleSize = 1
        // Doubles the sample size until the longest side is 1024 or less: 4096 px goes 4096 → 2048
        // → 1024 and stops at 4, while 1000 px keeps 1.
        while (max(options.outWidth, options.outHeight) / options.inSampleSize > 1024) {
            options.inSampleSize *= 2
        }
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
            ?: error("La imagen está dañada.")
        val dir = directory(owner)
            // uuid(id) is checked here, before id is also used to name the .import file.
            val target = File(dir, "${uuid(id)}.stage")
        val staging = File(dir, "$id.import")
        // The PNG is written under .import and renamed to .stage only after the owner check, so a
        // partly written or rejected image is never seen as staged.
        try {
            staging.outputStream().use { output ->
                check(bitmap.compress(Bitmap.CompressFormat.PNG, 100, output))
            }
            authorize(owner)
                check(staging.renameTo(target)) { "No se pudo conservar la imagen." }
        } finally {
            // After a successful rename the .import file no longer exists and delete does nothing;
            // after a failure it removes the partial file.
            bitmap.recycle()
            staging.delete()
        }
    }}

    /**
     * Neither suspends nor switches to IO, so it reads the disk on the caller's thread; returns
     * null when nothing is staged for id.
     */
    fun stagingImage(owner: String, id: String): File? = synchronized(lock) {
        authorize(owner)
        File(directory(owner), "${uuid(id)}.stage").takeIf(File::isFile)
    }
    /**
     * Removes both the staged PNG and any leftover .import file; a file that does not exist is
     * simply not deleted.
     */
    suspend fun discard(owner: String, id: String) = withContext(Dispatchers.IO) { synchronized(lock) {
        File(directory(owner), "${uuid(id)}.stage").delete()
        File(directory(owner), "$id.import").delete()
    }}

    /**
     * Checks the trimmed text (1 to 80 characters) and the optional voice text and description (up
     * to 200 each), then turns the staged image into a permanent entry; "  Hola  " is stored as
     * "Hola", and blank voice text or description become null.
     */
    suspend fun save(
        owner: String,
        id: String,
        text: String,
        voice: String?,
        description: String? = null
    ): Pictogram = withContext(Dispatchers.IO) { synchronized(lock) {
        authorize(owner)
        val cleanText = text.trim()
        val cleanVoice = voice?.trim()?.ifEmpty { null }
        val cleanDescription = description?.trim()?.takeIf { it.isNotEmpty() }
        require(cleanText.length in 1..80) { "Ingresá un texto de 1 a 80 caracteres." }
        require(cleanVoice == null || cleanVoice.length <= 200) {
            "El texto para voz admite hasta 200 caracteres."
        }
        require(cleanDescription == null || cleanDescription.length <= 200) {
            "La descripcion admite hasta 200 caracteres."
        }
        val dir = directory(owner)
        uuid(id)
        // An id already in the index returns its stored entry unchanged, so a repeated save
        // ignores the new text and leaves the files and the revision as they are.
        val array = entries(dir)
        (0 until array.length()).firstOrNull { array.getJSONObject(it).getString("id") == id }?.let { existing ->
            return@synchronized model(owner, dir, array.getJSONObject(existing))
        }
        val temp = File(dir, "$id.stage")
        val image = File(dir, "$id.png")
        // A prior importImage for this id is required.
        require(temp.isFile) { "Elegí una imagen antes de guardar." }
        val created = JSONObject()
            .put("id", id)
            .put("texto", cleanText)
            .put("descripcion", cleanDescription ?: JSONObject.NULL)
            .put("textoVoz", cleanVoice ?: JSONObject.NULL)
            .put("mimeType", "image/png")
            .put("createdAt", System.currentTimeMillis())
            .put("imageFile", "$id.png")
        val indexFile = index(dir)
        var output: FileOutputStream? = null
        // The image is copied into place before the index changes, so the index never names a
        // missing PNG; if any later step fails, failWrite discards the new index, the copied PNG
        // is deleted and the error is rethrown.
        try {
            temp.copyTo(image, overwrite = true)
            authorize(owner)
            output = indexFile.startWrite()
            output.write(array.put(created).toString().toByteArray())
            authorize(owner)
            indexFile.finishWrite(output)
        } catch (exception: Exception) {
            indexFile.failWrite(output)
            image.delete()
            throw exception
        }
        // The staged copy is deleted only after the index is committed, so a failure before this
        // point leaves it available for another attempt.
        temp.delete()
        revision.value += 1
        model(owner, dir, created)
    } }

}

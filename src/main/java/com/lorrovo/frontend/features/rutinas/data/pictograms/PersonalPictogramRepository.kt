package com.lorrovo.frontend.features.rutinas.data.pictograms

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
        if (start + 4 > bytes.size) return ""
        return String(bytes, start, 4, Charsets.US_ASCII)
    }

    return when (mime) {
        "image/png" -> {
            // Skip the 8-byte PNG signature.
            var pos = 8
            var isAnimated = false
            // Each chunk has a 4-byte length, a 4-byte type, its data and a 4-byte CRC, so 12
            // bytes is the smallest chunk.
            while (pos + 12 <= bytes.size) {
                // The big-endian length is read as a Long so unsigned values above Int.MAX_VALUE
                // stay positive.
                val length = ((bytes[pos].toLong() and 0xFF) shl 24) or
                    ((bytes[pos + 1].toLong() and 0xFF) shl 16) or
                    ((bytes[pos + 2].toLong() and 0xFF) shl 8) or
                    (bytes[pos + 3].toLong() and 0xFF)
                val chunkType = tag(pos + 4)
                if (chunkType == "acTL") {
                    isAnimated = true
                    break
                }
                // For example, a 13-byte IHDR at pos 8 gives next = 33.
                val next = pos + 4 + 4 + length + 4
                if (length > bytes.size || next > bytes.size) break
                pos = next.toInt()
            }
            isAnimated
        }
        "image/webp" -> {
            // Skip the RIFF header: "RIFF", the size and "WEBP".
            var pos = 12
            var isAnimated = false
            while (pos + 8 <= bytes.size) {
                val chunkType = tag(pos)
                if (chunkType == "ANIM" || chunkType == "ANMF") {
                    isAnimated = true
                    break
                }
                if (chunkType == "VP8X" && pos + 8 < bytes.size && bytes[pos + 8].toInt() and 0x02 != 0) {
                    isAnimated = true
                    break
                }
                var chunkLength = 0L
                for (i in 0..3) {
                    // WebP chunk lengths are little-endian.
                    chunkLength = chunkLength or ((bytes[pos + 4 + i].toLong() and 0xFF) shl (8 * i))
                }
                if (chunkLength > bytes.size || pos + 8 + chunkLength > bytes.size) break
                // Chunks are padded to an even size, so a 5-byte chunk advances 8 + 6 = 14.
                val padded = chunkLength + (chunkLength and 1)
                pos += 8 + padded.toInt()
            }
            isAnimated
        }
        else -> false
    }
}

/*
 * Draws the bitmap stretched to the draw size; when an outline color is given, tinted copies are
 * stamped at eight offsets of about 1 dp and the plain bitmap is drawn over them.
 */
package com.lorrovo.frontend.features.rutinas.data.pictograms

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

/**
 * Pintor de pictograma con contorno. Si se indica un color de contorno, el glifo se re-tiñe
 * con ese color y se dibuja desplazado (8 direcciones) detrás del glifo original,
 * produciendo un trazo externo.
 */
internal class PictogramPainter(
    private val bitmap: ImageBitmap,
    outlineColor: Color? = null,
) : Painter() {

    override val intrinsicSize: Size = Size(bitmap.width.toFloat(), bitmap.height.toFloat())

    /**
     * SrcIn keeps the glyph's alpha but replaces its colors, which gives a solid silhouette in the
     * outline color; null means no outline is drawn.
     */
    private val outline: ColorFilter? =
        outlineColor?.let { ColorFilter.tint(it, BlendMode.SrcIn) }

    override fun DrawScope.onDraw() {
        // Rounded to whole pixels and kept at 1 or more, so a zero-sized area still gives a valid
        // destination size.
        val dst = IntSize(size.width.roundToInt().coerceAtLeast(1), size.height.roundToInt().coerceAtLeast(1))
        outline?.let { tint ->
            val o = 1.dp.toPx().roundToInt().coerceAtLeast(1)
            // Diagonal steps are scaled by about 1/√2 so the corner copies sit near the same
            // distance as the axis copies: o = 3 gives 2.121, which rounds to 2.
            val d = (o * 0.707f).roundToInt().coerceAtLeast(1)
            val dirs = arrayOf(
                IntOffset(-o, 0), IntOffset(o, 0), IntOffset(0, -o), IntOffset(0, o),
                IntOffset(-d, -d), IntOffset(d, -d), IntOffset(-d, d), IntOffset(d, d),
            )
            for (off in dirs) {
                drawImage(
                    image = bitmap, dstOffset = off, dstSize = dst,
                    colorFilter = tint, filterQuality = FilterQuality.Medium,
                )
            }
        }
        drawImage(image = bitmap, dstSize = dst, filterQuality = FilterQuality.Medium)
    }
}

/*
 * Turns a per-item content-type function into a lookup by list index, and an index outside the
 * list throws.
 */
package com.lorrovo.frontend.features.rutinas.ui

private class PictogramItemContentTypeLookup(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

/*
 * Turns a per-item span function into the form a lazy grid span callback expects, which takes the
 * span scope and an index. The scope is passed through unchanged, and an index outside the list
 * throws.
 */
package com.lorrovo.frontend.features.rutinas.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

private class PictogramItemSpanLookup(
    private val span: LazyGridItemSpanScope.(Any) -> GridItemSpan,
    private val items: List<Any>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan = span(scope, items[index])
}

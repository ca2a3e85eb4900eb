/*
 * Gives a content type to each item, always returning null whatever the argument is.
 */
package com.lorrovo.frontend.features.rutinas.ui

private object PictogramItemsNullContentType : (Any?) -> Any? {
    override fun invoke(pictogram: Any?): Any? = null
}

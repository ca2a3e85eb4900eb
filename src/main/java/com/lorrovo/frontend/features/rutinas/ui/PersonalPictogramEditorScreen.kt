/*
 * Edits one personal pictogram draft, identified by owner and draftId, through the repository: it
 * loads any staged image, imports a picked image, and saves the text fields. A single busy flag
 * serializes the load, import and save coroutines, and it disables every control while one of them
 * runs. The parent learns through onState whether the draft has content and whether work is in
 * progress. Field errors appear only after the first save attempt, and the save button checks the
 * same limits again before calling the repository.
 */
package com.lorrovo.frontend.features.rutinas.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lorrovo.frontend.core.design.HelpiBack
import com.lorrovo.frontend.core.design.HelpiButton
import com.lorrovo.frontend.core.design.HelpiMessage
import com.lorrovo.frontend.core.design.HelpiScreenHeader
import com.lorrovo.frontend.core.design.HelpiTextField
import com.lorrovo.frontend.features.rutinas.data.pictograms.PersonalPictogramRepository
import com.lorrovo.frontend.features.rutinas.data.pictograms.PrivatePictogramImage
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun PersonalPictogramEditorScreen(
    owner: String,
    draftId: String,
    repository: PersonalPictogramRepository,
    onBack: () -> Unit,
    onSaved: () -> Unit,
    onState: (Boolean, Boolean) -> Unit,
) {
    // Every saveable field is keyed by owner and draftId, so opening another draft starts from
    // empty values rather than carrying over the previous draft's input.
    var text by rememberSaveable(owner, draftId) { mutableStateOf("") }
    var voice by rememberSaveable(owner, draftId) { mutableStateOf("") }
    var description by rememberSaveable(owner, draftId) { mutableStateOf("") }
    var hasImage by rememberSaveable(owner, draftId) { mutableStateOf(false) }
    var imageRevision by rememberSaveable(owner, draftId) { mutableStateOf(0) }
    // busy and image use plain remember, not rememberSaveable. After the screen is recreated, busy
    // starts as true again and the image comes back only through the load effect below.
    var busy by remember(owner, draftId) { mutableStateOf(true) }
    var image by remember(owner, draftId) { mutableStateOf<File?>(null) }
    var error by rememberSaveable(owner, draftId) { mutableStateOf<String?>(null) }
    var attemptedSave by rememberSaveable(owner, draftId) { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Any content at all, including an image with no text, counts as unsaved work for the parent.
    val dirty = hasImage || text.isNotEmpty() || voice.isNotEmpty() || description.isNotEmpty()
    // Runs after every composition, so the parent always receives the dirty and busy values the
    // screen currently shows.
    SideEffect { onState(dirty, busy) }
    // The text is measured after trimming, so a value of three spaces has length 0 and fails the
    // 1..80 range.
    val textError = if (attemptedSave && text.trim().length !in 1..80) {
        "Ingresá un texto de 1 a 80 caracteres."
    } else {
        null
    }
    val voiceError = if (attemptedSave && voice.trim().length > 200) {
        "El texto para voz admite hasta 200 caracteres."
    } else {
        null
    }

    // Runs once per owner and draftId pair. The try block covers both the early exit for a saved
    // draft and the image lookup, and the finally clause clears busy on both paths.
    LaunchedEffect(owner, draftId) {
        onState(dirty, true)
        try {
            // A draft that was already saved needs no editing.
            if (repository.list(owner).any { it.id == "personal:$owner:$draftId" }) {
                onSaved()
                return@LaunchedEffect
            }
            image = withContext(Dispatchers.IO) { repository.stagingImage(owner, draftId) }
            // This only sets hasImage to true and never clears it, so an earlier true value stays
            // when no staged file is found.
            if (image != null) hasImage = true
        } catch (exception: Exception) {
            // Cancellation is rethrown so that leaving the screen stops the coroutine instead of
            // showing an error message.
            if (exception is CancellationException) throw exception
            error = exception.message ?: "No se pudo recuperar el borrador. Probá otra vez."
        } finally {
            busy = false
        }
    }
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri == null || busy) return@rememberLauncherForActivityResult
        busy = true
        onState(dirty, true)
        scope.launch {
            try {
                repository.importImage(owner, draftId, uri)
                // The staged file is read back after the import, so the preview shows whatever the
                // repository actually stored.
                image = withContext(Dispatchers.IO) { repository.stagingImage(owner, draftId) }
                hasImage = image != null
                // The revision is passed to the preview, so each import gives it a new value even
                // when the staging File object is the same.
                imageRevision++
                error = null
            } catch (exception: Exception) {
                if (exception is CancellationException) throw exception
                error = exception.message ?: "No se pudo cargar la imagen. Probá otra vez."
            } finally {
                busy = false
            }
        }
    }

    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .imePadding()
            .padding(22.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        HelpiBack("Pictogramas", onBack, !busy)
        HelpiScreenHeader("Mi pictograma", "UNA IMAGEN PROPIA")
        TextButton({ picker.launch(arrayOf("image/*")) }, enabled = !busy) { Text("Elegir imagen") }
        // The preview appears only once a staged file exists. Its description falls back to a
        // generic label while the text field is blank.
        image?.let {
            PrivatePictogramImage(
                it,
                text.ifBlank { "Vista previa del pictograma" },
                Modifier
                    .fillMaxWidth()
                    .height(180.dp),
                imageRevision,
            ) {
                Text("No se pudo mostrar la imagen.")
            }
        }
        Text("PNG, JPEG o WebP sin animación. Hasta 5 MiB y 4096 píxeles por lado.")
        HelpiTextField(
            text,
            {
                // Editing clears any repository error and reports dirty as true right away, before
                // the next SideEffect recomputes it from the content.
                text = it
                error = null
                onState(true, busy)
            },
            "Texto",
            enabled = !busy,
            isError = textError != null,
            supportingText = { Text(textError ?: "El texto que se muestra junto a la imagen (hasta 80 caracteres).") },
        )
        HelpiTextField(
            voice,
            {
                voice = it
                error = null
                onState(true, busy)
            },
            "Texto para voz (opcional)",
            enabled = !busy,
            isError = voiceError != null,
            supportingText = {
                Text(voiceError ?: "Si lo dejás vacío, se lee el texto del pictograma (hasta 200 caracteres).")
            },
        )
        HelpiTextField(
            description,
            {
                description = it
                error = null
                onState(true, busy)
            },
            "Descripcion breve (opcional)",
            enabled = !busy,
            isError = attemptedSave && description.trim().length > 200,
        )
        error?.let { HelpiMessage(it) }
        HelpiButton({
            // Setting this flag makes the field errors above visible, even when the validation
            // below then stops the save.
            attemptedSave = true
            if (text.trim().length !in 1..80 || voice.trim().length > 200 ||
                description.trim().length > 200
            ) {
                return@HelpiButton
            }
            if (image == null) {
                error = "Elegí una imagen antes de guardar."
                return@HelpiButton
            }
            busy = true
            onState(dirty, true)
            scope.launch {
                try {
                    // The values are passed as typed; trimming is applied only in the length
                    // checks. onSaved runs only if save does not throw.
                    repository.save(owner, draftId, text, voice, description)
                    onSaved()
                } catch (exception: Exception) {
                    if (exception is CancellationException) throw exception
                    error = exception.message ?: "No se pudo guardar. Probá otra vez."
                } finally {
                    busy = false
                }
            }
        }, enabled = !busy) {
            // The label changes while busy, which covers the initial load as well as an import or
            // a save.
            Text(if (busy) "Procesando…" else "Guardar pictograma")
        }
    }
}

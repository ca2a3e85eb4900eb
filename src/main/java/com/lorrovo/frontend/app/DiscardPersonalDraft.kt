/*
 * Drops the personal pictogram draft. The draft owner and id are cleared and the dirty and busy
 * flags reset at once. A discard of that draft is then launched in scope, but only when both owner
 * and id were set.
 */
package com.lorrovo.frontend.app

import androidx.compose.runtime.MutableState
import com.lorrovo.frontend.features.rutinas.data.pictograms.PersonalPictogramRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun discardPersonalDraft(
    scope: CoroutineScope,
    personalDraftOwner: MutableState<String?>,
    personalDraftId: MutableState<String?>,
    personalDirty: MutableState<Boolean>,
    personalBusy: MutableState<Boolean>,
    repository: PersonalPictogramRepository,
) {
    val owner = personalDraftOwner.value
    val id = personalDraftId.value
    personalDraftId.value = null
    personalDraftOwner.value = null
    personalDirty.value = false
    personalBusy.value = false
    // State is reset synchronously. The repository discard runs afterwards and needs both
    // owner and id.
    if (owner != null && id != null) scope.launch { repository.discard(owner, id) }
}

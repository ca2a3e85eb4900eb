/*
 * Bundles the account form's callbacks and state holders into a no-argument function, so the form
 * can submit by simply invoking it.
 */
package com.lorrovo.rutinas.presentation.cuenta

import androidx.compose.ui.focus.FocusManager
import androidx.compose.runtime.MutableState

class SubmitAccountAuthAction(
    val busy: Boolean,
    val focusManager: FocusManager,
    val onDismiss: () -> Unit,
    val submit: (Boolean, String, String, String, () -> Unit) -> Unit,
    val onError: (String, Throwable?) -> Unit,
    val emailState: MutableState<String>,
    val passwordState: MutableState<String>,
    val confirmState: MutableState<String>,
    val nameState: MutableState<String>,
    val visibleState: MutableState<Boolean>,
    val createState: MutableState<Boolean>,
    val errorState: MutableState<String?>,
) : () -> Unit {
  /**
   * busy is fixed when this object is built, while the MutableState holders are passed as holders,
   * so the call sees their current contents.
   */
  override fun invoke() {
    submitAccountAuth(
        busy,
        focusManager,
        onDismiss,
        submit,
        onError,
        emailState,
        passwordState,
        confirmState,
        nameState,
        visibleState,
        createState,
        errorState
    )
  }
}

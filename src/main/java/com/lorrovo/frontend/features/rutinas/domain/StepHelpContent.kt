/*
 * Holds the help shown for a step: an optional instruction plus a fixed fallback notice.
 */
package com.lorrovo.frontend.features.rutinas.domain

data class StepHelpContent(
    val instruction: String?,
    val notice: String
) {
    /**
     * The catalog id tells whether an instruction is present.
     */
    val catalogId: String get() = if (instruction != null) "STEP-LOCAL-01" else "STEP-LOCAL-02"

    companion object {
        const val NO_EXPLANATION = "No hay otra explicación disponible para este paso. Podés pedir ayuda a tu tutor o a una persona de confianza."
        const val VERSION = "010-T006-v0.2"
        /**
         * Blank instructions become null, which selects the second catalog id.
         */
        fun fromInstruction(instruction: String?) = StepHelpContent(
            instruction = instruction?.takeIf { it.isNotBlank() },
            notice = NO_EXPLANATION
        )
    }
}

package com.melnebex.drivekit.challenge.ui

/** Entry point of the challenge screens module, which this program does not hold: nothing to set up. */
object ChallengeUI {
    fun initialize() {
    }
}

/*
 * Callback contract for being told each new trip recorder State.
 */
package com.melnebex.drivekit

import com.melnebex.drivekit.tripanalysis.service.recorder.State

interface SdkStateListener {
    fun onSdkStateChanged(state: State)
}

/*
 * Either NO_CALL, or CALLING with an optional, nullable route string.
 */
package com.melnebex.drivekit.tripanalysis.entity

sealed class CrashDetectionCallState {
    data class CALLING(val route: String?) : CrashDetectionCallState()
    object NO_CALL : CrashDetectionCallState()
}

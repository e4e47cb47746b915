/*
 * Phone call states the tracker moves through: none, ringing, in progress.
 */
package com.melnebex.drivekit.tripanalysis.service.phonecall

enum class CallState {
    NO_CALL, RINGING, IN_PROGRESS
}

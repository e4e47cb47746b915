/*
 * Trip recorder states: inactive, starting, running, stopping and sending.
 */
package com.melnebex.drivekit.tripanalysis.service.recorder

enum class State {
    INACTIVE, STARTING, RUNNING, STOPPING, SENDING
}

/*
 * Two call directions, INCOMING and UNKNOWN, stored on each CallEvent.
 */
package com.melnebex.drivekit.tripanalysis.service.phonecall

enum class CallDirection {
    INCOMING, UNKNOWN
}

/*
 * Phone call audio routes; a new CallEvent starts at UNKNOWN.
 */
package com.melnebex.drivekit.tripanalysis.service.phonecall

enum class AudioRoute {
    UNKNOWN, SPEAKER, LOUDSPEAKER, HEADPHONE, BLUETOOTH
}

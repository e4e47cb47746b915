/*
 * How a trip was started: GPS, beacon, Bluetooth or manually.
 */
package com.melnebex.drivekit.tripanalysis.service.recorder

enum class StartMode {
    GPS, BEACON, BLUETOOTH, MANUAL
}

/*
 * Lists trip detection modes: DISABLED, GPS, BEACON and BLUETOOTH.
 */
package com.melnebex.drivekit.databaseutils.entity

enum class DetectionMode {
    DISABLED, GPS, BEACON, BLUETOOTH
}

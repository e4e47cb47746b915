/*
 * Vehicle types; CAR is the only one defined.
 */
package com.melnebex.drivekit.vehicle.enums

enum class VehicleType {
    CAR
}

/*
 * Enumerates seven streak themes, such as SAFETY, SPEEDING and CALL.
 */
package com.melnebex.drivekit.databaseutils.entity

enum class StreakTheme {
    PHONE_DISTRACTION, SAFETY, ACCELERATION, BRAKE, ADHERENCE, SPEEDING, CALL
}

/*
 * Two crash feedback severities; TripListener also allows no severity.
 */
package com.melnebex.drivekit.tripanalysis.service.crashdetection.feedback

enum class CrashFeedbackSeverity {
    MINOR, CRITICAL
}

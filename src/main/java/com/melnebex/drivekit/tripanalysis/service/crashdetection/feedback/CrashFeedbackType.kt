/*
 * Crash feedback outcomes: no crash, crash confirmed, or no feedback.
 */
package com.melnebex.drivekit.tripanalysis.service.crashdetection.feedback

enum class CrashFeedbackType {
    NO_CRASH, CRASH_CONFIRMED, NO_FEEDBACK
}

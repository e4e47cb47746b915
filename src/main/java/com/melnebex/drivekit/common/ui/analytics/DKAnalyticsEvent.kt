/*
 * Analytics event names; TRIP_OPEN is the only event defined.
 */
package com.melnebex.drivekit.common.ui.analytics

enum class DKAnalyticsEvent {
    TRIP_OPEN
}

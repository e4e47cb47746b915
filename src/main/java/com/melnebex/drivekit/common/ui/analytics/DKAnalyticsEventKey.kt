/*
 * Analytics event parameter keys; ITIN_ID is the only key defined.
 */
package com.melnebex.drivekit.common.ui.analytics

enum class DKAnalyticsEventKey {
    ITIN_ID
}

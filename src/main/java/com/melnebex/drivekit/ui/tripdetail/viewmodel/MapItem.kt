/*
 * Five trip detail map item kinds, such as SAFETY and SPEEDING.
 */
package com.melnebex.drivekit.ui.tripdetail.viewmodel

enum class MapItem {
    SAFETY, ECO_DRIVING, DISTRACTION, SPEEDING, INTERACTIVE_MAP
}

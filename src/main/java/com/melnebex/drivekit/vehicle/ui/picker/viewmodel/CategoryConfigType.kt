/*
 * Category config types; BOTH_CONFIG is the only one defined.
 */
package com.melnebex.drivekit.vehicle.ui.picker.viewmodel

enum class CategoryConfigType {
    BOTH_CONFIG
}

/*
 * Four dashboard themes: safety, efficiency, phone distraction and speeding.
 */
package com.melnebex.utils;

public enum DashboardTheme {
    SAFETY, EFFICIENCY, PHONE_DISTRACTION, SPEEDING
}

/*
 * Lists four timeline theme constants that carry no data or behaviour.
 */
package com.melnebex.utils;

public enum TimelineTheme {
    SAFETY, ECO_DRIVING, DISTRACTION, SPEEDING
}

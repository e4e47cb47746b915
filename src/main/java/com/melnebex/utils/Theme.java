/*
 * Names a single theme constant, SAFETY, with no data or behaviour.
 */
package com.melnebex.utils;

public enum Theme {
    SAFETY
}

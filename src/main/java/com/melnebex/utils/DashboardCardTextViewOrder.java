/*
 * Three dashboard card text items: trip, distance and time.
 */
package com.melnebex.utils;

public enum DashboardCardTextViewOrder {
    TRIP, DISTANCE, TIME
}

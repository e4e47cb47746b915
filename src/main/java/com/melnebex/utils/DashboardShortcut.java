/*
 * Dashboard shortcut targets: the timeline or the ranking.
 */
package com.melnebex.utils;

public enum DashboardShortcut {
    TIMELINE, RANKING
}

/*
 * Fit chart themes: the safety theme or the efficiency theme.
 */
package com.melnebex.utils;

public enum FitChartTheme {
    SAFETY_THEME, EFFICIENCY_THEME
}

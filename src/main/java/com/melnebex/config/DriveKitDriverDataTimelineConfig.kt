package com.melnebex.config

/** Configures the timeline screen module, which this program does not hold: nothing to set up. */
fun configureTimelineUI() {
}

/*
 * Single-method interface, so Kotlin callers can pass a lambda, receiving TripPoint values.
 */
package com.melnebex.view.live.activity;

import com.melnebex.drivekit.tripanalysis.entity.TripPoint;

public interface TripPointListener {
    void getPoint(TripPoint tripPoint);
}

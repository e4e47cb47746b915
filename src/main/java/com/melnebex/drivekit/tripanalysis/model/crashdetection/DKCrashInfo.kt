/*
 * A class with no members; TripListener's crash callbacks pass one.
 */
package com.melnebex.drivekit.tripanalysis.model.crashdetection

class DKCrashInfo

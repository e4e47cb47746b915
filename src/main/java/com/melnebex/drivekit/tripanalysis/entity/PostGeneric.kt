/*
 * A class with no members; TripListener.tripFinished receives one.
 */
package com.melnebex.drivekit.tripanalysis.entity

class PostGeneric

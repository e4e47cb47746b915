/*
 * A class with no members, so its instances carry no data.
 */
package com.melnebex.drivekit.tripanalysis.entity

class Beacon

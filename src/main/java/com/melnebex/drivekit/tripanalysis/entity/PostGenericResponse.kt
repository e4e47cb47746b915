/*
 * A class with no members, paired with PostGeneric in tripFinished.
 */
package com.melnebex.drivekit.tripanalysis.entity

class PostGenericResponse

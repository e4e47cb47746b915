/*
 * One phone call's record: start and direction are fixed, while route, device details, end and
 * stopped time are filled in afterwards, as resetCall does.
 */
package com.melnebex.drivekit.tripanalysis.service.phonecall

class CallEvent(val start: Double, val direction: CallDirection) {
    var route: AudioRoute = AudioRoute.UNKNOWN
        private set
    var inputDevices: String? = null
    var outputType: String? = null
    var outputName: String? = null
    var end: Double? = null
    var stoppedDuration: Double = 0.0

    fun updateRoute(route: AudioRoute) {
        this.route = route
    }
}

/*
 * Ranking period values; LEGACY is the only one defined.
 */
package com.melnebex.drivekit.driverachievement.ranking

enum class RankingPeriod {
    LEGACY
}

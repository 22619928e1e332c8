/*
 * Tracks when to ask for a rating. It uses three in-process counters set by callers and four
 * MmkvUtils keys that record up to three stage days and a final stop flag. updateRatingState
 * advances the stored stage by one step per call. getRatingState combines that stage with the
 * counters and returns 0, 1 or 2. The counters live in the companion object and start at zero in
 * each new process, so callers must set them before asking for the state.
 */
package com.zenrilio.findphone.notouch.util

abstract class RatingStore {

    companion object {
        private var launchCount = 0
        private var unlockCount = 0
        private var shakeCount = 0
        private var isFinalRated = false

        fun getLaunchCount() = launchCount
        fun getUnlockCount() = unlockCount
        fun getShakeCount() = shakeCount
        fun isRated() = isFinalRated

        fun setLaunchCount(count: Int) { launchCount = count }
        fun setUnlockCount(count: Int) { unlockCount = count }
        fun setShakeCount(count: Int) { shakeCount = count }
        fun setRated(rated: Boolean) { isFinalRated = rated }

        /**
         * Only the latest recorded stage is checked. With first and second set, only second
         * matters, and the result is 1 once a later day has come and launches reach 4. Before any
         * stage, 2 unlocks, 2 shakes or 4 launches return 1 with no day check. After third, the
         * same day-and-launch rule returns 2.
         */
        fun getRatingState(): Int {
            val firstTime = MmkvUtils.getValue("rating_first", 0L)
            val secondTime = MmkvUtils.getValue("rating_second", 0L)
            val thirdTime = MmkvUtils.getValue("rating_third", 0L)
            val isNever = MmkvUtils.getValue("rating_never", false)

            if (isNever) return 0

            if (thirdTime > 0L) {
                if (!AppUtils.isSameDay(thirdTime, System.currentTimeMillis()) && getLaunchCount() >= 4) return 2
            } else if (secondTime > 0L) {
                if (!AppUtils.isSameDay(secondTime, System.currentTimeMillis()) && getLaunchCount() >= 4) return 1
            } else if (firstTime > 0L) {
                if (!AppUtils.isSameDay(firstTime, System.currentTimeMillis()) && getLaunchCount() >= 4) return 1
            } else if (firstTime == 0L && (getUnlockCount() >= 2 || getShakeCount() >= 2 || getLaunchCount() >= 4)) {
                return 1
            }

            return 0
        }

        /**
         * Each call sets at most one key, each on a day different from the earlier ones. Day 1
         * sets first, and a repeat on day 1 does nothing. Day 2 sets second, day 3 third, and day
         * 4 sets rating_never, after which this returns early and getRatingState returns 0.
         */
        fun updateRatingState() {
            val firstTime = MmkvUtils.getValue("rating_first", 0L)
            val secondTime = MmkvUtils.getValue("rating_second", 0L)
            val thirdTime = MmkvUtils.getValue("rating_third", 0L)
            val isNever = MmkvUtils.getValue("rating_never", false)

            if (isNever) return

            if (firstTime == 0L) {
                MmkvUtils.putValue("rating_first", System.currentTimeMillis())
                return
            }

            if (firstTime > 0L && secondTime == 0L && !AppUtils.isSameDay(firstTime, System.currentTimeMillis())) {
                MmkvUtils.putValue("rating_second", System.currentTimeMillis())
                return
            }

            if (firstTime > 0L && secondTime > 0L && thirdTime == 0L &&
                !AppUtils.isSameDay(firstTime, System.currentTimeMillis()) &&
                !AppUtils.isSameDay(secondTime, System.currentTimeMillis())
            ) {
                MmkvUtils.putValue("rating_third", System.currentTimeMillis())
                return
            }

            if (firstTime > 0L && secondTime > 0L && thirdTime > 0L &&
                !AppUtils.isSameDay(firstTime, System.currentTimeMillis()) &&
                !AppUtils.isSameDay(secondTime, System.currentTimeMillis()) &&
                !AppUtils.isSameDay(thirdTime, System.currentTimeMillis())
            ) {
                MmkvUtils.putValue("rating_never", true)
            }
        }
    }
}

package com.qualevex.dashboard.addfriend.fragments

class RunTimerTask(private val owner: FriendProfileFrag) : Runnable {
    override fun run() {
        // Resets the tap counters every 3 seconds; keeps running after any other exception until
        // its thread is interrupted
        while (true) {
            try {
                while (true) {
                    // Counters are cleared every 3000 ms, so two taps count as a double tap only
                    // within one window.
                    Thread.sleep(3000)
                    // The resets are posted to mHandler1 so the fields change on its thread, not
                    // this one.
                    owner.mHandler1.post {

                        owner.onclick_count_first = 0
                        owner.onclick_count_second = 0
                        owner.onclick_count_third = 0
                        owner.onclick_count_fourth = 0
                        owner.onclick_count_fifth = 0
                        owner.onclick_count_sixth = 0

                    }
                }
            } catch (e: InterruptedException) {
                return
            } catch (e: Exception) {
            }
        }
    }
}

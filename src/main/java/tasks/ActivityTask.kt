/*
 * A Runnable that updates views of the given activity; because it touches views, it must run on
 * the main thread.
 */
package tasks

import android.app.Activity
import android.view.View
import com.zenrilio.findphone.notouch.R
import status.SubscriptionStatus

/**
 * A UI step run on an activity's views. SHOW_PURCHASE_STATE (8) shows the purchase screen's
 * "purchased" or "not purchased" part.
 */
class ActivityTask(private val activity: Activity, private val task: Int) : Runnable {
    override fun run() {
        // Other task codes do nothing, and a finishing activity is skipped.
        if (task == SHOW_PURCHASE_STATE && !activity.isFinishing) {
            val purchased = SubscriptionStatus.isPurchased()
            // Ids missing from the layout are skipped by the safe calls.
            activity.findViewById<View>(R.id.ll_has_subscription)?.visibility = if (purchased) View.VISIBLE else View.GONE
            activity.findViewById<View>(R.id.ll_no_subscription)?.visibility = if (purchased) View.GONE else View.VISIBLE
        }
    }

    companion object {
        const val SHOW_PURCHASE_STATE = 8
    }
}

/*
 * Tracks daily sign-ins as a comma-separated list of "yyyy-MM-dd" strings stored under "sign_list"
 * through MmkvUtils, and turns that list into streak rewards and display items. recordSignIn
 * appends today's date once, then sets the "sign_has_finish" flag when the streak reaches five or
 * the "sign_music" flag when it reaches three, and the two getters read those flags back.
 * countConsecutiveDays walks the list from its end, so it relies on dates being appended in date
 * order, which recordSignIn keeps. buildSignItems parses the same list and reuses the streak count
 * to build five SignItem slots.
 */
package com.zenrilio.findphone.notouch.util

import com.zenrilio.findphone.notouch.BaseAppl
import com.zenrilio.findphone.notouch.R
import com.zenrilio.findphone.notouch.model.SignItem
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class SignInHelper {
    companion object {
        fun isSignedInToday(): Boolean {
            // An empty stored value splits into a single "" entry, and the filter drops it, so a
            // fresh install yields an empty list.
            val history = MmkvUtils.getValue("sign_list", "").split(",").filter { it.isNotEmpty() }
            return containsToday(history)
        }

        fun recordSignIn() {
            val history = MmkvUtils.getValue("sign_list", "").split(",").filter { it.isNotEmpty() }.toMutableList()
            val today = Calendar.getInstance()
            val todayStr = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(today.time)

            // Stops a second sign-in on the same day from adding a duplicate date or re-checking
            // the reward thresholds.
            if (!history.contains(todayStr)) {
                history.add(todayStr)
                // The streak now includes today: four earlier consecutive days plus today give 5.
                // Flags are set only on an exact match, so a streak of 6 sets nothing, and neither
                // flag is ever cleared here.
                if(countConsecutiveDays(history) == 5){
                  MmkvUtils.putValue("sign_has_finish", true)
                }else if(countConsecutiveDays(history) == 3){
                    MmkvUtils.putValue("sign_music", true)
                }
            }

            // The list is written back even when today was already present and nothing changed.
            MmkvUtils.putValue("sign_list", history.joinToString(","))
        }

        fun containsToday(signInHistory: List<String>): Boolean {
            val today = Calendar.getInstance()
            val todayStr = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(today.time)
            return signInHistory.contains(todayStr)
        }

        // Counts history entries from the newest backwards while each is the day before the last,
        // starting from today (or yesterday when today is not signed yet).
        fun countConsecutiveDays(signInHistory: List<String>): Int {
            val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
            val calendar = Calendar.getInstance()

            if (!containsToday(signInHistory)) {
                calendar.add(Calendar.DAY_OF_MONTH, -1)
            }

            var consecutiveDays = 0
            for (i in signInHistory.size - 1 downTo 0) {
                val date = dateFormat.parse(signInHistory[i]) ?: break
                val currentDate = Calendar.getInstance().apply { time = date }
                // Comparing YEAR and DAY_OF_YEAR ignores the time of day, and Calendar.add crosses
                // year boundaries, so 1 January steps back to 31 December of the previous year.
                if (currentDate.get(Calendar.YEAR) != calendar.get(Calendar.YEAR) ||
                    currentDate.get(Calendar.DAY_OF_YEAR) != calendar.get(Calendar.DAY_OF_YEAR)) break
                consecutiveDays++

                calendar.add(Calendar.DAY_OF_MONTH, -1)
            }

            return consecutiveDays
        }

        fun hasFinishedSignIn(): Boolean {
           return MmkvUtils.getValue("sign_has_finish",false)
        }
        fun isMusicUnlocked(): Boolean {
           return MmkvUtils.getValue("sign_music",false)
        }

        // Builds four day slots plus the day-five gift; states: 2 signed, 1 can sign, 0 not yet.
        fun buildSignItems(): MutableList<SignItem> {
            val context = BaseAppl.getContext()!!
            val signInList = MmkvUtils.getValue("sign_list","").split(",").filter { it.isNotEmpty() }
            val days = countConsecutiveDays(signInList)
            val isTodaySigned = containsToday(signInList)
            val items = mutableListOf<SignItem>()
            // Counts only the days signed before today. Signed yesterday and today gives days=2
            // and consecutive=1, so slot 0 is signed and slot 1 is the signed today slot.
            val consecutive = if(isTodaySigned){
                days-1
            }else{
                days
            }
            for (i in 0 until 4) {
                val title = String.format(context.getString(R.string.day), "${i + 1}")
                // Slot index 2 (day three) always shows the music icon in every state, matching
                // the three-day music unlock in recordSignIn.
                val icon = if(i==2) R.drawable.ic_sign_music else R.drawable.ic_sign_hassign
                when {
                    i < consecutive -> {
                        items.add(SignItem(SignItem.SIGN_HAS,title,icon))
                    }
                    i == consecutive -> {
                        if(isTodaySigned){
                            items.add(SignItem(SignItem.SIGN_HAS,title,if(i==2) R.drawable.ic_sign_music else R.drawable.ic_sign_hassign))
                        }else{
                            items.add(SignItem(SignItem.SIGN_TODAY,title, if(i==2) R.drawable.ic_sign_music else R.drawable.ic_sign_cansign))
                        }
                    }
                    else -> {
                        items.add(SignItem(SignItem.SIGN_NOT,title,if(i==2) R.drawable.ic_sign_music else R.drawable.ic_sign_nosign))
                    }
                }
            }
           // Four earlier days without today give days=4 and consecutive=4, so all four slots are
           // SIGN_HAS and the gift is SIGN_TODAY. With today signed, the gift is SIGN_HAS, and
           // below four it stays SIGN_NOT.
           if(consecutive<4){
               items.add(SignItem(SignItem.SIGN_NOT,String.format(context.getString(R.string.day),"5"),R.drawable.ic_sign_gift))
           } else if(isTodaySigned){
               items.add(SignItem(SignItem.SIGN_HAS,String.format(context.getString(R.string.day),"5"),R.drawable.ic_sign_gift))
           } else{
               items.add(SignItem(SignItem.SIGN_TODAY,String.format(context.getString(R.string.day),"5"),R.drawable.ic_sign_gift))
           }

            return items
        }
    }
}

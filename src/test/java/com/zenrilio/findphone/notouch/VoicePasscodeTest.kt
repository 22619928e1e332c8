/*
 * Tests the voice passcode screens by building each activity with Robolectric, tapping views by id
 * and idling briefly after each tap. When a screen starts another, next builds the started one
 * from its real intent. A screen that gets covered is paused and stopped by hand, and restarted
 * and resumed when it returns. Results are read from the shadows: the last text spoken aloud, the
 * speech recognizer's request, the latest toast. Saved values are read from the MmkvUtils keys
 * "voice_passcode" and "voice_language_code".
 */
package com.zenrilio.findphone.notouch

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Bundle
import android.os.Looper
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.speech.tts.TextToSpeech
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.zenrilio.findphone.notouch.model.LanguageEvent
import com.zenrilio.findphone.notouch.ui.SuccessDialog
import com.zenrilio.findphone.notouch.ui.VoiceCreateActivity
import com.zenrilio.findphone.notouch.ui.VoicePasscodeActivity
import com.zenrilio.findphone.notouch.ui.VoiceSelectActivity
import com.zenrilio.findphone.notouch.ui.VoiceTextActivity
import com.zenrilio.findphone.notouch.util.MmkvUtils
import com.zenrilio.findphone.notouch.util.RxBus
import com.zenrilio.findphone.notouch.util.SupportedLanguage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The voice passcode screens: typed or recognised passcode, playback, voice language. */
@RunWith(RobolectricTestRunner::class)
class VoicePasscodeTest {
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Four steps of 50 ms, 200 ms in all, let work posted by a tap run.
     */
    private fun idle() = repeat(4) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }

    private fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    /** The text of the last toast (ToastUtils shows it in its own view). */
    private fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /** Starts the screen [from] has just started, as the app does. */
    private fun <T : Activity> next(from: Activity, cls: Class<T>) =
        shadowOf(from).nextStartedActivity.let {
            // If nothing was started, the shadow returns null and the test fails here. The screen
            // is built from the started intent, so its extras carry over.
            assertEquals(cls.name, it.component!!.className)
            Robolectric.buildActivity(cls, it).setup()
        }

    @Test
    fun typedPasscodeIsPlayedSavedAndShownBack() {
        val passcode = Robolectric.buildActivity(VoicePasscodeActivity::class.java).setup()
        click(passcode.get(), R.id.ll_text_to_voice)
        val text = next(passcode.get(), VoiceTextActivity::class.java).get()
        // The passcode screen is covered by the text screen, as it would be on a phone.
        passcode.pause().stop()

        text.findViewById<EditText>(R.id.ed_voice_text).setText("open sesame and more words")
        // The field keeps 20 characters: the 26 typed become "open sesame and more" (4+1+6+1+3+1+4
        // = 20), and the counter reads 20/20.
        assertEquals("20/20", text.findViewById<TextView>(R.id.tv_text_count).text.toString())
        // The system locale is marked available, so the text-to-speech engine speaks.
        ShadowTextToSpeech.addLanguageAvailability(SupportedLanguage.getSystemLocale())
        click(text, R.id.ll_voice_listen)
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        assertEquals("open sesame and more", tts.lastSpokenText)
        // QUEUE_FLUSH replaces any speech still queued instead of adding to it.
        assertEquals(TextToSpeech.QUEUE_FLUSH, tts.queueMode)

        click(text, R.id.ll_voice_save)
        assertTrue(text.isFinishing)
        assertEquals("open sesame and more", MmkvUtils.getValue("voice_passcode", ""))
        // Resuming the covered screen should re-read the stored passcode into its field.
        passcode.restart().resume()
        assertEquals("open sesame and more", passcode.get().findViewById<EditText>(R.id.et_passcode).text.toString())
    }

    @Test
    fun emptyPasscodeIsNotSaved() {
        // A stored value is seeded first; both editors are expected to show it when they open.
        MmkvUtils.putValue("voice_passcode", "keep")
        for (cls in listOf(VoiceTextActivity::class.java, VoiceCreateActivity::class.java)) {
            val screen = Robolectric.buildActivity(cls).setup().get()
            val field = screen.findViewById<EditText>(if (cls == VoiceTextActivity::class.java) R.id.ed_voice_text else R.id.et_voice_text)
            assertEquals("keep", field.text.toString())
            field.setText("")
            // Saving an empty field must keep the screen open, show the prompt toast and leave
            // "keep" stored; both screens run in the same test and are not destroyed.
            click(screen, R.id.ll_voice_save)
            assertFalse(screen.isFinishing)
            assertEquals(app.getString(R.string.lease_enter_your), toast())
            assertEquals("keep", MmkvUtils.getValue("voice_passcode", ""))
        }
    }

    @Test
    fun recognisedPhraseBecomesPasscode() {
        val passcode = Robolectric.buildActivity(VoicePasscodeActivity::class.java).setup().get()
        click(passcode, R.id.ll_record_voice)
        val request = shadowOf(passcode).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), request.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // The granted result is passed back with the same request code and permissions the screen
        // asked with.
        passcode.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val create = next(passcode, VoiceCreateActivity::class.java).get()

        // No speech-recognition app on the phone: nothing listens.
        click(create, R.id.iv_voice_record)
        assertEquals(app.getString(R.string.the_current_voice_input), toast())
        assertNull(ShadowSpeechRecognizer.getLatestSpeechRecognizer())

        // A made-up activity that answers ACTION_RECOGNIZE_SPEECH is enough for the screen to find
        // a recognition app and create a recognizer.
        val recognizerApp = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "speech.app"; name = "Recognize" } }
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizerApp)
        click(create, R.id.iv_voice_record)
        val recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        // The request must name this app as the calling package.
        assertEquals(app.packageName, recognizer.lastRecognizerIntent.getStringExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE))
        recognizer.triggerOnResults(Bundle().apply {
            putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("Open sesame", "open sessame"))
        })
        idle()
        // Only the first candidate, "Open sesame", is used, and its space is dropped to give
        // "Opensesame"; the second candidate is ignored.
        assertEquals("Opensesame", create.findViewById<EditText>(R.id.et_voice_text).text.toString())

        click(create, R.id.ll_voice_save)
        assertTrue(create.isFinishing)
        assertEquals("Opensesame", MmkvUtils.getValue("voice_passcode", ""))
    }

    @Test
    fun chosenVoiceLanguageIsStoredAndFiltersList() {
        // The subscription starts before any screen exists, so any LanguageEvent sent during the
        // test is recorded.
        val uiLanguageChanges = RxBus.observeEvents(LanguageEvent::class.java).test()
        val text = Robolectric.buildActivity(VoiceTextActivity::class.java).setup()
        click(text.get(), R.id.ll_text_language)
        val select = next(text.get(), VoiceSelectActivity::class.java).get()
        text.pause().stop()

        val list = select.findViewById<RecyclerView>(R.id.rv_select)
        assertEquals(SupportedLanguage.entries.size, list.adapter!!.itemCount)
        select.findViewById<EditText>(R.id.ed_select_language).setText("portu")
        // The filter runs once typing has paused for 500 ms (a timer thread).
        for (i in 0 until 100) {
            if (list.adapter!!.itemCount != SupportedLanguage.entries.size) break
            Thread.sleep(50)
            idle()
        }
        // Typing "portu" should leave two rows.
        assertEquals(2, list.adapter!!.itemCount)
        // An extra idle lets the list lay out its new rows before row 1 is looked up.
        idle()
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.ll_item_select_language).performClick()
        // The tapped row only marks the choice in the header; the select button then confirms it.
        assertEquals(app.getString(R.string.portuguese), select.findViewById<TextView>(R.id.tv_select_language).text.toString())
        click(select, R.id.tv_select_select)

        // The code is stored, and loadVoiceLanguage maps it back to PORTUGUESE.
        assertEquals("pt", MmkvUtils.getValue("voice_language_code", ""))
        assertEquals(SupportedLanguage.PORTUGUESE, SupportedLanguage.loadVoiceLanguage())
        // The voice screens hear of it; the main screen, which recreates itself on a UI-language change, does not.
        assertEquals(app.getString(R.string.portuguese), text.get().findViewById<TextView>(R.id.tv_text_language).text.toString())
        uiLanguageChanges.assertNoValues()
        assertTrue(select.isFinishing)
        // The select screen finishes and starts the success screen as an activity, and "got it"
        // closes it.
        val success = next(select, SuccessDialog::class.java).get()
        click(success, R.id.tv_got_it)
        assertTrue(success.isFinishing)
    }
}

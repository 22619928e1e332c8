/*
 * Holds the notification texts for eight prompts: pocket, sound, sign-in, clap, and the fun
 * variants of clap, pocket, voice and touch. Each prompt has a title, a sub line and a short line.
 * Each text is a LanguageConfigBean built from a map keyed by language code. The defaults supply
 * only an "en" entry, so any other language exists only when the caller passes its own map. The
 * class is a Parcelable data class, so a complete configuration can travel between Android
 * components as a single object.
 */
package com.zenrilio.findphone.notouch.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class NotifyLanguageConfigBean(val pocketTitle: LanguageConfigBean = LanguageConfigBean(mapOf(Pair("en", "Activate anti-theft protection"))),
                                    val pocketSub: LanguageConfigBean = LanguageConfigBean(mapOf(Pair("en", "Commuting time is here, turn on Pocket Mode for anti-theft to protect your phone"))),
                                    val pocketShort: LanguageConfigBean = LanguageConfigBean(mapOf(Pair("en", "Activate Pocket Mode to protect your phone during commuting"))),
                                    val soundTitle: LanguageConfigBean = LanguageConfigBean(mapOf(Pair("en", "Come and change your voice"))),
                                    val soundSub: LanguageConfigBean = LanguageConfigBean(mapOf(Pair("en", "Rich sound types, choose different sounds to give you a different experience."))),
                                    val soundShort: LanguageConfigBean = LanguageConfigBean(mapOf(Pair("en", "Choose from rich sounds for a unique experience."))),
                                    val signTitle: LanguageConfigBean = LanguageConfigBean(mapOf(Pair("en", "Don’t forget to sign in today"))),
                                    val signSub: LanguageConfigBean = LanguageConfigBean(mapOf(Pair("en", "Sign in continuously to unlock more surprise benefits, making your experience richer."))),
                                    val signShort: LanguageConfigBean = LanguageConfigBean(mapOf(Pair("en", "Keep signing in for more surprise benefits and a richer experience."))),
                                    val clapTitle: LanguageConfigBean = LanguageConfigBean(mapOf(Pair("en", "Clap your hands to find your phone easily!"))),
                                    val clapSub: LanguageConfigBean = LanguageConfigBean(mapOf(Pair("en", "Whether at home, in the office or elsewhere, the clap to find phone function can help you find your phone quickly."))),
                                    val clapShort: LanguageConfigBean = LanguageConfigBean(mapOf(Pair("en", "Whether you're home or at work, clap to find your phone quickly."))),
                                    val funClapTitle: LanguageConfigBean = LanguageConfigBean(mapOf(Pair("en", "Come on! Experience the clapping function!"))),
                                    val funClapSub: LanguageConfigBean = LanguageConfigBean(mapOf(Pair("en", "Clap your hands or whistle to find out where your phone is!"))),
                                    val funClapShort: LanguageConfigBean = LanguageConfigBean(mapOf(Pair("en", "Clap or whistle to find your phone!"))),
                                    val funPocketTitle: LanguageConfigBean = LanguageConfigBean(mapOf(Pair("en", "Come on! Experience pocket mode!"))),
                                    val funPocketSub: LanguageConfigBean = LanguageConfigBean(mapOf(Pair("en", "Get an instant alert when a stranger tries to touch your phone in your pocket!"))),
                                    val funPocketShort: LanguageConfigBean = LanguageConfigBean(mapOf(Pair("en", "Get an alert if someone touches your phone in your pocket!"))),
                                    val funVoiceTitle: LanguageConfigBean = LanguageConfigBean(mapOf(Pair("en", "Come on! Experience voice password!"))),
                                    val funVoiceSub: LanguageConfigBean = LanguageConfigBean(mapOf(Pair("en", "When you don't know where your phone is, find it by shouting the voice code you set."))),
                                    val funVoiceShort: LanguageConfigBean = LanguageConfigBean(mapOf(Pair("en", "Find your phone by speaking your set passcode aloud."))),
                                    val funTouchTitle: LanguageConfigBean = LanguageConfigBean(mapOf(Pair("en", "Come on! Experience the anti-touch function!"))),
                                    val funTouchSub: LanguageConfigBean = LanguageConfigBean(mapOf(Pair("en", "Your eyes are not focused on your phone, which also lets you know if someone touches your phone."))),
                                    val funTouchShort: LanguageConfigBean = LanguageConfigBean(mapOf(Pair("en", "Get an alert immediately when someone touches your phone!")))) : Parcelable

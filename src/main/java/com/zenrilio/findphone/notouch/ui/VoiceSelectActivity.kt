/*
 * Lets the user pick a voice language from every SupportedLanguage entry, with a search box that
 * narrows the list by each entry's localized name. initViews binds the views, and initData and
 * initListeners use them, so they must run after it. initData finds the stored language, shows its
 * name and highlights its row; tapping a row only updates the label and languageCode in memory.
 * Each edit to the search box restarts a 500 ms Timer whose task hands filterLanguages to the
 * main-thread handler. Confirm saves and broadcasts the choice, then opens SuccessDialog; cancel
 * just closes.
 */
package com.zenrilio.findphone.notouch.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenrilio.findphone.notouch.R
import com.zenrilio.findphone.notouch.base.BaseActivty
import com.zenrilio.findphone.notouch.ui.adapter.VoiceLanguageAdapter
import com.zenrilio.findphone.notouch.util.EventReporter
import com.zenrilio.findphone.notouch.util.MmkvUtils
import com.zenrilio.findphone.notouch.util.RxBus
import com.zenrilio.findphone.notouch.util.SupportedLanguage
import java.util.Timer
import java.util.TimerTask

class VoiceSelectActivity : BaseActivty(), View.OnClickListener {
    private lateinit var selectList : RecyclerView
    private lateinit var selectView : TextView
    private lateinit var cancelView : TextView
    private lateinit var languageLabel : TextView
    private lateinit var languageInput : EditText
    /**
     * List the adapter is showing; filterLanguages replaces it, so positions from the row listener
     * index into the current filtered list, not the full enum.
     */
    private var languages: List<SupportedLanguage>? = null
    /**
     * Code of the last row tapped; it is written to storage only when the user confirms.
     */
    private var languageCode = ""
    private var adapter : VoiceLanguageAdapter? = null
    /**
     * Single pending debounce timer; every edit cancels and replaces it.
     */
    private var timer: Timer? = null
    /**
     * Created when the activity is built on the main thread, so work posted here runs where views
     * may be touched.
     */
    private val handler = Handler()
    override fun getLayoutId(): Int = R.layout.activity_voice_select

    override fun initData() {
        languageCode = SupportedLanguage.loadVoiceLanguage().code
        languages = SupportedLanguage.values().toMutableList()
        var selectPos: Int? = null
        var old: SupportedLanguage? = null
        // Linear search for the entry whose code equals the stored code; the first match wins.
        for(lan in languages!!){
            if(lan.code == languageCode){
                old = lan
                break
            }
        }
        if(old != null){
            selectPos = languages?.indexOf(old)
        }
        // Assumes the stored code matches some SupportedLanguage; if none matches, old is null and
        // this throws.
        languageLabel.text = getString(old!!.folderName)
        val manager = LinearLayoutManager(this)
        adapter = VoiceLanguageAdapter(languages!!, object : VoiceLanguageAdapter.LanguageSelectListener{
            override fun onLanguageSelected(position: Int) {
                languageLabel.text = languageLabel.context.getText(languages!![position].folderName)
                languageCode = languages!![position].code
                // The folder-name resource id is reported as the chosen resource.
                EventReporter.reportResource(this@VoiceSelectActivity, tag, languages!![position].folderName)
            }
        })
        selectList.layoutManager = manager
        selectList.adapter = adapter
        selectPos?.let {
            // Highlight the stored language only when a match was found and its index is within
            // the list.
            if(languages != null && it in languages!!.indices) {
                adapter?.setSelectedPosition(it)
                adapter?.notifyDataSetChanged()
            }
        }
    }

    override fun initListeners() {
        cancelView.setOnClickListener(this)
        selectView.setOnClickListener(this)
        languageInput.addTextChangedListener( object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Filter only once typing has paused for 500 ms
                timer?.cancel()
                // Example: "e" typed at 0 ms schedules a filter for 500 ms; "n" at 200 ms cancels
                // it and schedules one for 700 ms, so only one filter runs.
                timer = Timer()
                timer!!.schedule(FilterTask(this@VoiceSelectActivity), 500)
            }
        })
    }

    private fun filterLanguages() {
        val query = languageInput.text.toString()
        // Matching ignores case, so a query of "ENG" keeps an entry whose localized name is
        // "English"; an empty query restores the full list.
        if(!TextUtils.isEmpty(query)){
            languages = SupportedLanguage.values()
                .filter { lang ->
                    getString(lang.folderName).contains(query, true)
                }
                .toMutableList()
        }else{
            languages = SupportedLanguage.values().toMutableList()
        }
        // The cast holds because both branches build the list with toMutableList.
        adapter?.setItems(languages as MutableList<SupportedLanguage>)
        adapter?.notifyDataSetChanged()
    }

    /**
     * run executes on the Timer's background thread, so it posts to the handler before touching
     * the adapter or input.
     */
    internal class FilterTask(private val activity: VoiceSelectActivity) : TimerTask() {
        override fun run() {
            activity.handler.post {
                activity.filterLanguages()
            }
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        hideTitleBarContainer()
        tag = VoiceSelectActivity::class.java.simpleName
        cancelView = findViewById<TextView>(R.id.tv_select_cancel)
        selectView = findViewById<TextView>(R.id.tv_select_select)
        languageLabel = findViewById<TextView>(R.id.tv_select_language)
        languageInput = findViewById<EditText>(R.id.ed_select_language)
        selectList = findViewById<RecyclerView>(R.id.rv_select)
    }

    override fun onClick(v: View?) {
        v?.id?.let { EventReporter.reportResource(this, tag, it) }
        when(v?.id){
            R.id.tv_select_select -> {
                // The code is stored before the event is posted, so the event is built after the
                // new choice is saved.
                MmkvUtils.putValue("voice_language_code", languageCode)
                // VoiceTextActivity listens for the chosen language to refresh its label. LanguageEvent
                // is the UI-language change, which recreates the main screen.
                RxBus.post(SupportedLanguage.loadVoiceLanguage())
                // finish is called before startActivity, but the dialog still opens from this
                // context.
                finish()
                startActivity(Intent(this, SuccessDialog::class.java))
            }
            R.id.tv_select_cancel -> {
                finish()
            }
        }
    }

    override fun onDestroy() {
        // Cancels a pending filter so no task posts work after the activity is gone.
        timer?.cancel()
        super.onDestroy()
    }
}

/*
 * Drives a single list of rows for the home sound screen: row 0 is a mode header, row 1 an ad
 * slot, the middle rows a grid of sound choices, and the last row a footer. The host sets the
 * header through setMode, asks for an ad reload through requestAdRefresh, and supplies data and
 * selection through setItems and setSelectedIndex. The row type alone decides which holder class
 * is created and how onBindViewHolder fills it. Selection lives in selectedIndex, which both grid
 * cells and the footer read. User taps are passed back through SoundListener.
 */
package com.zenrilio.findphone.notouch.ui.adapter

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.zenrilio.findphone.notouch.R
import com.zenrilio.findphone.notouch.util.AdUtils
import com.zenrilio.findphone.notouch.util.AppConfigHelper
import com.zenrilio.findphone.notouch.util.AppConfigs
import com.zenrilio.findphone.notouch.util.AppUtils
import com.zenrilio.findphone.notouch.util.SignInHelper
import com.zenrilio.findphone.notouch.util.VoiceItem
import app.ads.model.BannerAdBase
import app.ads.model.NativeAdView2

/**
 * nativeAdList and bannerAdList are passed unchanged to the ad row holder and to AdUtils; this
 * class never reads or clears them itself.
 */
class SoundAdapter(
    private var items: List<VoiceItem>,
    private val lifecycleOwner: LifecycleOwner,
    private val nativeAdList: MutableList<NativeAdView2>,
    private val bannerAdList: MutableList<BannerAdBase>,
    private var listener: SoundListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Row type codes returned by getItemViewType and switched on in onCreateViewHolder; only their
     * being distinct matters.
     */
    private val VIEW_TYPE_HEADER = 0
    private val VIEW_TYPE_LINEAR = 1
    private val VIEW_TYPE_GRID = 2
    private val VIEW_TYPE_FOOTER = 3

    private var mode: Int = 0 //0: clap, 1: touch, 2: pocket, 3: voice, 4: charger
    /**
     * Whether the current mode is switched on; bindHeader reads it to pick the selected or
     * unselected indicator, and in clap mode to toggle the animation.
     */
    private var modeActive = false
    /**
     * Starts at 1 and is raised before each native refresh, so the first refresh compares 2
     * against refreshChangeCount; nothing shown here resets it.
     */
    private var adRefreshCount = 1
    /**
     * Cleared only after a bind of the ad row that passes the sign-in and refresh-config checks,
     * so a request made while those checks fail stays pending for a later bind.
     */
    private var refreshPending = false
    /**
     * Index into items of the highlighted sound, -1 for none; grid position p maps to index p - 1.
     */
    private var selectedIndex = -1
    /**
     * Header and footer taps are wired once in their holders, while sound taps are wired on every
     * grid bind.
     */
    interface SoundListener {
        fun onSoundSelected(item: VoiceItem)
        fun onHeaderClick()
        fun onFooterClick()
        fun onPasscodeClick()
    }
    /**
     * Rebinding position 1 sends onBindViewHolder into the ad branch; the reload itself happens
     * only if refresh is enabled in config and sign-in has not finished.
     */
    fun requestAdRefresh() {
        refreshPending = true
        notifyItemChanged(1)
    }
    /**
     * The animation and passcode rows are hidden first so a recycled holder never keeps them from
     * an earlier mode; each branch then sets icon, title and on/off indicator.
     */
    fun bindHeader(holder: HeaderViewHolder) {

        val mSpannableString = SpannableString(
            holder.itemView.context.getString(R.string.set_voicecode)
        )
        // Underline and white colour both span the whole passcode label, from 0 to its full
        // length.
        mSpannableString.setSpan(UnderlineSpan(), 0, mSpannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        mSpannableString.setSpan(
            ForegroundColorSpan(holder.itemView.context.resources.getColor(R.color.white)),
            0,
            mSpannableString.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        holder.passcodeText.text = mSpannableString

        //gone init
        holder.lottieView.visibility = View.GONE
        holder.passcodeLayout.visibility = View.GONE

        // A mode outside 0 to 4 matches no branch, so icon, title and indicator keep whatever the
        // holder last showed.
        when(mode){
            1->{//touch
                holder.topIcon.setImageResource(R.drawable.ic_home_touch)
                holder.topText.text = holder.topText.context.getText(R.string.dont_touch)
                if(modeActive) {
                    holder.topSelectIcon.setImageResource(R.drawable.ic_home_icon_select)
                }else{
                    holder.topSelectIcon.setImageResource(R.drawable.ic_home_icon_dis_select)
                }
            }
            2->{//pocket
                holder.topIcon.setImageResource(R.drawable.ic_home_pocket)
                holder.topText.text = holder.topText.context.getText(R.string.pocket_mode)
                if(modeActive){
                    holder.topSelectIcon.setImageResource(R.drawable.ic_home_icon_select)
                }else{
                    holder.topSelectIcon.setImageResource(R.drawable.ic_home_icon_dis_select)
                }
            }
            3->{//voice
                holder.topIcon.setImageResource(R.drawable.ic_home_voice)
                holder.topText.text = holder.topText.context.getText(R.string.voicecode)
                if(modeActive){
                    holder.topSelectIcon.setImageResource(R.drawable.ic_home_icon_select)
                }else{
                    holder.topSelectIcon.setImageResource(R.drawable.ic_home_icon_dis_select)
                }
                // Voice mode is the only mode that shows the passcode link.
                holder.passcodeLayout.visibility = View.VISIBLE
            }
            4->{//charger
                holder.topIcon.setImageResource(R.drawable.ic_home_charger)
                holder.topText.text = holder.topText.context.getText(R.string.charger_alarm)
                if(modeActive){
                    holder.topSelectIcon.setImageResource(R.drawable.ic_home_icon_select)
                }else{
                    holder.topSelectIcon.setImageResource(R.drawable.ic_home_icon_dis_select)
                }
            }
            0->{//clap
                holder.topIcon.setImageResource(R.drawable.ic_home_clap)
                holder.topText.text = holder.topText.context.getText(R.string.clap_to_find)
                // In clap mode the animation is visible only while the mode is off.
                if(modeActive){
                    holder.topSelectIcon.setImageResource(R.drawable.ic_home_icon_select)
                    holder.lottieView.visibility = View.GONE
                }else{
                    holder.topSelectIcon.setImageResource(R.drawable.ic_home_icon_dis_select)
                    holder.lottieView.visibility = View.VISIBLE
                }
            }
        }
    }
    /**
     * Only the header row at position 0 is rebound; grid and footer are left as they are.
     */
    fun setMode(mode: Int, active: Boolean) {
        this.mode = mode
        this.modeActive = active
        notifyItemChanged(0)
    }

    /**
     * Neither this setter nor setSelectedIndex notifies the adapter, so the caller must trigger a
     * rebind after changing items or selection.
     */
    fun setItems(items: List<VoiceItem>) {
        this.items = items
    }
    fun setSelectedIndex(selectedIndex: Int) {
        this.selectedIndex = selectedIndex
    }

    /**
     * Header, ad row and footer are three extra rows, while grid cells start at items[1], so
     * items[0] gets no cell: with 5 items the count is 7, positions 2 to 5 show items 1 to 4 and
     * position 6 is the footer.
     */
    override fun getItemCount(): Int = items.size + 2

    /**
     * With an empty list the count is 2 and position 1 is the ad row, so no footer appears; with
     * one item, position 2 is the footer and no grid cell exists.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            position == 0 -> VIEW_TYPE_HEADER
            position == 1 -> VIEW_TYPE_LINEAR
            position == (items.size + 1) -> VIEW_TYPE_FOOTER
            else -> VIEW_TYPE_GRID
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            VIEW_TYPE_HEADER -> {
                val view = inflater.inflate(R.layout.layout_sound_head, parent, false)
                HeaderViewHolder(view,listener)
            }
            VIEW_TYPE_LINEAR -> {
                val view = inflater.inflate(R.layout.layout_main_sound_ad, parent, false)
                LinearViewHolder(view,lifecycleOwner,nativeAdList,bannerAdList)
            }
            VIEW_TYPE_FOOTER -> {
                val view = inflater.inflate(R.layout.layout_sound_footer, parent, false)
                FooterViewHolder(view,listener)
            }
            else -> {
                val view = inflater.inflate(R.layout.item_sound, parent, false)
                GridViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is HeaderViewHolder -> {
                bindHeader(holder)
            }
            is LinearViewHolder -> {
                // Once sign-in has finished, the ad row is hidden and no refresh is attempted, and
                // refreshPending stays set.
                if(SignInHelper.hasFinishedSignIn()){
                    holder.adContainer.visibility = View.GONE
                    return
                }
                holder.adContainer.visibility = View.VISIBLE

                // This is the same container the holder already keeps as adContainer.
                val container = holder.itemView.findViewById<FrameLayout>(R.id.fl_main_top_ad)
                if(!refreshPending || !AppConfigs.instance.fetchHomeNativeRefreshConfig().isRefresh) return
                // Only native ads are reloaded on refresh; a banner slot keeps the ad loaded in
                // the holder's init, though the pending flag is still cleared below.
                if (AppConfigHelper.isNativeAd("home")) {
                    // Example: with refreshChangeCount 3, the refreshes that raise the count to 2
                    // and 3 load the home unit, and every later one loads homeN.
                    adRefreshCount++
                    if (adRefreshCount <= AppConfigs.instance.fetchHomeNativeRefreshConfig().refreshChangeCount) {
                        AdUtils.initNativeAd(lifecycleOwner, container.context, nativeAdList, AppConfigs.instance.getNativeAdConfig().home, container)
                    } else {
                        AdUtils.initNativeAd(lifecycleOwner, container.context, nativeAdList, AppConfigs.instance.getNativeAdConfig().homeN, container)
                    }
                }
                refreshPending = false
            }
            is GridViewHolder -> {
                val item = items[position - 1] // position shifted by the header row
                val llItemSound = holder.itemView.findViewById<ConstraintLayout>(R.id.ll_item_sound)
                val ivItemSound = holder.itemView.findViewById<ImageView>(R.id.iv_item_sound)
                val tvItemSound = holder.itemView.findViewById<TextView>(R.id.tv_item_sound)
                val ivItemSoundVip = holder.itemView.findViewById<ImageView>(R.id.iv_item_sound_vip)
                val ivItemSoundSelect = holder.itemView.findViewById<ImageView>(R.id.iv_item_sound_select)

                ivItemSound.setImageResource(item.iconRes)
                tvItemSound.text = holder.itemView.context.getText(item.nameRes)

                // The lock badge shows on items of type 2 until music is unlocked.
                if(item.type == 2 && !SignInHelper.isMusicUnlocked()){
                    ivItemSoundVip.visibility = View.VISIBLE
                }else{
                    ivItemSoundVip.visibility = View.GONE
                }

                // Cells are square with side (screenWidth - dpToPx(60f)) / 3 in integer division;
                // on a 1080 px screen where dpToPx(60f) gives 180, each side is 300 px.
                val screenWidth = AppUtils.getScreenWidth(llItemSound.context)
                llItemSound.layoutParams.width = (screenWidth - AppUtils.dpToPx(60f))/3
                llItemSound.layoutParams.height = (screenWidth - AppUtils.dpToPx(60f))/3

                // The highlight compares against the shifted index, so a selectedIndex of 0 never
                // marks a grid cell.
                if(selectedIndex == position - 1) {
                    ivItemSoundSelect.visibility = View.VISIBLE
                }else{
                    ivItemSoundSelect.visibility = View.GONE
                }

                // The handler captures the bind-time position. A tap moves the highlight, redraws
                // every row, then reports the item; the cell at position items.size reports
                // without moving the highlight.
                llItemSound.setOnClickListener {
                    if(position != items.size){
                        selectedIndex = position - 1
                        notifyDataSetChanged()
                    }
                    listener?.onSoundSelected(item)
                }
            }

            is FooterViewHolder -> {
                val ivHomeSoundIsSelect = holder.itemView.findViewById<ImageView>(R.id.iv_home_sound_isselect)
                val ivHomeSoundSelect = holder.itemView.findViewById<ImageView>(R.id.iv_home_sound_select)
                val ivHomeSoundNext = holder.itemView.findViewById<ImageView>(R.id.iv_home_sound_next)

                // The footer marker shows when nothing or index 0 is selected.
                if(selectedIndex <= 0) {
                    ivHomeSoundIsSelect.visibility = View.VISIBLE
                }else{
                    ivHomeSoundIsSelect.visibility = View.GONE
                }

                // Footer icons come from VoiceItem's current and next items, not from
                // selectedIndex; a null result leaves the icon from the previous bind.
                VoiceItem.getCurrentItem()?.let {
                    ivHomeSoundSelect.setImageResource(it.iconRes)
                }
                VoiceItem.getNextItem()?.let {
                    ivHomeSoundNext.setImageResource(it.iconRes)
                }
            }
        }
    }

    class GridViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    /**
     * Loads one ad into the slot when the holder is created, native or banner according to the
     * home config; later binds reload only native ads, and only when a refresh is pending.
     */
    class LinearViewHolder(itemView: View, lifecycleOwner: LifecycleOwner, nativeAdList: MutableList<NativeAdView2>, bannerAdList: MutableList<BannerAdBase>) : RecyclerView.ViewHolder(itemView) {
        val adContainer = itemView.findViewById<FrameLayout>(R.id.fl_main_top_ad)
        init {
            if(AppConfigHelper.isNativeAd("home")){
                AdUtils.initNativeAd(lifecycleOwner, adContainer.context, nativeAdList, AppConfigs.instance.getNativeAdConfig().home, adContainer)
            }else{
                AdUtils.initBannerAd(lifecycleOwner, adContainer.context, bannerAdList, AppConfigs.instance.getBannerAdConfig().home, adContainer)
            }
        }
    }


    /**
     * Listeners are set once at creation: the icon and the top row both raise onHeaderClick, and
     * the passcode row raises onPasscodeClick.
     */
    class HeaderViewHolder(itemView: View, private val listener: SoundListener?) : RecyclerView.ViewHolder(itemView){
        val topIcon: ImageView = itemView.findViewById(R.id.iv_home_top_icon)
        val topText: TextView = itemView.findViewById(R.id.tv_home_top)
        val topSelectIcon: ImageView = itemView.findViewById(R.id.iv_home_top_select)
        val topActiveText: TextView = itemView.findViewById(R.id.tv_home_top_active)
        val lottieView: LottieAnimationView = itemView.findViewById(R.id.lottie_open)
        val topLayout: LinearLayout = itemView.findViewById(R.id.ll_home_top)

        val passcodeLayout: LinearLayout = itemView.findViewById(R.id.ll_main_passcode)
        val passcodeText : TextView = itemView.findViewById(R.id.tv_main_passcode)
        init {
            topIcon.setOnClickListener {
                listener?.onHeaderClick()
            }
            topLayout.setOnClickListener {
                listener?.onHeaderClick()
            }
            passcodeLayout.setOnClickListener {
                listener?.onPasscodeClick()
            }
        }
    }

    /**
     * A tap anywhere on the footer row raises onFooterClick.
     */
    class FooterViewHolder(itemView: View, private val listener: SoundListener?) : RecyclerView.ViewHolder(itemView) {
        val footerLayout: LinearLayout = itemView.findViewById(R.id.ll_home_sound_footer)
        init {
            footerLayout.setOnClickListener { listener?.onFooterClick() }
        }
    }

}

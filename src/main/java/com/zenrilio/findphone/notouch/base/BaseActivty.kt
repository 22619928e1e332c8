/*
 * Provides a shared activity base. onCreate sets up a common frame layout with a title bar,
 * inflates the subclass layout from getLayoutId() into that frame's window area, and then calls
 * initViews, initData and initListeners in that order. Banner and native ads are loaded through
 * AdManager in lifecycleScope coroutines. They are kept in lists so onDestroy can destroy them
 * along with the Rx disposables. attachBaseContext first wraps the context in the saved language's
 * locale, so every resource lookup afterwards uses that language.
 */
package com.zenrilio.findphone.notouch.base

import app.ads.model.BannerAdBase
import app.ads.model.NativeAdView2
import iaa.ad.manager.AdManager
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.zenrilio.findphone.notouch.R
import com.zenrilio.findphone.notouch.util.EventReporter
import com.zenrilio.findphone.notouch.util.RatingStore
import com.zenrilio.findphone.notouch.util.SupportedLanguage
import com.zenrilio.findphone.notouch.widget.TitleBarView
import com.solralin.ad.core.config.IaaAdConfig
import com.solralin.ad.core.config.IaaNativeAdConfig
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.launch
import java.util.Locale

@Suppress("unused")
abstract class BaseActivty : AppCompatActivity(), TitleBarView.TitleBarListener {

    /**
     * Holds the container from the base layout that receives the subclass content view.
     */
    private var windowLayout: RelativeLayout? = null
    protected var rootLayout: RelativeLayout? = null
        private set
    private var contentView: View? = null
    private var titleBarContainer: ViewGroup? = null
    protected var titleBar: TitleBarView? = null
        private set

    protected val disposables = CompositeDisposable()

    val nativeAdViews = mutableListOf<NativeAdView2>()
    val bannerAdViews = mutableListOf<BannerAdBase>()

    abstract fun getLayoutId(): Int
    abstract fun initViews(savedInstanceState: Bundle?)
    abstract fun initData()
    abstract fun initListeners()

    /**
     * Read by setupTitleBar and by the source report in onCreate. A value assigned inside
     * initViews reaches the report but not the title bar, because setupTitleBar runs earlier.
     */
    protected var tag: String = "BaseActivty"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Full screen without a title bar on Android 8.0 (API 26) only
        if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.O) {
            // Window features must be requested before setContentView, which is why this comes
            // before the base layout is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window.setFlags(
                android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN,
                android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }
        setContentView(R.layout.activity_base_layout)

        rootLayout = findViewById(R.id.root)
        windowLayout = findViewById(R.id.window_layout)
        // Inflated with no parent, so the root layout params of the subclass layout are dropped.
        // The addView below supplies MATCH_PARENT in both directions instead.
        contentView = LayoutInflater.from(this).inflate(getLayoutId(), null)
        titleBarContainer = findViewById(R.id.title_bar)
        titleBar = findViewById(R.id.base_title_bar)

        setTransparentStatusBar()
        setupTitleBar()
        windowLayout?.addView(
            contentView,
            RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )
        )

        // Runs only after the content view is attached, so subclasses can find their own views by
        // id here.
        initViews(savedInstanceState)
        initData()
        initListeners()

        // The source is reported only when a subclass has replaced the default tag.
        if ("BaseActivty" != tag) {
            EventReporter.reportSource(this, tag)
        }
        // The launch count advances only once isRated() is true. Before that it stays unchanged.
        if (RatingStore.isRated()) RatingStore.setLaunchCount(RatingStore.getLaunchCount() + 1)
    }

    override fun onDestroy() {
        // dispose rather than clear, because the activity ends here and the composite is not used
        // again.
        disposables.dispose()
        nativeAdViews.forEach { it.destroy() }
        bannerAdViews.forEach { it.destroy() }
        bannerAdViews.clear()
        nativeAdViews.clear()
        super.onDestroy()
    }

    @SuppressLint("CheckResult")
    fun initBannerAd(adConfig: IaaAdConfig, container: ViewGroup) {
        // Only a non-null ad is shown and recorded, which lets onDestroy destroy every banner that
        // was actually obtained.
        lifecycleScope.launch {
            val bannerAdView = AdManager.getBannerAd(this@BaseActivty, adConfig)
            bannerAdView?.show(this@BaseActivty, container)
            bannerAdView?.let { bannerAdViews.add(it) }
        }
    }


    fun initNativeAd(
        adConfig: IaaNativeAdConfig,
        container: ViewGroup,
        nativeLoadFinish: () -> Unit = {},
    ) {
        lifecycleScope.launch {
            // The container stays hidden unless a native ad arrives. nativeLoadFinish is called in
            // both branches, so callers always continue after the attempt, whether or not an ad
            // loaded.
            container.visibility = View.GONE
            val nativeAdView = AdManager.getNativeAd(this@BaseActivty, adConfig, container)
            if (nativeAdView != null) {
                container.visibility = View.VISIBLE
                nativeAdView.show(this@BaseActivty,adConfig,container)
                nativeAdViews.add(nativeAdView)
                nativeLoadFinish()
            } else {
                nativeLoadFinish()
            }
        }
    }

    /**
     * Sets the status bar to transparent
     */
    private fun setTransparentStatusBar() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // LAYOUT_FULLSCREEN lets content draw under the status bar. LIGHT_STATUS_BAR switches the
        // status icons to a dark colour so they show on the transparent bar.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        window.statusBarColor = Color.TRANSPARENT
    }

    private fun setupTitleBar() {
        titleBar?.setITitleBar(this)
        titleBar?.setTitle(R.string.app_name, tag)
        titleBar?.setLeftBtnDrawable(R.drawable.ic_back)
    }

    override fun onTitleLeftClick() {
        // Calls the inherited back handling directly, so any onBackPressed override in a subclass
        // is not used by the title bar button.
        super.onBackPressed()
    }

    override fun onTitleRightClick() {
    }

    protected fun hideTitleBarContainer() {
        titleBarContainer?.visibility = View.GONE
    }

    protected fun setRootFitsSystemWindows(fitsSystemWindows: Boolean) {
        rootLayout?.fitsSystemWindows = fitsSystemWindows
    }




    /**
     * Runs before onCreate, so the base layout and the subclass layout both inflate with the saved
     * locale.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(wrapLocale(newBase, SupportedLanguage.loadSavedLanguage().code))
    }

    private fun wrapLocale(context: Context, languageCode: String): Context {
        // Locale(String) takes its argument as a bare language and does not parse tags. So the
        // three region tags are split by hand, while a plain code such as "fr" becomes
        // Locale("fr").
        val locale = when (languageCode) {
            "pt-BR" -> Locale("pt", "BR")
            "es-419" -> Locale("es", "419")
            "zh-TW" -> Locale("zh", "TW")
            else -> Locale(languageCode)
        }
        Locale.setDefault(locale)
        val config = context.resources.configuration
        config.setLocale(locale)
        // The app-wide locale list is built from the raw tag string, not from the Locale built
        // above.
        val appLocales = androidx.core.os.LocaleListCompat.forLanguageTags(languageCode)
        androidx.appcompat.app.AppCompatDelegate.setApplicationLocales(appLocales)
        return context.createConfigurationContext(config)
    }

    companion object
}

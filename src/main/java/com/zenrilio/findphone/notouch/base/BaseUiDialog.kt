/*
 * Base for dialog fragments that inflate a subclass layout, apply a shared dialog style and
 * publish each lifecycle step to a BehaviorSubject of FragmentEvent. After the view is created it
 * calls initViews and then initData, in that order. Showing goes through transactions that first
 * remove and then re-add the fragment, and both dismiss paths fire a one-shot dismiss listener.
 */
package com.zenrilio.findphone.notouch.base

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.zenrilio.findphone.notouch.R
import com.trello.rxlifecycle3.android.FragmentEvent
import io.reactivex.subjects.BehaviorSubject

abstract class BaseUiDialog : DialogFragment(), DialogInterface.OnKeyListener {
    /**
     * Invoked with a null dialog and then cleared by notifyDismissListener, so it fires at most
     * once per assignment.
     */
    private var dismissListener: DialogInterface.OnDismissListener? = null
    /**
     * Creation events are emitted after the matching super call and teardown events before it, so
     * teardown events arrive before the framework tears down.
     */
    private val lifecycleSubject: BehaviorSubject<FragmentEvent> = BehaviorSubject.create()


    private var isDismissed: Boolean = false
    private var isShowRequested: Boolean = false

    private fun notifyDismissListener() {
        if (dismissListener != null) {
            dismissListener!!.onDismiss(null)
            dismissListener = null
        }
    }

    override fun dismiss() {
        super.dismiss()
        notifyDismissListener()
    }


    override fun dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss()
        notifyDismissListener()
    }

    override fun show(manager: FragmentManager, tag: String?) {
        isDismissed = false
        isShowRequested = true

        // Removing first clears any earlier add of this instance before it is added again under
        // the tag. Both commits tolerate being made after state is saved.
        manager.beginTransaction().remove(this).commitAllowingStateLoss()


        val ft = manager.beginTransaction()
        ft.add(this, tag)
        ft.commitAllowingStateLoss()
    }

    fun showDialog(manager: FragmentManager) {
        show(manager, "")
    }

    @LayoutRes
    protected abstract fun getLayoutId(): Int

    /**
     * 初始化布局里面的控件
     */
    protected abstract fun initViews(view: View?)

    /**
     * 初始化
     */
    protected abstract fun initData()

    protected open fun createContentView(
        inflater: LayoutInflater, container: ViewGroup?
    ): View {
        // Passes container as the root, so when it is non-null the layout is attached to it and
        // the container itself is returned.
        return inflater.inflate(getLayoutId(), container)
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        lifecycleSubject.onNext(FragmentEvent.ATTACH)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sets the shared dialog theme here, before the dialog is built.
        setStyle(STYLE_NORMAL, R.style.DialogCommonTheme)
        lifecycleSubject.onNext(FragmentEvent.CREATE)
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val dlgContentView: View = createContentView(inflater, container)
        // Registers this fragment as the dialog's key listener, with subclasses supplying onKey.
        // This relies on the dialog already existing when the view is created.
        dialog!!.setOnKeyListener(this)
        return dlgContentView
    }

    override fun onDestroy() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY)
        super.onDestroy()
    }

    override fun onDestroyView() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW)
        super.onDestroyView()
    }

    override fun onDetach() {
        lifecycleSubject.onNext(FragmentEvent.DETACH)
        super.onDetach()
    }

    override fun onPause() {
        lifecycleSubject.onNext(FragmentEvent.PAUSE)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        lifecycleSubject.onNext(FragmentEvent.RESUME)
    }

    override fun onStart() {
        super.onStart()
        lifecycleSubject.onNext(FragmentEvent.START)
    }

    override fun onStop() {
        lifecycleSubject.onNext(FragmentEvent.STOP)
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW)
        initViews(view)
        initData()
    }
}

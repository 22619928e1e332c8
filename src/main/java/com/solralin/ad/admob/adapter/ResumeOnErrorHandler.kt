package com.solralin.ad.admob.adapter

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/**
 * 恢复错误处理器：被回调时以 false 恢复协程
 */
class ResumeOnErrorHandler(
    private val continuation: CancellableContinuation<Boolean>
) : (Throwable?) -> Unit {
    /**
     * 错误处理器的回调
     */
    override fun invoke(cause: Throwable?) {
        // 以 false 恢复协程
        continuation.resume(false)
    }

}

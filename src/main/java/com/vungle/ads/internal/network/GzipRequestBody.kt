/*
 * Takes its content type from the wrapped requestBody, while the reported length and the bytes
 * written to the sink both come from output, so the length and written bytes share one source.
 */
package com.vungle.ads.internal.network

import java.io.IOException

import okhttp3.d0_2
import okhttp3.l0_2

import qd.i_2
import qd.j_2

public class GzipRequestBody(private val requestBody: l0_2, private val output: i_2) : l0_2() {
    override fun contentLength(): Long {
        return output.u
    }

    override fun contentType(): d0_2? {
        return requestBody.contentType()
    }

    @Throws(IOException::class)
    override fun writeTo(sink: j_2) {
        sink.F(output.R())
    }
}

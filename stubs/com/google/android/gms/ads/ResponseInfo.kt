// Stand-in for Google Mobile Ads (not served here): what a filled request tells of its source.
package com.google.android.gms.ads

import android.os.Bundle

/** [loadedAdapterResponseInfo] is null: no mediation adapter serves the stand-in's fills. */
class ResponseInfo(val responseId: String?, val loadedAdapterResponseInfo: AdapterResponseInfo?)

class AdapterResponseInfo(
    val adapterClassName: String,
    val adSourceId: String,
    val adSourceName: String,
    val adSourceInstanceId: String,
    val adSourceInstanceName: String,
    val credentials: Bundle,
)

/*
 * The callback contract between SpeechRecognizerHelper and the screens.
 */
package speech

/**
 * What a listening session reports: speech start, the input level, all candidate texts and the best
 * one (empty when nothing was recognised), and errors (SpeechRecognizer.ERROR_* codes).
 */
interface RecognitionListener {
    fun onBeginningOfSpeech()
    fun onRmsChanged(rmsdB: Float)
    fun onResults(results: List<String>)
    fun onResult(result: String)
    /**
     * This is empty by default, so only listeners that care need to override it.
     */
    fun onError(error: Int) {}
}

/*
 * Builds SpeechController.SpeechListener instances from a name through eight functions with
 * identical bodies, each passing the name straight to the constructor.
 */
package app.coroutine

object NamedEntryFactory {

    /**
     * None of these functions checks or changes the name, so an empty or duplicate name reaches
     * the listener as given.
     */
    fun fromNameA(name: String): SpeechController.SpeechListener =
        SpeechController.SpeechListener(name)

    fun fromNameB(name: String): SpeechController.SpeechListener =
        SpeechController.SpeechListener(name)

    fun fromNameC(name: String): SpeechController.SpeechListener =
        SpeechController.SpeechListener(name)

    fun fromNameD(name: String): SpeechController.SpeechListener =
        SpeechController.SpeechListener(name)

    fun fromNameE(name: String): SpeechController.SpeechListener =
        SpeechController.SpeechListener(name)

    fun fromNameF(name: String): SpeechController.SpeechListener =
        SpeechController.SpeechListener(name)

    fun fromNameG(name: String): SpeechController.SpeechListener =
        SpeechController.SpeechListener(name)

    fun fromNameH(name: String): SpeechController.SpeechListener =
        SpeechController.SpeechListener(name)
}

/** Stand-in for leanback-v17's SpeechRecognitionCallback: the app starts speech recognition itself. */
package android.support.v17.leanback.widget;

public interface SpeechRecognitionCallback {
    void recognizeSpeech();
}

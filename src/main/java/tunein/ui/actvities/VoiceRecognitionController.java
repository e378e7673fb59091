/*
 * Runs Android speech recognition for search. Before the recognizer starts it mutes audio through
 * a host listener, and it unmutes when the result comes back with the matching request code. It
 * keeps only phrases that begin with "listen to" or "play" and removes that prefix. No match
 * starts the recognizer again, one match is searched at once, and several matches open a dialog
 * that picks the first one after five seconds. The listener is held weakly. The last matched
 * command kind and the countdown timer are shared by the dialog callbacks, and every dialog action
 * cancels the timer first.
 */
package tunein.ui.actvities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.CountDownTimer;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import tunein.analytics.AnalyticsConstants;
import tunein.analytics.TuneInEventReporter;
import tunein.library.R;
import tunein.library.common.DeviceManager;
import tunein.library.common.TuneIn;
import tunein.model.report.EventReport;

public class VoiceRecognitionController
{
    private static final String 				LOG_TAG             = VoiceRecognitionController.class.getSimpleName();

    /**
     * Replaced for each candidate dialog and not cleared after cancel, so each dialog action must
     * stop it first, or the first candidate would still be searched once the five seconds end.
     */
    private CountDownTimer carModeAutoSelectTimer;
    /**
     * Host-side operations the controller depends on: launching the recognizer, muting and
     * unmuting playback, supplying localized strings and receiving the final search query.
     */
    public interface IVoiceRecognitionControllerListener
    {
        void startActivityForResult(Intent intent, int requestCode);
        void muteAudio();
        void unmuteAudio();
        String getLocalizedString(int resourceId);
        void onSearchClick(String query);
    }
    /**
     * Records which prefix the last matched phrase used; it only chooses the header text of the
     * candidate dialog.
     */
    enum VoiceCommand
    {
        ListenTo,
        Play,
        Unknown
    }


    /**
     * The weak reference keeps the controller from holding the host alive; once the host is
     * collected, each wrapper below does nothing and getLocalizedString returns null.
     */
    public VoiceRecognitionController(IVoiceRecognitionControllerListener listener)
    {
        listenerRef = new WeakReference<>(listener);
    }

    /**
     * Cancels the countdown but keeps the reference, so it can be called again, as happens when an
     * item click also cancels the dialog.
     */
    protected void stopAutoSelectTimer() {
        if (carModeAutoSelectTimer != null) {
            carModeAutoSelectTimer.cancel();
        }
    }

    /**
     * Muting here is undone only in onActivityResult for the same request code, so every launch
     * must have its result passed back there or audio stays muted. It also runs again after an
     * unmatched result and from the dialog's speak button.
     */
    protected void startVoiceRecognitionActivity()
    {
        muteAudio();
        new TuneInEventReporter().reportEvent(EventReport.create(AnalyticsConstants.EventCategory.VOICE, AnalyticsConstants.EventAction.TAP));

        final Intent voiceIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

        String languageModel = RecognizerIntent.LANGUAGE_MODEL_FREE_FORM;
        voiceIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, languageModel);
        voiceIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, getLocalizedString(R.string.listen_to_help));

        startActivityForResult(voiceIntent, REQUEST_CODE_VOICE_RECOGNITION);
    }

    private String getLocalizedString(int resourceId){
        IVoiceRecognitionControllerListener listener = listenerRef.get();
        if (listener == null)
            return null;
        return listener.getLocalizedString(resourceId);
    }
    private void muteAudio(){
        IVoiceRecognitionControllerListener listener = listenerRef.get();
        if (listener == null)
            return;
        listener.muteAudio();
    }
    private void unmuteAudio() {
        IVoiceRecognitionControllerListener listener = listenerRef.get();
        if (listener == null)
            return;
        listener.unmuteAudio();
    }
    private void startActivityForResult(Intent intent, int requestCode) {
        IVoiceRecognitionControllerListener listener = listenerRef.get();
        if (listener == null)
            return;
        listener.startActivityForResult(intent, requestCode);
    }

    /**
     * Returns false without muting or reporting an event when voice search is unavailable, leaving
     * the button to the caller.
     */
    public boolean handleVoiceSearchButton(Context context)
    {
        if (!isVoiceSearchAvailable(context)) return false;

        startVoiceRecognitionActivity();

        return true;
    }

    public boolean isVoiceSearchAvailable(Context context)
    {
        return DeviceManager.checkVoiceSearchAvailable(context);
    }

    /**
     * Claims the voice request code whatever the result code, so the caller can stop dispatching;
     * audio is unmuted even when the user cancelled, and only RESULT_OK results are parsed.
     */
    public boolean onActivityResult(final Context context, final int requestCode, final int resultCode, final Intent data)
    {
        if (requestCode == REQUEST_CODE_VOICE_RECOGNITION)
        {
            unmuteAudio();

            if (resultCode == Activity.RESULT_OK)
            {
                final ArrayList<String> thingsYouSaid = data
                        .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                processVoiceCommand(context, thingsYouSaid);
            }

            return true;
        }
        return false;
    }


    /**
     * Matching uses startsWith, so it is case-sensitive. For example, ["play jazz", "listen to
     * jazz radio", "hello"] gives ["jazz", "jazz radio"] and leaves voiceCommand at ListenTo, from
     * the last match. A null list does nothing and does not prompt again.
     */
    private void processVoiceCommand(final Context context, ArrayList<String> possibleMatches)
    {
        if (possibleMatches != null)
        {
            Iterator iter = possibleMatches.iterator();
            ArrayList<String> results = new ArrayList<String>();
            while (iter.hasNext())
            {
                String voiceCommand = (String) iter.next();
                if (voiceCommand.startsWith(VOICE_CMD_LISTEN_TO))
                {
                    String q = voiceCommand.substring(VOICE_CMD_LISTEN_TO.length());
                    if (!TextUtils.isEmpty(q))
                    {
                        results.add(q.trim());
                        if(this.voiceCommand != VoiceCommand.ListenTo) {
                            this.voiceCommand = VoiceCommand.ListenTo;
                        }
                    }
                }else if (voiceCommand.startsWith(VOICE_CMD_PLAY)){
                    String q = voiceCommand.substring(VOICE_CMD_PLAY.length());
                    if (!TextUtils.isEmpty(q))
                    {
                        results.add(q.trim());
                        if(this.voiceCommand != VoiceCommand.Play) {
                            this.voiceCommand = VoiceCommand.Play;
                        }
                    }
                }
            }

            if(results.isEmpty()) {
                // Sorry, I didn't understand, try again.
                sayHello("Please say again");

                // Starting again mutes audio again, so an unmatched answer repeats the prompt
                // until a phrase matches or the user cancels the recognizer.
                startVoiceRecognitionActivity();
            }
            else if (results.size() == 1)
            {
                // One clear candidate is searched at once.
                sayHello("Searching for " + results.get(0));
                notifySearchClick(results.get(0));
            }
            else if (results.size() > 1)
            {
                // This will be a list of possible results...
                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                // Items keep the order of the kept phrases, so items[0], the auto-select default,
                // is the first matching phrase.
                final CharSequence[] items = results.toArray(new CharSequence[results.size()]);

                builder.setItems(items, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int item)
                    {
                        CharSequence theItem = items[item];
                        stopAutoSelectTimer();
                        sayHello("Searching for " + theItem.toString());
                        notifySearchClick(theItem.toString());
                        // Cancel, unlike dismiss, also fires the cancel listener below, which
                        // stops the timer a second time.
                        dialog.cancel();
                    }
                });

                builder.setPositiveButton(getLocalizedString(R.string.button_text_search), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        stopAutoSelectTimer();
                        // The Search button hands the listener an empty query instead of any
                        // candidate.
                        notifySearchClick("");
                    }
                });
                builder.setNegativeButton(getLocalizedString(R.string.button_back), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        stopAutoSelectTimer();
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        stopAutoSelectTimer();
                    }
                });
                final AlertDialog dialog = builder.create();

                // The inflated header becomes the dialog's custom title; if inflation yields null,
                // the dialog shows without header or ticker and the countdown still runs, only not
                // displayed.
                final ViewGroup dialogViewLayout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.activity_carmode_dialog, null);
                TextView ticker = null;
                if (dialogViewLayout != null) {
                    ImageButton speakButton = (ImageButton) dialogViewLayout.findViewById(R.id.carModeDialogSpeakButton);
                    TextView listenToText = (TextView) dialogViewLayout.findViewById(R.id.carModeDialogHeaderText);
                    // Both Play and Unknown fall to the play header text.
                    if (voiceCommand == VoiceCommand.ListenTo) {
                        listenToText.setText(getLocalizedString(R.string.listen_to));
                    } else {
                        listenToText.setText(getLocalizedString(R.string.voice_cmd_play));
                    }
                    ticker = (TextView) dialogViewLayout.findViewById(R.id.carModeDialogTicker);

                    // Without voice search the speak button is hidden instead of starting a
                    // recognizer that cannot run.
                    if (isVoiceSearchAvailable(context)) {
                        speakButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                stopAutoSelectTimer();
                                startVoiceRecognitionActivity();
                                dialog.dismiss();
                            }
                        });
                    } else {
                        speakButton.setVisibility(View.GONE);
                    }
                    dialog.setCustomTitle(dialogViewLayout);
                }
                dialog.show();
                // Started after show, with the first candidate as the default that onFinish
                // searches.
                startAutoSelectTimer(context, items[0], dialog, ticker);
            }
        }
    }

    /**
     * Shows whole seconds by integer division: 5000 ms shows "5", 4999 ms shows "4".
     */
    private void setCountDownText(TextView textView, long millisUntilFinished) {
        if(textView == null) return;

        textView.setText(Long.toString(millisUntilFinished/1000));
    }

    private void startAutoSelectTimer(final Context context, final CharSequence defaultTagName, final AlertDialog dialog, final TextView ticker) {
        // Seeds the ticker with 5 so a number is visible before the first tick.
        setCountDownText(ticker, 5000);
        // Five seconds in total, with a tick about once a second.
        carModeAutoSelectTimer = new CountDownTimer(5000, 1000) {
            public void onTick(long millisUntilFinished) {
                setCountDownText(ticker, millisUntilFinished);
            }
            public void onFinish() {
                // Auto-selects only with a dialog and a non-empty default. It uses dismiss rather
                // than cancel, so the cancel listener does not run here.
                if((dialog != null) && !(defaultTagName == null || TextUtils.isEmpty(defaultTagName.toString()))) {
                    dialog.dismiss();
                    CharSequence tagName = defaultTagName;

                    sayHello("Searching for " + tagName.toString());
                    notifySearchClick(tagName.toString());
                }
            }
        }.start();
    }

    private void sayHello(String text){
        TuneIn.get().sayHello(text);
    }
    private void notifySearchClick(String text){
        IVoiceRecognitionControllerListener listener = listenerRef.get();
        if (listener == null)
            return;
        listener.onSearchClick(text);
    }

    private WeakReference<IVoiceRecognitionControllerListener> listenerRef = null;
    /**
     * Never reset to Unknown, so a result keeps the kind of the last matched phrase from an
     * earlier call unless a new match overwrites it.
     */
    private VoiceCommand voiceCommand = VoiceCommand.Unknown;

    /**
     *  Request code for the speech recognition activity
     */
    private static final int REQUEST_CODE_VOICE_RECOGNITION = 1234;

    /**
     * Recognized voice command prefixes
     */
    private static final String VOICE_CMD_LISTEN_TO  = "listen to";
    /**
     * The text after either prefix, trimmed, becomes the search query.
     */
    private static final String VOICE_CMD_PLAY  = "play";
}

package holy.bible.verses.app.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

/**
 * Speaks the "text" extra once via TextToSpeech, then stops itself when done.
 */
public class SpeakService extends Service {

    public static SpeakService instance;
    TextToSpeech tts;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        // A sticky restart delivers a null intent; nothing to speak then.
        if (intent == null) stopSelf();
        else {
            if (!intent.hasExtra("text")) stopSelf();

            String text = intent.getStringExtra("text");
            if (text == null || text.equals("")) {
                stopSelf();
            } else {
                try {
                    // An engine still running from an earlier start is released first.
                    if (tts != null) tts.shutdown();
                    // The init listener runs asynchronously, after tts is assigned, so referencing
                    // tts inside is valid.
                    tts = new TextToSpeech(this, status -> {

                        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                            @Override
                            public void onStart(String utteranceId) {

                            }

                            @Override
                            public void onDone(String utteranceId) {
                                // Stop only after speech finishes; stopping earlier would cut the
                                // utterance off.
                                stopSelf();
                            }

                            @Override
                            public void onError(String utteranceId) {

                            }
                        });
                        // QUEUE_FLUSH drops any speech still queued on this engine. The engine
                        // reports onDone only for an utterance that has an id.
                        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "verse");
                    });
                } catch (Exception ignored) {
                }
            }
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Halts speech in progress when the service is stopped, and releases the engine.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        instance = null;
    }

    /**
     * Requires a running instance; instance is null before onCreate and after onDestroy.
     */
    public static void die() {
        instance.stopSelf();
    }
}

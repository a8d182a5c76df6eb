/*
 * Plays one alarm sample through a SoundPool kept in static fields. initSounds must run first with
 * a context, then addSound loads the sample, and play and stopSound act on it afterwards. cleanup
 * releases the pool and drops the instance, so initSounds has to run again before further use.
 */
package com.norveno.fit.blebracelet;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.norveno.fit.R;

public class SoundManager {

    private static SoundManager _instance;
    private static SoundPool mSoundPool;
    private static AudioManager mAudioManager;
    private static Context mContext;
    private static int soundId;
    private static int streamId;

    /**
     * Pauses every stream currently playing in the pool.
     */
    public static void autoPause() {
        mSoundPool.autoPause();
    }

    public static void cleanup() {
        mSoundPool.release();
        mSoundPool = null;
        mAudioManager.unloadSoundEffects();
        _instance = null;

    }
  
    public static synchronized SoundManager getInstance() {
        if (_instance == null) {
            _instance = new SoundManager();
        }
        return _instance;
    }

    public void addSound() {
    	// Only the most recently loaded sample id is kept, so play always refers to the last load;
    	// stopSound stops the stream that play started last.
    	soundId=mSoundPool.load(mContext, R.raw.alarm_soundd, 1);
    }

    /**
     * Ignores load results, so nothing records whether the sample has finished loading before play
     * is called.
     */
    private class LoadListener implements SoundPool.OnLoadCompleteListener{
        @Override
        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        }
    }
   
    public void initSounds(Context theContext) {
        mContext = theContext;
        // A pool of at most one stream, so starting a new play stops the one already sounding.
        mSoundPool =  new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        mSoundPool.setOnLoadCompleteListener(new LoadListener());
    }
    
    public void play() {
        // A loop value of 1 repeats the sample once, so it sounds twice at full volume and normal
        // rate.
        streamId = mSoundPool.play(soundId, 1f, 1f, 1, 1, 1f);
        
    }

    public void stopSound() {
    	mSoundPool.stop(streamId);
    }
}

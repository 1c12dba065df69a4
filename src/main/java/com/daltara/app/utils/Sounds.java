/*
 * Singleton that loads three raw sounds into a SoundPool at construction and plays sounds by
 * resource id. mSounds maps each resource id to a Sound holding the pool's sample id and two
 * flags. A play call for a sample that is still loading only sets its play flag, and the
 * load-complete callback then calls play again. A resource not loaded yet is loaded on its first
 * play call, so that first call makes no sound until loading finishes.
 */
package com.daltara.app.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseArray;

import com.daltara.app.R;

public class Sounds {
    private static Sounds mInstance;

    private final Context mContext;
    private final AudioManager mAudioManager;
    private final SoundPool mSoundPool;
    private final SparseArray<Sound> mSounds;

    public static Sounds getInstance(Context context) {
        if (null == mInstance) {
            mInstance = new Sounds(context);
        }

        return mInstance;
    }

    private Sounds(Context context) {
        int[] sources = new int[] { R.raw.coins, R.raw.experience_up, R.raw.win_back };
        mAudioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
        mContext = context;
        mSounds = new SparseArray<>();
        // At most 4 streams play at once, all on the music stream.
        mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sample, int status) {
                // The callback knows only the sample id, so it searches every entry for the
                // matching one. A status other than 0 leaves loaded false, and later play calls
                // then only set the flag again and make no sound.
                for (int i = 0; i < mSounds.size(); ++i) {
                    Sound sound = mSounds.valueAt(i);
                    if (sound.sample == sample) {
                        sound.loaded = (status == 0);

                        // Play sounds requested before loading finished
                        if (sound.play) {
                            // This re-enters play, which now sees loaded true, plays the sound and
                            // clears the flag.
                            play(sound.resource);
                        }
                    }
                }
            }
        });

        for (int source : sources) {
            mSounds.put(source, new Sound(source, mSoundPool.load(mContext, source, 1)));
        }
    }

    public void play(int resource) {
        if (null == mSounds.get(resource)) {
            // load() is asynchronous, so the entry created here is not yet loaded and the check
            // below takes the deferred path.
            mSounds.put(resource, new Sound(resource, mSoundPool.load(mContext, resource, 1)));
        }

        Sound sound = mSounds.get(resource);
        if (!sound.loaded) {
            sound.play = true;
            return;
        }

        // The sound plays only in normal ringer mode. In silent or vibrate mode it is skipped, but
        // the flag is still cleared.
        if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            float volume = (float) mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            mSoundPool.play(sound.sample, volume, volume, 1, 0, 1.0f);
        }

        // Clearing the flag keeps a later load callback for this sample from playing it again.
        sound.play = false;
    }

    private class Sound {
        final int resource;
        final int sample;

        boolean loaded = false;
        boolean play = false;

        private Sound(int resource, int sample) {
            this.resource = resource;
            this.sample = sample;
        }
    }

}

/*
 * Plays the game's sound effects through a SoundPool and its music through a MediaPlayer driven by
 * a background thread. The constructor builds the pool, loads every effect via Init and starts the
 * thread, whose run loop wakes every 100 ms to fade music volume in or out and to swap tracks.
 * StartMusic and EndMusic only set ramp fields under mtx, and the thread does the player work.
 * Term must be the last call, since it stops the loop, waits for it and then releases the pool and
 * player.
 */
package com.welsaria.game.gravityfightsFREE;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import java.util.concurrent.locks.ReentrantLock;

public class GameSounds extends Thread {

	
	// Global class.... hey, it's an old-fashioned c++ coder here :)
	public static GameSounds globalGameSounds = null;

	private Context mContext;
	public boolean mPlayMusic = true;
	public boolean mPlayFX = true;
	/**
	 * Music direction: 1 fades in, -1 fades out and then swaps in mNextMusic, 0 leaves the volume
	 * alone.
	 */
	private int mMusicRamp = 0;
	private float mMusicVolume = 0;
	private boolean mRun = true;
	/**
	 * Guards the music fields shared between callers of StartMusic and the run loop.
	 */
	private ReentrantLock mtx = new ReentrantLock();
	
	
	private int mId_Sput;
	private int mId_Fire;
	private int mId_Boom;
	private int mId_Punti;
	private int mId_Ipersp;
	private int mId_Switch;
	private int mId_Pulse;
	
	private boolean mSput = false;
	private boolean mMusic = false;
	private boolean mPunti = false;
	private int mStr_Sput;
	private int mStr_Punti;

	private int mNextMusic = 0;
	private boolean mNextdoloop = false;

	private SoundPool mPool;
	private MediaPlayer mPlayer = null;

	public void Init(Context context) {

		// Store application context locally
		mContext = context;

		// Load sounds
		mId_Sput = mPool.load(context, R.raw.motore, 1);
		mId_Boom = mPool
				.load(context, R.raw.esplosione, 1);
		mId_Fire = mPool.load(context, R.raw.sparonew, 1);
		mId_Punti = mPool.load(context, R.raw.punti, 1);
		mId_Ipersp = mPool.load(context, R.raw.iperspazio,
				1);
		mId_Switch = mPool.load(context,
				R.raw.disattivamanovellone, 1);
		mId_Pulse = mPool.load(context,
				R.raw.esplosionepulse, 1);

	}

	/**
	 * Retries join until it returns without being interrupted, so Term never goes on while run can
	 * still touch mPlayer.
	 */
	private void JoinThread() {
		for (;;) {
			try {
				join();
				return;
			} catch (InterruptedException ex) {
			}
		}
	}

	public void Term(boolean loseFocus) {

		mRun = false;

		// Joining before the releases below keeps the run loop from using a released player.
		JoinThread();

		mPool.release();
		mPool = null;
		mContext = null;
		globalGameSounds = null;
		
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
		}
		mPlayer = null;

	}

	public void StartMusic(int resid, boolean doloop) {
		// StartMusic zeroes the volume and sets ramp -1, so the next tick goes straight to the
		// swap branch.
		mtx.lock();
		try {
			mMusicVolume = 0;
			// The music thread fades out the current track, then starts this one
			mNextMusic = resid;
			mNextdoloop = doloop;
			mMusicRamp = -1;
		} finally {
			mtx.unlock();
		}
	}
	
	/**
	 * Sets the ramp without the lock; once the volume is at zero the player is released and, with
	 * no pending track, none replaces it.
	 */
	public void EndMusic() {
		mMusicRamp = -1;
	}

	public void Thrust(boolean sputrate) {
		if (sputrate) {
			// The flag keeps repeated true calls from stacking extra copies of the looping engine
			// sound.
			if (!mSput) {
				// Priority 2 lets this loop outrank the priority 1 effects in a pool built for 2
				// streams.
				mStr_Sput = mPool.play(mId_Sput, 1, 1, 2, -1, 1); // -1 infinite
																	// loop,
																	// speed 1.0
																	// (normal)
				mSput = true;

			}
		} else {
			mPool.stop(mStr_Sput);
			mSput = false;
		}
	}

	public void Boom(int boomtype) {
		mPool.play(mId_Boom, 1, 1, 1, 0, 1); // No loop
	}

	public void PulseBoom(int boomtype) {
		mPool.play(mId_Pulse, 1, 1, 1, 0, 1); // No loop
	}
	
	public void Ipersp(int boomtype) {
		mPool.play(mId_Ipersp, 1, 1, 1, 0, 1); // No loop
	}
	
	public void Fire(int firetype) {
		mPool.play(mId_Fire, 1, 1, 1, 0, 1); // No loop
	}
	
	public void Punti(boolean swon) {
		if (swon) {
			if (!mPunti) {
				mStr_Punti = mPool.play(mId_Punti, 1, 1, 1, -1, 1); // -1
																	// infinite
																	// loop,
																	// speed 1.0
																	// (normal)

			}
			mPunti = true;
		} else {
			mPool.stop(mStr_Punti);
			mPunti = false;
		}

	}

	public void run() {

		do {
			boolean stlog = false;
			mtx.lock();
			try {
				// Update music according to music ramp
				if (mMusicRamp > 0) {
					// Fade in goes 0, 0.5, 1.0 and on the third tick clamps to 1 and clears the
					// ramp.
					if (mMusicVolume < 1) {
						mMusicVolume += 0.5f;
					} else {
						mMusicRamp = 0;
						mMusicVolume = 1;
					}
					stlog = true;
				}
				if (mMusicRamp < 0) {
					if (mMusicVolume > 0) {
						mMusicVolume -= 0.1f;
					} else {
						mMusicRamp = 0;
						mMusicVolume =0;
						if (mPlayer != null) {
							mPlayer.stop();
							mPlayer.release();
						}
						mPlayer = null;
						// A non-zero resource id means a track is pending.
						if (mNextMusic != 0) {
							mPlayer = MediaPlayer.create(mContext,
									mNextMusic);
							mPlayer.setLooping(mNextdoloop);
							mPlayer.start();
							mNextMusic = 0;
							mMusicRamp = 1;
							mMusic = true;
						}

					}
					stlog = true;
				}
				// The volume is pushed to the player only on ticks where a ramp changed it.
				if (mMusic && stlog) {
					Log.w(getClass().getName(), "Setting vol to "
							+ mMusicVolume);
					if (mPlayer != null)
						mPlayer.setVolume(mMusicVolume, mMusicVolume);
				}

			} finally {
				mtx.unlock();

			}

			try {
				sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} while (mRun);
	}

	public GameSounds(Context ctx) {
		mRun = true;

		// create the sound pool
		mPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);

		Init(ctx);

		start();
	}

}

/*
 * Plays 16-bit mono PCM at 8000 Hz through an AudioTrack on its own high-priority thread, fed by
 * another thread calling writePlayBuffer. writePlayBuffer appends samples to a shared buffer
 * capped at sampleRate samples (one second), drops the oldest samples when that cap would be
 * passed, and wakes the playing thread. run() drains chunks through readPlayBuffer, writes them to
 * the track and passes the same samples to VoiceChat.CancelAudioData with the current session id.
 * Both buffer methods synchronize on this object, which is also the wait/notify monitor. start()
 * must be called so run() builds the track, and stopPlayer clears running, releases the track and
 * wakes the thread.
 */
package com.lantazo.voicecall.audio2;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.lantazo.ring.ShareHelper;
import com.lantazo.voicesdk.CallProperty;
import com.lantazo.voicesdk.VoiceChat;

public class AudioStreamPlayer extends Thread
{
	private static String logTag = "AudioStreamPlayer";
	private short[] sampleBuffer;
	private AudioTrack audioTrack;
	private boolean running = false;
	private int availableSamples = 0;
	private int bufferSize;
	private int sampleRate = 8000;
	private int streamType = AudioManager.STREAM_VOICE_CALL;
	
	public AudioStreamPlayer(Context context)
	{
		sampleBuffer = new short[16000];
		audioTrack = null;
		running = true;
	}

	public void initPlayBufferUnit()
	{
		try
		{
			// The minimum size is in bytes; the floor of 3200 bytes is 1600 samples, 200 ms at
			// 8000 Hz. Larger sizes round up to a multiple of 160: 3300 becomes 3360, and an exact
			// multiple such as 3360 still gains 160 and becomes 3520.
			bufferSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
			if (bufferSize <= 3200)
				bufferSize = 3200; // more
									// buffering;
			else
			{
				bufferSize += 160 - bufferSize % 160;
			}

		}
		catch(Exception ex)
		{
			ShareHelper.printStackTrace(AudioStreamPlayer.logTag, ex);
		}
	}

	public void initPlayer()
	{
		try
		{
			// Uses the bufferSize set by initPlayBufferUnit; if the track fails to initialize,
			// running is cleared so run() skips its loop and its finally block releases the track.
			audioTrack = new AudioTrack(streamType, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
			if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED)
			{
				running = false;
			}
			else
			{
				audioTrack.setStereoVolume(AudioTrack.getMaxVolume(), AudioTrack.getMaxVolume());
				audioTrack.setPlaybackRate(8000);
				if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING)
				{
					audioTrack.play();
				}
			}
		}
		catch(Exception ex)
		{
			ShareHelper.printStackTrace(AudioStreamPlayer.logTag, ex);
		}
	}

	public void pausePlayer()
	{
		try
		{
			if (audioTrack != null && audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) 
			{
				// Pause, flush and then stop discards any queued audio instead of letting it drain
				// out.
				audioTrack.pause();
				audioTrack.flush();
				audioTrack.stop();
			}
		} catch (Exception ex) {
			ShareHelper.printStackTrace(AudioStreamPlayer.logTag, ex);
		}
	}

	/**
	 * bytesNeeded and the result count samples, not bytes. The oldest samples are copied out and
	 * the rest are shifted to index 0, so the buffer always starts with the next sample to play:
	 * with 500 available and 400 requested, 400 are copied, 100 move down and 100 remain.
	 */
	public synchronized int readPlayBuffer(short[] audioData, int bytesNeeded)
	{
		if (availableSamples <= 0)
			return 0;

		int frame = bytesNeeded;
		if (frame > availableSamples)
			frame = availableSamples;

		System.arraycopy(sampleBuffer, 0, audioData, 0, frame);
		if (availableSamples > frame)
			System.arraycopy(sampleBuffer, frame, sampleBuffer, 0, availableSamples - frame);
		availableSamples -= frame;

		return frame;
	}

	public void resumePlayer()
	{
		try
		{
			if (audioTrack != null && audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) 
			{
				audioTrack.play();
			}
		} catch (Exception ex) {
			ShareHelper.printStackTrace(AudioStreamPlayer.logTag, ex);
		}
	}

	@Override public void run()
	{
		try
		{
			// -19 is Android's urgent-audio thread priority, so playback is scheduled ahead of
			// ordinary threads.
			android.os.Process.setThreadPriority(-19);
			initPlayBufferUnit();
			initPlayer();
			// bufferSize/2 shorts equals bufferSize bytes, so one chunk matches the track buffer.
			short[] micBuffer = new short[bufferSize / 2];
			int bytesRead = 0;
			while (running) 
			{
				// Exceptions inside one pass are swallowed so a single failed write does not end
				// the loop.
				try 
				{
					bytesRead = readPlayBuffer(micBuffer, micBuffer.length);
					if (bytesRead > 0) 
					{
						// In stream mode write blocks until the samples are queued, which paces
						// this loop to the playback rate.
						audioTrack.write(micBuffer, 0, bytesRead);
						VoiceChat.getInstance().CancelAudioData(CallProperty.getInstance().getSessionId(), micBuffer, bytesRead);
					} 
					else 
					{
						try 
						{
							synchronized (this) 
							{
								// There is no timeout, so only the notify in writePlayBuffer or
								// stopPlayer wakes this. Samples written since the read are not
								// waited for.
								if (running && availableSamples <= 0)
									this.wait();
							}
						} catch (InterruptedException e) {}
					}
				} catch (Exception ex) {}
			}
		}
		catch(Exception ex)
		{
			
		}
		finally
		{
			// Runs however the loop ends, so the track is stopped and released even after an
			// exception.
			try
			{
				if (audioTrack != null)
				{
					if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED)
						audioTrack.stop();
					
					audioTrack.release();
					audioTrack = null;
				}
			}
			catch(Exception ex)
			{
				ShareHelper.printStackTrace(AudioStreamPlayer.logTag, ex);
			}
		}		
	}

	public void stopPlayer()
	{
		// Cleared first so the loop stops even if releasing the track throws.
		running = false;
		try
		{
			if(audioTrack != null)
			{
				if(audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED)
				{
					audioTrack.pause();
					audioTrack.flush();
					audioTrack.stop();
				}
				audioTrack.release();
				audioTrack = null;
			}
		}
		catch(Exception ex)
		{
			ShareHelper.printStackTrace(AudioStreamPlayer.logTag, ex);
		}	
		sampleBuffer = null;
		// Wakes run() if it waits for samples, so it sees running cleared and ends.
		synchronized (this)
		{
			notify();
		}
	}

	public synchronized int writePlayBuffer(short[] audioData, int bytesRead)
	{
		int frame = bytesRead;
		try 
		{
			// No single write takes more than sampleRate samples, so the buffer never holds more
			// than 8000 of its 16000 slots.
			if (frame > sampleRate)
				frame = sampleRate;
			if (availableSamples + frame > sampleRate)
			{
				// will cut most off from beginning,
				// means potentially lose packet drop
				int cropLen = availableSamples + frame - sampleRate;
				if (cropLen < sampleRate) 
				{
					System.arraycopy(sampleBuffer, cropLen, sampleBuffer, 0, availableSamples - cropLen);
				}
				availableSamples -= cropLen;
			}
			
			System.arraycopy(audioData, 0, sampleBuffer, availableSamples, frame);
			availableSamples += frame;
			// Only a thread parked in wait() is resumed, and a paused track is restarted before it
			// is woken.
			if (getState() == Thread.State.WAITING) 
			{
				if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) 
				{
					audioTrack.play();
				}
				notify();
			}
		}
		catch(Exception ex)
		{
			ShareHelper.printStackTrace(AudioStreamPlayer.logTag, ex);
		}
		return frame;
	}
}

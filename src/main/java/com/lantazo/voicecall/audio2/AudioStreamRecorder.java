/*
 * Captures 8 kHz mono 16-bit microphone audio on a dedicated thread. Each 800-sample chunk, or a
 * chunk of zeros while muted, goes to CallSdkCommunicationHelper.sendAudioData with the current
 * session id. run creates the AudioRecord lazily, registers a periodic listener every 800 frames
 * that calls startReadingRecordedData, and after each chunk waits up to 100 ms for that
 * notification. stopRecorder clears the loop flag and releases the recorder, and run's finally
 * releases it if it is still held.
 */
package com.lantazo.voicecall.audio2;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioRecord.OnRecordPositionUpdateListener;
import android.media.MediaRecorder;

import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.voicecall.CallSdkCommunicationHelper;
import com.lantazo.voicecall.audio.CallAudioManager;
import com.lantazo.voicesdk.CallProperty;

import java.util.Arrays;

public class AudioStreamRecorder extends Thread
{
	public static String logTag = "AudioStreamRecorder";
	private AudioRecord audioRecord;
	private boolean recording = false;
	private int bufferSize;
	private OnRecordPositionUpdateListener positionListener;
	private int audioSource;
	
	public AudioStreamRecorder(long callId)
	{
		audioRecord = null;
		recording = true;
		audioSource = MediaRecorder.AudioSource.MIC;
	}

	public void initializeAudioRecorderBufferSize()
	{
		try
		{
			bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			// 1600 bytes is 800 16-bit samples, one 100 ms chunk; larger sizes are rounded up to a
			// multiple of 160 bytes.
			if (bufferSize <= 1600)
				bufferSize = 1600; // more
									// buffering;
			else
			{
				bufferSize += 160 - bufferSize % 160;
			}

		}
		catch(Exception ex)
		{
			ShareHelper.printStackTrace(AudioStreamRecorder.logTag, ex);
		}
	}

	@Override public void run()
	{
		try
		{		
			android.os.Process.setThreadPriority(-19);
			initializeAudioRecorderBufferSize();
			// 800 samples at 8000 Hz is 100 ms of audio per read.
			short[] message = new short[800];
			short nullmsg[] = new short[800];
			Arrays.fill(nullmsg, (short) 0);
			while (recording)
			{
				try
				{
					if (audioRecord == null)
					{
						// The recorder is created inside the loop so that a null recorder on any
						// pass is recreated before reading.
						audioRecord = new AudioRecord(audioSource, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
						if (audioRecord != null)
						{
							if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED)
							{
								// wakes the loop below whenever a recorded period is ready
								positionListener = new OnRecordPositionUpdateListener()
								{
									@Override public void onPeriodicNotification(AudioRecord recorder)
									{
										startReadingRecordedData();
									}

									@Override public void onMarkerReached(AudioRecord recorder)
									{
									}
								};
								
								audioRecord.setRecordPositionUpdateListener(positionListener);
								// Fires every 800 frames, matching the chunk size, so each full
								// chunk wakes the waiting loop.
								audioRecord.setPositionNotificationPeriod(800);
								
								if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING)
								{
									audioRecord.startRecording();
								}
								
								// The audio mode is switched only after recording has started
								// successfully.
								CallAudioManager.getInstance().setAudioMode(AudioManager.MODE_IN_COMMUNICATION, App.getContext());
							}
							else
							{
								// A recorder that failed to initialize ends the loop, and finally
								// then has nothing to release.
								audioRecord = null;
								break;
							}
						}
						else
						{
							break;
						}
					}
					
					// Only reads that returned samples are forwarded; mute substitutes the
					// all-zero buffer so the stream keeps its timing.
					if (audioRecord.read(message, 0, message.length) > 0)
					{
						if (CallAudioManager.getInstance().isMute())
						{
							writeRecordBuffer(nullmsg);
						}
						else
						{
							writeRecordBuffer(message);
						}
						
						try
						{
							synchronized (this)
							{
								// The timeout keeps the loop moving if the periodic notification
								// does not arrive.
								this.wait(100L);
							}
						}
						catch (InterruptedException ex){}
					}
					
					// Restarts capture if the recorder left the recording state while the loop is
					// still meant to run.
					if (recording && audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING)
					{
						audioRecord.startRecording();
					}
				}
				catch(Exception ex)
				{
					ShareHelper.printStackTrace(AudioStreamRecorder.logTag, ex);
				}
			}
		}
		catch(Exception ex)
		{
			ShareHelper.printStackTrace(AudioStreamRecorder.logTag, ex);
		}
		finally
		{
			try
			{
				if (audioRecord != null)
				{
					audioRecord.stop();
					audioRecord.release();
					audioRecord = null;
				}
			}
			catch(Exception ex)
			{
				ShareHelper.printStackTrace(AudioStreamRecorder.logTag, ex);
			}
		}
	}
	
	public synchronized void startReadingRecordedData()
	{
		// notify is only issued when run is parked in its timed wait.
		if (getState() == Thread.State.TIMED_WAITING || getState() == Thread.State.WAITING)
		{
			try
			{
				notify();
			}
			catch(Exception ex)
			{
				ShareHelper.printStackTrace(AudioStreamRecorder.logTag, ex);
			}
		}
	}
	
	public void stopRecorder()
	{
		recording = false;
		try
		{
			if (audioRecord != null)
			{
				audioRecord.stop();
				audioRecord.release();
				audioRecord = null;
			}
		}
		catch(Exception ex)
		{
			ShareHelper.printStackTrace(AudioStreamRecorder.logTag, ex);
		}
	}
	
	public synchronized void writeRecordBuffer(short[] audioData)
	{
		try 
		{		
			CallSdkCommunicationHelper.sendAudioData(CallProperty.getInstance().getSessionId(), audioData, audioData.length);
		}
		catch(Exception ex)
		{
			ShareHelper.printStackTrace(AudioStreamRecorder.logTag, ex);
		}
	}
}

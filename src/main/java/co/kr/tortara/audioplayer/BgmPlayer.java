/*
 * Streams an MP3 through the native decoder into an AudioTrack. start opens the file, sizes the
 * buffers, pre-decodes into a RingBuffer and starts a worker thread that blocks on writerSignal_.
 * play decodes until the saved position is in the ring, seeks there, restarts the track, sets a
 * time base and signals the worker. On each pass the worker writes one chunk to the track and
 * decodes one more, parking while paused_ is set. stop wakes and joins the worker, then releases
 * the track and the decoder.
 */
package co.kr.tortara.audioplayer;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

public final class BgmPlayer implements Runnable
{	
	public enum PlayerState
	{
		NOT_PREPARED,
		PREPARED,
		PLAYING,
		PAUSED,
		ENDED
	}
	
	enum ResourceType
	{
		RESOURCE_TYPE_FILE,
		RESOURCE_TYPE_MEMORY
	}
	
	private static final ThreadGroup threadGroup = new ThreadGroup("InGameBGM");
	
	public final void resume()
	{
		play();
	}
	
	public final boolean start(String path, boolean encrypted)
	{
		boolean ok = true;
		
		ResourceType resType = ResourceType.RESOURCE_TYPE_FILE;
		
		// A second start without a stop in between returns false; loaded_ is cleared only by stop
		// or by a failed init.
		if (loaded_)
		{
			ok = false;
		}
	
		if (ok)
		{
			loaded_ = true;

			int mpgErr = 0;
			

			switch (resType)
			{
				case RESOURCE_TYPE_FILE:
				{
					if (!encrypted) mpgErr = MPG123Wrapper.initFile(path);
					else mpgErr = MPG123Wrapper.initEncrypted(path);
					break;
				}
			
				case RESOURCE_TYPE_MEMORY:
				{
					byte[] data = null;
					
					mpgErr = MPG123Wrapper.initMemory(data.length);
					break;
				}

				default:
					break;
			}
						
			// A non-zero result from the decoder init means failure.
			if (mpgErr != 0)
			{
				ok = false;
				loaded_ = false;
			}
			else
			{
				// bufferSize_ is the platform minimum in bytes and also the length of buffer_ in
				// shorts. For example, 8820 gives bytesToMs 100, so latencyMs_ becomes 25 minus
				// the model's offset.
				bufferSize_ = AudioTrack.getMinBufferSize(SAMPLES_PER_SECOND, AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT);

				// 버퍼 길이의 1/4 을 지연 시간으로 보고 기기별 보정값을 뺀다.
				latencyMs_ = bytesToMs(bufferSize_) / 4 - DeviceLatency.getLatency(Build.MODEL);
				
				audioTrack_ = new AudioTrack(AudioManager.STREAM_MUSIC,
						SAMPLES_PER_SECOND, 
						AudioFormat.CHANNEL_CONFIGURATION_STEREO,
						AudioFormat.ENCODING_PCM_16BIT,
						bufferSize_ * 2,
						AudioTrack.MODE_STREAM);

				// The ring holds 32 chunks of bufferSize_ shorts, so play can seek back within
				// that window.
				ringBuffer_ = new RingBuffer(bufferSize_ * RING_BUFFER_BUFFERS);
				ringBuffer_.reset();
				
				buffer_ = new short[bufferSize_];

				// Three chunks are decoded ahead so the first play has data to write.
				for (int i = 0; i != 3; i++)
				{
					fillBuffer();
				}

				stopped_ = false;
				paused_ = true;
				
				positionMs_ = 0;
				
				thread_ = new Thread(threadGroup, this);
				thread_.start();
				
				state_ = PlayerState.PREPARED;
			}
		}
		
		return ok;
	}
	
	public final void play()
	{
		synchronized (this)
		{
			if (paused_ && !stopped_)
			{
				synchronized (this)
				{
					// msToBytes gives 88200 per second of position, the same unit as the ring's
					// short counts; for example, 1000 ms gives 88200.
					int samplesToSeek = msToBytes(positionMs_);
					
					// 탐색 위치가 아직 디코딩되지 않았고 여유 공간이 있거나, 재생할 데이터가 부족하면 더 디코딩!
					while ((!ringBuffer_.seek(samplesToSeek)
							&& samplesToSeek > ringBuffer_.getWriteCount()
							&& ringBuffer_.capacity() - ringBuffer_.available() > buffer_.length)
							|| ringBuffer_.available() < buffer_.length)
					{
						fillBuffer();
						
						// 디코더가 -12 를 반환하면 더 이상 디코딩하지 않는다.
						if (lastResult_ == -12)
						{
							break;
						}
													
						samplesToSeek = msToBytes(positionMs_);
					}

					// The position the ring will actually read from next becomes the time base,
					// even when the seek failed.
					long adjustedPositionMs = bytesToMs(ringBuffer_.getReadPosition());
					
					// Pausing and flushing drops audio queued before the resume, so output
					// restarts from the ring's read position.
					audioTrack_.pause();
					audioTrack_.flush();
					audioTrack_.play();
					
					if (ringBuffer_.read(buffer_))
					{
						audioTrack_.write(buffer_, 0, bufferSize_);
					}

					// baseNanoTime_ holds milliseconds, and getPosition subtracts in that same
					// unit.
					baseNanoTime_ = System.nanoTime() / 1000000;
					basePositionMs_ = adjustedPositionMs;
				}

				paused_ = false;
				writerSignal_.signal();

				state_ = PlayerState.PLAYING;
			}
		}
	}
	
	public final void pause()
	{
		synchronized (this)
		{
			if (audioTrack_ != null)
			{
				if (!stopped_)
				{
					if (loaded_)
					{
						if (!paused_)
						{
							paused_ = true;
							// Only the track pauses here. The worker sees paused_ on its next
							// pass, decodes up to three chunks ahead, then waits.
							audioTrack_.pause();
							
							state_ = PlayerState.PAUSED;
						}
					}
				}
			}
		}		
	}

	public final void stop()
	{
		synchronized (this)
		{
			if (audioTrack_ != null)
			{
				if (loaded_)
				{
					if (!stopped_)
					{
						synchronized (this)
						{
							if (audioTrack_ != null && !stopped_)
							{
								stopped_ = true;
								paused_ = true;
								
								audioTrack_.flush();
								
								if (audioTrack_.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
								{
									audioTrack_.stop();
								}
																
								// Wakes a worker blocked in await so it can see stopped_ and leave
								// its loop.
								writerSignal_.signal();
								MPG123Wrapper.rewind();
								
								state_ = PlayerState.ENDED;
							}
						}
					}
					
					if (thread_ != null)
					{
						try
						{
							thread_.join(1000);
						}
						catch (InterruptedException e)
						{
						}
						
						thread_ = null;
					}
					
					if (ringBuffer_ != null)
					{
						ringBuffer_.reset();
					}

					ringBuffer_ = null;
					
					buffer_ = null;
					loaded_ = false;

					// stop 전에 playstate 체크를 해야함.
					if (audioTrack_.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
					{
						audioTrack_.stop();
					}
					
					audioTrack_.release();
					audioTrack_ = null;
					
					MPG123Wrapper.cleanup();
				}
			}
		}
	}
	
	public final long getPosition()
	{
		long computedPos = -1;
		
		if (paused_)
		{
			computedPos = positionMs_;
		}
		else if (baseNanoTime_ > 0)
		{
			long nowNanoTime = System.nanoTime();
			// For example, base 5000 ms, 2000 ms elapsed and latencyMs_ 25 give 6975. The result
			// is stored so that a pause keeps it as the resume point.
			computedPos = Math.max(basePositionMs_ + (nowNanoTime / 1000000 - baseNanoTime_) - latencyMs_, 0);
			
			positionMs_ = computedPos;
		}
		
		return computedPos;
	}
	
	public final boolean isPlaying()
	{
		return (!paused_) && (!stopped_);
	}
	
	public final PlayerState getState()
	{
		return state_;
	}
	
	private static final int RING_BUFFER_BUFFERS = 32;
	
	private static final int SAMPLES_PER_SECOND = 44100;
	private static final int SAMPLE_SIZE = 2;

	@Override
	public final void run()
	{
		android.os.Process.setThreadPriority(0);
		android.os.Process.setThreadPriority(1);
		
		// Blocks until the first play or stop signals.
		writerSignal_.await();
		
		while (true)
		{
			if (paused_ && !stopped_)
			{
				synchronized (this)
				{
					for (int i = 0; i != 3 && !stopped_; i++)
					{
						fillBuffer();
					}
				}

				writerSignal_.await();
								
				if (stopped_)
				{
					break;
				}
			}
			
			// In stream mode, write blocks until the track accepts the chunk, which paces this
			// loop.
			if (ringBuffer_.read(buffer_))
			{
				audioTrack_.write(buffer_, 0, bufferSize_);
			}
			
			// decode 시 리턴 값 확인, 디코딩에 실패했고 ringBuffer에 남아 있는 영역이 충분하지 않을 때 스레드 종료시킨다.
			if (fillBuffer() == false && ringBuffer_.available() < buffer_.length) break;

			if (stopped_)
			{
				break;
			}
		}
		
		// A last decoder result of -12 ends playback here: the track is stopped and the player is
		// marked ENDED.
		if (lastResult_ == -12)
		{		
			audioTrack_.flush();
			audioTrack_.stop();	
			paused_ = true;
			stopped_ = true;
			state_ = PlayerState.ENDED;
		}
	}
	
	private static int msToBytes(long ms)
	{
		return (int) (((SAMPLES_PER_SECOND * ms) / 1000.0) * SAMPLE_SIZE);
	}
	
	private static long bytesToMs(int size)
	{
		return (long)((size * 1000.0) / (SAMPLES_PER_SECOND * SAMPLE_SIZE));
	}

	private boolean fillBuffer()
	{
		lastResult_ = MPG123Wrapper.decode(bufferSize_ * 2, buffer_);

		// 0 또는 -11 이 반환된 경우에만 디코딩된 데이터를 링버퍼에 넣는다.
		boolean ok = (lastResult_ == 0 || lastResult_ == -11);

		if (ok)
		{
			ringBuffer_.write(buffer_);
		}

		// Reports the decoder status only, not whether the ring accepted the chunk.
		return ok;
	}

	private boolean loaded_ = false;
	private AudioTrack audioTrack_ = null;

	private Thread thread_;
	private short[] buffer_;
	private int bufferSize_;

	private WaitSignal writerSignal_ = new WaitSignal();

	private RingBuffer ringBuffer_;
	
	private boolean stopped_ = false;
	private boolean paused_ = false;

	private int lastResult_ = 0;
	
	private long latencyMs_;
	private PlayerState state_ = PlayerState.NOT_PREPARED;
	
	private long basePositionMs_;
	private long baseNanoTime_;
	private long positionMs_;

	static
	{
		MPG123Wrapper.initLibrary();
	}
}

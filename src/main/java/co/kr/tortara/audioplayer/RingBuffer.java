/*
 * Fixed-size circular store of shorts that moves whole chunks: write refuses a chunk that would
 * fill it, and read refuses one larger than what is available. totalWritten counts every short
 * ever written and startPos marks the oldest one still held, so seek can move reading back to any
 * absolute position in that window.
 */
package co.kr.tortara.audioplayer;

public final class RingBuffer
{
	public RingBuffer(int bufferSize)
	{
		storage = new short[bufferSize];
		reset();
	}

	private int wrap(int position, int delta)
	{
		// Negative deltas are brought back into range; for example, length 10, position 2 and
		// delta -5 give 7.
		int result = position + delta;
		
		while (result < 0)
		{
			result += storage.length;
		}

		return result % storage.length;
	}
	
	public final void reset()
	{
		readIndex = 0;
		writeIndex = 0;
		startPos = 0;
		totalWritten = 0;
	}

	public final boolean seek(int samplePos)
	{
		boolean ok = false;
		
		if (samplePos >= startPos && totalWritten > samplePos)
		{
			// Steps back from the write end by the distance to samplePos. For example, length 64,
			// totalWritten 100, writeIndex 36 and samplePos 90 give readIndex 26.
			readIndex = wrap(writeIndex, samplePos - totalWritten);
			ok = true;
		}
		
		return ok;
	}
	
	public final boolean write(short[] src)
	{
		boolean ok = false;
		
		// Strictly less keeps one slot free, since equal indices mean empty, and unread data is
		// never overwritten.
		if (available() + src.length < storage.length)
		{
			totalWritten += src.length;
			
			if (totalWritten - startPos > storage.length)
			{
				startPos = totalWritten - storage.length;
			}
			
			int chunkLength = storage.length - writeIndex;
			
			if (src.length <= chunkLength)
			{
				System.arraycopy(src, 0, storage, writeIndex, src.length);
			}
			else
			{
				System.arraycopy(src, 0, storage, writeIndex, chunkLength);
				System.arraycopy(src, chunkLength, storage, 0, src.length - chunkLength);
			}
			
			writeIndex = wrap(writeIndex, src.length);
			
			ok = true;
		}
		
		return ok;
	}

	public final int getWriteCount()
	{
		return totalWritten;
	}
	
	public final boolean read(short[] dest)
	{
		boolean ok = false;
		
		if (available() >= dest.length)
		{
			int chunkLength = storage.length - readIndex;
			
			if (dest.length <= chunkLength)
			{
				System.arraycopy(storage, readIndex, dest, 0, dest.length);
			}
			else
			{
				System.arraycopy(storage, readIndex, dest, 0, chunkLength);
				System.arraycopy(storage, 0, dest, chunkLength, dest.length - chunkLength);				
			}
			
			readIndex = wrap(readIndex, dest.length);
			
			ok = true;
		}
		
		return ok;
	}
	
	public final int available()
	{
		int remaining;
		
		if (readIndex <= writeIndex)
		{
			remaining = writeIndex - readIndex;
		}
		else
		{
			remaining = storage.length + writeIndex - readIndex;
		}
		
		return remaining;
	}

	public final int capacity()
	{
		return storage.length;
	}
	
	public final int getReadPosition()
	{
		// Absolute position of the next short to be read.
		return totalWritten - available();
	}

	private short[] storage;
	
	private int readIndex;
	private int writeIndex;

	private int startPos;
	private int totalWritten;
}

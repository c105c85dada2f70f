package co.kr.tortara.audioplayer;

/**
 * Lets one thread block until another calls signal.
 */
public final class WaitSignal
{
	public final void await()
	{
		synchronized (lock_)
		{
			try
			{
				signaled_ = true;
				// A notify sent before this wait is lost.
				lock_.wait();
			}
			catch (Exception e)
			{
			}			
		}
	}

	public final void signal()
	{
		synchronized (lock_)
		{
			signaled_ = false;
			lock_.notify();
		}
	}
	
	private Object lock_ = new Object();
	private boolean signaled_ = false;
}

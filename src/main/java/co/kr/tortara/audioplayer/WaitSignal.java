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
				// A signal sent before this wait is kept in the flag, not lost.
				while (!signaled_)
					lock_.wait();
				signaled_ = false;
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
			signaled_ = true;
			lock_.notify();
		}
	}
	
	private Object lock_ = new Object();
	private boolean signaled_ = false;
}

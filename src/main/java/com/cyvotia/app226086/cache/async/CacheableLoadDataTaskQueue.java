package com.cyvotia.app226086.cache.async;

import com.cyvotia.app226086.error.ErrorHandler;
import com.cyvotia.app226086.event.ICallback;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;

/**
 *  Fires and manages a queue of objects that need to be loaded asynchronously 
 * 
 * 
 * @param <T>
 * @param <C>
 */
public final class CacheableLoadDataTaskQueue<T extends IAsyncCacheable<K>, C extends ICallback<T>, K extends Comparable<K>>
{
	private volatile boolean running = false;
	private boolean dead = false;
	private ConcurrentLinkedQueue<CacheableLoadDataTask<T, C, K>> queue = null; 
	private AsyncCacheableLoadTask<T, K, C> asyncTask;
	
	private volatile Runner runner;
	
	public CacheableLoadDataTaskQueue()
	{
		this.queue = new ConcurrentLinkedQueue<CacheableLoadDataTask<T, C, K>>();
	}

	public final boolean enqueue(CacheableLoadDataTask<T,C,K> item)
	{
		// Locks the same monitor the runner waits on, so start must have been called first;
		// notifyAll wakes an idle runner.
		synchronized (this.runner)
		{
			boolean result = this.queue.add(item);
			this.runner.notifyAll();
			return result;
		}
	}
	
	public final void start()
	{
		// Stopping first keeps a restart from leaving the old runner active; daemon so it never
		// keeps the process alive.
		stop();
		this.runner = new Runner();
		this.runner.setDaemon(true);
		// Set before the runner starts, so a stop right after this start reaches it.
		this.running = true;
		this.runner.start();
	}
	
	public boolean isDead()
	{
		return dead;
	}
	
	public final void stop()
	{
		if (this.running)
		{
			synchronized (this.runner)
			{
				this.running = false;
				cancelAll();
				runner.notifyAll();
			}
		}
	}
	
	public final void cancelLast()
	{
		if (this.asyncTask != null) this.asyncTask.cancel(true);
	}
	
	public final void cancelAll()
	{
		this.queue.clear();
		cancelLast();
	}
	
	private final class Runner extends Thread
	{
		public Runner()
		{
			super("CacheableLoadDataTaskQueue");
		}
		
		@Override
		public void run()
		{
			dead = false;
			// A runner that a restart replaced ends here, so only one drains the queue.
			while (running && runner == this)
			{
				while (!queue.isEmpty())
				{
					CacheableLoadDataTask<T,C,K> task = queue.poll();
					asyncTask = new AsyncCacheableLoadTask<T, K, C>();
					asyncTask.execute(task);
					try
					{
						// Blocking here makes tasks load one at a time in queue order.
						asyncTask.get();
					}
					catch (InterruptedException e) {} //Interrupted while on the queue
					catch (CancellationException ce) {} //Cancelling task
					catch (ExecutionException e)
					{
						ErrorHandler.handleException(e);
					}
					catch (Exception e)
					{
						ErrorHandler.handleException(e);
					}
				}
				
				if (running)
				{
					synchronized (this)
					{
						// Rechecked under the monitor stop and enqueue use, so neither a stop nor
						// a task queued just before this point is missed.
						if (running && runner == this && queue.isEmpty())
						{
							try {wait();} catch (InterruptedException e) {}
						}
					}
				}
			}
			// Lets AsyncTTLCache see the runner has exited and restart it; a replaced runner leaves
			// that to the one that replaced it.
			if (runner == this) dead = true;
		}
	}
}

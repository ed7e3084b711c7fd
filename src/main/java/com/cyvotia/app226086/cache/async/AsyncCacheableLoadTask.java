package com.cyvotia.app226086.cache.async;

import android.os.AsyncTask;

import com.cyvotia.app226086.cache.Result;
import com.cyvotia.app226086.error.ErrorHandler;
import com.cyvotia.app226086.event.ICallback;

/**
 * Handles the thread for loading an object in the background 
 * 
 * 
 * @param <T>
 * @param <C>
 */
public class AsyncCacheableLoadTask<T extends IAsyncCacheable<K>, K extends Comparable<K>, C extends ICallback<T>> extends AsyncTask<CacheableLoadDataTask<T,C,K>, Integer, Integer>
{
	/**
	 * Set in doInBackground and read in onPostExecute; AsyncTask runs the two in that order.
	 */
	private CacheableLoadDataTask<T,C,K> ref;
	
	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected Integer doInBackground(CacheableLoadDataTask<T,C,K>... params)
	{
		try
		{
			int result;
			// Only the first task passed to execute is loaded.
			ref = params[0];
			result = ref.getCacheable().loadData(ref.getContext(), ref.getCallback());
			ref.getCacheable().setLastResult(result);
			
			//NOTE: this call may update data and as such, should be made in the background thread
			if (ref.getCallback() != null) ref.getCallback().onCompleteImmediate(ref.getCacheable(), result);
			return result;
		}
		catch (Exception e)
		{
			ErrorHandler.handleException(e);
		}
		// Any exception from loading or the callback ends here, and onCompleteUI then receives
		// this code.
		return Result.RESULT_FAIL_UNKNOWN;
	}
	
	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(Integer result)
	{
		// A cancelled task does not reach onPostExecute, so its callback never gets onCompleteUI.
		if (ref != null && ref.getCallback() != null) ref.getCallback().onCompleteUI(ref.getCacheable(), result);
	}
}

/*
 * Contract for fetching an R result for a request P, with init and destroy calls that take a
 * Context.
 */
package com.cyvotia.app226086.provider;

import android.content.Context;

import com.cyvotia.app226086.event.ICallback;

public interface IDataProvider<T,P extends IProvidable, R extends IProviderResult<T>>{
    public void init(Context context);
    public R getData(Context context, P download, ICallback<?> callback);
    public void destroy(Context context);
}

/*
 * Wraps fetched data together with an integer result code that can be overwritten.
 */
package com.cyvotia.app226086.provider;

public interface IProviderResult<T> {
    public T getData();
    public int getResult();
    public void setResult(int result);
}

package com.cyvotia.app226086.provider;

/**
 * Holds the result code of a provider request; subclasses hold the data.
 */
public abstract class ProviderResult<T> implements IProviderResult<T> {

	private int result;

	@Override
	public abstract T getData();

	@Override
	public int getResult() {
		return result;
	}

	@Override
	public void setResult(int result) {
		this.result = result;
	}
}

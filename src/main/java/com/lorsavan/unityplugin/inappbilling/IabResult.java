package com.lorsavan.unityplugin.inappbilling;

/**
 * The outcome of a billing call: the service's response code, or one of IabHelper's own codes.
 */
public class IabResult {
	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message)
	{
		mResponse=response;
		mMessage=message;
	}

	/**
	 * Only 0 is success. Cancel (1), unavailable (3) and IabHelper's negative codes all fail.
	 */
	public boolean isSuccess()
	{
		return mResponse==IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	@Override
	public String toString()
	{
		// For example "Billing setup (response: 3)".
		return mMessage+" (response: "+mResponse+")";
	}
}

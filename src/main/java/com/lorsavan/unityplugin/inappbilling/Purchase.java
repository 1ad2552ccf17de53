package com.lorsavan.unityplugin.inappbilling;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it in its signed purchase data.
 */
public class Purchase {
	private final String mSku;
	private final String mToken;

	/**
	 * productId and purchaseToken are required; getString throws JSONException when either is
	 * missing.
	 */
	public Purchase(String purchaseData) throws JSONException
	{
		JSONObject o=new JSONObject(purchaseData);
		mSku=o.getString("productId");
		mToken=o.getString("purchaseToken");
	}

	public String getSku()
	{
		return mSku;
	}

	/**
	 * Package-private: only consumeAsync needs the token.
	 */
	String getToken()
	{
		return mToken;
	}
}

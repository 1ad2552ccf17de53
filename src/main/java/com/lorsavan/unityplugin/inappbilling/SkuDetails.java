/*
 * Parses one JSON entry of the store's DETAILS_LIST into a listing: productId is required, while
 * title, description and price are taken when present.
 */
package com.lorsavan.unityplugin.inappbilling;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item's store listing.
 */
public class SkuDetails {
	private final String mSku;
	private final String mTitle;
	private final String mDescription;
	private final String mPrice;

	public SkuDetails(String json) throws JSONException
	{
		JSONObject o=new JSONObject(json);
		mSku=o.getString("productId");
		// optString gives an empty string for a missing key, so only a missing productId throws.
		mTitle=o.optString("title");
		mDescription=o.optString("description");
		mPrice=o.optString("price");
	}

	public String getSku()
	{
		return mSku;
	}

	public String getTitle()
	{
		return mTitle;
	}

	public String getDescription()
	{
		return mDescription;
	}

	public String getPrice()
	{
		return mPrice;
	}
}

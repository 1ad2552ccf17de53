package com.lorsavan.unityplugin.inappbilling;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What an inventory query found: the verified purchases and the listings asked for.
 */
public class Inventory {
	/**
	 * LinkedHashMap keeps the order the store reported, one entry per SKU.
	 */
	final Map<String,Purchase> mPurchaseMap=new LinkedHashMap<String,Purchase>();
	final Map<String,SkuDetails> mSkuMap=new LinkedHashMap<String,SkuDetails>();

	public List<Purchase> getAllPurchases()
	{
		// A copy: changing the list doesn't change the inventory.
		return new ArrayList<Purchase>(mPurchaseMap.values());
	}

	public SkuDetails getSkuDetails(String sku)
	{
		// Null for a SKU that wasn't asked for or that the store doesn't list.
		return mSkuMap.get(sku);
	}
}

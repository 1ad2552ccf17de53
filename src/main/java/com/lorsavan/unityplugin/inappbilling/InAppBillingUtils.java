/*
 * Connects a Unity game to in-app billing through an IabHelper, using one shared instance that
 * keeps a local cache of owned purchases. initIabHelper must run first: it sets up the helper and
 * then fills the cache asynchronously. buyItem, restoreItems and GetAllPurchasableItems then read
 * or update that cache, or query the store. Purchase results come back only if the host activity
 * forwards them to handleActivityResult. Most outcomes are reported to Unity through UtilsForUnity
 * and end by closing the waiting task and the loading dialog.
 */
package com.lorsavan.unityplugin.inappbilling;

import android.content.Intent;

import com.lorsavan.unityplugin.UtilsForUnity;
import com.pps.game.brainmecrazy.R;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InAppBillingUtils {
	/**
	 * Created lazily by getInstance, with no locking.
	 */
	private static InAppBillingUtils sInstance;
	private IabHelper mHelper;
	/**
	 * Stays empty until the setup inventory query succeeds. A successful purchase adds an entry,
	 * and a successful consumption removes the first entry with the same SKU.
	 */
	private List<Purchase> mPurchaedItems=new ArrayList<Purchase>();
	
	public static InAppBillingUtils getInstance()
	{
		if(sInstance==null)
			sInstance=new InAppBillingUtils();
		return sInstance;
	}
	
	public void initIabHelper()
	{
		// The key comes from a string resource, so UnityPlayer.currentActivity must already be set
		// when this runs.
		mHelper=new IabHelper(UnityPlayer.currentActivity,UnityPlayer.currentActivity.getString(R.string.iap_base64_code));
		
		// Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) 
                {
                    if (result.isSuccess()) 
                    {
                    	try
                    	{
                    		// Clearing before the query keeps a repeated initIabHelper call from
                    		// adding duplicate entries.
                    		mPurchaedItems.clear();
	            			mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() 
	            			{
	                            @Override
	                            public void onQueryInventoryFinished(IabResult result,Inventory inventory) 
	                            {
	                                if (result.isSuccess()) 
	                                {
	                                	// If the query fails, the cache stays empty and
	                                	// restoreItems falls back to its own store query.
	                                	mPurchaedItems.addAll(inventory.getAllPurchases());
	                                }
	                            }
	            			});
                    	}
                    	catch(Exception e)
                    	{
                    		e.printStackTrace();
                    	}
                    }
                }
            });
	}
	
	public void destroyIabHelper()
	{
		if(mHelper!=null)
		{
			try
			{
				mHelper.dispose();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		// Cleared even when dispose throws, so a later initIabHelper starts from a new helper.
		mHelper=null;
	}
	
	/**
	 * Requires initIabHelper to have run. The result tells the host activity whether the helper
	 * handled this request code.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		return mHelper.handleActivityResult(requestCode,resultCode,data);
	}

	/**
	 * Passed to launchPurchaseFlow. The host activity must route results with this code to
	 * handleActivityResult.
	 */
	public static int REQUEST_CODE_BUY_ITEM=100001;
	
	public void buyItem(final String itemId,final boolean isConsume)
	{
		boolean isOwned=false;
		Purchase purchase=null;

		// Finds the first cached purchase with the same SKU. For example, an owned "gems" with
		// isConsume true is consumed and then bought again. With isConsume false, no purchase flow
		// runs and no OnBuyItemFinished is sent.
		if(!mPurchaedItems.isEmpty())
		{
			for(Purchase p: mPurchaedItems)
			{
				if(itemId.equals(p.getSku()))
				{
					isOwned=true;
					purchase=p;
					break;
				}
			}
		}

		if(!isOwned)
		{
			doBuyItem(itemId, isConsume);
		}
		else
		{
			if(isConsume)
			{
				try
				{
					mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() 
					{
						@Override
						public void onConsumeFinished(Purchase purchase,
								IabResult result) 
						{
							if(result.isSuccess())
							{
								for(Purchase p:mPurchaedItems)
								{
									// The break is needed because removing inside a for-each and
									// then continuing would throw ConcurrentModificationException.
									if(p.getSku().equals(purchase.getSku()))
									{
										mPurchaedItems.remove(p);
										break;
									}
								}
								// The new purchase starts only inside this callback, after
								// consumption has succeeded.
								doBuyItem(itemId, isConsume);
							}
							else
							{
								UtilsForUnity.OnWaittingTaskFinished();
								UtilsForUnity.HideLoaddingDialog();
							}
						}
					});
				}
				catch(Exception e)
				{
					UtilsForUnity.OnWaittingTaskFinished();
					UtilsForUnity.HideLoaddingDialog();
				}
			}
			else
			{
				UtilsForUnity.OnWaittingTaskFinished();
				UtilsForUnity.HideLoaddingDialog();
			}
		}
	}
	
	public void restoreItems()
	{
		try
		{
			// An empty cache may only mean the setup query failed, so the store is asked again.
			// Otherwise the cached purchases are used.
			if(mPurchaedItems.isEmpty())
			{
				mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() 
    			{
                    @Override
                    public void onQueryInventoryFinished(IabResult result,Inventory inventory) 
                    {
                        if (result.isSuccess()) 
                        {
                        	for(Purchase p:inventory.getAllPurchases())
                        	{
                        		// Only non-consumable SKUs count as restorable.
                        		if(!isConsumeItem(p.getSku()))
                        			UtilsForUnity.OnRestoreItemFinished(p.getSku());
                        	}
                        }
                        UtilsForUnity.OnWaittingTaskFinished();
        				UtilsForUnity.HideLoaddingDialog();
                    }
    			});
			}
			else
			{
				for(Purchase p:mPurchaedItems)
            	{
            		if(!isConsumeItem(p.getSku()))
            			UtilsForUnity.OnRestoreItemFinished(p.getSku());
            	}
				UtilsForUnity.OnWaittingTaskFinished();
				UtilsForUnity.HideLoaddingDialog();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			UtilsForUnity.OnWaittingTaskFinished();
			UtilsForUnity.HideLoaddingDialog();
		}
	}
	
	/**
	 * Returns true unless productId is listed in iap_unconsume_item_ids, so unknown IDs count as
	 * consumable. If the array holds "remove_ads", the result is false for that ID and true for
	 * any other.
	 */
	public boolean isConsumeItem(String productId)
	{
		String unconsumeItems[]=UnityPlayer.currentActivity.getResources().getStringArray(R.array.iap_unconsume_item_ids);
		
		boolean isUnconsumeItem=false;
		
		for(String s: unconsumeItems)
		{
			if(productId.equals(s))
			{
				isUnconsumeItem=true;
				break;
			}
		}
		
		return !isUnconsumeItem;
	}
	
	private void doBuyItem(final String itemId,final boolean isConsume)
	{
		try
		{
			mHelper.launchPurchaseFlow(UnityPlayer.currentActivity,
					itemId, REQUEST_CODE_BUY_ITEM, 
					new IabHelper.OnIabPurchaseFinishedListener() 
					{
						@Override
						public void onIabPurchaseFinished(IabResult result, final Purchase purchase) 
						{
							if(result.isSuccess())
							{
								// Added before consuming so the consume callback can find and
								// remove the entry. If consumption fails, the entry stays, and the
								// next buyItem consumes it first.
								mPurchaedItems.add(purchase);
								if(isConsume)
								{
									try 
									{
										mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() 
										{
				                            @Override
				                            public void onConsumeFinished(Purchase purchase,IabResult result) 
				                            {
				                                if (result.isSuccess()) 
				                                {
				                                    for(Purchase p:mPurchaedItems)
				                                    {
				                                    	if(p.getSku().equals(purchase.getSku()))
				                                    	{
				                                    		mPurchaedItems.remove(p);
				                                    		break;
				                                    	}
				                                    }
				                                }
				                                UtilsForUnity.OnWaittingTaskFinished();
												UtilsForUnity.HideLoaddingDialog();
				                            }
				                        });
									} 
									catch (Exception e) 
									{
										UtilsForUnity.OnWaittingTaskFinished();
										UtilsForUnity.HideLoaddingDialog();
									}
								}
								else 
								{
									UtilsForUnity.OnWaittingTaskFinished();
									UtilsForUnity.HideLoaddingDialog();
								}
								
								// Success ("1") is sent as soon as consumption starts, before its
								// result is known. Failure sends "0" with the requested itemId.
								UtilsForUnity.OnBuyItemFinished(purchase.getSku(),"1");
							}
							else 
							{
								UtilsForUnity.OnWaittingTaskFinished();
								UtilsForUnity.HideLoaddingDialog();
								UtilsForUnity.OnBuyItemFinished(itemId,"0");
							}
						}
					});
		}
		catch(Exception e)
		{
			e.printStackTrace();
			UtilsForUnity.OnWaittingTaskFinished();
			UtilsForUnity.HideLoaddingDialog();
		}
	}

	/**
	 * itemIds is comma-separated and empty segments are dropped. For example, "a,,b" gives [a, b].
	 */
	public void GetAllPurchasableItems(String itemIds)
	{
		String[] ids=itemIds.split(",");
		
		final ArrayList<String> itemIdsList=new ArrayList<String>();
		
		for(String s:ids)
		{
			if(s!=null && !"".equals(s))
				itemIdsList.add(s);
		}
		
		try
		{
			mHelper.queryInventoryAsync(true, itemIdsList, null, new IabHelper.QueryInventoryFinishedListener() 
			{
                @Override 
                public void onQueryInventoryFinished(IabResult result,Inventory inventory) 
                {
                	// The dialog is closed before the result is checked, so it also closes on
                	// failure, but a failed query sends nothing to Unity.
                	UtilsForUnity.OnWaittingTaskFinished();
					UtilsForUnity.HideLoaddingDialog();
	                if (result.isSuccess()) 
	                {
	                	StringBuffer infoBuffer=new StringBuffer("");
	                	
	                	for(String itemId: itemIdsList)
	                	{
	                		SkuDetails sku=inventory.getSkuDetails(itemId);
	                		if(sku!=null)
	                		{
	                			// Each SKU with details is written as id&title&description&price
	                			// followed by ^. For example, two found IDs give
	                			// "a&…&…&…^b&…&…&…^". IDs without details are skipped.
	                			infoBuffer.append(sku.getSku()+"&"+sku.getTitle()+"&"+sku.getDescription()+"&"+sku.getPrice()+"^");
	                		}
	                	}
	                	
	                	UtilsForUnity.OnGetAllPurchasableItemsFinished(infoBuffer.toString());
	                }
	            }
        	});
		}
		catch(Exception e)
		{
			// A synchronous failure only closes the dialog and reports no item list.
			UtilsForUnity.OnWaittingTaskFinished();
			UtilsForUnity.HideLoaddingDialog();
		}
	}
}

/*
 * Talks to the Play Store's billing service over its bound interface. startSetup binds, and once
 * isBillingSupported answers OK it stores the service in mService. Every later query, consume and
 * purchase reads mService first and reports a "not set up" result when it is null. Queries and
 * consumes go through runAsync, which calls the service on a new thread and posts the IabResult
 * through mHandler to the main looper. A purchase takes two calls in order: launchPurchaseFlow
 * keeps the request code and listener, and handleActivityResult, fed the activity's result, takes
 * the listener and reports to it. Purchase data becomes a Purchase only after verifyPurchase
 * accepts its signature.
 */
package com.lorsavan.unityplugin.inappbilling;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Client of the Play Store's in-app billing service, version 3. Queries and consumes run off the
 * UI thread and report back on it. A purchase counts only when its signature verifies against the
 * app's base64 public key.
 */
public class IabHelper {
	/**
	 * Codes 0 to 3 come from the billing service, and the negative codes are produced on this
	 * side. Only 0 makes IabResult.isSuccess true.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK=0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED=1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE=3;
	public static final int IABHELPER_REMOTE_EXCEPTION=-1001;
	public static final int IABHELPER_VERIFICATION_FAILED=-1003;
	private static final String ITEM_TYPE_INAPP="inapp";
	private static final String TAG="IabHelper";

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result,Inventory inventory);
	}

	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished(Purchase purchase,IabResult result);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result,Purchase purchase);
	}

	private final Context mContext;
	private final String mSignatureBase64;
	/**
	 * Bound to the main looper, so runAsync's reports reach listeners on the UI thread whichever
	 * thread did the work.
	 */
	private final Handler mHandler=new Handler(Looper.getMainLooper());
	private ServiceConnection mServiceConn;
	/**
	 * Set only while a connected service has answered OK to isBillingSupported; each public call
	 * checks it before doing anything else.
	 */
	private IInAppBillingService mService;
	/**
	 * Together with mPurchaseListener, this pairs one pending purchase with its answer.
	 * mPurchaseListener is null when no purchase is pending.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey)
	{
		mContext=ctx;
		mSignatureBase64=base64PublicKey;
	}

	/**
	 * Binds to the Play Store's billing service. Setup fails when no service answers or it doesn't
	 * support in-app billing; every later call then fails through its listener.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		mServiceConn=new ServiceConnection()
		{
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder)
			{
				IInAppBillingService service=IInAppBillingService.Stub.asInterface(binder);
				// Starting from BILLING_UNAVAILABLE means a null service reports that code without
				// any remote call.
				int response=BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
				try
				{
					if(service!=null)
						response=service.isBillingSupported(3,mContext.getPackageName(),ITEM_TYPE_INAPP);
				}
				catch(Exception e)
				{
					// A failure of the remote call is reported as -1001 and leaves billing unset.
					response=IABHELPER_REMOTE_EXCEPTION;
				}
				// Keeps the service only on OK. For example, a response of 3 leaves mService null,
				// so queries, consumes and purchases then fail through notSetUp.
				mService=response==BILLING_RESPONSE_RESULT_OK?service:null;
				listener.onIabSetupFinished(new IabResult(response,"Billing setup"));
			}

			@Override
			public void onServiceDisconnected(ComponentName name)
			{
				// Billing stays unset until onServiceConnected runs again and re-checks support.
				mService=null;
			}
		};
		// Setting the package makes the intent explicit, aimed only at the Play Store app's
		// billing service.
		Intent intent=new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// bindService returns false when nothing can be bound, and then no ServiceConnection
		// callback comes. That is why the failure is reported here, on the caller's thread.
		if(!mContext.bindService(intent,mServiceConn,Context.BIND_AUTO_CREATE))
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,"Billing service not found"));
	}

	public void dispose()
	{
		// Unbinds only a connection that startSetup created. Clearing mPurchaseListener makes a
		// later activity result return false from handleActivityResult.
		if(mServiceConn!=null)
			mContext.unbindService(mServiceConn);
		mServiceConn=null;
		mService=null;
		mPurchaseListener=null;
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener)
	{
		queryInventoryAsync(false,null,null,listener);
	}

	/**
	 * Finds the owned items whose signature verifies and, when asked, the listings of
	 * moreItemSkus. Subscriptions are not sold, so moreSubsSkus is not asked for.
	 */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
			List<String> moreSubsSkus, final QueryInventoryFinishedListener listener)
	{
		// Read once into a local, so the worker thread keeps the same proxy even if dispose or a
		// disconnect clears the field meanwhile.
		final IInAppBillingService service=mService;
		if(service==null)
		{
			// Without setup, the listener is called at once on the caller's thread with a null
			// inventory, not later through the handler.
			listener.onQueryInventoryFinished(notSetUp(),null);
			return;
		}
		// Filled on the worker thread and handed to the listener only after call returns, through
		// the main-thread post.
		final Inventory inventory=new Inventory();
		runAsync(new Callable<IabResult>()
		{
			@Override
			public IabResult call() throws Exception
			{
				String packageName=mContext.getPackageName();
				// The null continuation token asks for the first page of owned items.
				Bundle owned=service.getPurchases(3,packageName,ITEM_TYPE_INAPP,null);
				int response=owned.getInt("RESPONSE_CODE");
				if(response==BILLING_RESPONSE_RESULT_OK)
				{
					ArrayList<String> data=owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					ArrayList<String> signatures=owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
					// The two lists are parallel: the signature at index i belongs to the data at
					// index i. An item whose signature fails is dropped, so it simply does not
					// appear in the inventory.
					for(int i=0;i<data.size();i++)
					{
						if(verifyPurchase(data.get(i),signatures.get(i)))
						{
							Purchase purchase=new Purchase(data.get(i));
							// Keyed by SKU in a LinkedHashMap, so a second purchase with the same
							// SKU replaces the first but keeps its position.
							inventory.mPurchaseMap.put(purchase.getSku(),purchase);
						}
					}
				}
				// Listings are fetched only after purchases came back OK. For example,
				// querySkuDetails true with moreItemSkus null skips this step and reports the
				// purchases result.
				if(response==BILLING_RESPONSE_RESULT_OK && querySkuDetails && moreItemSkus!=null)
				{
					Bundle query=new Bundle();
					query.putStringArrayList("ITEM_ID_LIST",new ArrayList<String>(moreItemSkus));
					Bundle details=service.getSkuDetails(3,packageName,ITEM_TYPE_INAPP,query);
					// Overwrites the purchases response, so the reported result is that of the
					// last call made.
					response=details.getInt("RESPONSE_CODE");
					if(response==BILLING_RESPONSE_RESULT_OK)
					{
						for(String json:details.getStringArrayList("DETAILS_LIST"))
						{
							SkuDetails sku=new SkuDetails(json);
							inventory.mSkuMap.put(sku.getSku(),sku);
						}
					}
				}
				// Exceptions thrown in this method, such as a JSONException from Purchase or
				// SkuDetails or a remote failure, become -1001 in runAsync.
				return new IabResult(response,"Inventory query");
			}
		}, new Reporter()
		{
			@Override
			public void report(IabResult result)
			{
				// The inventory is passed even on failure, and it may be partly filled.
				listener.onQueryInventoryFinished(result,inventory);
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
	{
		final IInAppBillingService service=mService;
		if(service==null)
		{
			listener.onConsumeFinished(purchase,notSetUp());
			return;
		}
		runAsync(new Callable<IabResult>()
		{
			@Override
			public IabResult call() throws Exception
			{
				// The token names the purchase to the store, and the returned int is used directly
				// as the response code.
				int response=service.consumePurchase(3,mContext.getPackageName(),purchase.getToken());
				return new IabResult(response,"Consume "+purchase.getSku());
			}
		}, new Reporter()
		{
			@Override
			public void report(IabResult result)
			{
				listener.onConsumeFinished(purchase,result);
			}
		});
	}

	/**
	 * Called on the UI thread with the outcome of one runAsync call.
	 */
	private interface Reporter
	{
		void report(IabResult result);
	}

	/**
	 * Runs call off the UI thread and hands its result, or the failure it throws, to reporter on
	 * the UI thread.
	 */
	private void runAsync(final Callable<IabResult> call, final Reporter reporter)
	{
		// Starts a new thread for each call. Reports arrive in the order the calls finish, not the
		// order they were made.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				IabResult result;
				try
				{
					result=call.call();
				}
				catch(Exception e)
				{
					// Turns a thrown exception into a -1001 result, so the reporter still gets
					// called.
					result=new IabResult(IABHELPER_REMOTE_EXCEPTION,e.toString());
				}
				// result is assigned in two branches, so it needs a final copy before the
				// anonymous Runnable can capture it.
				final IabResult finalResult=result;
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						reporter.report(finalResult);
					}
				});
			}
		}).start();
	}

	/**
	 * Starts the store's purchase screen; its answer comes back through handleActivityResult with
	 * requestCode.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener)
	{
		// Unlike queries and consumes, this calls the service directly on the caller's thread.
		if(mService==null)
		{
			listener.onIabPurchaseFinished(notSetUp(),null);
			return;
		}
		try
		{
			Bundle buy=mService.getBuyIntent(3,mContext.getPackageName(),sku,ITEM_TYPE_INAPP,"");
			int response=buy.getInt("RESPONSE_CODE");
			// A non-OK code ends the flow here, leaving no purchase pending.
			if(response!=BILLING_RESPONSE_RESULT_OK)
			{
				listener.onIabPurchaseFinished(new IabResult(response,"Buy intent for "+sku),null);
				return;
			}
			PendingIntent pendingIntent=buy.getParcelable("BUY_INTENT");
			// Stored before the screen starts, so its answer can be matched. A second launch
			// before the first answer replaces both values.
			mRequestCode=requestCode;
			mPurchaseListener=listener;
			// The three zeros mean no flag mask, no flag values and no extra flags for the
			// IntentSender.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(),requestCode,new Intent(),0,0,0);
		}
		catch(Exception e)
		{
			// Clears the pending listener so a failure to start the screen is reported only here,
			// not again by handleActivityResult.
			mPurchaseListener=null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,e.toString()),null);
		}
	}

	/**
	 * Takes only the answer to a purchase started here; returns false for any other result.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// For example, with a pending request code of 5, a result for 9000 returns false and the
		// purchase stays pending.
		if(requestCode!=mRequestCode || mPurchaseListener==null)
			return false;
		OnIabPurchaseFinishedListener listener=mPurchaseListener;
		// Cleared before any listener call, so each purchase is answered once. A listener that
		// launches a new purchase is also not overwritten.
		mPurchaseListener=null;
		// A cancelled screen, or one that returns no data, counts as the user cancelling.
		if(data==null || resultCode!=Activity.RESULT_OK)
		{
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED,"Purchase cancelled"),null);
			return true;
		}
		// A missing RESPONSE_CODE extra is taken as OK, so the outcome then rests on the signature
		// check.
		int response=data.getIntExtra("RESPONSE_CODE",BILLING_RESPONSE_RESULT_OK);
		String purchaseData=data.getStringExtra("INAPP_PURCHASE_DATA");
		if(response!=BILLING_RESPONSE_RESULT_OK)
		{
			listener.onIabPurchaseFinished(new IabResult(response,"Purchase failed"),null);
		}
		else if(!verifyPurchase(purchaseData,data.getStringExtra("INAPP_DATA_SIGNATURE")))
		{
			// Data that fails verification never becomes a Purchase; the listener gets -1003 and
			// null.
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,"Purchase signature not verified"),null);
		}
		else
		{
			try
			{
				// Even verified data can lack productId or purchaseToken; the constructor's
				// exception is then reported as -1003.
				listener.onIabPurchaseFinished(new IabResult(response,"Purchase"),new Purchase(purchaseData));
			}
			catch(Exception e)
			{
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,e.toString()),null);
			}
		}
		return true;
	}

	private static IabResult notSetUp()
	{
		return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,"Billing is not set up");
	}

	/**
	 * Checks the store's SHA1withRSA signature of the purchase data against the public key.
	 */
	private boolean verifyPurchase(String purchaseData, String signature)
	{
		try
		{
			// The key is decoded and parsed on every call. A key that fails either step makes
			// every purchase fail verification.
			byte[] key=Base64.decode(mSignatureBase64,Base64.DEFAULT);
			Signature verifier=Signature.getInstance("SHA1withRSA");
			verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key)));
			verifier.update(purchaseData.getBytes("UTF-8"));
			return verifier.verify(Base64.decode(signature,Base64.DEFAULT));
		}
		catch(Exception e)
		{
			// Any exception, including one from null or malformed data or signature, ends in false
			// rather than propagating.
			Log.w(TAG,"Purchase signature not verified: "+e);
			return false;
		}
	}
}

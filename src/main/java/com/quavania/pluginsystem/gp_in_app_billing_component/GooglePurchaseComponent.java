/*
 * Bridges Google Play in-app billing to the host through IabHelper. Registration builds the helper
 * from a key string resource and starts setup; on success it queries the inventory asynchronously.
 * Only a successful query marks the component ready, stores the owned items and sends
 * "RestoreComplete". The static plugin_ methods read componentInstance, so registerComponent must
 * run first. Purchase results arrive through onActivityResult and mPurchaseFinishedListener, and
 * consumable items are then consumed through mConsumeFinishedListener, with outcomes sent to the
 * host as string messages.
 */
package com.quavania.pluginsystem.gp_in_app_billing_component;

import android.content.Intent;
import android.util.Log;

import com.quavania.basecomponents.BaseComponentClass;
import com.quavania.pluginsystem.gp_in_app_billing_component.util.IabHelper;
import com.quavania.pluginsystem.gp_in_app_billing_component.util.IabResult;
import com.quavania.pluginsystem.gp_in_app_billing_component.util.Inventory;
import com.quavania.pluginsystem.gp_in_app_billing_component.util.Purchase;

public class GooglePurchaseComponent extends BaseComponentClass {	 
	/**
	 * The request code of the purchase flow, also checked in onActivityResult.
	 */
	static final int PurchaseRequestCode = 10001;
	
	public static GooglePurchaseComponent componentInstance;
	/**
	 * Set by the two purchase entry points before a flow starts and read by
	 * mPurchaseFinishedListener to decide whether the bought item is consumed.
	 */
	public static boolean isLastPurchaseIsConsumable = false;
	static Purchase lastPurchase;
	
	Inventory purchasedList;
	IabHelper mHelper;
	/**
	 * Stays false until an inventory query succeeds; while it is false the plugin_ methods return
	 * 0 or false without reading purchasedList, which is still unset.
	 */
	boolean isPurchaseComponentFullInicialized = false;
	
	public boolean registerComponent(String objName, String methodName, Integer requairedComponentVersion) {
		if (!super.registerComponent(objName, methodName, requairedComponentVersion)) 
		{
			return false;
		}
		componentInstance = this;
		String base64EncodedPublicKey = instanceOfMainActivity.getString(R.string.base64);
    	mHelper = new IabHelper(instanceOfMainActivity, base64EncodedPublicKey);
    	mHelper.enableDebugLogging(false);

    	// Google Play listener
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
		    public void onIabSetupFinished(IabResult result) 
		    {
		    	Log.d("PluginSystem", "Setup finished.");
		        if (!result.isSuccess()) {
		            // Oh noes, there was a problem.
		            Log.i("PluginSystem", "Problem setting up in-app billing: " + result);
		            return;
		        }
		        // Hooray, IAB is fully set up. Now, let's get an inventory of stuff we own.
		        Log.d("PluginSystem", "Setup successful. Querying inventory.");
		        mHelper.queryInventoryAsync(mGotInventoryListener);
		    }
		});
		
		 return true;
	}

	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
	   public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
	   {     
	      // A failed query leaves the component not ready, so purchase calls keep returning 0, and
	      // nothing is sent to the host.
	      if (result.isFailure()) {
	    	  isPurchaseComponentFullInicialized = false;
	      }
	      else {
	    	  isPurchaseComponentFullInicialized = true;
	    	  purchasedList = inventory;
	    	  componentInstance.sendMessageDelegate.sendMessage(componentInstance.sendObjectName, componentInstance.sendMethodName, "RestoreComplete");
	      }
	   }
	};
	
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Pass on the activity result to the helper for handling
    	if (requestCode == PurchaseRequestCode)
    	{
    		// Only results carrying PurchaseRequestCode reach the helper; results with any other
    		// request code are ignored here.
    		mHelper.handleActivityResult(requestCode, resultCode, data);
    	}
    }
   
	public void onDestroy() 
	{
		if (mHelper != null) 
			mHelper.dispose();
		// Because the field is cleared after dispose, a later onDestroy skips the dispose call.
		mHelper = null;
	}
	
	public int getComponentVersion() {
		COMPONENT_VERSION = 1;
		return COMPONENT_VERSION;
	}
	
	/**
	 * Returns 0 when billing is not ready, 1 when the inventory already holds the item and no
	 * purchase starts, and 2 once a purchase flow has been posted to the UI thread; the final
	 * outcome reaches the host later as messages.
	 */
	public static int plugin_purchaseNonConcumableItem(final String purchaseBundleId) {
        int retValue;
		if (!componentInstance.isPurchaseComponentFullInicialized) {
        	return 0;
        }
        
        else if (componentInstance.purchasedList.hasPurchase(purchaseBundleId)) {
        	retValue = 1;
        }
        else {
         	isLastPurchaseIsConsumable = false;
         	Runnable purchaseQuery = new Runnable() 
         	{
		         @Override
		         public void run() 
		         {
		             componentInstance.mHelper.launchPurchaseFlow(instanceOfMainActivity, purchaseBundleId, PurchaseRequestCode, componentInstance.mPurchaseFinishedListener);  
		         }
         	};  
         	instanceOfMainActivity.runOnUiThread(purchaseQuery); 
         	retValue = 2;
        }
		 return retValue;
    }
	
	/**
	 * Returns 0 when not ready and 2 otherwise. An item already in the inventory is consumed
	 * instead of bought again, with PurchaseSuccess or PurchaseFailed coming from
	 * mConsumeFinishedListener; otherwise a purchase flow starts and the item is consumed after it
	 * completes.
	 */
	public static int plugin_purchaseConsumableItem(final String purchaseBundleId) {
        if (!componentInstance.isPurchaseComponentFullInicialized) {
        	return 0;
        }
        else 
        {
         	// Set before either path starts so that the purchase listener consumes the item once
         	// it is bought.
         	isLastPurchaseIsConsumable = true;
        	if (componentInstance.purchasedList.hasPurchase(purchaseBundleId)) {
        		Runnable consumeQuery = new Runnable() 
	        	{
			         @Override
			         public void run() 
			         {
			        	 // the item is already owned, so consume it
			        	 componentInstance.mHelper.consumeAsync(componentInstance.purchasedList.getPurchase(purchaseBundleId), componentInstance.mConsumeFinishedListener);          
			         }
	         	};  
	         	instanceOfMainActivity.runOnUiThread(consumeQuery); 
        	}
        	else {
        		componentInstance.mHelper.launchPurchaseFlow(instanceOfMainActivity, purchaseBundleId, PurchaseRequestCode, componentInstance.mPurchaseFinishedListener);
        	}
        	return 2;
        }
    }
	
	// Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
        {
            if (result.isFailure()) {
            	componentInstance.sendMessageDelegate.sendMessage(componentInstance.sendObjectName, componentInstance.sendMethodName, "PurchaseFailed");
                    return;
            }
            else 
            {
            	// Adding the purchase keeps hasPurchase current, so a non-consumable bought now
            	// makes the next plugin_purchaseNonConcumableItem call return 1.
            	purchasedList.addPurchase(purchase);
            	lastPurchase = purchase;
            	if (isLastPurchaseIsConsumable)
            	{
       				 // For consumables the SKU goes to CompletedPurchaseReceiver first, and
       				 // PurchaseSuccess is sent only after consumption succeeds, by
       				 // mConsumeFinishedListener.
       				 componentInstance.sendMessageDelegate.sendMessage(componentInstance.sendObjectName, "CompletedPurchaseReceiver", purchase.getSku());
       				 componentInstance.mHelper.consumeAsync(lastPurchase, componentInstance.mConsumeFinishedListener);    		
            	}
            	else {
            		componentInstance.sendMessageDelegate.sendMessage(componentInstance.sendObjectName, "CompletedPurchaseReceiver", purchase.getSku());
            		componentInstance.sendMessageDelegate.sendMessage(componentInstance.sendObjectName, componentInstance.sendMethodName, "PurchaseSuccess");
            	}
            }

        }
    };
    
    // Callback for when a consumption is finished
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() 
    {
        public void onConsumeFinished(Purchase purchase, IabResult result) 
        {
            if (result.isSuccess()) 
            {
            	// Erasing the SKU lets the same consumable be bought again; otherwise
            	// plugin_purchaseConsumableItem would find it owned and consume it instead of
            	// launching a purchase.
            	purchasedList.erasePurchase(purchase.getSku());
            	componentInstance.sendMessageDelegate.sendMessage(componentInstance.sendObjectName, componentInstance.sendMethodName, "PurchaseSuccess");
            }
            // handle error
            else {
            	componentInstance.sendMessageDelegate.sendMessage(componentInstance.sendObjectName, componentInstance.sendMethodName, "PurchaseFailed");
            }
        }
    };
   
	/**
	 * Answers from the cached inventory without querying Google Play, and returns false until that
	 * inventory has loaded.
	 */
	public static boolean plugin_isPurchaseExist(String purchaseBundle) { 
		if (componentInstance.isPurchaseComponentFullInicialized) {
			return componentInstance.purchasedList.hasPurchase(purchaseBundle);
		}
		else {
			return false;
		}
    }
}

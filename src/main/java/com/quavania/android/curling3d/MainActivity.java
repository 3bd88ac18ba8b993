/*
 * Bridges a Unity game to Android services: it runs the Unity player, and Unity calls its static
 * methods to buy or restore items, show dialogs, log analytics events and open a web window.
 * Results go back to Unity through UnitySendMessage, sent to the object and method names held in
 * recieverObject and recieverMethod. Static state (mainActivity, mBillingService, mHandler) is
 * filled in by onCreate, so the static entry points need the activity to have been created first.
 * A timer thread polls a pending push message and forwards it while the activity is resumed.
 * Billing callbacks arrive through an inner observer that records purchased item ids and reports
 * success or error strings.
 */
package com.quavania.android.curling3d;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.facebook.Settings;
import com.flurry.android.FlurryAgent;
import com.google.android.gcm.GCMRegistrar;
import com.quavania.billing.Consts;
import com.quavania.billing.PurchaseObserver;
import com.quavania.billing.ResponseHandler;
import com.quavania.social.FBProxy;
import com.quavania.web.WebActivity;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends UnityPlayerActivity  
{
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
		return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event){
    	return super.onKeyUp(keyCode, event);
    }
    
	/**
	 * The empty body means a back press skips the default handling, so it does not finish the
	 * activity.
	 */
	@Override
    public void onBackPressed() {
		
    }
	
    // Forwards a pending push message to Unity once the activity is active.
    private class UpdateActivityTask extends TimerTask {

        /**
         * Runs on the Timer's own thread every 500 ms. The message is copied and the shared field
         * set to empty before sending, so one push message is forwarded once. The method name is
         * always "onReceivePushMessage", whatever registerMessageReciever set.
         */
        public void run() {
        	
            // isActive is true only between onResume and onPause/onStop, so a message that arrives
            // while paused waits for the next resume. A null or empty InMessage means nothing is
            // pending.
            if (isActive && InMessage!=null && InMessage.length()!=0) {
            	String message=InMessage;
            	InMessage="";
	        	UnityPlayer.UnitySendMessage(recieverObject, "onReceivePushMessage", message);
            }
        }
    }
	public final Handler getHandler() {
		return mHandler;
	}
    public static String getInMessage()
    {
    	return InMessage;
    }
    
    public void initPlasma()
    {
    	
    }
    
    public void requestItemInformation()
    {
    	
    }
    
    public static void inicializeScoresAndAchievements()
    {
    }
    
    public static void submitScore(int score,int i,String GoogleID)
    {

    }
    
    public static void showLeaderboards()
    {

    }
    
    public static void showAchievements()
    {

    }
    
    public static void unlockAward(String ID)
    {
    	
    }
    
    public static void inicializeBurstly(String appKey)
    {

    }
    
    public static void showInterstitial(String zoneID)
    {

    }
    
    /**
     * Relies on mainActivity, which onCreate sets, as the Context for ProtectedStrings. The same
     * store is filled by onPurchaseStateChange when a purchase completes.
     */
    public static boolean checkPurchasedItem(String ItemID)
    {
    	return ProtectedStrings.Contain(mainActivity, ItemID);
    }
    
    public static void addKeyToSavedStore(String ItemID)
    {
    	ProtectedStrings.Add(mainActivity, ItemID);
    }
    
    public static void removeKeyFromSavedStore(String ItemID)
    {
    	ProtectedStrings.RemoveKey(mainActivity, ItemID);
    }
    
    public static void showBanner(String bannerPosition,String zoneID)
    {
    }
    
    public static void hideBanner(String voidString)
    {
    }
    
	public static String getToken()
	{
		// Reads the current registration id on each call rather than returning the value cached in
		// onCreate, so it picks up a registration that finished later.
		Token=GCMRegistrar.getRegistrationId(mainActivity);
		return Token;
	}
        
    public static String getPackageNameFunc()
    {
    	return mainActivity.getPackageName();
    }
    
    /**
     * Static handles set in onCreate and used by the static methods that Unity calls; calling
     * those methods before onCreate finds these null.
     */
    public static MainActivity mainActivity;
    public static BillingService mBillingService;
    PluginPurchaseObserver mPurchaseObserver;
    
	/**
	 * Target object and method for every result sent to Unity; registerMessageReciever replaces
	 * both.
	 */
	static String recieverObject = "SocialObject";
	static String recieverMethod = "onReceivePushMessage";
	public static String rateString="";
	public static boolean isRateStringSet=false;
	
	/**
	 * Created when the class is initialised, and the handler that every Unity-facing UI request is
	 * posted to.
	 */
	public static Handler mHandler=new Handler();
	private PowerManager.WakeLock wl;
	private Timer myTimer;
	/**
	 * Volatile because the timer thread reads and clears these while lifecycle methods and
	 * onCreate write them.
	 */
	public static volatile String InMessage="";
	public static volatile boolean isActive=false;
	boolean buy=false;
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
		Log.i("MyActivity", "onCreateStart");
        
        mPurchaseObserver = new PluginPurchaseObserver(mHandler);

        // Create the billing service.
        mBillingService = new BillingService();
        mBillingService.setContext(this);
        // mainActivity must be set before any static helper runs, because the observer and the
        // dialogs use it as their Context.
        mainActivity=this;
        // Register our handler for broadcast callbacks.
        ResponseHandler.register(mPurchaseObserver);

        // Check if purchases are supported.
        mBillingService.checkBillingSupported();
		
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		// FULL_WAKE_LOCK keeps the screen on and bright; it is acquired in onResume and released
		// in onPause, so each acquire is matched by one release.
		wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");
		
		///////    MESSAGE READER     /////
		
		myTimer = new Timer();
		UpdateActivityTask task=new UpdateActivityTask();
		// First run at delay 0, then every 500 ms, until onDestroy cancels the timer.
		myTimer.schedule(task,0,500);
		// The launching intent may carry a "message" extra; when it is absent this sets null,
		// which the poll task treats as nothing pending.
		InMessage=this.getIntent().getStringExtra("message");
		
		Log.i("MyActivity", "before get token");
		
		// Until the registration started below finishes, this is the empty string that
		// GCMRegistrar returns for an unregistered app.
		Token=GCMRegistrar.getRegistrationId(this);
		Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
		// Addressed to Google Services Framework: a service intent must name its package.
		registrationIntent.setPackage("com.google.android.gsf");
		//sets the app name in the intent
		registrationIntent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
		registrationIntent.putExtra("sender", "YOUR_GCM_SENDER_ID");
		startService(registrationIntent);
		Log.i("MyActivity", "after get token "+Token);
		Log.d("token",Token);
		FlurryAgent.setReportLocation(false);
		// A session that resumes within 25000 ms (25 seconds) of ending continues instead of
		// starting a new one.
		FlurryAgent.setContinueSessionMillis(25000);
		new FBProxy(this, savedInstanceState, mHandler);
    }

    // Receives billing callbacks and reports the results to Unity.
    private class PluginPurchaseObserver extends PurchaseObserver 
    {
        public PluginPurchaseObserver(Handler handler)
        {
            super(MainActivity.this, handler);
        }

        @Override
        public void onBillingSupported(boolean supported)
        {
        }

        @Override
        public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload)
        {
            Log.i("onPurchaseStateChange ",itemId);
            Log.i("onPurchaseStateChange ","isLastTransactionSuccessfull="+isLastTransactionSuccessfull+" isLastTransactionRestoring="+isLastTransactionRestoring);

            // Any state other than PURCHASED is reported to Unity as "TransactionError".
            if(purchaseState==Consts.PurchaseState.PURCHASED)
            {
	        	Log.i("onPurchaseStateChange ", "Added to store");
	        	// Records the item so later checkPurchasedItem calls return true for it.
	        	MainActivity.addKeyToSavedStore(itemId);
	            DateFormat dateformatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	            // Dates are formatted in GMT, so purchaseTime 0 gives "1970-01-01 00:00:00" on any
	            // device.
	            dateformatter.setTimeZone(TimeZone.getTimeZone("GMT"));
	            Date date=new Date(purchaseTime);
	        	// Two messages go out in order: first the date under the method name
	        	// "LastPurchaseDate", then "PurchaseComplete" on the registered method.
	        	UnityPlayer.UnitySendMessage(recieverObject,"LastPurchaseDate",dateformatter.format(date));
	        	UnityPlayer.UnitySendMessage(recieverObject,recieverMethod,"PurchaseComplete");
            }
            else
            {

            	UnityPlayer.UnitySendMessage(recieverObject,recieverMethod,"TransactionError");
            }
        }

        @Override
        public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode)
        {
        	Log.i("onRequestPurchaseResponse ",responseCode.toString());
            // Only RESULT_OK marks the request as successful; any other code sends
            // "TransactionError" at once, before any state-change callback.
            if (responseCode == Consts.ResponseCode.RESULT_OK) 
            {
        		isLastTransactionRestoring=false;
        		isLastTransactionSuccessfull=true;
            }
            else
            {
            	isLastTransactionSuccessfull=false;
            	UnityPlayer.UnitySendMessage(recieverObject,recieverMethod,"TransactionError");
            }
        }
        /**
         * Written by the request and restore callbacks and only logged in onPurchaseStateChange;
         * they do not change what that method sends.
         */
        public boolean isLastTransactionSuccessfull;
        public boolean isLastTransactionRestoring;
        @Override
        public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode)
        {
        	Log.i("onRestoreTransactionsResponse ",request.toString());
        	Log.i("onRestoreTransactionsResponse ",responseCode.toString());
            // A failed restore only clears the success flag; unlike a failed purchase request, it
            // sends nothing to Unity.
            if (responseCode == Consts.ResponseCode.RESULT_OK)
            {
                isLastTransactionRestoring=true;
                isLastTransactionSuccessfull=true;
            }
            else 
            {
                isLastTransactionSuccessfull=false;
            }
            
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops the push-message poll so the timer thread does not outlive the activity.
        myTimer.cancel();

        // Unbind or you may leak resources.
        mBillingService.unbind();
        // Pairs with the register calls in onCreate and onStart.
        ResponseHandler.unregister(mPurchaseObserver);
    }
	public static String getLanguage() {
			Locale current = Locale.getDefault();
			// Returns the lower-case ISO code, e.g. "en", not the English names such as "Russian"
			// that the dialog methods compare against.
			return current.getLanguage();
	}

	private boolean isNetworkConnectionAvailable()
	{
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network is reported as unavailable; any non-null NetworkInfo counts as
		// available.
		if (info == null)
			return false;
		return true;
	}
   
    /**
     * Changes the destination of all later replies, including billing results and dialog button
     * tags.
     */
    public static void registerMessageReciever(String name,String methodName)
	{
		recieverObject=name;
		recieverMethod=methodName;
	}
	
	private static String Token="";
	
	private static AlertDialog dialog=null;
	
	/**
	 * Returns true only when a dialog exists and is not showing, after cancelling it; in every
	 * other case it returns false and leaves the dialog alone.
	 */
	public static boolean HideDialog()
	{
		boolean result=false;
		if(dialog!=null)
		if(!dialog.isShowing())
		{
			dialog.cancel();
			result=true;
		}
			
		return result;
	}
	
	// type 0 shows a single-button dialog, type 1 a dialog with positive and negative buttons.
	public static void showDialog(final String message,final String positiveButton,final String negativeButton,final int type,final String tagMessage,final String errorTagMessage)
	{

			// The dialog is built inside a Runnable posted to mHandler rather than on the caller's
			// thread. A type other than 0 or 1 shows nothing and sends nothing.
			Runnable run2 = new Runnable() 
			{
				public void run() 
				{
					if(type==0)
					{
				
		    		// setCancelable(false) means only a button closes the dialog. This single
		    		// button is set with setNegativeButton but uses the positiveButton label, and
		    		// it sends errorTagMessage.
		    		dialog=new AlertDialog.Builder(mainActivity)
			    	   .setMessage(message)
			    	   .setCancelable(false)
			    	   .setNegativeButton(positiveButton, new DialogInterface.OnClickListener() 
			           			{
		    		   				public void onClick(DialogInterface dialog, int id) 
		    		   				{
		    		   					UnityPlayer.UnitySendMessage(recieverObject,recieverMethod,errorTagMessage);
		    		   				} 
		    		   			}).show();
					
		    		// The message TextView is looked up after show(), because the dialog's views
		    		// exist only once it is shown; the text is then centred.
		    		TextView message = (TextView)dialog.findViewById(android.R.id.message);
		    		message.setGravity(Gravity.CENTER);
					}
					if(type==1)
					{
			    		// The positive button sends tagMessage and the negative one sends
			    		// errorTagMessage, so Unity tells the two choices apart by the tag string.
			    		dialog=new AlertDialog.Builder(mainActivity)
				    	   .setMessage(message)
				    	   .setCancelable(false)
				    	   .setPositiveButton(positiveButton, new DialogInterface.OnClickListener()
			    		   {
		    		   				public void onClick(DialogInterface dialog, int id) 
		    		   				{
		    		   					UnityPlayer.UnitySendMessage(recieverObject,recieverMethod,tagMessage);
		    		   				} 
		    		   			})
		    		   			.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
		    		   				public void onClick(DialogInterface dialog, int id) {
		    		   					UnityPlayer.UnitySendMessage(recieverObject,recieverMethod,errorTagMessage);
		    		   				}
		    		   			}).show();
	
			    		TextView message = (TextView)dialog.findViewById(android.R.id.message);
			    		message.setGravity(Gravity.CENTER);
					}
				}
			};
			mHandler.post(run2);
	}
   
   public static boolean isNetworkAvailable()
   {
	   return mainActivity.isNetworkConnectionAvailable();
   }
   
   public static void restoreAllPurchasedItems()
   {
	   
		// The network is checked inside the posted Runnable, when it runs. With no network, Unity
		// gets "TransactionError" and no restore request is made; otherwise results come back
		// through onRestoreTransactionsResponse.
		Runnable run2 = new Runnable() {
			public void run() 
			{
				if(mainActivity.isNetworkConnectionAvailable())
				{
					mBillingService.restoreTransactions();
				}
				else
				{
					UnityPlayer.UnitySendMessage(recieverObject,recieverMethod,"TransactionError");
				}
			}
		};
		mHandler.post(run2);
   }
   
   public static void buyItem(final String ItemId)
   {
		Runnable run2 = new Runnable() {
			public void run() 
			{
				if(mainActivity.isNetworkConnectionAvailable())
				{
					// The second argument is an empty developer payload; the outcome comes back
					// through onRequestPurchaseResponse and then onPurchaseStateChange.
					mBillingService.requestPurchase(ItemId, "");
				}
				else
				{
					UnityPlayer.UnitySendMessage(recieverObject,recieverMethod,"TransactionError");
				}
			}
		};
		mHandler.post(run2);
	   
   }
   
   @Override
	protected void onResume()
	{
		super.onResume();
		// Uses the applicationId string resource to report the app install to Facebook on each
		// resume.
		Settings.publishInstallAsync(this, getString(R.string.applicationId));
		isActive=true;
		wl.acquire();
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		FlurryAgent.onStartSession(this, mainActivity.getResources().getString(R.string.flurry_app_id));
		// Registers the observer again on each start, in addition to the registration in onCreate.
		ResponseHandler.register(mPurchaseObserver);
		FBProxy.onStart();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		isActive=false;
		FlurryAgent.onEndSession(this);
		FBProxy.onStop();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		isActive=false;
		wl.release();
	}
	
   
    public static void message(String msg)
    {
    	Log.i("MainActivity",msg);
    }
    
    public static void openMoreGamesWindow(String url)
    {
    	FlurryAgent.logEvent("MoreGamesOpened");
    	Intent WebScreen= new Intent(mainActivity.getApplicationContext(), WebActivity.class);  
		WebScreen.putExtra("url",url);
		// Request code 1; the result comes back in onActivityResult, which dispatches on the
		// result code only.
		mainActivity.startActivityForResult(WebScreen,1);
    }
   
    public static void callFlurryEvent(String eventName)
    {
    	Log.i("MainActivity","Trying call flurry event: "+eventName);
    	FlurryAgent.logEvent(eventName);
    }
    
    public static void callFlurryEventWithParams(String eventName,String[] argumentes,String[] parameters,int count)
    {
    	Map<String,String> newMap=new HashMap<String,String>();
    	// Pairs come from index 0 to count-1 of the two parallel arrays, so count must not exceed
    	// either length. A repeated key keeps its last value, and count 0 logs the event with an
    	// empty map.
    	for(int i=0;i<count;i++)
    	{
    		newMap.put(argumentes[i], parameters[i]);
    	}
    	FlurryAgent.logEvent(eventName,newMap);
    }
    
    public static void showExitQuery(final String language)
    {
		Runnable run2 = new Runnable() {
			public void run() 
			{
				Log.i("MainActivity","Current language is "+language);
				Resources res =mainActivity.getResources();
				// English is the fallback; only an exact, case-sensitive match such as "Russian"
				// selects another array, so "russian" gets English. Index 3 holds the exit text
				// and indices 1 and 2 the button labels.
				String []messageStrings=res.getStringArray(R.array.en);
				if(language.compareTo("Russian")==0)
					messageStrings=res.getStringArray(R.array.ru);
				else if(language.compareTo("German")==0)
					messageStrings=res.getStringArray(R.array.de);
				else if(language.compareTo("Spanish")==0)
					messageStrings=res.getStringArray(R.array.es);
				else if(language.compareTo("Italian")==0)
					messageStrings=res.getStringArray(R.array.it);
				else if(language.compareTo("French")==0)
					messageStrings=res.getStringArray(R.array.fr);
				else if(language.compareTo("Japanese")==0)
					messageStrings=res.getStringArray(R.array.ja);
				else if(language.compareTo("Chinese")==0)
					messageStrings=res.getStringArray(R.array.zh);
				else if(language.compareTo("Korean")==0)
					messageStrings=res.getStringArray(R.array.ko);
					// The negative button has no listener, so choosing it only closes the dialog;
					// only the positive choice sends "NeedExitProgram".
					new AlertDialog.Builder(mainActivity)
					.setMessage(messageStrings[3])
					.setPositiveButton(messageStrings[1], new DialogInterface.OnClickListener() {
						   public void onClick(DialogInterface dialog, int id) {
							   UnityPlayer.UnitySendMessage(recieverObject,recieverMethod,"NeedExitProgram");
						   }
					   })
					   .setNegativeButton(messageStrings[2], null)
					   .show();
		   }
		};
		mHandler.post(run2);
    }
    
    public static void setRateLink(String rateStringIn)
    {
    	// Once called, the given link replaces the store URL that showRateQuery would otherwise
    	// build.
    	isRateStringSet=true;
    	rateString=rateStringIn;
    	Log.d("unity","Rate String Setted");
    }
    
    public static void showRateQuery(final String language)
    {
	   Runnable run2 = new Runnable() {
			public void run() 
			{
				Resources res =mainActivity.getResources();
				// Uses the same language choice as showExitQuery; index 4 holds the rate prompt,
				// so each language array needs at least five entries.
				String []messageStrings=res.getStringArray(R.array.en);
				if(language.compareTo("Russian")==0)
					messageStrings=res.getStringArray(R.array.ru);
				else if(language.compareTo("German")==0)
					messageStrings=res.getStringArray(R.array.de);
				else if(language.compareTo("Spanish")==0)
					messageStrings=res.getStringArray(R.array.es);
				else if(language.compareTo("Italian")==0)
					messageStrings=res.getStringArray(R.array.it);
				else if(language.compareTo("French")==0)
					messageStrings=res.getStringArray(R.array.fr);
				else if(language.compareTo("Japanese")==0)
					messageStrings=res.getStringArray(R.array.ja);
				else if(language.compareTo("Chinese")==0)
					messageStrings=res.getStringArray(R.array.zh);
				else if(language.compareTo("Korean")==0)
					messageStrings=res.getStringArray(R.array.ko);
				new AlertDialog.Builder(mainActivity)
				.setMessage(messageStrings[4])
				.setPositiveButton(messageStrings[1], new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int id) {
					   	// "RateOk" is sent before the store is opened.
					   	UnityPlayer.UnitySendMessage(recieverObject,recieverMethod,"RateOk");
					    String rateUrl="";
					    if(!isRateStringSet)
					    {
					    	if(mainActivity.getPackageName().contains("amazon"))
					    	{
					    		rateUrl="http://www.amazon.com/gp/mas/dl/android?p="+mainActivity.getPackageName();
					    	}
					    	else
					    	{
					    		rateUrl="market://details?id="+mainActivity.getPackageName()+"#rate";
					    	}
					    }
					    else
					    {
					    	rateUrl=rateString; 
					    }
				       Intent browserIntent =new Intent(Intent.ACTION_VIEW,Uri.parse(rateUrl));
				       mainActivity.startActivity(browserIntent);
				   }
				})
				.setNegativeButton(messageStrings[2], new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int id) {
					   	UnityPlayer.UnitySendMessage(recieverObject,recieverMethod,"RateCancel");
				   }
				})
				.show();
		   }
		};
		mHandler.post(run2);
    }
    
    public static void increaseRateStatistic(String rateStatistic)
    {
    	FlurryAgent.logEvent("RateLinkOpened");
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Dispatch depends only on resultCode: RESULT_OK (-1) and RESULT_CANCELED (0) go to
    	// FBProxy whatever the request, and 2 and 3 are reported to Unity as the web window
    	// closing or failing. Any other code is ignored.
    	if(resultCode==RESULT_OK || resultCode==RESULT_CANCELED)
    	{
    		FBProxy.onActivityResult(requestCode, resultCode, data);
    	}
    	else if(resultCode==2)
    	{
    		UnityPlayer.UnitySendMessage(recieverObject, recieverMethod, "WebWindowClosed");
    	}
    	else if(resultCode==3)
    	{
    		UnityPlayer.UnitySendMessage(recieverObject, recieverMethod, "WebWindowError");
    	}
    }
    
    @Override
    protected void onSaveInstanceState(Bundle bundle)
    {
    	super.onSaveInstanceState(bundle);
    	// Lets FBProxy add its own state to the bundle, which it gets back through the
    	// savedInstanceState passed to it in onCreate.
    	FBProxy.onSaveInstanceState(bundle);
    }

	public static void promptForStatisticReset(final String language)  
	{
		Runnable run2 = new Runnable() {
			public void run() 
			{
				Resources res =mainActivity.getResources();
				// Index 0 holds the reset prompt; the negative button only closes the dialog, and
				// only the positive choice sends "NeedResetStatistic".
				String []messageStrings=res.getStringArray(R.array.en);
				if(language.compareTo("Russian")==0)
					messageStrings=res.getStringArray(R.array.ru);
				else if(language.compareTo("German")==0)
					messageStrings=res.getStringArray(R.array.de);
				else if(language.compareTo("Spanish")==0)
					messageStrings=res.getStringArray(R.array.es);
				else if(language.compareTo("Italian")==0)
					messageStrings=res.getStringArray(R.array.it);
				else if(language.compareTo("French")==0)
					messageStrings=res.getStringArray(R.array.fr);
				else if(language.compareTo("Japanese")==0)
					messageStrings=res.getStringArray(R.array.ja);
				else if(language.compareTo("Chinese")==0)
					messageStrings=res.getStringArray(R.array.zh);
				else if(language.compareTo("Korean")==0)
					messageStrings=res.getStringArray(R.array.ko);
					new AlertDialog.Builder(mainActivity)
					.setMessage(messageStrings[0])
					.setPositiveButton(messageStrings[1], new DialogInterface.OnClickListener() {
						   public void onClick(DialogInterface dialog, int id) {
							   UnityPlayer.UnitySendMessage(recieverObject,recieverMethod,"NeedResetStatistic");
						   }
					   })
					.setNegativeButton(messageStrings[2], null)
					.show();
		   }
		};
		mHandler.post(run2);
	}
}

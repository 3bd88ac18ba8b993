/*
 * Signs a user in to VK through a full-screen WebView dialog and offers static helpers that call
 * the VK API with the saved token. init must run first: it sets the static parent activity and
 * Handler that every helper and nested receiver uses, and it loads any token and user id stored in
 * the "VK" preferences. login shows this dialog, whose WebViewClient checks each page start for
 * the redirect URL and stores the token it carries. request, inviteFriendDialog, postOnWallDialog
 * and showCaptchaDialog post work to the Handler, which starts a VKRequest or shows a VKDialog
 * built from an HTML raw resource, and the dialog receivers then start follow-up requests. Results
 * reach the caller as integer tags through SocialProxy.sendMessage, with the raw reply left in
 * vkLastMessage.
 */
package com.quavania.social;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quavania.android.curling3d.MainActivity;
import com.quavania.android.curling3d.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VKProxy extends Dialog {

	/**
	 * Assigned by init; the static helpers, readTextFromResource and the receivers dereference
	 * them, so init must come before any of them.
	 */
	static MainActivity parent;
    static Handler mHandler;

    /**
     * Loaded from preferences by init, replaced by parseUrl after a successful sign-in, and set to
     * null by logout.
     */
    public static String vkAccessToken;
    public static String vkUserId;
    /**
     * A boxed Boolean, so it stays null until init, parseUrl or logout assigns it.
     */
    public static Boolean vkConnected;
    public static int tag;
    public static int errorTag;
    /**
     * Set by RequestResponse before the tag is sent, so a listener that handles the tag can read
     * the matching reply here.
     */
    public static String vkLastMessage;
    /**
     * Status tags sent through SocialProxy.sendMessage: VK_LOGIN for a stored or fresh token,
     * VK_LOGINERROR when sign-in fails, VK_LOGOUT after logout, VK_ERROR when the close image is
     * tapped.
     */
    public static byte VK_ERROR = 10;
    public static byte VK_LOGIN = 11;
    public static byte VK_LOGOUTING = 12;
    public static byte VK_LOGOUT = 13;
    public static byte VK_LOGINERROR = 31;
    public static String vkAppId;
    public static String url;

    static final float[] DIMENSIONS_DIFF_LANDSCAPE = {20, 60};
    static final float[] DIMENSIONS_DIFF_PORTRAIT = {40, 60};
    static final FrameLayout.LayoutParams FILL =
        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
    static final int MARGIN = 4;
    static final int PADDING = 2;
    static final String DISPLAY_STRING = "touch";
    static final String FB_ICON = "icon.png";
    /**
     * Sent URL-encoded as redirect_uri and matched by prefix in parseUrl, so both uses must stay
     * the same string.
     */
    public static String REDIRECT_URL = "https://oauth.vk.com/blank.html";
    static final int FB_BLUE = 0xFF6D84B4;
    /**
     * Built once in the constructor and loaded by setUpWebView during onCreate.
     */
    private String mUrl;
    private WebView mWebView;
    private FrameLayout mContent;
    private ProgressDialog mIndicator;
    private ImageView mCrossImage;

    public VKProxy(Context context, String AppId) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mUrl = getAuthUrl(AppId, getSettings());
    }

    /**
     * Only redirect_uri is encoded, and api_id and settings go in as given; for example, api_id
     * "123" with settings "73735" yields
     * client_id=123&display=touch&scope=73735&redirect_uri=https%3A%2F%2Foauth.vk.com%2Fblank.html&response_type=token
     * after the "?".
     */
    public static String getAuthUrl(String api_id, String settings) {
    	return new StringBuilder("https://oauth.vk.com/authorize?")
    		.append("client_id=").append(api_id).append("&")
    		.append("display=").append(DISPLAY_STRING).append("&")
    		.append("scope=").append(settings).append("&")
    		.append("redirect_uri=").append(URLEncoder.encode(REDIRECT_URL)).append("&")
    		.append("response_type=token")
    		.toString();
    }

    public static String getSettings() {
    	// permission bit mask
    	int settings = 1
    		| (1<<1)
    		| (1<<2)
    		| (1<<13)
    		| (1<<16)
    		;
    	// The OR of bits 0, 1, 2, 13 and 16 is 1+2+4+8192+65536 = 73735, sent as the decimal
    	// string "73735".
    	return Integer.toString(settings);
    }
    
	/**
	 * Keeps the URL of the request that hit a captcha along with its sid and tags. A confirmed
	 * answer re-sends that URL with the captcha suffix, and onError does nothing, so a cancelled
	 * captcha sends no tag.
	 */
	static class showCaptchaDialogReceiver implements VKDialogEvents {
	    String sid;
	    String url;
	    int tag;
	    int errorTag;
	    public showCaptchaDialogReceiver(String captchaSid, String newUrl, int newTag, int errorTag) {
	    	sid = captchaSid;
	    	url = newUrl;
	    	tag = newTag;
	    	this.errorTag = errorTag;
	    } 
	    
	    public void onSuccess(final String answer) {
	    	Log.d("vk", "send friends request");

	    	// The request is built on the Handler's thread because VKRequest's constructor calls
	    	// AsyncTask.execute right away.
	    	mHandler.post(new Runnable() {								//send async request
			    public void run() {
			    	Log.d("vk", "start request thread");
			    	new VKRequest(parent, mHandler, url, tag, errorTag, "&captcha_sid=" + sid + "&captcha_key=" + URLEncoder.encode(answer));
			    }
			});
	    }
	    public void onError(DialogError error) {
	    	
	    }
	}

	/**
	 * Receives the users.get reply for inviteFriendDialog. The static counter goes up for each new
	 * instance and down for each reply, so the invite dialog appears only for the reply that
	 * arrives while one lookup is pending. For example, with two lookups outstanding, the first
	 * reply sees 2 and shows nothing, and the second sees 1 and shows its dialog.
	 */
	static class UserRequestEvent implements VKRequest.VKRequestEvent {
	    private Handler mHandle;
	    private int tag;
	    private int errorTag;
	    private static int counter = 0;

	    public UserRequestEvent(Handler handle, int newTag, int newErrorTag) {
	        mHandle = handle;
	        tag = newTag;
	        errorTag = newErrorTag;
	        counter++;
	    }
	    /**
	     * Reads the first element of the "response" array. For
	     * {"response":[{"uid":5,"first_name":"A","last_name":"B"}]} this gives uid "5" and name "A
	     * B". An empty array makes getJSONObject(0) throw, which is caught and leaves uid empty.
	     */
	    public void callBack(String message) {
	    	Log.d("VK friend get", message);
	    	JSONObject obj;
	    	String uid = "";
	    	String name = "";
	    	String picture = "";
	    	obj = new JSONObject();
			try {
				obj = new JSONObject(message);
		    	if (obj.has("response")) {
		    		JSONArray responce = obj.getJSONArray("response");
		    		if (responce.getJSONObject(0).has("uid")) {
		    			uid = responce.getJSONObject(0).getString("uid");
		    		}
		    		if (responce.getJSONObject(0).has("first_name") && responce.getJSONObject(0).has("last_name")) {
		    			name = new StringBuilder(responce.getJSONObject(0).getString("first_name")).append(" ").append(responce.getJSONObject(0).getString("last_name")).toString();
		    		}
		    		if (responce.getJSONObject(0).has("photo_medium_rec")) {
		    			picture = responce.getJSONObject(0).getString("photo_medium_rec");
		    		}
		    	}
	    	} catch (JSONException e) {
				e.printStackTrace();
			}
	    	// An empty uid covers unparsable text, a missing "response" key and a missing "uid"
	    	// field, and each of these is reported as an error.
	    	if (uid.length() == 0) {
	    		errorBack(message);
	    		return;
	    	}
	    	final String fUid = uid;
	    	final String fName = name;
	    	final String fPicture = picture;
	    	// The receiver takes the looked-up uid, so accepting the invite sends friends.add for
	    	// this user.
	    	final inviteFriendDialogReceiver event = new inviteFriendDialogReceiver(mHandle, fUid, tag, errorTag);
	    	
	    	if(counter == 1) 
		    	mHandle.post(new Runnable() {		//show invite dialog
				    public void run() {
				    	// The photo and name come from the API reply and are HTML-escaped before
				    	// they go into the template; the button and title texts are fixed
				    	// literals.
				    	String wallPostContent = readTextFromResource(R.raw.addfriends)
				    		.replace("#ok", "пригласить")
				    		.replace("#cancel", "отмена");
				    	wallPostContent = wallPostContent.replace("#photo", TextUtils.htmlEncode(fPicture));
				    	wallPostContent = wallPostContent.replace("#name", TextUtils.htmlEncode(fName)).replace("#title", "Предложите игроку стать вашим другом").replace("#text", "");

						VKDialog inviteDialog = new VKDialog(parent, wallPostContent, event);
						inviteDialog.show();
				    }
				});
	    	// Runs whether or not the dialog was shown, balancing the constructor's increment.
	    	counter--;
	    }
	    /**
	     * VKRequest calls this with "" when the HTTP request or JSON parsing fails; it balances
	     * the counter and sends the caller's error tag.
	     */
	    public void errorBack(String message) {
	    	counter--;
	    	SocialProxy.sendMessage(errorTag);
	    }
	}

	/**
	 * Turns the invite dialog's confirmed text into a friends.add call for the stored uid, with
	 * the answer URL-encoded as the message.
	 */
	static class inviteFriendDialogReceiver implements VKDialogEvents {
        int tag;
        int errorTag;
        String friend;
        Handler mHandle;
        private VKRequest req;
        public inviteFriendDialogReceiver(Handler handle, String friendUid, int newTag, int newErrorTag) {
        	tag = newTag;
        	errorTag = newErrorTag;
        	friend = friendUid;
        	mHandle = handle;
        }
	    
	    public void onSuccess(final String answer) {
	    	if (req == null) {
	    		mHandle.post(new Runnable() {								//send async request
				    public void run() {
					    new VKRequest(parent, 										//activity
					    		mHandle, 
					    		"https://api.vk.com/method/friends.add?" 	//url
					    		+ "uid=" + URLEncoder.encode(friend) + "&"
					    		+ "text=" + URLEncoder.encode(answer) + "&"	
					    		+ "access_token=" + vkAccessToken,
					    		tag, errorTag);
				    }
	    		});
	    	}
	    }
	    
	    /**
	     * Reports a cancelled or failed invite dialog with the caller's error tag.
	     */
	    public void onError(DialogError error) {
	    	Log.d("vk dialog", "error tag");
	    	SocialProxy.sendMessage(errorTag);
	    }
	}

	/**
	 * Turns the wall-post dialog's text into a wall.post call. An empty friend uid posts to the
	 * user's own wall, and any other value adds owner_id.
	 */
	private static class postOnWallDialogReceiver implements VKDialogEvents {
        private int tag;
        private int errorTag;
        private String friend;
        private String attachment;
        public postOnWallDialogReceiver(String attach, String friendUid, int newTag, int newErrorTag) {
        	tag = newTag;
        	errorTag = newErrorTag;
        	attachment = attach;
        	friend = friendUid;
        }
	    
	    /**
	     * For example, friend "42", answer "hi there" and attachment "photo1_2" give
	     * wall.post?message=hi+there&attachments=photo1_2&owner_id=42&access_token=….
	     */
	    public void onSuccess(String answer) {
	    	if (!"".equals(friend))
	    		friend = "&owner_id=" + URLEncoder.encode(friend);
		    new VKRequest(parent, mHandler, 
		    		"https://api.vk.com/method/wall.post?"
		    		+ "message=" + URLEncoder.encode(answer) + "&"
		    		+ "attachments=" + URLEncoder.encode(attachment)
		    		+ friend + "&"
		    		+ "access_token=" + vkAccessToken,
		    		tag, errorTag);
	    }
	    
	    public void onError(DialogError error) {
	    	SocialProxy.sendMessage(errorTag);
	    }

	}

	/**
	 * Copies the raw resource byte by byte into memory and decodes it with the platform default
	 * charset. After an IOException it returns whatever was read before the failure, and it needs
	 * parent to be set by init.
	 */
	public static String readTextFromResource(int resourceID)
	{
	  InputStream raw = parent.getResources().openRawResource(resourceID);
	  ByteArrayOutputStream stream = new ByteArrayOutputStream();

	  int i;
	  try
	  {
	    i = raw.read();
	    while (i != -1)
	    {
	       stream.write(i);
	       i = raw.read();
	    }
	    raw.close();
	  }
	  catch (IOException e)
	  {
	    e.printStackTrace();
	  }
	  return stream.toString();
	}

	/**
	 * VKRequest calls this when it was built with tags instead of an event. The result is stored
	 * before the tag is sent, and on failure VKRequest passes "", which clears vkLastMessage.
	 */
	public static void RequestResponse(String result, int tag) {
		vkLastMessage = result;
		Log.v("VK", "request answer: " + result);
		SocialProxy.sendMessage(tag);
	}

	/**
	 * Throws when the token or user id is missing or empty. The token pattern needs an "&" after
	 * the value, so a token that ends the URL counts as missing.
	 */
	public static String[] parseRedirectUrl(String url) throws Exception {
	    String access_token = VKUtils.extractPattern(url, "access_token=(.*?)&");
	    String user_id = VKUtils.extractPattern(url, "user_id=(\\d*)");
	    
	    // Only whether a token was found is logged, never its value.
	    Log.i("VK", "access_token=" + (access_token == null ? null : "***"));
	    Log.i("VK", "user_id=" + user_id);
	    
	    if ( user_id == null || user_id.length() == 0 || 
	         access_token == null || access_token.length() == 0 ) {
	            throw new Exception("Failed to parse redirect url "+url);
	    }
	    return new String[] { access_token, user_id };
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The client shows this indicator on every page start and dismisses it on every page
        // finish.
        mIndicator = new ProgressDialog(getContext());
        mIndicator.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mIndicator.setMessage("Loading...");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContent = new FrameLayout(getContext());

        /* Create the 'x' image, but don't add to the mContent layout yet
         * at this point, we only need to know its drawable width and height 
         * to place the webview
         */
        createCrossImage(); 
        
        /* Now we know 'x' drawable width and height, 
    	 * layout the webview and add it the mContent layout
    	 */
        int crossWidth = mCrossImage.getDrawable().getIntrinsicWidth();
        // Half the close image's width becomes the padding on all four sides of the WebView
        // container; a 48-pixel drawable gives 24 pixels of padding.
        setUpWebView(crossWidth / 2);

        /* Finally add the 'x' image to the mContent layout and
         * add mContent to the Dialog view stack 
         */
        mContent.addView(mCrossImage, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addContentView(mContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
    }

    private void createCrossImage() {
        mCrossImage = new ImageView(getContext());
        // Dismiss the dialog when user click on the 'x'
        mCrossImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                // Sends VK_ERROR so the caller learns that the user abandoned sign-in.
                SocialProxy.sendMessage(VK_ERROR);
            }
        });
        Drawable crossDrawable = getContext().getResources().getDrawable(R.drawable.close);
        mCrossImage.setImageDrawable(crossDrawable);
        /* 'x' should not be visible while webview is loading
         * make it visible only after webview has fully loaded
        */
        mCrossImage.setVisibility(View.INVISIBLE);
    }
    
    /**
     * JavaScript is enabled for the VK login page and for the sizing script that onPageFinished
     * injects. The WebView stays invisible until that first page finishes.
     */
    private void setUpWebView(int margin) {
        LinearLayout webViewContainer = new LinearLayout(getContext());
        mWebView = new WebView(getContext());
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setWebViewClient(new vkLoginWebViewClient());

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(mUrl);
        mWebView.setLayoutParams(FILL); 
        mWebView.setVisibility(View.INVISIBLE);
        webViewContainer.setPadding(margin, margin, margin, margin); 
        webViewContainer.addView(mWebView);
        mContent.addView(webViewContainer);
    }

    private class vkLoginWebViewClient extends WebViewClient {
    	
    	@Override 
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Checking at page start catches the redirect carrying the token before the blank page
            // itself renders.
            parseUrl(url);
            Log.d("VK", "URL: " + String.valueOf(url).replaceAll("access_token=[^&]*", "access_token=***"));
	        mIndicator.show();
    	}
    	
        @Override
        public void onPageFinished(WebView view, String url) {
	        mIndicator.dismiss();
	        Log.d("VK", "Downloaded, show login");

	        
	        //js-кодом настроить размеры скаченной страницы
	        int width = mWebView.getWidth();
            // Sets the page wrappers to the WebView's pixel width and the email and password
            // fields 44 pixels narrower; a width of 480 gives 480px and 436px. If an element is
            // missing, the script throws inside the page and the later lines do not run.
            mWebView.loadUrl("javascript:(function() { " 
            		+ "document.getElementById('page_wrap').style.width = '" + width +"px'; "
            		+ "document.getElementById('touch_layout').style.width = '" + width +"px'; "
            		+ "document.getElementsByName('email')[0].style.width = '" + (width-44) +"px'; "
            		+ "document.getElementsByName('pass')[0].style.width = '" + (width-44) +"px';"
            		+ "})()");
	        // The background becomes transparent and the page and close image appear only after
	        // loading, so the user never sees a half-drawn form.
	        mContent.setBackgroundColor(Color.TRANSPARENT);
	        mWebView.setVisibility(View.VISIBLE);
	        mCrossImage.setVisibility(View.VISIBLE);
        }

        /**
         * Any load error closes the dialog and reports VK_LOGINERROR.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            VKProxy.this.dismiss();
            SocialProxy.sendMessage(VK_LOGINERROR);
            Log.d("VK", "Error");
        }
    }

    /**
     * URLs that do not start with REDIRECT_URL, such as the login pages, are ignored. A redirect
     * containing "error=" reports VK_LOGINERROR. A redirect that parses stores the token, reports
     * VK_LOGIN and closes the dialog. A parse exception closes the dialog, reports VK_LOGINERROR
     * and marks the user disconnected.
     */
    private void parseUrl(String url) {
        try {		            
            if(url == null)
            	return;
            if(url.startsWith(REDIRECT_URL)) {
	            boolean isAllReseived = false;
	            if(!url.contains("error=")) {										//We succesfully finished the connection procedure
		            /*
		            * Получить урл и из него извлечь данные пользователя
		            */
	            	String[] auth = parseRedirectUrl(url);
	            	vkAccessToken = auth[0];
	            	vkUserId = auth[1];
	            	
	            	if (vkAccessToken != null) {
	            		// Writes to the same "VK" preferences file that init reads and logout
	            		// clears, and commit writes it before VK_LOGIN is sent.
	            		SharedPreferences settings = MainActivity.mainActivity.getSharedPreferences("VK", Context.MODE_PRIVATE);
	            		SharedPreferences.Editor editor = settings.edit();
	            		vkConnected = true;
	            		editor.putString("token", vkAccessToken);
	            		editor.putString("userid", vkUserId);
	            		editor.commit();
	            		isAllReseived = true;
	            	}
	            }
	            if (isAllReseived) {
	            	SocialProxy.sendMessage(VK_LOGIN);
	            }
	            else SocialProxy.sendMessage(VK_LOGINERROR);
	            dismiss();
            }
        } catch (Exception e) {
        	dismiss();
            SocialProxy.sendMessage(VK_LOGINERROR);
            vkConnected = false;
        }
    }

	/**
	 * Sends VK_LOGIN at once if any stored token exists, and otherwise VK_LOGINERROR. The token is
	 * only checked for presence; nothing here confirms that VK still accepts it.
	 */
	public static void init(String AppId, MainActivity parentActivity, Handler handle) {
		parent = parentActivity;
	    SharedPreferences settings = parentActivity.getSharedPreferences("VK", Context.MODE_PRIVATE);
	    vkAccessToken = settings.getString("token", null);
	    vkUserId = settings.getString("userid", null);
	    mHandler = handle;
	    vkAppId = AppId;
	    vkConnected = (vkAccessToken != null);
	    if (vkConnected)
	    	SocialProxy.sendMessage(VK_LOGIN);
	    else SocialProxy.sendMessage(VK_LOGINERROR);
	}

	/**
	 * The dialog is built and shown on the Handler's thread, using the app id saved by init.
	 */
	public static void login(final MainActivity Parent) {
	    mHandler.post(new Runnable() {

	        public void run() {
	        	VKProxy login = new VKProxy(Parent, vkAppId);
	        	login.show();
	        }
	    });
	}

	/**
	 * The key is a URL prefix to which the user id and token are appended. For example, key
	 * "…/friends.get?uid=" with user "77" and token "t" gives
	 * "…/friends.get?uid=77&access_token=t". A null key becomes the text "null". The reply comes
	 * back through RequestResponse with newTag or newErrorTag.
	 */
	public static void request(String key, final int newTag, final int newErrorTag) {
		tag = newTag;
		errorTag = newErrorTag;
		url = new StringBuilder(String.valueOf(key)).append(vkUserId).append("&access_token=").append(vkAccessToken).toString();
		final String lUrl = url;
		Log.v("VK", "request sended: " + String.valueOf(key) + vkUserId);		
		mHandler.post(new Runnable() {		//start new request
		    public void run() {
		    	new VKRequest(parent, mHandler, lUrl, newTag, newErrorTag);
		    }
		});
	}

	/**
	 * An empty friendUid selects the user's own wall and its title, and any other value selects a
	 * friend's wall. The receiver is created here, and the dialog is built later on the Handler's
	 * thread.
	 */
	public static void postOnWallDialog(String attachment, final String friendUid, int tag, int errorTag) {
        final postOnWallDialogReceiver event = new postOnWallDialogReceiver(attachment, friendUid, tag, errorTag);
	
		mHandler.post(new Runnable() {		//show wall post dialog
		    public void run() {
		    	String wallPostContent = readTextFromResource(R.raw.wallpost)
		    			.replace("#ok", "Post")
		    			.replace("#cancel", "Cancel");
		    	if (!"".equals(friendUid))
		    		wallPostContent = wallPostContent.replace("#title", "Написать на стене друга");
		    	else wallPostContent = wallPostContent.replace("#title", "Написать на вашей стене");
		    	wallPostContent = wallPostContent.replace("#text", "");

				VKDialog wallPostDialog = new VKDialog(parent, wallPostContent, event);
				wallPostDialog.show();
		    }
		});
	}


	/**
	 * VKRequest's worker thread calls this whenever a reply holds an "error" object, passing its
	 * URL without any captcha suffix. Posting to the Handler moves the dialog off that worker
	 * thread. The captcha image URL is HTML-escaped into the template. The original request still
	 * delivers the error reply to its own callback.
	 */
	public static void showCaptchaDialog(String Url, String Sid, 
			final String captchaImage, int newTag, final int errorTag) {
        final showCaptchaDialogReceiver event = new showCaptchaDialogReceiver(Sid, Url, newTag, errorTag);
	
		mHandler.post(new Runnable() {		//show captcha dialog
		    public void run() {
		    	String captchaContent = readTextFromResource(R.raw.captcha)
		    			.replace("#captcha", TextUtils.htmlEncode(captchaImage))
		    			.replace("#ok", "ок")
		    			.replace("#cancel", "отмена")
		    			.replace("#title", "Необходимо ввести капчу")
		    			.replace("#text", "");

				VKDialog captchaDialog = new VKDialog(parent, captchaContent, event);
				captchaDialog.show();
		    }
		});
	}

	/**
	 * Starts the invite flow: users.get for friendUid goes to UserRequestEvent, which shows the
	 * invite dialog, and the dialog's receiver then sends friends.add. friendUid is placed in the
	 * URL unencoded, and the event constructor has already raised the pending counter before the
	 * request is posted.
	 */
	public static void inviteFriendDialog(String friendUid, int tag, int errorTag) {
        final UserRequestEvent event = new UserRequestEvent(mHandler, tag, errorTag);
        final String lUrl = "https://api.vk.com/method/users.get?"
        	    		+ "fields=uid,screen_name,first_name,last_name,sex,bdate,country," + "photo,photo_medium_rec" + "&"
        	    		+ "uids=" + friendUid + "&"
        	    		+ "access_token=" + vkAccessToken;

		    mHandler.post(new Runnable() {								//send async request
			    public void run() {
					new VKRequest(parent, mHandler, lUrl, event);
			    }
			});

	}
	
	
	/**
	 * Putting null removes the stored keys, so a later init reports VK_LOGINERROR. Removing all
	 * WebView cookies keeps the next login dialog from reusing the VK web session, and
	 * CookieSyncManager is created first because older platforms require it before CookieManager
	 * is used.
	 */
	public static void logout(MainActivity Parent) {
		SharedPreferences settings = MainActivity.mainActivity.getSharedPreferences("VK", Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
		editor.putString("token", null);
		editor.putString("userid", null);
		editor.commit();
		vkAccessToken = null;
		vkUserId = null;
		vkConnected = false;
		CookieSyncManager.createInstance(Parent);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
		SocialProxy.sendMessage(VK_LOGOUT);
	}
}

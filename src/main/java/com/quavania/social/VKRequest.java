package com.quavania.social;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.quavania.android.curling3d.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Transfer parametres to SocialProxy variables and send notification to activity in MessageQueue 
 */
public class VKRequest extends AsyncTask<String, String, String> {

	/**
	 * Interface for callback events inside
	 */
	public interface VKRequestEvent {
		public void callBack(String message);
		public void errorBack(String message);
	}
	
	private int tag;
	private int errorTag;
	private VKRequestEvent backEvent = null;
	private String url;
	private String captcha;
	boolean errors = false;
    public MainActivity parent;
	/**
	 * Request for VK API
	 * @param activity 		Current android activity
	 * @param handle		Handle of activity thread
	 * @param newUrl		Request URL
	 * @param newTag		Action when request successfully executed
	 * @param newErrorTag	Action when error occured
	 */
    public VKRequest(MainActivity activity, Handler handle, String newUrl, int newTag, int newErrorTag) {
    	Log.d("VK_Request", newUrl.replaceAll("access_token=[^&]*", "access_token=***"));
    	tag = newTag;
    	errorTag = newErrorTag;
    	url = newUrl;
    	captcha = "";
    	parent = activity;
        execute(url + captcha);
    }
	/**
	 * Request for VK API
	 * @param activity 		Current android activity
	 * @param handle		Handle of activity thread
	 * @param newUrl		Request URL
	 * @param newTag		Action when request successfully executed
	 * @param newErrorTag	Action when error occured
	 * @param newCaptcha	Optional Captcha URL ( "&captcha_sid=" + "&captcha_key=" )
	 */
    public VKRequest(MainActivity activity, Handler handle, String newUrl, int newTag, int newErrorTag, String newCaptcha) {
    	Log.d("VK_Request", newUrl.replaceAll("access_token=[^&]*", "access_token=***"));
    	tag = newTag;
    	errorTag = newErrorTag;
    	url = newUrl;
    	captcha = newCaptcha;
    	parent = activity;
        execute(url + captcha);
    }

	/**
	 * Request for VK API
	 * @param activity 		Current android activity
	 * @param handle		Handle of activity thread
	 * @param newUrl		Request URL
	 * @param onBackEvent	Callback event  
	 */
    public VKRequest(MainActivity activity, Handler handle, String newUrl, VKRequestEvent onBackEvent) {
    	Log.d("VK_Request", newUrl.replaceAll("access_token=[^&]*", "access_token=***"));
    	tag = -1;
    	errorTag = -1;
    	backEvent = onBackEvent;
    	url = newUrl;
    	captcha = "";
    	parent = activity;
        execute(url + captcha);
    }
    
    
    private void callBack(String result) {
    	if (tag < 0)
    		backEvent.callBack(result);
    	else VKProxy.RequestResponse(result, tag);
    }

	private void errorCallBack(String result) {
    	Log.d("Vk Error", "Cancel may be");
    	if (tag < 0) 
    		backEvent.errorBack(result);
	    else VKProxy.RequestResponse(result, errorTag);
    }

	@Override
    protected String doInBackground(String... uri) {			//start HttpClient
        HttpClient httpclient = new DefaultHttpClient();
        HttpResponse response;
        String responseString = null;
        try {
            response = httpclient.execute(new HttpGet(uri[0]));
            StatusLine statusLine = response.getStatusLine();
            if(statusLine.getStatusCode() == HttpStatus.SC_OK){
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                response.getEntity().writeTo(out);
                out.close();
                responseString = out.toString();
            } else{
            	Log.d("VK", "exception in request");
                //Closes the connection. error
                response.getEntity().getContent().close();
                throw new IOException(statusLine.getReasonPhrase());
            }
        } catch (ClientProtocolException e) {
        	errors = true;
        	Log.d("VK", "ClientProtocolException error in request");
        } catch (IOException e) {
        	Log.d("VK", "IOException error in request");
        	errors = true;
        }
        if (!errors) {
        	JSONObject obj = new JSONObject();
            try {
    			obj = new JSONObject(responseString);
    			if (obj.has("error")) {
    				String image = "";
    				String sid = "";
    				JSONObject error = obj.getJSONObject("error");
    				if (error.has("captcha_sid")) {
    					Log.d("json", error.getString("captcha_sid"));
    					sid = error.getString("captcha_sid");
    				}
    				if (error.has("captcha_img") )  {
    					image = error.getString("captcha_img");
    					Log.d("json", error.getString("captcha_img"));
    				}
    				VKProxy.showCaptchaDialog(url, sid, image, tag, errorTag);
    			}
    		} catch (JSONException e) {
    			e.printStackTrace();
    			errors = true;
    		}
        }
        return responseString;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (!errors) {
        	callBack(result);
        } else errorCallBack("");
    }
}

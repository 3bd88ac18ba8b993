/*
 * Static entry points that the Unity side calls for Facebook and VKontakte, each forwarding to
 * FBProxy or VKProxy with MainActivity's static activity and handler. sendMessage carries results
 * back, calling UnityPlayer.UnitySendMessage with the registered object and method names and the
 * code as a decimal string.
 */
package com.quavania.social;

import android.util.Log;

import com.quavania.android.curling3d.MainActivity;
import com.unity3d.player.UnityPlayer;

public class SocialProxy 
{
	/**
	 * Messages go to these names until registerReciever replaces them, so it should be called
	 * before any login or request.
	 */
	private static String socialRecieverObject = "Recieve_Object_Name";
	private static String socialRecieverMethod = "Recieve_Method_Name";

	public static void registerReciever(String recieverObject, String recieverMethod)
	{
		socialRecieverObject = recieverObject;
		socialRecieverMethod = recieverMethod;
	}
	
	public static void fbInit(String AppId)
	{
		FBProxy.init(AppId, MainActivity.mainActivity, MainActivity.mHandler);
	}
	
	public static void sendMessage(int Type)
	{
		Log.d("Unity mess", Integer.toString(Type));
		// Code 5, for example, arrives as the string "5", which the Unity side must parse back.
		UnityPlayer.UnitySendMessage(socialRecieverObject, socialRecieverMethod, Integer.toString(Type));
	}
	
	//Facebook methods
	public static void fbLogin()
	{
		FBProxy.login();
	}
	
	public static void fbLogout()
	{
		FBProxy.logout();
	}
	
	public static void fbFeed(String friendId, String linkParam, String descriptionParam, String nameParam, String captionParam, String pictureParam)
	{
		FBProxy.Feed(friendId, linkParam, descriptionParam, nameParam, captionParam, pictureParam);
	}
	
	public static void fbInviteFriend(String userId)
	{
		FBProxy.InviteFriend(userId);
	}
	
	public static void fbRequest(String key, int tag, int errorTag)
	{
		FBProxy.request(key, tag, errorTag);
	}
	
	public static String fbGetMessage()
	{
		return FBProxy.getMessage();
	}
	
	public static boolean fbIsConnected()
	{
		return FBProxy.GetConnectionState();
	}
	
	//VKontakte methods
	public static void vkInit(String AppId)
	{
		VKProxy.init(AppId, MainActivity.mainActivity, MainActivity.mHandler);
	}
	
	public static void vkLogin()
	{
		VKProxy.login(MainActivity.mainActivity);
	}
	
	public static void vkLogout()
	{
		VKProxy.logout(MainActivity.mainActivity);
	}
	
	public static void vkRequest(String key, int tag, int errorTag)
	{
		VKProxy.request(key, tag, errorTag);
	}
	
	public static void vkPostOnWall(String attachment, int tag, int errorTag)
	{
		// Passes an empty friend uid, where vkPostOnFriendWall passes the given one.
		VKProxy.postOnWallDialog(attachment, "", tag, errorTag);
	}
	
	public static void vkPostOnFriendWall(String friendUid, String attachment, int tag, int errorTag)
	{
		VKProxy.postOnWallDialog(attachment, friendUid, tag, errorTag);
	}
	
	public static void vkInviteFriend(String userId, int tag, int errorTag)
	{
		VKProxy.inviteFriendDialog(userId, tag, errorTag);
	}
	
	public static String vkGetMessage()
	{
		// Reads VKProxy's static fields directly, so each value is whatever VKProxy last set.
		return VKProxy.vkLastMessage;
	}
	
	public static boolean vkIsConnected()
	{
		return VKProxy.vkConnected;
	}
}

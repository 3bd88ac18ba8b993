package com.quavania.basecomponents;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.lordjoe.csharp.Delegator;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for plugin components. MainActivity forwards each lifecycle callback to every
 * registered instance, always after its own super call.
 */
public class BaseComponentClass {
	
	/**
	 * This is an instance field. registerComponent compares the caller's version with
	 * getComponentVersion.
	 */
	public int COMPONENT_VERSION = 1;
	
	/**
	 * Метод возращает текущую версию компонента
	 * @return версия компонента
	 */
	public int getComponentVersion()
	{
		return COMPONENT_VERSION;
	}
	
	/**
	 * Имя приложения
	 */
	public static String appName;
	
	/**
	 * Id иконки приложения
	 */
	public static int appIconId;
	
	public static interface IGetMainActivityHandler{
		Handler getHandler();
	}
	
	public static interface ISendUnityMessage{
		void sendMessage(String unityObject, String unityMethod, String message);
	}
	/**
	 * Activity основного класса
	 */
	public static Activity instanceOfMainActivity;
	
	/**
	 * Наследуемые компоненты
	 */
	public static List<BaseComponentClass> registredComponents = new ArrayList<BaseComponentClass>();
	
	/**
	 * This builds ISendUnityMessage delegates. registerComponent binds them by method name to
	 * MainActivity.sendMessageToUnity.
	 */
	public static final Delegator sendMessageBuilder = new Delegator(ISendUnityMessage.class);
	
	public static final Delegator getHandlerBuilder = new Delegator(IGetMainActivityHandler.class);
	
	/**
	 * Метод регистрации компонента
	 * @param objName имя Game Object Unity Hierarchy
	 * @param methodName имя метода для посылки сообщения из Android в Unity
	 * @param compVersion Версия компонента, которая используется в игре
	 * @return true, если версия компонента совпала и он зарегистрирован
	 */
	public boolean registerComponent(String objName, String methodName, Integer compVersion)
	{
		// compVersion is unboxed here, so null throws NullPointerException. On a mismatch nothing
		// is registered and no field is set.
		if (compVersion != getComponentVersion())
		{
			return false;
		}
		else
		{
			// Duplicates are not checked. Registering the same instance twice means it receives
			// every lifecycle call twice.
			registredComponents.add(this);
			sendObjectName = objName;
			sendMethodName = methodName;
			// instanceOfMainActivity must already be set by MainActivity.onCreate before this
			// runs. The method names must match MainActivity's methods exactly.
			sendMessageDelegate = (ISendUnityMessage)sendMessageBuilder.build(BaseComponentClass.instanceOfMainActivity,
					"sendMessageToUnity");
			getHandlerDelegate = (IGetMainActivityHandler)getHandlerBuilder.build(BaseComponentClass.instanceOfMainActivity, 
					"getHandler");
			return true;
		}
	}
	
	/**
	 * This stays null until registerComponent succeeds.
	 */
	public IGetMainActivityHandler getHandlerDelegate;
	
	public ISendUnityMessage sendMessageDelegate;
	
	public String sendObjectName;
	
	public String sendMethodName;
	
	/**
	 * Уничтожение компонента. Будет вызвано после onDestroy() основного класса
	 */
	public void onDestroy()
	{
		// defaultMethod, don't remove this line
	}
	
	/**
	 * Остановка компонента. Будет вызвано после onStop() основного класса
	 */
	public void onStop()
	{
		// defaultMethod, don't remove this line
	}
	
	/**
	 * Запуск компонента. Будет вызвано после onStart() основного класса
	 */
	public void onStart()
	{
		// defaultMethod, don't remove this line
	}
	
	/**
	 * Продолжение работы компонента. Будет вызвано после onResume(); основного класса
	 */
	public void onResume()
	{
		// defaultMethod, don't remove this line
	}
	
	/**
	 * Приостановка работы программы. Будет вызвано после onPause() основного класса
	 */
	public void onPause()
	{
		// defaultMethod, don't remove this line
	}
	
	/**
	 *  Обработка результатов Activity. Будет вызвано после onActivityResult() основного класса
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// defaultMethod, don't remove this line
	}
	
	/**
	 *  Сохранение состояния. Будет вызвано после onSaveInstanceState() основного класса
	 */
	public void onSaveInstanceState(Bundle outState)
	{
		// defaultMethod, don't remove this line
	}
	
	

}

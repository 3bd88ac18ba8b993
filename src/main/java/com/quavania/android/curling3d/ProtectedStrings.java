/*
 * Keeps a set of distinct strings in a private app file and caches them in a static list. Add,
 * Contain and RemoveKey load the file on first use, then work on the cache, and each change is
 * written back whole through Save. Save writes the list as a String[] with Java object
 * serialization, and Load reads it back the same way, so both must agree on that array type.
 */
package com.quavania.android.curling3d;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class ProtectedStrings
{
	/**
	 * Null until the first Add, Contain or RemoveKey call loads it; Clear replaces it without
	 * loading.
	 */
	private static ArrayList<String> items = null;
	
	private static final String FILENAME = "bundle_prefs";
	
	public static boolean Add(Activity main, String item)
	{
		if(items == null) items = Load(main);
		// A duplicate is refused with false and the file is not touched, so each string is stored
		// at most once.
		if(items.contains(item)) return false;
		else
		{
			items.add(item);
			Save(main, items);
			return true;
		}
	}
	
	public static boolean Contain(Activity main, String item)
	{
		if(items == null) items = Load(main);
		return items.contains(item);
	}
	
	public static void RemoveKey(Activity main, String key)
	{
		if(items == null) items = Load(main);
		// indexOf finds only the first match, which is enough because Add never stores a
		// duplicate.
		int removeIndex = items.indexOf(key);
		if(removeIndex != -1)
		{
			items.remove(removeIndex);
			Save(main, items);
			Log.i("ProtectedStrings", "Key " + key + " finded and removed");
		}
		else
			Log.i("ProtectedStrings", "Key not found");
	}
	
	public static void Clear(Activity main)
	{
		items = new ArrayList<String>();
		Save(main, items);
	}
	
	private static void Save(Activity main, ArrayList<String> list)
	{
		// Copied into an array because Load casts the deserialized object to String[].
		String[] strings = new String[list.size()];
		int count = 0;
		for(String item : list)
		{
			strings[count] = item;
			count++;
		}
		FileOutputStream fos;
		// Write failures are logged and swallowed, so the cache can hold changes the file lacks.
		try
		{
			fos = main.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			fos.write(Serialize(strings));
			fos.close();
		}
		catch (FileNotFoundException e) 
		{
			Log.d("prefs", "File not found");
		}
		catch (IOException e)
		{
			Log.d("prefs", "IO exception");
		}
	}
	
	private static ArrayList<String> Load(Activity main)
	{
		ArrayList<String> stringList = new ArrayList<String>();
		stringList.add("test");
		FileInputStream fos;
		String[] strings = new String[0];
		// On any read or decode failure, including a file that holds something other than a
		// String[], strings stays an empty array and nothing from the file is added.
		try
		{
			fos = main.openFileInput(FILENAME);
			byte[] content = new byte[fos.available()];
			fos.read(content);
			fos.close();
			strings =  (String[]) Deserialize(content);
		}
		catch (FileNotFoundException e) 
		{
			Log.d("prefs", "File not found");
		}
		catch (IOException e)
		{
			Log.d("prefs", "IO exception");
		}
		catch(ClassNotFoundException e)
		{
			Log.d("prefs", "ClassNotFound");
		}
		catch(ClassCastException e)
		{
			Log.d("prefs", "ClassCastException");
		}
		for(int i = 0; i < strings.length; i++)
			stringList.add(strings[i]);
		return stringList;
	}
	
    private static Object Deserialize(byte[] data) throws IOException, ClassNotFoundException 
    {
		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
		Object o = ois.readObject();
		ois.close();
		return o; 
	}
    
    private static byte[] Serialize(Serializable o) throws IOException
    {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeObject(o);
		oos.close();
		return baos.toByteArray();
	}

    
}

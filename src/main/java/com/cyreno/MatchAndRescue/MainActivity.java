/*
 * Bridges a Unity game to the Leanplum SDK and to Android device services through static methods
 * the game calls, with replies sent back through UnityPlayer.UnitySendMessage. Most methods wrap
 * one Leanplum or UnityBridge call, log any exception, and return null or false on failure. In-app
 * message templates work in two phases. First, InitializeIAMTemplate turns a JSON map of default
 * values and a JSON map of type names into ActionArgs through checkJSONandAddToArgs and
 * addKeyValuesToArgs. Later, when the action fires, decodeResponceData and decodeResponceDataLoop
 * read the live values back under the same dotted names and send them to Unity as JSON. The rest
 * sets orientation, reports version, locale, audio and focus state, and runs runtime permission
 * requests through a headless fragment; all of it reads UnityPlayer.currentActivity, and the
 * static DebugMode flag gates the verbose Leanplum logging.
 */
package com.cyreno.MatchAndRescue;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.leanplum.ActionArgs;
import com.leanplum.ActionContext;
import com.leanplum.Leanplum;
import com.leanplum.UnityBridge;
import com.leanplum.Var;
import com.leanplum.callbacks.ActionCallback;
import com.leanplum.json.JsonConverter;
import com.unity3d.player.UnityPlayer;

import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Nothing here overrides an Application callback and every member is static, so onCreate and
 * onWindowFocusChanged run only when the game calls them, not when the framework does.
 */
public class MainActivity extends Application {
	/**
	 * Unity object that receives the permission results and the bundle version.
	 */
	final static String GameObject = "SocialKinesis";
	/**
	 * Unity method on GameObject that receives "Granted", "trueDenied" or "falseDenied" from the
	 * permission flow.
	 */
	final static String MethodName = "PermissionRequestCallBack";
	/**
	 * Set only through debulMode; while it is false, the Leanplum code logs only its exceptions
	 * and the ReportLPActionProcessed call.
	 */
	static boolean DebugMode =  false;
	/**
	 * Parsed and then cleared wherever an empty, mutable map of JsonConverter's own type is
	 * needed; its contents never reach any output.
	 */
	static String testSampleString= "{\"test1\":\"test2\"}";
	
	/**
	 * Passes a Play purchase to Leanplum; priceMicros is in millionths of the currency unit, so a
	 * price of 0.99 arrives as 990000. Any exception, including one thrown by the SDK, is logged
	 * and dropped, so Unity gets no failure signal.
	 */
	public static void LeanPlumTrackGooglePlayPurchase(String item ,long priceMicros, String currencyCode , String purchaseData , String dataSignature )
	{
		try
		{
			if (DebugMode) {			
				Log.i("LeanPlum", "item  =>  "+item); 
				Log.i("LeanPlum", "priceMicros  => "+priceMicros); 
				Log.i("LeanPlum", "currencyCode  =>  "+currencyCode); 
				Log.i("LeanPlum", "purchaseData  =>  "+purchaseData); 
				Log.i("LeanPlum", "dataSignature  =>  "+dataSignature); 
			}
			Leanplum.trackGooglePlayPurchase(item ,priceMicros,currencyCode,purchaseData,dataSignature); 
			if (DebugMode) {	Log.i("LeanPlum", "Tracked "); }
		}
		catch(Exception e)
		{			
			Log.i("LeanPlum", "LeanPlumTrackPurchase exception  : "+e.getMessage()); 
		}
	}
	
	/**
	 * Registers a Leanplum file variable under name with fileName as its default; a failure is
	 * only logged.
	 */
	public static void defineFile (String name, String fileName)
	{	try
		{  Var.defineFile(name, fileName); }
	
	catch(Exception e)
	{  Log.i("LeanPlum", "defineFile exception  : "+e.getMessage()); }
}
	 /**
	  * Adds one key/value pair to args, using the ActionArgs setter chosen by the type name found
	  * in jsonTypeData under the bare key. When parentKey is given, the key is prefixed with it
	  * and a dot, so "size" under parent "style" becomes "style.size". With no type name, the
	  * value is tried as an int, then a double, then kept as a string: "12" goes in as 12, "1.5"
	  * as 1.5 and "big" as "big". Returns args, or null when any step throws.
	  */
	 static ActionArgs addKeyValuesToArgs (String key , String value , Map<String, Object> jsonTypeData , ActionArgs args  , String parentKey )
	 {
		 try
		 {			 
			 // A null value becomes "" so the parse checks and string setters below always get a
			 // string; "" fails both number parses and is added as an empty string.
			 if (value == null) value = "";
			 if (DebugMode) { 
				Log.i("LeanPlum", "addKeyValuesToArgs  => key : "+key); 
				Log.i("LeanPlum", "addKeyValuesToArgs  => value : "+value); 
			}
			 String typeValue =  "";
			 // The type lookup uses the key before the parent prefix is added, so a nested key
			 // shares its type name with any top-level key of the same name.
			 if(jsonTypeData.containsKey(key))			 
			 {
				 if (DebugMode) { Log.i("LeanPlum", "jsonTypeData  has  key");  }
				 typeValue = jsonTypeData.get(key).toString();
			 }
			 if (typeValue.isEmpty())			 
			 {
				 // The int test runs first because every int string also parses as a double;
				 // without this order "7" would be stored as 7.0.
				 if (isStringInt(value)) 
				 {
					if (parentKey != null)						
					{
						key = parentKey + "." +key;					
						
					}
					 if (DebugMode) { Log.i("LeanPlum", "Int  => key : "+key+" value : "+value);   }
					 args.with(key, Integer.parseInt(value));
				 } 
				 else if (isStringDouble(value)) 
				 {  
					if (parentKey != null)						
					{
						key = parentKey + "." +key;							
						
					} 
					 if (DebugMode) { Log.i("LeanPlum", "Double  => key : "+key+" value : "+value);   }
					 args.with(key, Double.parseDouble(value));
				 } 
				 else 
				 { 
					if (parentKey != null)						
					{
						key = parentKey + "." +key;					
					}
					 if (DebugMode) { Log.i("LeanPlum", "String  => key : "+key+" value : "+value); }
					 args.with(key, value);
				 }
			  }

			 else if (typeValue.equals("Action"))			 
			 {
				 if (parentKey != null)						
				{
					key = parentKey + "." +key;			
				}
				 if (DebugMode) { Log.i("LeanPlum", "Action  => key : "+key+" value : "+value); }
				 args.withAction(key,value);
			 }
			 else if (typeValue.equals("Bool"))			 
			 {
				 if (parentKey != null)						
				{
					key = parentKey + "." +key;			
				}
				 if (DebugMode) { Log.i("LeanPlum", "Bool  => key : "+key+" value : "+value);  }
				 // Any text other than "true", in any letter case and including "", is stored as
				 // false.
				 if(value.equalsIgnoreCase("true"))
				 {  args.with(key, true);  }
				 else
				 {  args.with(key, false); }				
			 }
			 else if (typeValue.equals("File"))			 
			 {
				 if (parentKey != null)						
				{
					key = parentKey + "." +key;			
				}
				 if (DebugMode) { Log.i("LeanPlum" , "File => key : "+key+" value : "+value);  }
				 args.withFile(key, value);
			 }
			 else if (typeValue.equals("Color"))			 
			 {
				 if (parentKey != null)						
				{
					key = parentKey + "." +key;							
				} 
				 if (DebugMode) { Log.i("LeanPlum" , "Color  => key : "+key+" value : "+ hex2decimal(value) ); }
				 // The hex text is turned into an int before it is stored, e.g. "FF00" gives
				 // 65280.
				 args.withColor(key, hex2decimal(value) );
			 }
			 else
			 {				 
				if (parentKey != null)						
				{
					key = parentKey + "." +key;							
				} 
				 if (DebugMode) { Log.i("LeanPlum" , "defalult string => key : "+key+" value : "+value);   }
				 args.with(key, value);
			 }	 
		 }
 		 catch(Exception e)
  		 {
  			 Log.i("LeanPlum", "checkJSONandAddToArgs exception : "+e.getMessage());
  			 // Returning null hands a null args to the caller's next call, whose setter then
  			 // throws as well, so one failure leaves the final result null.
  			 args = null;
  		 }	 
		 return args;
	 } 
	 
		/**
		 * True only when Integer.parseInt accepts s; an out-of-range value such as "3000000000"
		 * fails here and falls through to the double test.
		 */
		static boolean isStringInt(String s)
		{
		    try
		    {
		        Integer.parseInt(s);
		        return true;
		    } 
		    catch (NumberFormatException ex)
		    {  return false; }
		}
		
		/**
		 * True whenever Double.parseDouble accepts s, which includes forms such as "1e3" and
		 * "NaN".
		 */
		static boolean isStringDouble(String s)
		{
		    try
		    {
		        Double.parseDouble(s);
		        return true;
		    } 
		    catch (NumberFormatException ex)
		    {  return false; }
		}
	 
	    /**
	     * Reads s as base-16 digits from left to right, multiplying the running value by 16 before
	     * adding each digit: "1A" gives 1*16+10 = 26. Eight digits can pass Integer.MAX_VALUE and
	     * wrap around, so "FF000000" gives a negative int with the same bits as the unsigned
	     * value.
	     */
	    static int hex2decimal(String s) {
	        String digits = "0123456789ABCDEF";
	        // Upper-casing lets both "ff" and "FF" match the digit table.
	        s = s.toUpperCase(Locale.getDefault());
	        int val = 0;
	        for (int i = 0; i < s.length(); i++) {
	            char c = s.charAt(i);
	            int d = digits.indexOf(c);
	            val = 16*val + d;
	        }
	        return val;
	    }	 

	/**
	 * Builds ActionArgs from the parsed data map, creating a new one when args is null, and passes
	 * every entry to addKeyValuesToArgs. An entry whose string form contains "=", "{" and "}" is
	 * read as a nested map written "{k=v, k2=v2}", and each of its pairs is added with the entry's
	 * key as parent. Returns null if anything throws.
	 */
	@SuppressWarnings("unchecked")
	 static ActionArgs checkJSONandAddToArgs (Map<String, Object> jsonData , Map<String, Object> jsonTypeData  , ActionArgs args)
	 {		 
		 try
		 {
			 if (args == null)
			 {  args = new ActionArgs();
			 }
			 for (String key : jsonData.keySet())
			{
				String value = jsonData.get(key).toString();
				
				 if (DebugMode) { 
					Log.i("LeanPlum", "checkJSONandAddToArgs  => key : "+key); 
					Log.i("LeanPlum", "checkJSONandAddToArgs  => value : "+value); 
				}
				 
				// Example: key "style" with value "{size=12, tint=FF}" is cut to "size=12,
				// tint=FF", split on commas into two pairs, and added as "style.size" and
				// "style.tint". A comma or "=" inside a nested value is also treated as a
				// separator.
				if(value.contains("=") && value.contains("{") && value.contains("}"))
				{
					// Takes everything after the first "{" and then drops the last character,
					// which is expected to be the closing "}".
					String valueIn  = value.substring(value.indexOf("{") + 1); 
					valueIn = valueIn.substring(0, valueIn.length() - 1);
					
					if (DebugMode) {
						Log.i("LeanPlum",  "checkJSONandAddToArgs  => value will Splitt : "+valueIn);			
					}
					
					String[] values = valueIn.split(",");					
					for (String valueInse : values)
					{
						String[] valuesIn = valueInse.split("=");
						valueIn = "";
						// A pair without "=" is added with an empty value.
						if (valuesIn.length > 1)
						{  valueIn = valuesIn[1].trim();  }	
						
						// The args returned by each call is carried into the next one, with the
						// outer key as parent.
						args = addKeyValuesToArgs(valuesIn[0].trim(), valueIn, jsonTypeData, args,key);	
					}
				}
				else
				{
					if (DebugMode) {
						Log.i("LeanPlum",  "checkJSONandAddToArgs  => value directly added : "+value);	
					}

					args = addKeyValuesToArgs(key, value, jsonTypeData, args,null);
				}
			}
		 }
 		 catch(Exception e)
  		 {
  			 Log.i("LeanPlum", "checkJSONandAddToArgs exception : "+e.getMessage());
  			 args = null;
  		 }
		
		 return args;
	 } 
	 
	/**
	 * Reads the live values of one nested map from the action context and returns them in a new
	 * map under their bare keys. Each value is looked up as parentKey + "." + key, matching the
	 * dotted names checkJSONandAddToArgs defined. The stored type name, or when that is absent the
	 * shape of the default value, picks the getter. Returns null when any lookup throws.
	 */
	@SuppressWarnings("unchecked")
	static Map<String, Object> decodeResponceDataLoop(ActionContext context , Map<String, Object> jsonData ,  Map<String, Object> jsonTypeData , String parentKey )
	{
	Map<String, Object> tempResponse = null; 
	try
	{tempResponse = JsonConverter.fromJson(testSampleString); tempResponse.clear(); 
		for (String key : jsonData.keySet())				
		{
			String typeValue =  "";
			if(jsonTypeData.containsKey(key))
			{	
				 if (DebugMode) { Log.i("LeanPlum", "Responce jsonTypeData  has  key");   }
				 typeValue = jsonTypeData.get(key).toString();
			}
			String value = jsonData.get(key).toString();
	
			
			String keyResp = parentKey+ "." +key;
			if (typeValue.isEmpty())				
			{
				if (isStringInt(value)) 
				{
					if (DebugMode) { Log.i("LeanPlum", "Responce bfr Int  => key : "+key+" value : "+value);  }
					// Whether the number comes back as an int or a double depends on the default
					// text in jsonData, not on the value the context holds now.
					tempResponse.put(key , context.numberNamed(keyResp).intValue());
					if (DebugMode) { Log.i("LeanPlum", "Responce Int  => key : "+key+" value : "+context.numberNamed(keyResp));  }
				}
				else if (isStringDouble(value)) 
				{
					if (DebugMode) { Log.i("LeanPlum", "Responce bfr Double  => key : "+key+" value : "+value);  }
					tempResponse.put(key , context.numberNamed(keyResp).doubleValue());
					if (DebugMode) { Log.i("LeanPlum", "Responce Double  => key : "+key+" value : "+context.numberNamed(keyResp));  }
				}
				else
				{
					if (DebugMode) { Log.i("LeanPlum", "Responce bfr String  => key : "+key+" value : "+value);  }
					tempResponse.put(key , context.stringNamed(keyResp));
					if (DebugMode) { Log.i("LeanPlum", "Responce String  => key : "+key+" value : "+context.stringNamed(keyResp));  }
				}
			}
			else if (typeValue.equals("Action"))
			{
				if (DebugMode) { Log.i("LeanPlum", "Responce bfr Action  => key : "+key+" value : "+value);  }
				tempResponse.put(key , context.objectNamed(keyResp));
				if (DebugMode) { Log.i("LeanPlum", "Responce Action  => key : "+key+" value : "+context.objectNamed(keyResp));  }
			}
			else if (typeValue.equals("Bool"))
			{
				if (DebugMode) { Log.i("LeanPlum", "Responce bfr Bool  => key : "+key+" value : "+value);  }
				tempResponse.put(key , context.booleanNamed(keyResp));
				if (DebugMode) { Log.i("LeanPlum", "Responce Bool  => key : "+key+" value : "+context.booleanNamed(keyResp));  }
			}
			else if (typeValue.equals("File"))
			{
				if (DebugMode) { Log.i("LeanPlum", "Responce bfr File => key : "+key+" value : "+value);  }				
				tempResponse.put(key , context.objectNamed(keyResp));
				if (DebugMode) { Log.i("LeanPlum", "Responce File  => key : "+key+" value : "+context.objectNamed(keyResp));  }
			}
			else if (typeValue.equals("Color"))
			{
				if (DebugMode) { Log.i("LeanPlum", "Responce bfr Color  => key : "+key+" value : "+value);  }				
				// Colors go back as 8 hex digits with the leading two digits moved to the end:
				// 0xFF112233 prints as "ff112233" and is sent as "112233ff", while 0x112233 prints
				// as "112233" and is padded to "00112233". Strings of length 1, 3, 5 or 7 pass
				// through unpadded.
				String color = Integer.toHexString(context.numberNamed(keyResp).intValue()); 
				if (DebugMode) { Log.i("LeanPlum", "Responce bfr edit Color  => key : "+key+" value : "+color);  }
				int collen = color.length();
				if (collen == 8 )
				{					 
					color = color.substring(2, 8) + color.substring(0, 2);
				}
				else if (collen == 6 )
				{
					color = "00"+color;
				}
				else if (collen == 4 )
				{
					color = "0000"+color;
				}
				else if (collen == 2 )
				{ 					
					color = "000000"+color;
				}
				tempResponse.put(key , color);
				if (DebugMode) { Log.i("LeanPlum", "Responce Color  => key : "+key+" value : "+color);  }
			}
			else
			{ 					
				if (DebugMode) { Log.i("LeanPlum", "Responce bfr defalult string => key : "+key+" value : "+value);  }
				tempResponse.put(key , context.stringNamed(keyResp));
				if (DebugMode) { Log.i("LeanPlum", "Responce defalult string  => key : "+key+" value : "+context.stringNamed(keyResp));  }				
			}
		}
	if (DebugMode) { Log.i("LeanPlum", "returntempResponse size : "+tempResponse.size() ); } 
	}
	catch(Exception e)
	{Log.i("LeanPlum", "decodeResponce exception : "+e.getMessage()); tempResponse = null; }				
return tempResponse;
}
	 	
 	/**
 	 * Fills tempResponse with the current value of each top-level key in jsonData, read from the
 	 * action context under the unprefixed key. Entries whose default was a nested map are rebuilt
 	 * from that default's string form and handed to decodeResponceDataLoop with the key as parent.
 	 * The action name is added under "MW_IAM_Name", and the map is returned as JSON, or null if
 	 * anything throws.
 	 */
 	static String decodeResponceData (Map<String, Object> tempResponse , ActionContext context ,  Map<String, Object> jsonData ,  Map<String, Object> jsonTypeData)
	{
 		String returnString = null;
		try
		{
			for (String key : jsonData.keySet())
			{
				String typeValue =  "";
				if(jsonTypeData.containsKey(key))
				{	
					 if (DebugMode) { Log.i("LeanPlum", "decodeResponceData Responce jsonTypeData  has  key");   }
					 typeValue = jsonTypeData.get(key).toString();
				}
				String value = jsonData.get(key).toString();
				
				if (typeValue.isEmpty())
				{
					if (isStringInt(value)) 
					{
						if (DebugMode) { Log.i("LeanPlum", "decodeResponceData Responce bfr Int  => key : "+key+" value : "+value);  }
						tempResponse.put(key , context.numberNamed(key).intValue());
						if (DebugMode) { Log.i("LeanPlum", "decodeResponceData Responce Int  => key : "+key+" value : "+context.numberNamed(key));  }
					}
					else if (isStringDouble(value)) 
					{
						if (DebugMode) { Log.i("LeanPlum", "decodeResponceData Responce bfr Double  => key : "+key+" value : "+value);  }
						tempResponse.put(key , context.numberNamed(key).doubleValue());
						if (DebugMode) { Log.i("LeanPlum", "decodeResponceData Responce Double  => key : "+key+" value : "+context.numberNamed(key));  }
					}
					else
					{				
						if (DebugMode) { 	Log.i("LeanPlum", "decodeResponceData Responce bfr String  => key : "+key+" value : "+value); 
																	Log.i("LeanPlum", "decodeResponceData Responce String  => valueIn : "+value);  }
				        // Example: the default "{a=1, b=x}" for key "box" becomes the map {a="1",
				        // b="x"}, and those strings then steer decodeResponceDataLoop to read
				        // "box.a" as an int and "box.b" as a string.
				        if(value.contains("=") && value.contains("{") && value.contains("}"))
						{	Map<String, Object> tempValue = JsonConverter.fromJson(testSampleString);
							// The start index skips the opening brace, and the end index, taken
							// from the untrimmed length, drops the closing one.
							value = value.trim().substring(1, value.length() - 1);
							
							if (DebugMode) { Log.i("LeanPlum", "decodeResponceData Responce String  => valueIn : "+value); 	}
							
							String[] values = value.split(",");
							tempValue.clear();
							for (String valueIn : values)
							{
								String[] valuesIn = valueIn.split("=");
								if (valuesIn.length > 1)
								{  tempValue.put(valuesIn[0].trim(), valuesIn[1].trim());  }
								else 
								{  tempValue.put(valuesIn[0].trim(), "");}
							}
							if (DebugMode) { Log.i("LeanPlum", "decodeResponceData Responce tempValue size : "+tempValue.size());
								}	 							
							tempValue = decodeResponceDataLoop(context , tempValue ,  jsonTypeData , key  );
							// The nested result is stored as one map value, so it serializes as a
							// JSON object inside the response.
							tempResponse.put(key ,tempValue);
							if (DebugMode) { Log.i("LeanPlum", "decodeResponceData Responce return tempValue size : "+tempValue.size());  }
						}
				        else
				        {   tempResponse.put(key , context.stringNamed(key).trim());
							if (DebugMode) { Log.i("LeanPlum", "decodeResponceData Responce String  => key : "+key+" value : "+context.stringNamed(key)); }
				        }
					}
				}
				else if (typeValue.equals("Action"))
				{
					if (DebugMode) { Log.i("LeanPlum", "decodeResponceData Responce bfr Action  => key : "+key+" value : "+value);  }
					// Action values go back as whatever objectNamed returns for the unprefixed
					// key.
					tempResponse.put(key , context.objectNamed(key));
					if (DebugMode) { Log.i("LeanPlum", "decodeResponceData Responce Action  => key : "+key+" value : "+context.objectNamed(key));  }
				}
				else if (typeValue.equals("Bool"))
				{
					if (DebugMode) { Log.i("LeanPlum", "decodeResponceData Responce bfr Bool  => key : "+key+" value : "+value);  }
					tempResponse.put(key , context.booleanNamed(key));
					if (DebugMode) { Log.i("LeanPlum", "decodeResponceData Responce Bool  => key : "+key+" value : "+context.booleanNamed(key));  }
				}
				else if (typeValue.equals("File"))
				{
					if (DebugMode) { Log.i("LeanPlum", "decodeResponceData Responce bfr File => key : "+key+" value : "+value);  }				
					tempResponse.put(key , context.objectNamed(key));
					if (DebugMode) { Log.i("LeanPlum", "decodeResponceData Responce File  => key : "+key+" value : "+context.objectNamed(key));  }
				}
				else if (typeValue.equals("Color"))
				{
					if (DebugMode) { Log.i("LeanPlum", "decodeResponceData Responce bfr Color  => key : "+key+" value : "+value);  }				
					// Same hex conversion and reordering as the color branch of
					// decodeResponceDataLoop, but read from the unprefixed key.
					String color = Integer.toHexString(context.numberNamed(key).intValue()); 
					if (DebugMode) { Log.i("LeanPlum", "decodeResponceData Responce bfr edit Color  => key : "+key+" value : "+color);  }
					int collen = color.length();
					if (collen == 8 )
					{
						color = color.substring(2, 8) + color.substring(0, 2);
					}
					else if (collen == 6 )
					{
						color = "00"+color;
					}
					else if (collen == 4 )
					{
						color = "0000"+color;
					}
					else if (collen == 2 )
					{ 					
						color = "000000"+color;
					}
					tempResponse.put(key , color);
					if (DebugMode) { Log.i("LeanPlum", "decodeResponceData Responce Color  => key : "+key+" value : "+color);  }
				}
				else
				{ 					
					if (DebugMode) { 	
											Log.i("LeanPlum", "decodeResponceData Responce bfr String  => key : "+key+" value : "+value); 
											Log.i("LeanPlum", "decodeResponceData Responce String  => valueIn : "+value);  }
					// Unknown type names get the same nested-map and string handling as untyped,
					// non-numeric values.
					if(value.contains("=") && value.contains("{") && value.contains("}"))
					{	Map<String, Object> tempValue = JsonConverter.fromJson(testSampleString);
						value = value.trim().substring(1, value.length() - 1);
						if (DebugMode) { Log.i("LeanPlum", "decodeResponceData Responce String  => valueIn : "+value); 	}
						
						String[] values = value.split(",");
						tempValue.clear();
						for (String valueIn : values)
						{
							String[] valuesIn = valueIn.split("=");
							if (valuesIn.length > 1)
							{ tempValue.put(valuesIn[0].trim(), valuesIn[1].trim());  }
							else 
							{ tempValue.put(valuesIn[0].trim(), "");}
						}
						if (DebugMode) { Log.i("LeanPlum", "decodeResponceData Responce tempValue size : "+tempValue.size()); 	}						
				
						tempValue = decodeResponceDataLoop(context , tempValue ,  jsonTypeData, key);						
						tempResponse.put(key ,tempValue);
						if (DebugMode) { Log.i("LeanPlum", "decodeResponceData Responce return tempValue size : "+tempValue.size());  }
					}
			        else
			        { tempResponse.put(key , context.stringNamed(key).trim());
						if (DebugMode) { Log.i("LeanPlum", "decodeResponceData Responce String  => key : "+key+" value : "+context.stringNamed(key)); 	}
			        }
				}
			}
			// Put last so that it overwrites any data key of the same name.
			tempResponse.put("MW_IAM_Name", context.actionName());
					
			// Serialized into one string because UnitySendMessage carries only string messages.
			returnString = JsonConverter.toJson(tempResponse);
			if (DebugMode) { Log.i("LeanPlum", "decodeResponce result : "+returnString);  }	
		}
		catch(Exception e)
		{Log.i("LeanPlum", "decodeResponce exception : "+e.getMessage());returnString = null;}

		return returnString;
	}
	
	/**
	 * Defines a Leanplum action named name of the given kind. Its argument defaults come from the
	 * JSON in data and its argument types from the JSON in typedict, e.g. data
	 * {"title":"Hi","bg":"FF00FF"} with typedict {"bg":"Color"}. Each time Leanplum triggers the
	 * action, the responder reads the live values back and sends them to Unity; failures while
	 * defining are only logged.
	 */
	@SuppressWarnings("unchecked")
	public static void InitializeIAMTemplate (final String name , String data , final String typedict , int kind)
	{
 		try
		{
 			if (DebugMode) { 	Log.i("LeanPlum", "InitializeIAMTemplate => name : " + name + " data : "+data + " typedict : "+typedict +" kind : "+kind);  }
			// Both maps are final because the responder below reads them every time the action
			// fires, long after this call has returned.
			final Map<String, Object> jsonDataStatic= JsonConverter.fromJson(data);
			final Map<String, Object> jsonTypeDataStatic= JsonConverter.fromJson(typedict);			
			ActionArgs args =  checkJSONandAddToArgs(jsonDataStatic, jsonTypeDataStatic, null);
			
			ActionCallback responder = new ActionCallback() {
				@Override
				public boolean onResponse(ActionContext context) {
					String actName = context.actionName();
					if (DebugMode) { Log.i("LeanPlum", "InitializeIAMTemplate responce => actName : " + actName);  }
					 
					// A fresh empty map is used on every trigger, so values from one trigger never
					// carry over into the next.
					Map<String, Object> tempResponse = JsonConverter.fromJson(testSampleString); tempResponse.clear();
					String  returnString =  decodeResponceData( tempResponse ,  context ,  jsonDataStatic ,  jsonTypeDataStatic);
					if (DebugMode) { Log.i("LeanPlum", "InitializeIAMTemplate decodedJson => : "+returnString);  }
					
					// Sends the JSON to the Unity object MWLeanplumManager, or null when decoding
					// failed.
					UnityPlayer.UnitySendMessage("MWLeanplumManager","MessageArrived", returnString);
					return true;
				}
			};	
		
			Leanplum.defineAction(name, kind, args, responder);
		} 
		catch(Exception e)
		{ 	Log.i("LeanPlum", "InitializeIAMTemplate exception : " + e.getMessage());    }
	}
		
	/**
	 * Only logs the flag; nothing is reported onward.
	 */
	public static void ReportLPActionProcessed (boolean isprocessed)
	{
		try
		{  Log.i("LeanPlum", "ReportLPActionProcessed => isprocessed : " + isprocessed); }
			
		catch(Exception e)
		{   Log.i("LeanPlum", "ReportLPActionProcessed exception : " + e.getMessage());	  }
	}
	
	/**
	 * Turns the DebugMode logging on or off for every method in the class.
	 */
	public static void debulMode (boolean isOn)
	{
		try
		{ DebugMode =  isOn; }
			
		catch(Exception e)
		{   Log.i("LeanPlum", "debulMode exception : " + e.getMessage());   }
	}
	
	/**
	 * Like each UnityBridge wrapper below, passes its arguments through unchanged and logs any
	 * exception instead of throwing it to the game.
	 */
	public static void registerVarCallback (String Name)
	{
 		try
		{  UnityBridge.registerVarCallback(Name); }
			
		catch(Exception e)
		{   Log.i("LeanPlum", "registerVarCallback exception : " + e.getMessage());   }
	}
	
	/**
	 * Returns null when the bridge call throws.
	 */
	public static String varNameComponents (String Name)
	{
 		String returnString = null; 
		try
		{  returnString = UnityBridge.varNameComponents(Name);  }
			
		catch(Exception e)
		{   Log.i("LeanPlum", "varNameComponents exception : " + e.getMessage());   }
		return returnString;
	}
	
	public static String fileValue (String Name)
	{
		String returnString = null; 
		try
		{
			 returnString = UnityBridge.fileValue(Name);
		}
		catch(Exception e)
		{  Log.i("LeanPlum", "fileValue exception : " + e.getMessage());  }
		return returnString;
	}
	
	public static String varValue (String Name)
	{
		String returnString = null;
		try
		{
			 returnString =  UnityBridge.varValue(Name); 
		}
		catch(Exception e)
		{ Log.i("LeanPlum", "varValue exception : " + e.getMessage());  }
		return returnString;
	}
	
	public static void setApiConnectionSettings (String hostName , String servletName , boolean sslEnabled)
	{
		try
		{ 	UnityBridge.setApiConnectionSettings(hostName, servletName, sslEnabled);  }
		catch (Exception e)
		{ Log.i("LeanPlum", "setApiConnectionSettings exception : " + e.getMessage()); }
	}
	
	public static void setSocketConnectionSettings (String hostName , int port)
	{
 		try
		{  UnityBridge.setSocketConnectionSettings(hostName, port); }
		
		catch (Exception e)
		{ Log.i("LeanPlum", "setSocketConnectionSettings exception : " + e.getMessage());  }
	}
	
	public static void setNetworkTimeout (int seconds , int downloadSeconds)
	{
		try
		{  UnityBridge.setNetworkTimeout(seconds,downloadSeconds); }
				
		catch (Exception e)
		{  Log.i("LeanPlum", "setNetworkTimeout exception : " + e.getMessage());  }
	}
	
	public static void setAppIdForDevelopmentMode (String appId , String accessKey)
	{
		try
		{ 	UnityBridge.setAppIdForDevelopmentMode(appId, accessKey);  }
				
		catch (Exception e)
		{ Log.i("LeanPlum", "setAppIdForDevelopmentMode exception : " + e.getMessage()); }
	}
	
	public static void setAppIdForProductionMode (String appId , String accessKey)
	{
		try
		{	UnityBridge.setAppIdForProductionMode(appId, accessKey); }			
		catch (Exception e)
		{ Log.i("LeanPlum", "setAppIdForProductionMode exception : " + e.getMessage());  }
	}
	
	public static void setDeviceId (String deviceId)
	{
		try
		{	UnityBridge.setDeviceId(deviceId);  }		
 		catch (Exception e)
		{  Log.i("LeanPlum", "setDeviceId exception : " + e.getMessage());  }
	}

	/**
	 * Reads the telephony device id through the current activity; returns null when the lookup
	 * throws, as it does without the phone-state permission.
	 */
	public static String getDeviceId_2()
	{
		String deviceid =null;
		try
		{
	        TelephonyManager tm = (TelephonyManager) UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
	        deviceid = tm.getDeviceId();
		}		
 		catch (Exception e)
		{  Log.i("LeanPlum", "getGcmSenderIds exception : " + e.getMessage());  }
		return deviceid;
	}	
	
	public static void setTestModeEnabled (boolean testModeEnabled)
	{
		try
		{  UnityBridge.setTestModeEnabled(testModeEnabled);  }
				
		catch (Exception e)
		{  Log.i("LeanPlum", "setTestModeEnabled exception : " + e.getMessage());  }
	}
	
	public static void setFileUploadingEnabledInDevelopmentMode (boolean enabled)
	{
		try
		{   UnityBridge.setFileUploadingEnabledInDevelopmentMode(enabled);  }
			
 		catch (Exception e)
		{  Log.i("LeanPlum", "setFileUploadingEnabledInDevelopmentMode exception : " + e.getMessage());   }
	}
	
	public static void setGcmSenderId (String senderId)
	{
		try
		{    UnityBridge.setGcmSenderId(senderId);  }
		
		catch (Exception e)
		{  Log.i("LeanPlum", "setGcmSenderId exception : " + e.getMessage());   }
	}
	
	public static void setGcmSenderIds (String senderIds)
	{
		try
		{	UnityBridge.setGcmSenderIds(senderIds); }
			
		catch (Exception e)
		{    Log.i("LeanPlum", "setGcmSenderIds exception : " + e.getMessage());   }
	}
	
	public static String getGcmSenderId ()
	{
		return "YOUR_GCM_SENDER_ID";
	}	
	
	public static void initialize (String onContentReadyMethod ,String unityVersion , String unityBuild)
	{
		try
		{		
			UnityBridge.initialize(onContentReadyMethod, unityVersion, unityBuild);
		}
		catch (Exception e)
		{    Log.i("LeanPlum", "initialize exception : " + e.getMessage());  }
	}
	
	public static void start(String callbackId , String variablesByKind)
	{
		try
		{
			UnityBridge.start(callbackId,variablesByKind);
		}
		catch (Exception e)
		{  Log.i("LeanPlum", "start exception : " + e.getMessage());  }
	}
	
	public static void track (String name, double value, String params,String event) 
	{
		try
		{    UnityBridge.track(name,value,params,event);}
		
		catch (Exception e)
		{ 	Log.i("LeanPlum", "track exception : " + e.getMessage());   }
	}
	

	
	
	public static void advanceTo (String state, String info, String args)
	{
		try
		{   UnityBridge.advanceTo(state,info,args);}
		
		catch (Exception e)
		{ 	Log.i("LeanPlum", "advanceTo exception : " + e.getMessage());   }
	}
	
	public static void setUserAttributes (String setUserId, String attributes )
	{
		try
		{	  
			UnityBridge.setUserAttributes(setUserId,attributes); }	
 		catch (Exception e)
		{	Log.i("LeanPlum", "setUserAttributes exception : " + e.getMessage()); }
	}
	
	public static void pauseState ()
	{
		try
		{	UnityBridge.pauseState(); }		
 		catch (Exception e)
		{	Log.i("LeanPlum", "pauseState exception : " + e.getMessage()); }
	}
	
	public static void resumeState ()
	{
		try
		{	UnityBridge.resumeState(); }			
		catch (Exception e)
		{	Log.i("LeanPlum", "resumeState exception : " + e.getMessage()); }
	}
	
	public static void forceContentUpdate ()
	{
		try
		{   UnityBridge.forceContentUpdate(); }		
		catch (Exception e)
		{	Log.i("LeanPlum", "forceContentUpdate exception : " + e.getMessage()); }
	}
	
	public static void forceContentUpdateWithCallback (int callbackId)
	{
 		try
		{	UnityBridge.forceContentUpdateWithCallback(callbackId);}
		
		catch (Exception e)
		{	Log.i("LeanPlum", "forceContentUpdateWithCallback exception : " + e.getMessage()); }
	}
	
	public static void defineVar (String varNameDictionary, String permittedInputTypes, String fileValue)
	{
		try
		{  UnityBridge.defineVar(varNameDictionary,permittedInputTypes,fileValue); }		
 		catch (Exception e)
		{	Log.i("LeanPlum", "defineVar exception : " + e.getMessage()); }
	}
	
	/**
	 * Returns false both when the SDK has not started and when the check throws.
	 */
	public static boolean hasStarted ()
	{
		boolean returnBool = false;
		try
		{  returnBool = UnityBridge.hasStarted(); }		
 		catch (Exception e)
		{	Log.i("LeanPlum", "hasStarted exception : " + e.getMessage()); }
		return returnBool;
	}
	
	public static boolean hasStartedAndRegisteredAsDeveloper ()
	{
		boolean returnBool = false;
		try
		{ returnBool = UnityBridge.hasStartedAndRegisteredAsDeveloper(); }		
		catch (Exception e)
		{	Log.i("LeanPlum", "hasStartedAndRegisteredAsDeveloper exception : " + e.getMessage()); }
		return returnBool;
	}
	
	public static boolean isDeveloperModeEnabled ()
	{
		boolean returnBool = false;
		try
		{returnBool = UnityBridge.isDeveloperModeEnabled(); }		
 		catch (Exception e)
		{	Log.i("LeanPlum", "isDeveloperModeEnabled exception : " + e.getMessage()); }
		return returnBool; 
	}
	
	public static String objectForKeyPath (String keyPath)
	{
		String returnString = null;
		try
		{ returnString = UnityBridge.objectForKeyPath(keyPath); }		
 		catch (Exception e)
		{	Log.i("LeanPlum", "objectForKeyPath exception : " + e.getMessage()); }
		return returnString;
	}
	
	public static String objectForKeyPathComponents (String keyPath)
	{
		String returnString = null;
		try
		{  returnString = UnityBridge.objectForKeyPathComponents(keyPath); }		
		catch (Exception e)
		{	Log.i("LeanPlum", "objectForKeyPathComponents exception : " + e.getMessage()); }
		return returnString;
	}
		

	/**
	 * Expects UnityPlayer.currentActivity to be set; savedInstanceState is not read. The three
	 * steps run in order, and any exception in the version step other than a missing package stops
	 * the country step from running.
	 */
	public static void onCreate(Bundle savedInstanceState) {
		SetOrientation();
		getApplicationBundleVersion();
		getCountryName();
	}
	/**
	 * Landscape for anything isTablet counts as a tablet, portrait otherwise, including when
	 * measuring fails.
	 */
	private static void SetOrientation() {
	    Activity mActivity = UnityPlayer.currentActivity;
	    if(isTablet(mActivity)){
	    	mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	        Log.i("Orientation", ">>>>>>>>>> Orientation changed to SCREEN_ORIENTATION_LANDSCAPE <<<<<<<<<<");
	    }
	    else{
	    	mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	        Log.i("Orientation", ">>>>>>>>>> Orientation changed to SCREEN_ORIENTATION_PORTRAIT <<<<<<<<<<");
	    }

	}	
	
	/**
	 * Computes the diagonal in inches from the pixel counts and physical dpi on each axis. For
	 * example, 1080x1920 at 420 dpi gives 2.57 by 4.57 inches and about 5.25 diagonal, so
	 * portrait; 1600x2560 at 320 dpi gives 5 by 8 inches and about 9.43, so landscape.
	 */
	private static Boolean isTablet(Activity activity) {
		Boolean tablet;
        try {
            // Compute screen size
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            double screenWidth = dm.widthPixels;
            double screenHeight = dm.heightPixels;
            double widthDpi = dm.xdpi;
            double heightDpi = dm.ydpi;
            double widthInches = screenWidth / widthDpi;
            double heightInches = screenHeight / heightDpi;
            double diagonalInches = Math.sqrt(
                    Math.pow(widthInches, 2) + Math.pow(heightInches, 2));
            Log.i("Screen", ">>>>>>>>>> Screen size (inches): "+Double.toString(diagonalInches)+" <<<<<<<<<<");
            
            if (diagonalInches > 6.1) {
                // Screen larger than 6.1 inches is considered a tablet
                tablet = true;
            } else {
                // Screen of 6.1 inches or smaller
                tablet = false;
            }
        }
        catch(Exception e){
        	// Any failure here counts as a phone.
        	tablet = false;
        }
        

        return tablet;
    }
	
	/**
	 * Sends the package's integer versionCode as a string to SocialKinesis.setAPPBundleVersion; a
	 * missing package is logged and nothing is sent.
	 */
	public static void getApplicationBundleVersion(){
		
		try {
			Log.i("versioncode", ">>>>>>>>>> In getApplicationBundleVersion <<<<<<<<<< : ");
			String packageName = UnityPlayer.currentActivity.getApplicationInfo().packageName;
			PackageManager manager = UnityPlayer.currentActivity.getPackageManager();
			PackageInfo info = manager.getPackageInfo(packageName, 0);
			String version = Integer.toString(info.versionCode);
			Log.i("versioncode", ">>>>>>>>>> versioncode <<<<<<<<<< : " + version);
			UnityPlayer.UnitySendMessage(GameObject, "setAPPBundleVersion", version);
		} catch (PackageManager.NameNotFoundException e) {
			Log.i("versioncode", "getApplicationBundleVersion exception : "+e.getMessage());
		}
	}
	
	/**
	 * Sends four messages to Unity's SoundManager: the country display name from the activity
	 * configuration, the currency display name, the language code and the full default locale
	 * string.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static void getCountryName(){
		
		String country = null;
		Locale templocale = null;
		String LanguageCode = null;
		
		Locale current = UnityPlayer.currentActivity.getResources().getConfiguration().locale;
		// getDisplayCountry gives a localized name, such as "Germany" for de_DE shown in English,
		// and "" when the locale has no country.
		country = current.getDisplayCountry();
        Log.i("country", ">>>>>>>>>> countryName <<<<<<<<<< : "+country);
        UnityPlayer.UnitySendMessage("SoundManager", "CountryCode", country);
        
        /*** SETUP CURRENCY CODE ****/
        
        templocale = Locale.getDefault();
        // The currency comes from the default locale, not the configuration locale used for the
        // country above. A locale without a country has no currency, and then none is sent.
        try {
            Currency currency = Currency.getInstance(templocale);
            // getDisplayName gives a name such as "US Dollar" rather than an ISO code.
            String currencyCode = currency.getDisplayName (templocale);
            Log.i("country", ">>>>>>>>>> currencyCode <<<<<<<<<< : "+currencyCode);
            UnityPlayer.UnitySendMessage("SoundManager", "CurrencyCode", currencyCode);
        } catch (IllegalArgumentException e) {
            Log.i("country", "getCountryName currency exception : "+e.getMessage());
        }
        
        /*** SETUP LANGUAGE CODE ***/
        LanguageCode = java.util.Locale.getDefault().getLanguage();
        // The bare language code, e.g. "en".
        UnityPlayer.UnitySendMessage("SoundManager", "LocaleLanguageCode", LanguageCode);
        // Locale.toString gives language and country joined by an underscore, e.g. "en_US".
        UnityPlayer.UnitySendMessage("SoundManager", "LocaleLanguage", templocale.toString());
        Log.i("country", ">>>>>>>>>> LanguageCode <<<<<<<<<< : "+LanguageCode);
	}
	
	 /**
	  * Always reports the pause state first; only on regaining focus does it also check for
	  * running audio services.
	  */
	 public static void onWindowFocusChanged(boolean hasFocus)
	    {
		 checkNotificationDrag(hasFocus);
		 
		 Log.i("Audio", ">>>>>>>>>> onWindowFocusChangedNew <<<<<<<<<< : "+hasFocus);
		 if(hasFocus){
			 checkAudioIsPlaying("SoundManager","setAudioStateByNative");
		 }
		 
	 }
	 /**
	  * Sends "true" to SocialKinesis.checkNotificationDragPause when focus is lost and "false"
	  * when it returns.
	  */
	 public static void checkNotificationDrag(boolean hasFocus) {
		 if(hasFocus)
		 UnityPlayer.UnitySendMessage("SocialKinesis","checkNotificationDragPause", "false");
		else
		UnityPlayer.UnitySendMessage("SocialKinesis","checkNotificationDragPause", "true");
		 
		}
	 /**
	  * The parameters shadow the static GameObject and MethodName fields. Reports "true" to
	  * GameObject.MethodName as soon as it finds a running service whose lowercased class name
	  * contains one of the three playback words and whose flags equal 3 or which runs in the
	  * foreground. Reports "false" when none is found or anything throws. Passing "log" as
	  * GameObject logs every service and scans the whole list, so a final "false" follows any
	  * "true".
	  */
	 public static void checkAudioIsPlaying(String GameObject ,String MethodName ) { 
		   
		    try {  
 			    
		    	CharSequence playbackService = "playbackservice"; 
		    	CharSequence audioPlayService = "audioplayservice";
 				CharSequence musicPlayService = "musicplayservice";
 		    	  // ACTIVITY_SERVICE is Context's constant, reachable here because the class
 		    	  // extends Application; at most 75 services are returned.
 		    	  List<ActivityManager.RunningServiceInfo> serviceInfo = ((ActivityManager) UnityPlayer.currentActivity.getSystemService(ACTIVITY_SERVICE)).getRunningServices(75);
 				  
 				 if (GameObject.equals("log"))
 				 	Log.i("Audio", ">>>>>>>>>> Service List Goes here <<<<<<<<<<");
   	           for(int j = 0; j < serviceInfo.size(); j ++){
        		  ActivityManager.RunningServiceInfo rti = serviceInfo.get(j);
        		  String tempServiceName = rti.service.getClassName().toLowerCase(Locale.getDefault());
        		  
                // Example: a service class "a.b.MusicPlayService" lowercases to contain
                // "musicplayservice" and matches if it also runs in the foreground.
                if((tempServiceName.contains(playbackService) || tempServiceName.contains(audioPlayService) || tempServiceName.contains(musicPlayService)) && (rti.flags ==  3 || rti.foreground) ){
                   UnityPlayer.UnitySendMessage(GameObject,MethodName, "true");
 				  if (!GameObject.equals("log"))
 				    return;
                }
                
                
                   if (GameObject.equals("log"))
 				    { 
                	      Log.i("Audio", "Pname : " + rti.service.getPackageName());
 						  Log.i("Audio", "Cname : " + rti.service.getClassName());
 						  Log.i("Audio", tempServiceName);
 						  Log.i("Audio", "flag : "+ rti.flags );
 				          Log.i("Audio", "foreGround : "+ rti.foreground );  
 				    }
 			   }
   	    	 UnityPlayer.UnitySendMessage(GameObject,MethodName, "false");
                
        } catch (Exception e) {
        	UnityPlayer.UnitySendMessage(GameObject,MethodName, "false");
            
       }
    } 
	
	/**
	 * True on API 23 and later, where runtime permission prompts exist; false below that or on any
	 * exception.
	 */
	public static boolean checkBuildVersion()
	{
		boolean ver = false;
		try
		{
			Log.i("Permission", "In checkBuildVersion ");
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) // runtime permissions exist only from SDK 23 (Marshmallow)
	   		{
			   Log.i("Permission", "Build.VERSION.SDK_INT < 23 (" + Build.VERSION.SDK_INT + ")");
	   		}
			else
				ver = true;
		}
		catch(Exception e)
		{}
		return ver;
	}
	
	/**
	 * Reports "Granted" at once when the permission is already held. Otherwise it adds a headless
	 * PermissionRequestFragment that shows the system prompt and reports the answer itself.
	 * permissionNumber becomes the request code matched in the result, and isnecessary decides
	 * whether a denial carries the rationale check.
	 */
	public static void AskPermissionandCheckGrant(String permissionAsked , int permissionNumber , boolean isnecessary)		
	{			    	
		try
		{	
			Log.i("Permission", "asking permission for device : " + permissionAsked);					

			// Any result other than PackageManager.PERMISSION_GRANTED takes the request path.
			int permission = UnityPlayer.currentActivity.checkCallingOrSelfPermission(permissionAsked); // gives permission PERMISSION_GRANTED ==0 or PERMISSION_DENIED == -1
			Log.i("Permission", "permission already granted : " + permission);

			if (permission == PackageManager.PERMISSION_GRANTED)
				UnityPlayer.UnitySendMessage(GameObject, MethodName, "Granted");
			else
			{

				
				final FragmentManager fragmentManager = UnityPlayer.currentActivity.getFragmentManager();
				PermissionRequestFragment request = new PermissionRequestFragment();
				request.permission = permissionAsked;
				request.permissionNumber = permissionNumber;
				request.isPermissionMandatory = isnecessary;
				request.fragmentManager = fragmentManager;
				FragmentTransaction fragmentTransaction =fragmentManager.beginTransaction();
				// Container id 0 adds the fragment without a view. Its onCreate, which runs when
				// the transaction executes, makes the request, so the fields above must be set
				// before the commit.
				fragmentTransaction.add(0, request);
				fragmentTransaction.commit();
				Log.i("Permission", "permission asked  ");				
			}			
		}
		catch (Exception e)
		{  Log.i("Permission", "AskPermissionandCheckGrant Exception   " + e.toString()); }
	}

	/**
	 * The headless fragment of AskPermissionandCheckGrant. The framework adds only public static
	 * fragment classes, so the request's values are handed in through these fields, and kept in
	 * the saved state when the activity is recreated while the dialog is up.
	 */
	public static class PermissionRequestFragment extends Fragment {
		String permission;
		int permissionNumber;
		boolean isPermissionMandatory;
		/**
		 * Used to remove the fragment once the result arrives; reset from getFragmentManager on
		 * recreation.
		 */
		FragmentManager fragmentManager;

		/**
		 * A fresh fragment asks for its single permission, with permissionNumber as the request
		 * code, as soon as the add is committed.
		 */
		@TargetApi(Build.VERSION_CODES.M)
		@Override
		public void onCreate(Bundle saveInstanceState) {
			super.onCreate(saveInstanceState);
			if (saveInstanceState != null) {
				// Recreated with the request pending: its result comes back to this fragment.
				permission = saveInstanceState.getString("permission");
				permissionNumber = saveInstanceState.getInt("permissionNumber");
				isPermissionMandatory = saveInstanceState.getBoolean("isPermissionMandatory");
				fragmentManager = getFragmentManager();
				return;
			}
			String[] permissionsToRequest = { permission }; // only one for now
			Log.i("Permission", "bfr requestPermissions");
			// Fragment.requestPermissions routes the answer to this fragment's
			// onRequestPermissionsResult, not to the activity's.
			this.requestPermissions(permissionsToRequest, permissionNumber);
			Log.i("Permission", "aftr requestPermissions");
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			outState.putString("permission", permission);
			outState.putInt("permissionNumber", permissionNumber);
			outState.putBoolean("isPermissionMandatory", isPermissionMandatory);
		}

		/**
		 * Reports "Granted", "trueDenied" or "falseDenied" to GameObject.MethodName. A
		 * non-mandatory denial always gives "trueDenied"; for a mandatory one the prefix is
		 * shouldShowRequestPermissionRationale, which is false once the user has chosen not to be
		 * asked again. An empty grantResults, as when the prompt is cancelled, counts as denied.
		 * The fragment removes itself only when the request code matches.
		 */
		@TargetApi(Build.VERSION_CODES.M)
		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions,int[] grantResults) {
			Log.i("Permission", "onRequestPermissionsResult");
			if (requestCode == permissionNumber) 
			{
			   	if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) 
			   		UnityPlayer.UnitySendMessage(GameObject, MethodName, "Granted");
			    else 
			    {
				     boolean res = true;
				     if(isPermissionMandatory)
				     {
				     res = shouldShowRequestPermissionRationale(permission);
				     }
				     Log.i("Permission", "shouldShowRequestPermissionRationale" + res);
				     // "" + res turns the boolean into "true" or "false" before "Denied" is
				     // appended.
				     UnityPlayer.UnitySendMessage(GameObject, MethodName,"" + res + "Denied");
			  	}
		   
			   FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			   fragmentTransaction.remove(this);
			   fragmentTransaction.commit();
			}

		  }
	}
}

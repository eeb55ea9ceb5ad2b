/*
 * Saves and loads the int values in the private SharedPreferences file "main", one key per slot of
 * keys, so an array index selects its key.
 */
package com.brivarix.plane;

import android.content.Context;
import android.content.SharedPreferences;

public class ScorePrefs {
	
	public static String[] keys = { 
		"version", 
		"base1",
		"base2",
		"base3",
		
		"base4",
		"base5",
		"num1", 
		"num2",
		"highScore01",
		"highScore02",
		
		"highScore03",
		"highScore04",
		"highScore05",
		"highScore06",	
		
		"starLevel01",
		"starLevel02",
		"starLevel03",
		"starLevel04",
		"starLevel05",
		"starLevel06",
		
		"num3",
		
		"jbsx",
		"maxlife"
	};
	
	SharedPreferences prefs=null;

	
	public ScorePrefs(Context context) {
		open(context);
	}
	
	public void saveValue(int index, int value){
		prefs.edit().putInt(keys[index], value).commit();
	}
	
	public void open(Context context) {
		prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
	}
	
	public void saveAll(int[] values) {
		for(int i = 0 ; i < keys.length ; i++ ) {
			// values must hold at least keys.length entries; each key is committed on its own.
			prefs.edit().putInt(keys[i], values[i]).commit();
		}
	}
	
	public int[] loadAll() {
		int[] values =new int[keys.length];
		for(int i = 0 ; i < keys.length ; i++ ) {
			// A key that was never saved reads back as -1.
			values[i] = prefs.getInt(keys[i], -1);
		}
		return values;
	}

}

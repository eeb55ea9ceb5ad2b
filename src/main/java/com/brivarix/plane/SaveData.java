/*
 * Keeps 23 saved integers in a static array backed by ScorePrefs. The constructor allocates the
 * array and loads it, setValue writes one slot through to the store, and save writes them all.
 */
package com.brivarix.plane;

import android.content.Context;

class SaveData {
	/**
	 * values is static, so every instance shares it.
	 */
	static int[] values;
	ScorePrefs store;

	public SaveData(Context context) {
		store = new ScorePrefs(context);
		values = new int[23];
		load();
	}

	public void load() {
		int[] stored = store.loadAll();
		// Slot 0 is read first because its value decides whether the other slots are copied.
		values[0] = stored[0];
		// Values are copied only when the version key exists; otherwise they stay 0.
		if (values[0] != -1) { // 非首次运行
			for (int i = 0; i < 23; i++) {
				values[i] = stored[i];
			}
		} 
	}
	
	public void setValue(int which, int value) {
		values[which] = value;	
		store.saveValue(which, values[which]);	
	}
	
	public void save(){
		store.saveAll(values);
	}

}

/*
 * Loads, unmasks and caches the game's bitmaps and text data, and derives flipped, rotated or
 * scaled copies of the bitmaps. Decoded bitmaps live in the static images array, indexed by the
 * position of their asset name in imageFileNames; prepareRotatedImage and scaleImage crop those
 * into transformedImages and scaledImages through one shared static Matrix. Text loaders read raw
 * resources, app-private files or external storage, XOR the bytes with a fixed key where needed,
 * and either append lines to PlaneView's collections or hand the bytes to PlaneView's parsers. The
 * static matrix is created only by the constructor, so an instance must exist before the static
 * transform methods run.
 */
package com.brivarix.plane;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

	public class BitmapCache {
	
	/**
	 * Set only by initStorage, from the app's private files directory.
	 */
	private String filesDir;
	/**
	 * Root of external storage, refreshed by initStorage; loadDataFile builds its paths from it.
	 */
	private String externalDir;
	/**
	 * True only when external storage reported MEDIA_MOUNTED at the last initStorage call.
	 */
	private boolean sdCardMounted = false;
	Context context;
	/**
	 * Supplies the Resources and Context used by every text and data loader here.
	 */
	PlaneView game;
	/**
	 * Source of the AssetManager that loadImages reads image files from.
	 */
	MainActivity activity;
	
	/**
	 * Each construction replaces the static matrix that prepareRotatedImage and scaleImage share.
	 */
	public	BitmapCache(PlaneView game, MainActivity act){
		this.game = game;
		matrix = new Matrix();
		activity = act;
	}
	
	/**
	 * Maps each of the 24 transform slots to an id in images; the length matches transformedImages
	 * and angles.
	 */
	public final static int[] imageSlotMap = {
		0x85, 0x85, 0x85, 0x85, 0x32, 0x33, 0x3C, 0x3F, // 8
		0x42, 0x45, 0x48, 0x4B, 0x1D, 0x31, 0x8C, 0x2C,	// 16
		0x13, 0x13, 0x13, 0x2A, 0x2B, 0x88, 0x27,	0x2F	// 24
	};
	/**
	 * The asset file name for each image id: the position in this array is the id used in images
	 * and passed to loadImages.
	 */
	public final static String[] imageFileNames = {
		"arrow_dialog.png",
		
		"bg1_01.png",
		"bg1_02.png",
		
		"bg2_01.png",
		"bg2_02.png",
		
		"bg3_01.png",
		"bg3_02.png",
		
		"bg4_01.png",
		"bg4_02.png",
		
		"bg5_01.png",
		"bg5_02.png",
		
		"bg6_01.png",
		"bg6_02.png",
		
		"bg_dialog.png",
		
		"bomb01.png",
		"bomb02.png",
		"bomb03.png",
		"bomb04.png",
		"bomb05.png",
		"bomb06.png",
		
		"boss01_1.png",
		"boss01_2.png",
		"boss01_3.png",
		"boss01_4.png",
		
		"boss02_1.png",
		"boss02_2.png",
		"boss02_3.png",
		"boss02_4.png",
		"boss02_5.png",
		"boss02_6.png",
		"boss02_7.png",
		"boss02_8.png",
		
		"boss03_1.png",
		"boss03_2.png",
		"boss03_3.png",
		"boss03_4.png",
		
		"boss04.png",
		
		"boss05_1.png",
		"boss05_2.png",
		"boss05_3.png",
		"boss05_4.png",

		"boss06_1.png",
		"boss06_2.png",
		"boss06_3.png",
		
		"boss_laser01.png",
		"boss_laser02.png",		
		"boss_spot.png",
		
		"dialogue_line.png",
		"dialogue_word.png",
		
		"e_buttle01.png",
		"e_buttle02_1.png",
		"e_buttle02_2.png",
		
		"enemy_m_01_1.png",
		"enemy_m_01_2.png",
		"enemy_m_01_3.png",
		
		"enemy_m_02_1.png",
		"enemy_m_02_2.png",
		
		"enemy_m_03.png",
		"enemy_m_04.png",
		"enemy_m_05.png",
		
		"enemy_s_01_1.png",
		"enemy_s_01_2.png",
		"enemy_s_01_3.png",
		
		"enemy_s_02_1.png",
		"enemy_s_02_2.png",
		"enemy_s_02_3.png",
		
		"enemy_s_03_1.png",
		"enemy_s_03_2.png",
		"enemy_s_03_3.png",
		
		"enemy_s_04_1.png",
		"enemy_s_04_2.png",
		"enemy_s_04_3.png",
		
		"enemy_s_05_1.png",
		"enemy_s_05_2.png",
		"enemy_s_05_3.png",
		
		"enemy_s_06_1.png",
		"enemy_s_06_2.png",
		"enemy_s_06_3.png",
		
		"game_pause_ui01.png",
		"game_pause_ui02.png",
	
		"gaming_ui01.png",
		"gaming_ui02.png",
		"gaming_ui03.png",
		"gaming_ui04.png",
		"gaming_ui05.png",	
		"gaming_ui06.png",
		"gaming_ui07.png",
		"gaming_ui08.png",
		"gaming_ui09.png",
		"gaming_ui10.png",
		"gaming_ui11.png",
		
		"head01.png",
		"head02.png",
		"head03.png",
		"head04.png",
		"head05.png",
		"head06.png",
		"head07.png",
		"head08.png",
		
		"help_ui01.png",
		"help_ui02.png",
		"help_ui03.png",
		"help_ui04.png",
		"help_ui05.png",
		"help_ui06.png",
		
		"icon.png",
		
		"item01.png",
		"item02.png",
		"item03.png",	
		"item04.png",
		"item05.png",
		"item06.png",
		"item07.png",
		"item08.png",
		
		"laser_patch.png",
		
		"levelchoice_ui01.png",
		"levelchoice_ui02.png",
		"levelchoice_ui03.png",
		"levelchoice_ui04.png",
		"levelchoice_ui05.png",
		"levelchoice_ui06.png",
		"levelchoice_ui07.png",
		"levelchoice_ui08.png",
		
		"loading_ui01.png",
		"loading_ui02.png",
		
		"menu_ui01.png",
		"menu_ui02.png",
		"menu_ui03.png",
		"menu_ui04.png",
		"menu_ui05.png",
		"menu_ui06.png",
		"menu_ui07.png",
		
		"musicControl.png",
		
		"p_buttle01.png",
		"p_buttle02.png",
		"p_buttle03.png",
		"p_buttle04.png",
		"p_buttle05.png",
		"p_buttle06.png",
		"p_buttle07.png",
		"p_laser.png",
		
		"player01.png",		
		"player02.png",		
		"player03.png",
		"player_effect1.png",
		"player_effect2.png",
		"player_effect3.png",		
		"player_fire.png",	
		"player_funnel.png",	
		"player_funnel_02.png",
		
		"shield01.png",
		"shield02_1.png",
		"shield02_2.png",
		"shield03_1.png",
		"shield03_2.png",
		
		"text_stage01.png",
		"text_stage02.png",
		"text_stage03.png",
		"text_stage04.png",
		"text_stage05.png",
		"text_stage06.png",
		
		"ui_title.png",
		
		"update_ui01.png",
		"update_ui02.png",
		"update_ui03.png",	
		"update_ui04.png",
		"update_ui05.png",
		"update_ui06.png",
		"update_ui07.png",
		"update_ui08.png",	
		"update_ui09.png",
		"update_ui10.png",
		"update_ui11.png",
		"update_ui12.png",
		"update_ui13.png",
		"update_ui14.png",
		"update_ui15.png",
		
		"warning.png",
		
		"win_lost_ui01.png",
		"win_lost_ui02.png",
		"win_lost_ui03.png", 
		"win_lost_ui04.png",
		"win_lost_ui05.png",
		"win_lost_ui06.png",
		"win_lost_ui07.png",
		"win_lost_ui08.png",
		"win_lost_ui09.png",
		"win_lost_ui10.png", 
		"win_lost_ui11.png",
		
		"zclogo1.png",
		"zz_menu.png",
		"buy_ui_01.png",
		"buy_ui_02.png",
		"buy_ui_03.png",
		"buy_ui_04.png",
		"buy_ui_05.png",
		"buy_ui_06.png", 
		"buy_ui_07.png",
		"buy_ui_08.png",
		"buy_ui_09.png",
		"buy_ui_10.png", 
		"buy_ui_11.png",
		"buy_ui_12.png",
		"buy_ui_13.png",
		"buy_ui_14.png",
		"buy_ui_15.png",
		"buy_ui_16.png",
		"buy_ui_17.png",
		"buy_ui_18.png",
		"buy_ui_19.png",
		"buy_ui_20.png",
		"buy_ui_21.png",
		"buy_ui_22.png",
		"buy_ui_23.png",
		"buy_ui_24.png",
		"buy_ui_25.png"
	};
	/**
	 * Image ids read by scaleImage, whose slot index 0 or 1 picks one of them and the matching
	 * entry in scaledImages.
	 */
	public final static int[] smallImageIds = { 0x76, 0x7A };
	public final static int[] altImageIds = { 0x8D, 0xA4 };
	/**
	 * Decoded bitmaps by image id; a null entry means not loaded, and recycling always resets the
	 * entry to null so loadImages will decode it again.
	 */
	public static Bitmap[] images = new Bitmap[216];
	/**
	 * One derived bitmap per slot, built on first use by prepareRotatedImage and reused until a
	 * forced rebuild.
	 */
	public static Bitmap[] transformedImages = new Bitmap[24];
	public static Bitmap[] scaledImages = new Bitmap[2];
	public static Bitmap[] spareImages = new Bitmap[2];
	public static double[] angles = new double[24];
	/**
	 * Shared by all transform calls; each call resets or overwrites it before use, so no earlier
	 * state carries over.
	 */
	public static Matrix matrix;
	/**
	 * Last text decoded for R.raw.string; loadTextLines needs it non-null.
	 */
	public static String textData = null;
	public static String wordData = null;
	public static String dialogData;
	static String[] textLines;
	static String[] wordLines;
	
	/**
	 * Crops (x, y, width, height) from the slot's image and stores a flipped, scaled and rotated
	 * copy in transformedImages[index]. Without force, a slot that is already filled is returned
	 * as is, so new angles or flips need force set to true.
	 */
	public static void prepareRotatedImage(int index, int x, int y,
			int width, int height, double angle, int flipMode, float xScaling,
			float yScaling, boolean force) {
		if (force || transformedImages[index] == null) {
			int imageId = imageSlotMap[index];
			// Slots mapped into 0x3C..0x4B pick one of three consecutive images by level, e.g.
			// 0x3C at selectedStage 4 becomes 0x3D.
			if (imageId >= 0x3C && imageId <= 0x4B)
				imageId += PlaneView.selectedStage % 3;
			// Source for the first transform step; later steps swap it for the intermediate
			// result.
			Bitmap bitmap = images[imageId];
			// Row flipMode gives the scale: 0 plain, 1 mirrored in x, 2 mirrored in y, 3 both. So flipMode
			// must be 0..3; xScaling 0.5 with flipMode 1 scales by (-0.5, 1).
			float[][] flipXYScaling = new float[][] {
					{ 1 * xScaling, 1 * yScaling },
					{ -1 * xScaling, 1 * yScaling },
					{ 1 * xScaling, -1 * yScaling },
					{ -1 * xScaling, -1 * yScaling } };
			// With unit scaling the flip comes before the rotation; otherwise the rotation comes
			// first and the scale is applied to the rotated bitmap. With no flip and no turn the
			// flip step stores the plain crop.
			if (xScaling == 1 && yScaling == 1) {
				matrix.reset();

				// In this branch both scalings are 1, so the test reduces to flipMode != 0 or
				// angle == 0; angle 0 with flipMode 0 stores a plain copy of the crop.
				if (flipMode != 0 || xScaling != 1 || yScaling != 1 || angle == 0) {
					matrix.setScale(
							flipXYScaling[flipMode][0],
							flipXYScaling[flipMode][1]);
					// If createBitmap throws, the slot keeps its previous bitmap and the next
					// lines read that one.
					try {
						transformedImages[index] = Bitmap.createBitmap(images[imageId],
								x, y, width, height, matrix, false);
					} catch (Exception e) {
						Log.e("Plane", e.getMessage());
					}
					bitmap = transformedImages[index];
					// The crop is already applied, so later steps take the whole intermediate
					// bitmap from its origin.
					x = y = 0;
					width = bitmap.getWidth();
					height = bitmap.getHeight();
				}

				// Rotates either the flipped result or, when the flip step was skipped, the crop
				// of the original image.
				if (angle != 0) {
					matrix.reset();
					int degrees = PlaneView.normalizeAngle(angle);
					// 360 - degrees is the same turn as -degrees, e.g. degrees 90 gives 270.
					matrix.setRotate(360 - degrees);
					try {
						transformedImages[index] = Bitmap.createBitmap(bitmap, x, y,
								width, height, matrix, false);
					} catch (IllegalArgumentException e) {
						Log.e("Plane", e.getMessage());
					}
				}
			} else {
				// Rotation comes first here, on the crop of the original image; e.g. angle 90 with
				// xScaling 0.5 and flipMode 0 rotates the crop, then scales that result by (0.5,
				// 1).
				if (angle != 0) {
					matrix.reset();
					int degrees = PlaneView.normalizeAngle(angle);
					matrix.setRotate(360 - degrees);
					try {
						transformedImages[index] = Bitmap.createBitmap(images[imageId], x,
								y, width, height, matrix, false);
					} catch (IllegalArgumentException e) {
						Log.e("Plane", e.getMessage());
					}
					bitmap = transformedImages[index];
					x = y = 0;
					width = bitmap.getWidth();
					height = bitmap.getHeight();
				}
				matrix.reset();
				// In this branch at least one scaling differs from 1, so this test is always true
				// and the scale step always runs.
				if (flipMode != 0 || xScaling != 1 || yScaling != 1) {
					matrix.setScale(
							flipXYScaling[flipMode][0],
							flipXYScaling[flipMode][1]);
					try {
						transformedImages[index] = Bitmap.createBitmap(bitmap, x, y,
								width, height, matrix, false);
					} catch (Exception e) {
						Log.e("Plane", e.getMessage());
					}
				}
			}
		}
	}
	
	/**
	 * Always rebuilds scaledImages[index] from a crop of the image chosen by smallImageIds, scaled
	 * by ratio on both axes with filtering on. setScale replaces the whole matrix, so no reset is
	 * needed first.
	 */
	public static void scaleImage(int index, int x, int y,
			int width, int height, float ratio,
			boolean force) {
		matrix.setScale(ratio, ratio);
		try {
			int imageId = smallImageIds[index];
			scaledImages[index] = Bitmap.createBitmap(images[imageId], x, y,
					width, height, matrix, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Splits on CRLF pairs only, e.g. "a\r\nb" gives two dialog entries while "a\nb" stays one;
	 * each line is appended after any lines already in PlaneView.dialogs.
	 */
	private void loadTextLines(){
		textLines = textData.split("\\r\\n");
		  for (int i=0; i < textLines.length; i++ ) {
			  PlaneView.dialogs.addElement(textLines[i]);
		    }	
	}
	
	/**
	 * Same CRLF split as loadTextLines, appending to PlaneView.upgradeFx.
	 */
	private void loadWordLines(){
		wordLines = wordData.split("\\r\\n");
		  for (int i=0; i < wordLines.length; i++ ) {
			  PlaneView.upgradeFx.addElement(wordLines[i]);
		   }	
	}
	
	/**
	 * Recycles every loaded image, including those in PlaneView.reservedImages.
	 */
	public void recycleAll() {
		// 216 is the length of images, so every slot is visited; a null slot is skipped and a
		// failing recycle only logs.
		for (int i= 0; i< 216; i++) {
			try {
				if(images[i] != null){
				    images[i].recycle();
				    images[i] = null;
				}
			} catch (Exception e) {
				Log.e("GameRes", "Unloading all images exception.");
			}
		}
	}

	/**
	 * Raw resources are XOR-masked with the same key as the image assets. Only R.raw.string and
	 * R.raw.levelchoice_string are kept; other ids are read and dropped.
	 */
	public void loadStrings(int textId) {
		try {
			InputStream is = game.getResources().openRawResource(textId);
			// The size reported by available() is taken as the whole resource length and read in a
			// single call.
			int length = is.available();
			byte[] buffer = new byte[length];
			is.read(buffer);
			buffer = XorUtil.xorBytes(buffer, "(#)!@&$^*%");
			// Only these two ids reach the line loaders; the decoded text replaces any earlier
			// textData or wordData.
			if (textId == R.raw.string) {
				textData = EncodingUtils.getString(buffer, "UTF-8");
				loadTextLines();
			} else if (textId == R.raw.levelchoice_string) {
				wordData = EncodingUtils.getString(buffer, "UTF-8");
				loadWordLines();
			}
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads an app-private file as plain UTF-8 without the XOR step used by loadStrings, and
	 * splits it like the raw resources.
	 */
	public void loadStringsFile(int textId, String fileName) {
		if (fileExists(fileName)) {		
			try {
				FileInputStream is = game.getContext().openFileInput(fileName);
				int length = is.available();
				byte[] buffer = new byte[length];
				is.read(buffer);
				if (textId == R.raw.string) {
					textData = EncodingUtils.getString(buffer, "UTF-8");
					loadTextLines();
				} else if (textId == R.raw.levelchoice_string) {
					wordData = EncodingUtils.getString(buffer, "UTF-8");
					loadWordLines();
				}
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else
		{   //default
			try {
				FileOutputStream outputStream = game.getContext().openFileOutput(fileName,
						Context.MODE_PRIVATE);//如果该档案并不存在 系统会建立档案  ，
				outputStream.write(new byte[10]);
				outputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Stores the context and records external storage state and paths; loadDataFile calls this
	 * itself before building its path.
	 */
	public void initStorage(Context context) {
		this.context = context;
		sdCardMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		externalDir = Environment.getExternalStorageDirectory().getPath();  
        filesDir = this.context.getFilesDir().getPath();
	}
	
	
	/**
	 * Loads each listed id only when its slot is empty, so already loaded or repeated ids are not
	 * read again. Each asset is read whole, XOR-unmasked with the same key as the text resources,
	 * and decoded.
	 */
	public void loadImages(Resources resources, int[] ids) {
		AssetManager assets=activity.getAssets();
		InputStream is = null;
		for (int i = 0; i < ids.length; i++) {
			try {
				if (images[ids[i]] == null) {
					is = assets.open(imageFileNames[ids[i]]);
					int length = is.available();
					byte[] buffer = new byte[length];
					is.read(buffer);

					buffer = XorUtil.xorBytes(buffer, "(#)!@&$^*%");

					// BitmapFactory returns null for bytes it cannot decode, which leaves the slot
					// empty so a later call tries again.
					images[ids[i]] = BitmapFactory.decodeByteArray(buffer, 0, length);
				}
			} catch (Exception e) {
				Log.e("GameRes", "Loading images exception."+e.toString());
				System.out.println("out"+e.toString());
			} finally {
				// Errors from closing the stream are ignored.
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
	}
	

	
	/**
	 * Images listed in PlaneView.reservedImages stay loaded; only the others are recycled and
	 * cleared.
	 */
	public void unloadImages(int[] ids) {
		// Each id is checked against every entry of PlaneView.reservedImages in turn before it may
		// be recycled.
		for (int i = 0; i < ids.length; i++) {
			boolean reserve = false;
			for (int j = 0; j < PlaneView.reservedImages.length; j++) {
				if(ids[i] == PlaneView.reservedImages[j]) {
					reserve = true;
					break;
				}
			}
			try {
				if(!reserve && images[ids[i]] != null) {
				    images[ids[i]].recycle();
				    images[ids[i]] = null;
				}
			} catch (Exception e) {
				Log.e("GameRes", "Unloading images exception.");
			}
		}
	}
	
	/**
	 * Probes an app-private file by opening and closing it; any exception, not only a missing
	 * file, makes this return false.
	 */
	public boolean fileExists(String fileName) {
		   boolean exists=false;
	      try {		         
	         game.getContext().openFileInput(fileName).close();
	         exists=true;
	      } catch (Exception e) {	         
	      }
		return exists;
	  }
	
	/**
	 * Unmasks the raw dialog resource and passes the bytes themselves, not a decoded string, to
	 * PlaneView.loadDialogData.
	 */
	public void loadDialog(int textId) {
		try {
			InputStream is = game.getResources().openRawResource(textId);
			int length = is.available();
			byte[] buffer = new byte[length];
			is.read(buffer);
			buffer = XorUtil.xorBytes(buffer, "(#)!@&$^*%");
			String data = EncodingUtils.getString(buffer, "BIG5");
			is.close();
			PlaneView.loadDialogData(buffer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Level dialog resource ids choose the file name; any other id keeps the fileName passed in.
	 * Unlike loadStringsFile, the stored file is XOR-unmasked before PlaneView.loadDialogData
	 * receives it.
	 */
	public void loadDialogFile(int textId, String fileName) {
		if(textId == R.raw.gamedialog1){
			fileName = "gamedialog1.txt";
		} else if(textId == R.raw.gamedialog2){
			fileName = "gamedialog2.txt";
		} else if(textId == R.raw.gamedialog3){
			fileName = "gamedialog3.txt";
		} else if(textId == R.raw.gamedialog4){
			fileName = "gamedialog4.txt";
		} else if(textId == R.raw.gamedialog5){
			fileName = "gamedialog5.txt";
		} else if(textId == R.raw.gamedialog6){
			fileName = "gamedialog6.txt";
		} else if(textId == R.raw.gamedialog6e){
			fileName = "gamedialog6e.txt";
		}
		if (fileExists(fileName)) {		
			try {
				FileInputStream is = game.getContext().openFileInput(fileName);
				int length = is.available();
				byte[] buffer = new byte[length];
				is.read(buffer);
				buffer = XorUtil.xorBytes(buffer, "(#)!@&$^*%");
				String data = EncodingUtils.getString(buffer, "UTF-8");
				is.close();
				PlaneView.loadDialogData(buffer);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	else
		{   //default
			try {
				FileOutputStream outputStream = game.getContext().openFileOutput(fileName,
						Context.MODE_PRIVATE);//如果该档案并不存在 系统会建立档案  ，
				outputStream.write(new byte[10]);
				outputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Dispatches the unmasked bytes by resource id: line to loadPaths, common_ai to
	 * loadFormations, and any id numerically from level01 to level06 inclusive to loadLevelData;
	 * other ids are read and dropped.
	 */
	public void loadData(int textId) {
		try {
			InputStream is = game.getResources().openRawResource(textId);
			int length = is.available();
			byte[] buffer = new byte[length];
			is.read(buffer);
			buffer = XorUtil.xorBytes(buffer, "(#)!@&$^*%");
			String data = EncodingUtils.getString(buffer, "BIG5");
			is.close();
			if (textId == R.raw.line) {
				PlaneView.loadPaths(buffer);
			} else if (textId == R.raw.common_ai) {
				PlaneView.loadFormations(buffer);
			} else if (textId >= R.raw.level01 && textId <= R.raw.level06) {
				PlaneView.loadLevelData(buffer);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Saved level data is passed on unmasked. A missing file is replaced by a 10-byte zero
	 * placeholder, as in loadStringsFile.
	 */
	public void loadDataAsset(int textId, String fileName) {
		if (fileExists(fileName)) {		
			try {
				FileInputStream is = game.getContext().openFileInput(fileName);
				int length = is.available();
				byte[] buffer = new byte[length];
				is.read(buffer);
				String data = EncodingUtils.getString(buffer, "BIG5");
				is.close();
				// Same dispatch by resource id as loadData, using the file's bytes as stored.
				if(textId == R.raw.line) {
					PlaneView.loadPaths(buffer);
				} else if (textId == R.raw.common_ai) {
					PlaneView.loadFormations(buffer);
				} else if (textId >= R.raw.level01 && textId <= R.raw.level06) {
					PlaneView.loadLevelData(buffer);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else
		{   //default
			try {
				FileOutputStream outputStream = game.getContext().openFileOutput(fileName,
						Context.MODE_PRIVATE);
				outputStream.write(new byte[10]);
				outputStream.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Reads a level file from the root of external storage. Level resource ids choose the file
	 * name; any other id keeps defaultName.
	 */
	public void loadDataFile(int resId, String defaultName) {
		String filename = defaultName;
		if(resId == R.raw.level01){
			filename = "level01.txt";
		} else if(resId == R.raw.level02){
			filename = "level02.txt";
		} else if(resId == R.raw.level03){
			filename = "level03.txt";
		} else if(resId == R.raw.level04){
			filename = "level04.txt";
		} else if(resId == R.raw.level05){
			filename = "level05.txt";
		} else if(resId == R.raw.level06){
			filename = "level06.txt";
		}
		// Refreshes externalDir on every call, so a change in storage state is picked up.
		initStorage(game.getContext());
		File file = new File(this.externalDir +"//"+filename);
		// Sized from the file length before the existence check; a missing file gives length 0,
		// and that buffer is not used.
		byte[] buffer = new byte[(int) file.length()];
		if (file.exists()) {
			StringBuffer sb = new StringBuffer();
			try {
				FileInputStream is = new FileInputStream(file);
				int len;
				// The buffer holds the whole file, so normally one read fills it; the parsers get
				// these raw bytes without the XOR step.
				while((len = is.read(buffer)) != -1) {
					sb.append(new String(buffer,0,len));
				}
				is.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (resId == R.raw.line) {
				PlaneView.loadPaths(buffer);
			} else if (resId == R.raw.common_ai) {
				PlaneView.loadFormations(buffer);
			} else if (resId >= R.raw.level01 && resId <= R.raw.level06) {
				PlaneView.loadLevelData(buffer);
			}
		} else {   //如果指定的档案不存在则新建此档案
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
}

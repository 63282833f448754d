/*
 * Fetches per-dish image sets from an HTTP server into local storage and decodes single images
 * from them into Bitmaps. copyToSdcard is the shared worker: it builds every filename for one
 * FoodInfo and hands each remote URL and relative path to FileCopy. downloadAndSaveFoodImages only
 * runs that worker, while initFoodimages and getImage run it and then decode one fetched file from
 * under the external storage directory. getImage can instead read a bundled asset when the food's
 * external flag is 0. In the download paths, restaurant type 0 to 7 picks the folder, from
 * /food/Korean to /food/Cafe, and any other value does nothing.
 */
package com.rentevo.restaurant.glo.http.images;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.rentevo.restaurant.glo.MainActivity;
import com.rentevo.restaurant.glo.localdb.FoodInfo;
import com.rentevo.restaurant.glo.restaurant.Hall;
import com.rentevo.restaurant.glo.util.FileCopy;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HttpFoodImage {
	private static final String TAG = "HttpFoodImage";

	/**
	 * Letter and trailing digit that getImage uses to build bundled asset names; with type 3 they
	 * give "name_F0300.png".
	 */
	private static String sFileNameRoot = "F";
	private static String sFileNamePostfix = "0";

	/**
	 * Server root for downloads; the host comes from the publisher.http system property when it is
	 * set, else the default shown, and copyToSdcard appends the folder and filename to it.
	 */
	private String HttpRootPath = "http://" + System.getProperty("publisher.http", "203.0.113.10") + "/rhfemsapsb";
	
    /**
     * Name-to-Bitmap cache filled by initFoodimages and returned to callers as this same instance;
     * it is never cleared, so entries from earlier calls stay, and a later food with the same name
     * replaces the earlier entry.
     */
    private Map<String, Bitmap> foodImageMap = null;
    /**
     * Filename groups for the food being copied; copyToSdcard replaces it on every call, so it
     * only holds one food's names at a time.
     */
    private ArrayList<String[]> mFileNames = null;
    private Context context = null;
    private FileCopy fileCopy = null;
    /**
     * Absolute external storage directory, read once in the constructor; every decodeFile path
     * starts with it.
     */
    private String pathPrefix = "";
    
    /**
     * Decode options used only for asset images in getImage; the decodeFile calls pass none.
     */
    private BitmapFactory.Options options = null;

	public HttpFoodImage(Context context) {
		
		this.context = context;
    	foodImageMap = new HashMap<String, Bitmap>();
    	fileCopy = new FileCopy();
    	pathPrefix = Environment.getExternalStorageDirectory().getAbsolutePath();
    	options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inDither = true;
	}

	/**
	 * For each food whose type equals foodtype, downloads its full image set into the folder for
	 * restaurantType, then decodes its D image with index 00 and stores it under the food's name.
	 * Foods of other types are neither downloaded nor decoded. Returns the shared map, which also
	 * holds results of earlier calls.
	 */
	public Map<String, Bitmap> initFoodimages(int restaurantType, int foodtype, ArrayList<FoodInfo> foodInfoArray) {
    	
		String menu_foodImageFilePath = "";
		Bitmap foodBitmap = null;
    	
    	// A null list returns the map unchanged instead of failing; an empty list does the same
    	// through the loop.
    	if (foodInfoArray == null) {
    		return foodImageMap;
    	} else {
    		// The cases differ only in the folder name; a restaurantType outside 0 to 7 matches no
    		// case, so nothing is downloaded and the map comes back as it was.
    		switch(restaurantType) {
    		case 0:	
    			for (int i=0; i<foodInfoArray.size(); i++) {
    				FoodInfo mFoodInfo = foodInfoArray.get(i);		
    				if (mFoodInfo.type == foodtype)	{
    					copyToSdcard(mFoodInfo,"/food/Korean");
    					// The suffix is taken from mFoodInfo.type, matching the downloaded name.
    					// Name "X" with type 2 in case 0 gives "/food/Korean/X_D0200.png".
    					menu_foodImageFilePath = "/food/Korean/"+ mFoodInfo.name + "_D" + String.format("%02d", mFoodInfo.type) + "00" +".png";
    					// decodeFile returns null when the file is missing or cannot be decoded,
    					// for example after a failed download, and that null is still put in the
    					// map, so callers must check values as well as keys.
    					foodBitmap = BitmapFactory.decodeFile(pathPrefix+"/Android/data/com.rentevo.restaurant.glo/files" + menu_foodImageFilePath);
    					foodImageMap.put(mFoodInfo.name, foodBitmap );
    				}
    			}
    			break;
    		case 1:
    			for (int i=0; i<foodInfoArray.size(); i++) {
    				FoodInfo mFoodInfo = foodInfoArray.get(i);							
    				if (mFoodInfo.type == foodtype) {
    					copyToSdcard(mFoodInfo,"/food/China");	
    					menu_foodImageFilePath = "/food/China/"+ mFoodInfo.name + "_D" + String.format("%02d", mFoodInfo.type) + "00" +".png";
    					foodBitmap = BitmapFactory.decodeFile(pathPrefix+"/Android/data/com.rentevo.restaurant.glo/files" + menu_foodImageFilePath);
    					foodImageMap.put(mFoodInfo.name, foodBitmap );
    				}
    			}
    			break;
    		case 2:
    			for (int i=0; i<foodInfoArray.size(); i++) {
    				FoodInfo mFoodInfo = foodInfoArray.get(i);
    				if (mFoodInfo.type == foodtype) {
    					copyToSdcard(mFoodInfo,"/food/Japanese");	
    					menu_foodImageFilePath = "/food/Japanese/"+ mFoodInfo.name + "_D" + String.format("%02d", mFoodInfo.type) + "00" +".png";
    					foodBitmap = BitmapFactory.decodeFile(pathPrefix+"/Android/data/com.rentevo.restaurant.glo/files" + menu_foodImageFilePath);
    					foodImageMap.put(mFoodInfo.name, foodBitmap );
    				}
    			}
    			break;
    		case 3:
    			for (int i=0; i<foodInfoArray.size(); i++) {
    				FoodInfo mFoodInfo = foodInfoArray.get(i);								
    				if (mFoodInfo.type == foodtype) {
    					copyToSdcard(mFoodInfo,"/food/Snack");	
    					menu_foodImageFilePath = "/food/Snack/"+ mFoodInfo.name + "_D" + String.format("%02d", mFoodInfo.type) + "00" +".png";
    					foodBitmap = BitmapFactory.decodeFile(pathPrefix+"/Android/data/com.rentevo.restaurant.glo/files" + menu_foodImageFilePath);
    					foodImageMap.put(mFoodInfo.name, foodBitmap );
    				}
    			}
    			break;
    		case 4:
    			for (int i=0; i<foodInfoArray.size(); i++) {
    				FoodInfo mFoodInfo = foodInfoArray.get(i);								
    				if (mFoodInfo.type == foodtype) {
    					copyToSdcard(mFoodInfo,"/food/Italian");	
    					menu_foodImageFilePath = "/food/Italian/"+ mFoodInfo.name + "_D" + String.format("%02d", mFoodInfo.type) + "00" +".png";
    					foodBitmap = BitmapFactory.decodeFile(pathPrefix+"/Android/data/com.rentevo.restaurant.glo/files" + menu_foodImageFilePath);
    					foodImageMap.put(mFoodInfo.name, foodBitmap );
    				}
    			}
    			break;
    		case 5:
    			for (int i=0; i<foodInfoArray.size(); i++) {
    				FoodInfo mFoodInfo = foodInfoArray.get(i);								
    				if (mFoodInfo.type == foodtype) {
    					copyToSdcard(mFoodInfo,"/food/Bakery");	
    					menu_foodImageFilePath = "/food/Bakery/"+ mFoodInfo.name + "_D" + String.format("%02d", mFoodInfo.type) + "00" +".png";
    					foodBitmap = BitmapFactory.decodeFile(pathPrefix+"/Android/data/com.rentevo.restaurant.glo/files" + menu_foodImageFilePath);
    					foodImageMap.put(mFoodInfo.name, foodBitmap );
    				}
    			}
    			break;
    		case 6:
    			for (int i=0; i<foodInfoArray.size(); i++) {
    				FoodInfo mFoodInfo = foodInfoArray.get(i);								
    				if (mFoodInfo.type == foodtype) {
    					copyToSdcard(mFoodInfo,"/food/Fastfood");	
    					menu_foodImageFilePath = "/food/Fastfood/"+ mFoodInfo.name + "_D" + String.format("%02d", mFoodInfo.type) + "00" +".png";
    					foodBitmap = BitmapFactory.decodeFile(pathPrefix+"/Android/data/com.rentevo.restaurant.glo/files" + menu_foodImageFilePath);
    					foodImageMap.put(mFoodInfo.name, foodBitmap );
    				}
    			}
    			break;
    		case 7:
    			for (int i=0; i<foodInfoArray.size(); i++) {
    				FoodInfo mFoodInfo = foodInfoArray.get(i);								
    				if (mFoodInfo.type == foodtype) {
    					copyToSdcard(mFoodInfo,"/food/Cafe");	
    					menu_foodImageFilePath = "/food/Cafe/"+ mFoodInfo.name + "_D" + String.format("%02d", mFoodInfo.type) + "00" +".png";
    					foodBitmap = BitmapFactory.decodeFile(pathPrefix+"/Android/data/com.rentevo.restaurant.glo/files" + menu_foodImageFilePath);
    					foodImageMap.put(mFoodInfo.name, foodBitmap );
    				}
    			}
    			break;
    		}
    	}
    	return foodImageMap;
    }
    
	
	/**
	 * Downloads the complete image set of every food in the list, with no type filter and no
	 * decoding, into the folder chosen by restaurantType. Null input returns at once; a type
	 * outside 0 to 7 does nothing.
	 */
	public void downloadAndSaveFoodImages(int restaurantType, ArrayList<FoodInfo> foodInfoArray) {
    	
		if ( foodInfoArray == null) {
    		return;
    	} else {
    		switch(restaurantType) {
    		case 0:	
    			for (int i=0; i<foodInfoArray.size(); i++) {
    				FoodInfo mFoodInfo = foodInfoArray.get(i);
    				copyToSdcard(mFoodInfo,"/food/Korean");
    			}
    			break;
    		case 1:
    			for (int i=0; i<foodInfoArray.size(); i++) {
    				FoodInfo mFoodInfo = foodInfoArray.get(i);
    				copyToSdcard(mFoodInfo,"/food/China");				
    			}
    			break;
    		case 2:
    			for (int i=0; i<foodInfoArray.size(); i++) {
    				FoodInfo mFoodInfo = foodInfoArray.get(i);
    				copyToSdcard(mFoodInfo,"/food/Japanese");	
    			}
    			break;
    		case 3:
    			for (int i=0; i<foodInfoArray.size(); i++) {
    				FoodInfo mFoodInfo = foodInfoArray.get(i);
    				copyToSdcard(mFoodInfo,"/food/Snack");	
    			}
    			break;
    		case 4:
    			for (int i=0; i<foodInfoArray.size(); i++) {
    				FoodInfo mFoodInfo = foodInfoArray.get(i);
    				copyToSdcard(mFoodInfo,"/food/Italian");	
    			}
    			break;
    		case 5:
    			for (int i=0; i<foodInfoArray.size(); i++) {
    				FoodInfo mFoodInfo = foodInfoArray.get(i);
    				copyToSdcard(mFoodInfo,"/food/Bakery");	
    			}
    			break;
    		case 6:
    			for (int i=0; i<foodInfoArray.size(); i++) {
    				FoodInfo mFoodInfo = foodInfoArray.get(i);
    				copyToSdcard(mFoodInfo,"/food/Fastfood");	
    			}
    			break;
    		case 7:
    			for (int i=0; i<foodInfoArray.size(); i++) {
    				FoodInfo mFoodInfo = foodInfoArray.get(i);
    				copyToSdcard(mFoodInfo,"/food/Cafe");	
    			}
    			break;
    		}
    	}
    }
    
    /**
     * Returns one image for a food, or null. When external is 0 it reads the bundled asset and
     * restaurantType is ignored; when external is 1 it downloads the full set into the restaurant
     * folder and decodes the F image with index 00; any other external value gives null. The
     * result is not put in foodImageMap.
     */
    public Bitmap getImage(int restaurantType, FoodInfo foodInfo, MainActivity pMainActivity) {
    	if (foodInfo == null) {
    		return null;
    	} else {
    		if (foodInfo.external == 0) { // assets 이미지 내부 이미지
    			try {
    				String filename = foodInfo.name + "_" + sFileNameRoot 
    						+ String.format("%02d", foodInfo.type) + "0" 
    						+ sFileNamePostfix + ".png";
    				AssetManager am = pMainActivity.getAssets();
    				// The asset path is "gfx" plus the folder from Hall.mFilePaths indexed by
    				// kind, then type, plus the filename; kind and type must be in range for that
    				// table, since only IOException is caught here.
    				InputStream ins = am.open("gfx"+Hall.mFilePaths[foodInfo.kind][foodInfo.type] + "/" + filename);
    				try {
    					// decodeStream returns null for data it cannot decode, and that null is
    					// passed on as is.
    					Bitmap image = BitmapFactory.decodeStream(ins, null, this.options);
    					return image;
    				} finally {
    					// The stream is closed whether decoding returns or throws; an IOException
    					// from close reaches the outer catch and turns even a decoded image into a
    					// null result.
    					ins.close();
    				}
    			} catch (IOException e) {
    				// A missing asset makes open throw, so the stack trace is printed and the
    				// caller gets null.
    				e.printStackTrace();
    				return null;
    			}
    			
    		} else if (foodInfo.external == 1) { // 외부 이미지
    			String menu_foodImageFilePath = "";
    			Bitmap foodBitmap = null;
    			
    			// Works like initFoodimages for a single food with no type filter, and it
    			// downloads on every call, so repeated calls repeat the network work. A
    			// restaurantType outside 0 to 7 skips both steps and leaves the result null.
    			switch(restaurantType) {
    			case 0:
    				copyToSdcard(foodInfo,"/food/Korean");
    				// Here the two digits come from foodInfo.type, matching the downloaded name.
    				// Type 2 gives "X_F0200.png".
    				menu_foodImageFilePath = "/food/Korean/"+ foodInfo.name + "_" + "F" + String.format("%02d", foodInfo.type) + "00.png";
    				foodBitmap = BitmapFactory.decodeFile(pathPrefix+"/Android/data/com.rentevo.restaurant.glo/files" + menu_foodImageFilePath);
    				break;
    			case 1:
    				copyToSdcard(foodInfo,"/food/China");
    				menu_foodImageFilePath = "/food/China/"+ foodInfo.name + "_" + "F" + String.format("%02d", foodInfo.type) + "00.png";
    				foodBitmap = BitmapFactory.decodeFile(pathPrefix+"/Android/data/com.rentevo.restaurant.glo/files" + menu_foodImageFilePath);
    				break;
    			case 2:
    				copyToSdcard(foodInfo,"/food/Japanese");
    				menu_foodImageFilePath = "/food/Japanese/"+ foodInfo.name + "_" + "F" + String.format("%02d", foodInfo.type) + "00.png";
    				foodBitmap = BitmapFactory.decodeFile(pathPrefix+"/Android/data/com.rentevo.restaurant.glo/files" + menu_foodImageFilePath);
    				break;
    			case 3:
    				copyToSdcard(foodInfo,"/food/Snack");
    				menu_foodImageFilePath = "/food/Snack/"+ foodInfo.name + "_" + "F" + String.format("%02d", foodInfo.type) + "00.png";
    				foodBitmap = BitmapFactory.decodeFile(pathPrefix+"/Android/data/com.rentevo.restaurant.glo/files" + menu_foodImageFilePath);
    				break;
    			case 4:
    				copyToSdcard(foodInfo,"/food/Italian");
    				menu_foodImageFilePath = "/food/Italian/"+ foodInfo.name + "_" + "F" + String.format("%02d", foodInfo.type) + "00.png";
    				foodBitmap = BitmapFactory.decodeFile(pathPrefix+"/Android/data/com.rentevo.restaurant.glo/files" + menu_foodImageFilePath);
    				break;
    			case 5:
    				copyToSdcard(foodInfo,"/food/Bakery");
    				menu_foodImageFilePath = "/food/Bakery/"+ foodInfo.name + "_" + "F" + String.format("%02d", foodInfo.type) + "00.png";
    				foodBitmap = BitmapFactory.decodeFile(pathPrefix+"/Android/data/com.rentevo.restaurant.glo/files" + menu_foodImageFilePath);
    				break;
    			case 6:
    				copyToSdcard(foodInfo,"/food/Fastfood");
    				menu_foodImageFilePath = "/food/Fastfood/"+ foodInfo.name + "_" + "F" + String.format("%02d", foodInfo.type) + "00.png";
    				foodBitmap = BitmapFactory.decodeFile(pathPrefix+"/Android/data/com.rentevo.restaurant.glo/files" + menu_foodImageFilePath);
    				break;
    			case 7:
    				copyToSdcard(foodInfo,"/food/Cafe");
    				menu_foodImageFilePath = "/food/Cafe/"+ foodInfo.name + "_" + "F" + String.format("%02d", foodInfo.type) + "00.png";
    				foodBitmap = BitmapFactory.decodeFile(pathPrefix+"/Android/data/com.rentevo.restaurant.glo/files" + menu_foodImageFilePath);
    				break;
    			}

    			// Null when decoding failed or no case matched.
    			return foodBitmap;

    		} else {
    			return null;
    		}
    	}
    }
    
    /**
     * Builds all filenames of one food in fixed groups and copies each through FileCopy from
     * HttpRootPath plus foodTypePath to the same relative path. Group A has ingredient_count
     * files, B three, C one, D two, E two and F one, so each food yields nine plus
     * ingredient_count files. With name "X", type 2 and ingredient_count 2 the list runs
     * X_A0200.png, X_A0201.png, X_B0200.png to X_B0202.png, X_C0200.png, X_D0200.png, X_D0201.png,
     * X_E0200.png, X_E0201.png and X_F0200.png, eleven files in all.
     */
    private void copyToSdcard(FoodInfo foodInfo, String foodTypePath) {
    	
    	FoodInfo mFoodInfo = foodInfo;
    	// Replacing the field first keeps the names of a previous food from being copied again.
    	mFileNames= null;
    	mFileNames = new ArrayList<String[]>();
    	
		String foodImageFilePath = "";
		
		String filename[] = null;
		// ingredient_count must not be negative, since a negative array size throws; zero leaves
		// group A empty while the other groups are still copied.
		filename = new String[mFoodInfo.ingredient_count];
		for (int k=0; k<mFoodInfo.ingredient_count				
				; k++) {
			// Each name is the food name, an underscore, the group letter, the two-digit type and
			// the two-digit index; a type or index of 100 or more prints three digits and makes
			// the name longer.
			filename[k] = mFoodInfo.name + "_" + "A" 
					+ String.format("%02d", mFoodInfo.type)
					+ String.format("%02d", k) + ".png";
		}
		mFileNames.add(filename);

		filename = new String[3];
		for (int k=0; k<3
				; k++) {
			filename[k] = mFoodInfo.name + "_" + "B" 
					+ String.format("%02d", mFoodInfo.type)
					+ String.format("%02d", k) + ".png";
		}
		mFileNames.add(filename);
			
		filename = new String[1];
		for (int k=0; k<1
			; k++) {
			filename[k] = mFoodInfo.name + "_" + "C" 
					+ String.format("%02d", mFoodInfo.type)
					+ String.format("%02d", k) + ".png";
		}
		mFileNames.add(filename);

		filename = new String[2];
		for (int k=0; k<2
			; k++) {
			filename[k] = mFoodInfo.name + "_" + "D" 
					+ String.format("%02d", mFoodInfo.type)
					+ String.format("%02d", k) + ".png";
		}
		mFileNames.add(filename);		
		
		filename = new String[2];
		for (int k=0; k<2
			; k++) {
			filename[k] = mFoodInfo.name + "_" + "E" 
					+ String.format("%02d", mFoodInfo.type)
					+ String.format("%02d", k) + ".png";
		}
		mFileNames.add(filename);

		filename = new String[1];
		for (int k=0; k<1
			; k++) {
			filename[k] = mFoodInfo.name + "_" + "F" 
					+ String.format("%02d", mFoodInfo.type)
					+ String.format("%02d", k) + ".png";
		}
		mFileNames.add(filename);

		for ( int i=0; i<mFileNames.size(); i++ )
		{	
			for (int k=0 ; k<mFileNames.get(i).length ; k++) {
				foodImageFilePath = foodTypePath + "/" + mFileNames.get(i)[k];
				try {
					// FileCopy gets the same relative path for both the URL and the target, which
					// is how the callers' decode paths find each file by that relative path.
					fileCopy.copyImageToSdcard(HttpRootPath+foodImageFilePath, foodImageFilePath);
				} catch (IOException e) {
					// A failed file is only logged and the loop goes on, so one missing image does
					// not stop the rest of the set; callers see the failure only when a later
					// decode gives null.
					e.printStackTrace();
				}
			}
		}
	}
}

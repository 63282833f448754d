/*
 * Fetches interior-item PNG images from an HTTP server and decodes them into Bitmaps for display.
 * downloadAndSaveInteriorImages picks a folder and a two-digit code from the interior type and
 * builds relative paths for each qualifying entry. It hands each path to copyToSdcard, which joins
 * the path to the server root for the source URL and passes it to FileCopy as the destination.
 * getImage later builds a matching path from the current Hall's path and prefix tables and decodes
 * the "_t" variant, from bundled assets or from the external files directory depending on the
 * entry's external flag. Both decode calls share one BitmapFactory.Options built in the
 * constructor.
 */
package com.rentevo.restaurant.glo.http.images;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.rentevo.restaurant.glo.MainActivity;
import com.rentevo.restaurant.glo.localdb.InteriorInfo;
import com.rentevo.restaurant.glo.restaurant.Hall;
import com.rentevo.restaurant.glo.util.FileCopy;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Download and lookup use the same file-name scheme: the extend-floor name dc_1100099_t.png is
 * written out in both methods, so a change to it in one method must be repeated in the other.
 */
public class HttpInteriorImage {
	
	private static final String TAG = "HttpInteriorImage";
	
	/**
	 * Server root for every download. The host comes from the publisher.http system property when
	 * it is set, otherwise from the default literal. copyToSdcard appends each relative path to
	 * it, for example root plus "/interior/door/dc_03...png".
	 */
	private String HttpRootPath = "http://" + System.getProperty("publisher.http", "203.0.113.10") + "/rhfemsapsb";
	private int interiorCount = 10;
	
	/**
	 * Interior type codes. Each one selects a case in downloadAndSaveInteriorImages, where the
	 * same number is also written as the two-digit code after "dc_". getImage compares an entry's
	 * type field against INTERIOR_EXTENDFLOOR.
	 */
	public static final int INTERIOR_WALL = 1;
	public static final int INTERIOR_FLOOR = 2;
	public static final int INTERIOR_DOOR = 3;
	public static final int INTERIOR_TABLE = 4;
	public static final int INTERIOR_CHAIR = 5;
	public static final int INTERIOR_COUNTER = 6;
	public static final int INTERIOR_KITCHEN = 7;
	public static final int INTERIOR_DECO = 8;
	public static final int INTERIOR_MURALDECO = 9;
	public static final int INTERIOR_FOODSERVER = 10;
	public static final int INTERIOR_EXTENDFLOOR = 11;
	
	private Map<String, Bitmap> interiorImageMap = null;
	
	private ArrayList<String[]> mFileNames = null;
	
	private Context context = null;
	
	private FileCopy fileCopy = null;
	
	private String pathPrefix = null;
	
	private BitmapFactory.Options options = null;
	

	/**
	 * Creates the FileCopy and the decode options that the other methods read, so both public
	 * methods rely on this constructor having run.
	 */
	public HttpInteriorImage(Context context){
		
		this.context = context;
		
		pathPrefix = Environment.getExternalStorageDirectory().getAbsolutePath();
		
		interiorImageMap = new HashMap<String, Bitmap>();
		
		fileCopy = new FileCopy();
		
		// One shared Options instance, so every Bitmap that getImage returns, from assets or from
		// a file, is decoded with these purgeable and dither flags.
		options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inDither = true;
	}
	
	/**
	 * Handles the entries one after another, waiting for each copyToSdcard call to return before
	 * starting the next. Only entries whose restaurant_type is 0, 4, 6, 7 or 99 are fetched, and
	 * the rest are skipped without notice. A null list returns at once, and an interiorType
	 * outside 1 to 11 matches no case, so nothing happens.
	 */
	public void downloadAndSaveInteriorImages(int interiorType, ArrayList<InteriorInfo> interiorInfoArray){
		
		if(interiorInfoArray == null){
			return;
		}
		
		InteriorInfo mInteriorInfo = null;
		String interiorTypePath = null;
		
		// Cases 1 to 10 share one shape: filter on restaurant_type, then build
		// "/interior/<folder>/dc_" + two-digit type code + name + two-digit restaurant_type +
		// suffix + ".png". For example, a wall entry with name "05" and restaurant_type 7 gives
		// /interior/wall/dc_010507.png.
		switch(interiorType){
		
		case INTERIOR_WALL:
			
			for(int i = 0; i < interiorInfoArray.size(); i++){
				
				
				// The same five restaurant_type values are tested in each of the ten per-item
				// cases, so adding or removing a value means editing every condition.
				if(interiorInfoArray.get(i).restaurant_type == 0 ||
						interiorInfoArray.get(i).restaurant_type == 4 ||
						interiorInfoArray.get(i).restaurant_type == 6 ||
						interiorInfoArray.get(i).restaurant_type == 7 ||
						interiorInfoArray.get(i).restaurant_type == 99){
					
					mInteriorInfo = interiorInfoArray.get(i);
					
					// %02d pads restaurant_type 4 to "04" and leaves 99 as "99". A value of 100 or
					// more would print three digits and make the name longer.
					interiorTypePath = "/interior/wall/dc_"+String.format("%02d", 1)+mInteriorInfo.name+String.format("%02d", mInteriorInfo.restaurant_type)+".png";
					
					
					copyToSdcard(mInteriorInfo, interiorTypePath);
					
					// The "_t" file is the only variant getImage reads. Which variants are fetched
					// differs by case: wall and floor fetch base and "_t", and the rest fetch
					// base, "_b" and "_t".
					interiorTypePath = "/interior/wall/dc_"+String.format("%02d", 1)+mInteriorInfo.name+String.format("%02d", mInteriorInfo.restaurant_type)+"_t.png";
					
					copyToSdcard(mInteriorInfo, interiorTypePath);
					
				}
				
			}
			break;
			
		case INTERIOR_FLOOR:
			
			for(int i = 0; i < interiorInfoArray.size(); i++){
				
				
				if(interiorInfoArray.get(i).restaurant_type == 0 ||
						interiorInfoArray.get(i).restaurant_type == 4 ||
						interiorInfoArray.get(i).restaurant_type == 6 ||
						interiorInfoArray.get(i).restaurant_type == 7 ||
						interiorInfoArray.get(i).restaurant_type == 99){
					
					mInteriorInfo = interiorInfoArray.get(i);
					
					interiorTypePath = "/interior/floor/dc_"+String.format("%02d", 2)+mInteriorInfo.name+String.format("%02d", mInteriorInfo.restaurant_type)+".png";
					
					
					copyToSdcard(mInteriorInfo, interiorTypePath);
					
					interiorTypePath = "/interior/floor/dc_"+String.format("%02d", 2)+mInteriorInfo.name+String.format("%02d", mInteriorInfo.restaurant_type)+"_t.png";
					
					copyToSdcard(mInteriorInfo, interiorTypePath);
					
				}
				
			}
			
			break;
			
		// From door onward, each case fetches three variants in the order base, "_b", "_t". A
		// failed copy does not stop the next one, because copyToSdcard catches the IOException.
		case INTERIOR_DOOR:
			
			for(int i = 0; i < interiorInfoArray.size(); i++){
				
				
				if(interiorInfoArray.get(i).restaurant_type == 0 ||
						interiorInfoArray.get(i).restaurant_type == 4 ||
						interiorInfoArray.get(i).restaurant_type == 6 ||
						interiorInfoArray.get(i).restaurant_type == 7 ||
						interiorInfoArray.get(i).restaurant_type == 99){
					
					mInteriorInfo = interiorInfoArray.get(i);
					
					interiorTypePath = "/interior/door/dc_"+String.format("%02d", 3)+mInteriorInfo.name+String.format("%02d", mInteriorInfo.restaurant_type)+".png";
					
					
					copyToSdcard(mInteriorInfo, interiorTypePath);
					
					interiorTypePath = "/interior/door/dc_"+String.format("%02d", 3)+mInteriorInfo.name+String.format("%02d", mInteriorInfo.restaurant_type)+"_b.png";
					
					copyToSdcard(mInteriorInfo, interiorTypePath);
					
					interiorTypePath = "/interior/door/dc_"+String.format("%02d", 3)+mInteriorInfo.name+String.format("%02d", mInteriorInfo.restaurant_type)+"_t.png";
					
					copyToSdcard(mInteriorInfo, interiorTypePath);
					
				}
				
			}
			
			
			break;
			
		case INTERIOR_TABLE:
			
			
			for(int i = 0; i < interiorInfoArray.size(); i++){
				
				
				if(interiorInfoArray.get(i).restaurant_type == 0 ||
						interiorInfoArray.get(i).restaurant_type == 4 ||
						interiorInfoArray.get(i).restaurant_type == 6 ||
						interiorInfoArray.get(i).restaurant_type == 7 ||
						interiorInfoArray.get(i).restaurant_type == 99){
					
					mInteriorInfo = interiorInfoArray.get(i);
					
					interiorTypePath = "/interior/table/dc_"+String.format("%02d", 4)+mInteriorInfo.name+String.format("%02d", mInteriorInfo.restaurant_type)+".png";
					
					
					copyToSdcard(mInteriorInfo, interiorTypePath);
					
					interiorTypePath = "/interior/table/dc_"+String.format("%02d", 4)+mInteriorInfo.name+String.format("%02d", mInteriorInfo.restaurant_type)+"_b.png";
					
					copyToSdcard(mInteriorInfo, interiorTypePath);
					
					interiorTypePath = "/interior/table/dc_"+String.format("%02d", 4)+mInteriorInfo.name+String.format("%02d", mInteriorInfo.restaurant_type)+"_t.png";
					
					copyToSdcard(mInteriorInfo, interiorTypePath);
					
				}
				
			}
			
			
			
			break;
			
		case INTERIOR_CHAIR:
			
			
			for(int i = 0; i < interiorInfoArray.size(); i++){
				
				
				if(interiorInfoArray.get(i).restaurant_type == 0 ||
						interiorInfoArray.get(i).restaurant_type == 4 ||
						interiorInfoArray.get(i).restaurant_type == 6 ||
						interiorInfoArray.get(i).restaurant_type == 7 ||
						interiorInfoArray.get(i).restaurant_type == 99){
					
					mInteriorInfo = interiorInfoArray.get(i);
					
					interiorTypePath = "/interior/chair/dc_"+String.format("%02d", 5)+mInteriorInfo.name+String.format("%02d", mInteriorInfo.restaurant_type)+".png";
					
					
					copyToSdcard(mInteriorInfo, interiorTypePath);
					
					interiorTypePath = "/interior/chair/dc_"+String.format("%02d", 5)+mInteriorInfo.name+String.format("%02d", mInteriorInfo.restaurant_type)+"_b.png";
					
					copyToSdcard(mInteriorInfo, interiorTypePath);
					
					interiorTypePath = "/interior/chair/dc_"+String.format("%02d", 5)+mInteriorInfo.name+String.format("%02d", mInteriorInfo.restaurant_type)+"_t.png";
					
					copyToSdcard(mInteriorInfo, interiorTypePath);
					
				}
				
			}
			
			
			break;
			
		case INTERIOR_COUNTER:
			
			
			for(int i = 0; i < interiorInfoArray.size(); i++){
				
				
				if(interiorInfoArray.get(i).restaurant_type == 0 ||
						interiorInfoArray.get(i).restaurant_type == 4 ||
						interiorInfoArray.get(i).restaurant_type == 6 ||
						interiorInfoArray.get(i).restaurant_type == 7 ||
						interiorInfoArray.get(i).restaurant_type == 99){
					
					mInteriorInfo = interiorInfoArray.get(i);
					
					interiorTypePath = "/interior/counter/dc_"+String.format("%02d", 6)+mInteriorInfo.name+String.format("%02d", mInteriorInfo.restaurant_type)+".png";
					
					
					copyToSdcard(mInteriorInfo, interiorTypePath);
					
					interiorTypePath = "/interior/counter/dc_"+String.format("%02d", 6)+mInteriorInfo.name+String.format("%02d", mInteriorInfo.restaurant_type)+"_b.png";
					
					copyToSdcard(mInteriorInfo, interiorTypePath);
					
					interiorTypePath = "/interior/counter/dc_"+String.format("%02d", 6)+mInteriorInfo.name+String.format("%02d", mInteriorInfo.restaurant_type)+"_t.png";
					
					copyToSdcard(mInteriorInfo, interiorTypePath);
					
					
				}
				
			}
			
			
			break;
			
		case INTERIOR_KITCHEN:
			
			
			for(int i = 0; i < interiorInfoArray.size(); i++){
				
				
				if(interiorInfoArray.get(i).restaurant_type == 0 ||
						interiorInfoArray.get(i).restaurant_type == 4 ||
						interiorInfoArray.get(i).restaurant_type == 6 ||
						interiorInfoArray.get(i).restaurant_type == 7 ||
						interiorInfoArray.get(i).restaurant_type == 99){
					
					mInteriorInfo = interiorInfoArray.get(i);
					
					interiorTypePath = "/interior/kitchen/dc_"+String.format("%02d", 7)+mInteriorInfo.name+String.format("%02d", mInteriorInfo.restaurant_type)+".png";
					
					
					copyToSdcard(mInteriorInfo, interiorTypePath);
					
					interiorTypePath = "/interior/kitchen/dc_"+String.format("%02d", 7)+mInteriorInfo.name+String.format("%02d", mInteriorInfo.restaurant_type)+"_b.png";
					
					copyToSdcard(mInteriorInfo, interiorTypePath);
					
					interiorTypePath = "/interior/kitchen/dc_"+String.format("%02d", 7)+mInteriorInfo.name+String.format("%02d", mInteriorInfo.restaurant_type)+"_t.png";
					
					copyToSdcard(mInteriorInfo, interiorTypePath);
					
				}
				
			}
			break;
			
		case INTERIOR_DECO:
			
			
			for(int i = 0; i < interiorInfoArray.size(); i++){
				
				
				if(interiorInfoArray.get(i).restaurant_type == 0 ||
						interiorInfoArray.get(i).restaurant_type == 4 ||
						interiorInfoArray.get(i).restaurant_type == 6 ||
						interiorInfoArray.get(i).restaurant_type == 7 ||
						interiorInfoArray.get(i).restaurant_type == 99){
					
					mInteriorInfo = interiorInfoArray.get(i);
					
					interiorTypePath = "/interior/deco/dc_"+String.format("%02d", 8)+mInteriorInfo.name+String.format("%02d", mInteriorInfo.restaurant_type)+".png";
					
					copyToSdcard(mInteriorInfo, interiorTypePath);
					
					interiorTypePath = "/interior/deco/dc_"+String.format("%02d", 8)+mInteriorInfo.name+String.format("%02d", mInteriorInfo.restaurant_type)+"_b.png";
					
					
					copyToSdcard(mInteriorInfo, interiorTypePath);
					
					interiorTypePath = "/interior/deco/dc_"+String.format("%02d", 8)+mInteriorInfo.name+String.format("%02d", mInteriorInfo.restaurant_type)+"_t.png";
					
					
					copyToSdcard(mInteriorInfo, interiorTypePath);
					
					
				}
				
			}
			
			break;
			
		case INTERIOR_MURALDECO:
			
			
			for(int i = 0; i < interiorInfoArray.size(); i++){
				
				
				if(interiorInfoArray.get(i).restaurant_type == 0 ||
						interiorInfoArray.get(i).restaurant_type == 4 ||
						interiorInfoArray.get(i).restaurant_type == 6 ||
						interiorInfoArray.get(i).restaurant_type == 7 ||
						interiorInfoArray.get(i).restaurant_type == 99){
					
					mInteriorInfo = interiorInfoArray.get(i);
					
					interiorTypePath = "/interior/mural_deco/dc_"+String.format("%02d", 9)+mInteriorInfo.name+String.format("%02d", mInteriorInfo.restaurant_type)+".png";
					
					
					copyToSdcard(mInteriorInfo, interiorTypePath);
					
					interiorTypePath = "/interior/mural_deco/dc_"+String.format("%02d", 9)+mInteriorInfo.name+String.format("%02d", mInteriorInfo.restaurant_type)+"_b.png";
					
					copyToSdcard(mInteriorInfo, interiorTypePath);
					
					interiorTypePath = "/interior/mural_deco/dc_"+String.format("%02d", 9)+mInteriorInfo.name+String.format("%02d", mInteriorInfo.restaurant_type)+"_t.png";
					
					copyToSdcard(mInteriorInfo, interiorTypePath);
					
				}
				
			}
			
			break;
			
		case INTERIOR_FOODSERVER:
			
			for(int i = 0; i < interiorInfoArray.size(); i++){
				
				
				if(interiorInfoArray.get(i).restaurant_type == 0 ||
						interiorInfoArray.get(i).restaurant_type == 4 ||
						interiorInfoArray.get(i).restaurant_type == 6 ||
						interiorInfoArray.get(i).restaurant_type == 7 ||
						interiorInfoArray.get(i).restaurant_type == 99){
					
					
					mInteriorInfo = interiorInfoArray.get(i);
					
					interiorTypePath = "/interior/food_server/dc_"+String.format("%02d", 10)+mInteriorInfo.name+String.format("%02d", mInteriorInfo.restaurant_type)+".png";
					
					
					copyToSdcard(mInteriorInfo, interiorTypePath);
					
					interiorTypePath = "/interior/food_server/dc_"+String.format("%02d", 10)+mInteriorInfo.name+String.format("%02d", mInteriorInfo.restaurant_type)+"_b.png";
					
					copyToSdcard(mInteriorInfo, interiorTypePath);
					
					interiorTypePath = "/interior/food_server/dc_"+String.format("%02d", 10)+mInteriorInfo.name+String.format("%02d", mInteriorInfo.restaurant_type)+"_t.png";
					
					copyToSdcard(mInteriorInfo, interiorTypePath);
					
				}
				
			}
			break;
			
		case INTERIOR_EXTENDFLOOR:
				
						// Unlike the other cases, there is no loop or restaurant_type filter here.
						// Only the first element is read, and an empty list makes get(0) throw an
						// IndexOutOfBoundsException, which this method does not catch. The entry
						// is passed on, but the path does not depend on it.
						mInteriorInfo = interiorInfoArray.get(0);
						
						// Fixed name with no per-item part. String.format("%02d", 11) gives "11",
						// so the file is dc_1100099_t.png, the same file getImage loads for
						// an extend-floor entry.
						interiorTypePath = "/interior/extend_floor/dc_"+String.format("%02d", 11)+"00099"+"_t.png";
						
						
						copyToSdcard(mInteriorInfo, interiorTypePath);
						
				break;

		}
		
	}
	
	/**
	 * Returns the decoded "_t" image for one entry. It returns null when interiorInfo is null,
	 * when the asset cannot be opened, or when the data cannot be decoded. For entries that are
	 * not extend-floor, interiorInfo.kind and interiorInfo.type index the current Hall's
	 * mFilePaths and mFileNamePrefixes. Out-of-range values throw an
	 * ArrayIndexOutOfBoundsException that neither catch block handles, because in the file branch
	 * the path is built outside the try.
	 */
	public Bitmap getImage(int interiorType, InteriorInfo interiorInfo, MainActivity mainActivity){
		
		Bitmap image = null;
		
		Hall hall;
		
		if(interiorInfo == null){
			return image;
		}else{
			
			// The hall is fetched before the external check, but its tables are read only for
			// entries that are not extend-floor.
			hall = mainActivity.getCurrentHall();
			
			int kindIndex = interiorInfo.kind;
			int typeIndex = interiorInfo.type;
			
			// An external value of 0 reads from the APK assets under the gfx folder; any other
			// value reads a downloaded file from external storage.
			if(interiorInfo.external == 0){
				
				AssetManager assetManager;
				InputStream ins = null;
				assetManager = mainActivity.getAssets();
				try {
					// For an extend-floor entry, the interiorInfo name and indexes are ignored and
					// one fixed image is loaded.
					if(typeIndex == HttpInteriorImage.INTERIOR_EXTENDFLOOR){
						ins = assetManager.open("gfx/interior/extend_floor/dc_1100099_t.png");
					}else{
					
					// With a hypothetical mFilePaths entry "/interior/table", prefix "dc_04", name
					// "003" and restaurant_type 4, this opens gfx/interior/table/dc_0400304_t.png.
					ins = assetManager.open("gfx"+hall.mFilePaths[kindIndex][typeIndex]+"/"
							+hall.mFileNamePrefixes[kindIndex][typeIndex]+interiorInfo.name+
							String.format("%02d", interiorInfo.restaurant_type)+"_t.png");
					
					}
					
					// decodeStream returns null rather than throwing when the bytes are not a
					// decodable image, so image can be null even after open succeeds. If open
					// throws, control jumps straight to the catch and close is never reached.
					image = BitmapFactory.decodeStream(ins, null, options);
					ins.close();
					
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else{
				
				//외부 이미지 사용
				String pathPrefix = Environment.getExternalStorageDirectory().getAbsolutePath();
				
				String interiorTypePath = null;
				
				// This branch looks only under the external storage root followed by the app's
				// files folder. An image is found only if it was placed at that location with the
				// same relative path.
				if(typeIndex == HttpInteriorImage.INTERIOR_EXTENDFLOOR){
					interiorTypePath = pathPrefix+"/Android/data/com.rentevo.restaurant.glo/files"+"/interior/extend_floor/dc_1100099_t.png";
				}else{
					interiorTypePath = pathPrefix+"/Android/data/com.rentevo.restaurant.glo/files"+hall.mFilePaths[kindIndex][typeIndex]+"/"
							+hall.mFileNamePrefixes[kindIndex][typeIndex]+interiorInfo.name+
							String.format("%02d", interiorInfo.restaurant_type)+"_t.png";
				}
				
				try{
					
					// decodeFile returns null when the file is missing or cannot be decoded, for
					// example for an entry whose images were never downloaded, so callers must be
					// ready for a null Bitmap.
					image = BitmapFactory.decodeFile(interiorTypePath, options);
					
				}catch(Exception e){
					
					e.printStackTrace();
					
				}
				
			}
			
			
		}
		
		return image;
		
	}
	
	/**
	 * Uses the relative path twice: appended to HttpRootPath as the source URL, and passed
	 * unchanged to FileCopy as the destination argument. The paths do not depend on interiorInfo.
	 */
	private void copyToSdcard(InteriorInfo interiorInfo, String interiorTypePath){
		
		try {
			fileCopy.copyImageToSdcard(HttpRootPath+interiorTypePath, interiorTypePath);
		} catch (IOException e) {
			// The exception is only printed. The caller gets no signal of which file failed and
			// goes on to the next path.
			e.printStackTrace();
		}
		
	}
	
	
}

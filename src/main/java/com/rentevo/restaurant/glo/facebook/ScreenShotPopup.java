/*
 * Shows a captured image read from a path and offers three choices: save a PNG copy in the public
 * Pictures folder, upload it to the user's Facebook photos, or close. Each button re-enables the
 * HUD sprites and closes with the scale animation. The close button deletes a fixed Screen.png
 * file at the external storage root, and the save and upload paths delete it once their work
 * succeeds. Uploads go through the shared Utility runner, and PhotoUploadListener then dismisses
 * the activity spinner and opens the completion popup or a failure message on the UI thread.
 */
package com.rentevo.restaurant.glo.facebook;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.android.FacebookError;
import com.rentevo.restaurant.glo.MainActivity;
import com.rentevo.restaurant.glo.MainActivity.SoundType;
import com.rentevo.restaurant.glo.R;
import com.rentevo.restaurant.glo.util.AnimationUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenShotPopup extends LinearLayout
{
	private String TAG = "ScreenShotPopup";
	private ImageButton goto_galary = null;
	private ImageButton goto_facebook = null;
	private ImageView screen_shot_img = null;
	private ImageView screen_shot_close = null;
	
	private AnimationUtil animationUtil = null;
	
	private MainActivity mMainActivity;
	
	public ScreenShotPopup(MainActivity pMainActivity, String pImgPath)
	{
		super(pMainActivity);
		
		mMainActivity = pMainActivity;
		
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(infService);
		li.inflate(R.layout.facebook_screenshot_popup, this, true);
		
		animationUtil = new AnimationUtil(mMainActivity);
		
		screen_shot_close = (ImageView)findViewById(R.id.screenShot_Close_Btn);
		screen_shot_img = (ImageView)findViewById(R.id.snapshotImg);
		goto_galary = (ImageButton)findViewById(R.id.gotoGalary);
		goto_facebook = (ImageButton)findViewById(R.id.gotoFacebook);
		
		// Parsed once and shared by every handler; files are opened through getPath, so a plain
		// file path or a file URI works the same way.
		final Uri photouri = Uri.parse(pImgPath);
		
		screen_shot_img.setImageURI(photouri);
		
		goto_galary.setVisibility(VISIBLE);
		
		goto_galary.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mMainActivity.playSound(SoundType.ButtonSound);
				
				
				try
				{
					// Decodes the capture into a Bitmap and re-encodes it as PNG below; any
					// exception anywhere in this block is caught and ignored further down.
					FileInputStream fis = new FileInputStream(photouri.getPath());
					Bitmap bi = BitmapFactory.decodeStream(fis);
					fis.close();
					
					// Builds the public Pictures folder under external storage and creates it,
					// with its parent folders, when it does not exist.
					String dirPath = Environment.getExternalStorageDirectory().toString() + "/" + Environment.DIRECTORY_PICTURES;
					File dir = new File(dirPath);
					if(!dir.exists())
					{
						dir.mkdirs();
					}
					
					// The name comes from System.currentTimeMillis, so saves made in different
					// milliseconds get distinct files; a file that already has the name is deleted
					// and created again.
					String image_path = Environment.getExternalStorageDirectory().toString() + "/"  + Environment.DIRECTORY_PICTURES + "/" + "snapshot_" + System.currentTimeMillis() + ".png"; 
					File file = new File(image_path);
					
					if (file.exists()) 
					{
						file.delete(); 
					}
					
					file.createNewFile();
					FileOutputStream fos = new FileOutputStream(file); 
					
					// PNG is lossless, so the quality value of 100 has no effect on the output.
					bi.compress(CompressFormat.PNG , 100, fos);
					fos.close();
					
					// Reached only after the copy has been written, so a failed save keeps the
					// temporary Screen.png.
					File ScreenShotfile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Screen.png");
					
					ScreenShotfile.delete();
					
					// Ask the media scanner to pick up the newly saved picture
					mMainActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, 
							Uri.fromFile(file)));
					mMainActivity.openCommonPopup(mMainActivity.getResources().getString(R.string.screenshotpopup_toast_msg_save_img), false);
				}
				catch(Exception e1)
				{
					
				}
				
				// Runs whether the save succeeded or not, so the HUD sprites come back even after
				// an ignored error.
				mMainActivity.getHUD().enableSprite();
				
				close();
			}
		});
		
		goto_facebook.setVisibility(VISIBLE);
		
		goto_facebook.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mMainActivity.playSound(SoundType.ButtonSound);
				
				 // Without a valid session nothing is uploaded; the user gets the login-failure
				 // popup instead.
				 if(!Utility.mFacebook.isSessionValid())
				 {
					mMainActivity.getHUD().enableSprite();
					
					 mMainActivity.openFacebookLogInFailPopup();
					 
					 close();
				 }
				 else
				 {
					 if(photouri != null)
					 {
						// Dismissed in PhotoUploadListener on completion or on a Facebook error,
						// or in the catch blocks below when the capture cannot be read.
						mMainActivity.showSpinner();
						
						Bundle params = new Bundle();
						
						FileInputStream fis;
						try
						{
							fis = new FileInputStream(photouri.getPath());
							 Bitmap bi = BitmapFactory.decodeStream(fis);
							 
							 // Re-encodes into PNG bytes in memory for the 'photo' parameter, so
							 // the image is held both as a Bitmap and as bytes.
							 ByteArrayOutputStream baos = new ByteArrayOutputStream();
						     bi.compress(CompressFormat.PNG, 100, baos);
						     byte[] data = baos.toByteArray();
							 
							 fis.close();
							 baos.close();
							 
							 params.putByteArray("photo", data);
							 params.putString("caption", "RestaurantStar CaptureScreen!");
							 // Posts to the user's photos edge with a fixed caption; the result
							 // arrives asynchronously in PhotoUploadListener.
							 Utility.mAsyncRunner.request("me/photos", params, "POST", new PhotoUploadListener(), null);
							 
							 
							 // The bytes are already in params, so the temporary file can be
							 // deleted right after the request is queued.
							 File ScreenShotfile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Screen.png");
							 
							 ScreenShotfile.delete();
						}
						catch (FileNotFoundException e1)
						{
							// No listener will run on this path, so the spinner is dismissed here.
							e1.printStackTrace();
							mMainActivity.dismissSpinner();
						}
						catch (IOException e1)
						{
							e1.printStackTrace();
							mMainActivity.dismissSpinner();
						}
					 }
					 else
					 {
						 Toast toast = Toast.makeText(mMainActivity.getApplicationContext(), 
									 mMainActivity.getResources().getString(R.string.screenshotpopup_toast_msg_not_exist_img), 
									 Toast.LENGTH_LONG);
					    toast.show();
					 }
					 
					 // The HUD sprites are re-enabled and the popup closes at once, while the
					 // upload can still be running behind the spinner.
					 mMainActivity.getHUD().enableSprite();
					 
					 close();
				   }
				
			}
		});
		
		screen_shot_close.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mMainActivity.playSound(SoundType.ButtonSound);
				
				try 
				{
					// Closing throws the capture away without saving it.
					File ScreenShotfile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Screen.png");
					
					ScreenShotfile.delete();
				} 
				catch (Exception e1) 
				{
					e1.printStackTrace();
				}
				mMainActivity.getHUD().enableSprite();
				
				close();
			}
		});
		
		startOpenAnimation();
	}
	
	private void close()
	{
		Animation animation = AnimationUtils.loadAnimation(mMainActivity, R.anim.scale_popup_close);
		// Passes the same first value, 31, as startOpenAnimation, with 2 here where the open call
		// passes 1; ScreenShotCompletePopup passes 34 instead.
		animationUtil.setUserAnimation(this, animation, 31, 2);
	}
	
	private void startOpenAnimation()
	{
		Animation animation = AnimationUtils.loadAnimation(mMainActivity, R.anim.scale_popup_open);
		animationUtil.setUserAnimation(this, animation, 31, 1);
	}
	
	/**
	 * Both callbacks move to the UI thread before they dismiss the spinner or open a popup.
	 */
	public class PhotoUploadListener extends BaseRequestListener {

        @Override
        public void onComplete(final String response, final Object state) 
        {
        	mMainActivity.runOnUiThread(new Runnable() 
        	{
	    			@Override
	    			public void run() 
			    			{
		    				mMainActivity.dismissSpinner();
		    				mMainActivity.openScreenShotCompletePopup();
			    			}
			    			});
        }
        
        /**
         * On a Facebook error the failure text goes to the common popup instead of opening the
         * completion popup.
         */
        public void onFacebookError(FacebookError e) 
        {
        	mMainActivity.runOnUiThread(new Runnable() 
        	{
				@Override
				public void run() 
				{
					mMainActivity.dismissSpinner();
					mMainActivity.openCommonPopup(getResources().getString(R.string.facebook_snapshot_fail), false);
				}
        	});
        }
    } 
}

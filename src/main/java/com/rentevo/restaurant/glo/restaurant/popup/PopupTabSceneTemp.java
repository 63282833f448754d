/*
 * Presents tabs as full-size images, one sprite per tab, and only the selected one is attached and
 * registered for touch at a time. The tab buttons are not sprites of their own. Instead, a touch
 * down on the shown tab image is tested against rectangles in scene coordinates, which pick a tab
 * by index or, for the trailing rectangle, close the popup. switchTab swaps the attached sprite
 * and its touch area and wraps the change in onUnloadTab and onLoadTab calls for subclasses.
 */
package com.rentevo.restaurant.glo.restaurant.popup;

import com.rentevo.restaurant.glo.restaurant.Hall;

import java.util.ArrayList;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class PopupTabSceneTemp extends PopupScene implements IPopupTabSceneTemp {
	// ===========================================================
	// Constants
	// ===========================================================

	private static final String TAG = "PopupTabScene";

	// ===========================================================
	// Fields
	// ===========================================================
	
	private ArrayList< BitmapTextureAtlas > mTabsTextureAtlas;
	private ArrayList< TextureRegion > mTabsTextureRegion;
	private ArrayList< Sprite > mTabsSprite;
	
	/**
	 * Kept by reference from loadTabs; each entry is read as left, top, right, bottom, with one
	 * entry per tab and an optional extra last entry for closing.
	 */
	private ArrayList< int[] > mTabButtonsRect;
	protected int mTabCount;
	protected int mTabIndex;

	// ===========================================================
	// Constructors
	// ===========================================================

	public PopupTabSceneTemp( final int pPopupSceneType, final IPopupSceneListener pPopupSceneListener, Hall pHall, Scene pParentScene ) {
		super( pPopupSceneType, pPopupSceneListener, pHall, pParentScene );
	}
	
	// ===========================================================
	// Methods
	// ===========================================================

	@Override
	public void loadTabs( String pAssetBasePath, String[] pResourcePathTabs, ArrayList<int[]> pRectsTabButton ) {
		mTabCount = pResourcePathTabs.length;
		mTabButtonsRect = pRectsTabButton;		
		int nCount = mTabCount;
		
		mTabsTextureAtlas = new ArrayList< BitmapTextureAtlas >( mTabCount );
		mTabsTextureRegion = new ArrayList< TextureRegion >( mTabCount );
		mTabsSprite = new ArrayList< Sprite >( mTabCount );
		
		BitmapTextureAtlas textureAtlas;
		TextureRegion textureRegion;
		Sprite tabSprite;
		for( int i = 0 ; i < nCount ; ++i ) {
			BitmapTextureAtlasTextureRegionFactory.setAssetBasePath( pAssetBasePath );
			
			// Each tab image must fit in 1024 by 512 pixels, and its sprite sits at the scene
			// origin.
			textureAtlas = new BitmapTextureAtlas( 1024, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA );
			mTabsTextureAtlas.add( textureAtlas );
			textureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset( textureAtlas, mMainActivity, pResourcePathTabs[ i ], 0, 0 );
			mTabsTextureRegion.add( textureRegion );
			mMainActivity.getEngine().getTextureManager().loadTexture( textureAtlas );
			tabSprite = new Sprite( 0, 0, textureRegion ) {
				@Override
				public boolean onAreaTouched( final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY ) {
					boolean bEat = true;
					if( pSceneTouchEvent.isActionDown() ) {
						float x = pSceneTouchEvent.getX();
						float y = pSceneTouchEvent.getY();
						for( int i = 0 ; i < mTabButtonsRect.size() ; ++i ) {
							int[] rect = mTabButtonsRect.get( i );
							// Bounds are strict, so a touch exactly on an edge misses; for example
							// rect {10, 20, 110, 60} accepts x 50, y 40 but not x 10.
							if( x > rect[ 0 ] && x < rect[ 2 ] ) {
								if( y > rect[ 1 ] && y < rect[ 3 ] ) {
									// A rectangle whose index is below the tab count always
									// switches tabs. With 3 tabs and 4 rectangles only the fourth
									// closes, and with 3 tabs and 3 rectangles none does.
									if( mTabCount > i ) {
										switchTab( i );
										break;
									}
									// The last button rect past the tabs closes the popup
									if( mTabButtonsRect.size()-1 == i ) {
										close();
										mPopupSceneListener.onCanceled( PopupTabSceneTemp.this, mPopupSceneType );
										// Returning false after closing leaves the event
										// unconsumed; every other touch is consumed.
										bEat = false;
										break;
									}
								}
							}
						}
					}
					return bEat;
				}
			};
			tabSprite.setZIndex( this.getZIndex() );
			mTabsSprite.add( tabSprite );
			
			// Layout Tab UI
			layoutTab( i );
		}
		
		this.setOnAreaTouchTraversalFrontToBack();
		this.setTouchAreaBindingEnabled( true );
		
		// -1 lets the first switchTab attach tab 0 without detaching anything. With no tabs,
		// switchTab(0) fails its range check and nothing is attached.
		mTabIndex = -1;
		switchTab( 0 );
	}
	
	@Override
	public void switchTab( int nTabNewIndex ) {
		// Repeating the current index, or passing one at or past the tab count, does nothing.
		if( nTabNewIndex < mTabCount && mTabIndex != nTabNewIndex ) {
			if( mTabIndex >= 0 ) {
				final int nTabOldIndex = mTabIndex;
				Sprite tabSprite = mTabsSprite.get( nTabOldIndex );
				// The old tab's sprite is detached and its touch area removed, so the previous
				// image stops drawing and receiving touches before the unload hook runs.
				detachChild( tabSprite );
				unregisterTouchArea( tabSprite );
				onUnloadTab( nTabOldIndex );
			}
			mTabIndex = nTabNewIndex;
			Sprite tabSprite = mTabsSprite.get( mTabIndex );
			attachChild( tabSprite );
			registerTouchArea( tabSprite );
			onLoadTab( mTabIndex );
			// Sorting places the new sprite among the existing children by z-index, since
			// attachChild put it last.
			this.sortChildren();
		}
	}
	
	@Override
	public void layoutTab( final int pTabIndex ) {
		
	}
	
	@Override
	public void onLoadTab( final int pTabIndex ) {
		
	}
	
	@Override
	public void onUnloadTab( final int pTabIndex ) {
		
	}
}

/*
 * Builds a popup scene from a background image, a cancel button, two paging buttons and a row of
 * tab buttons. Each piece is loaded from assets into its own texture atlas and attached as a child
 * at the scene's own z-index. Every button texture is split into two tiles side by side: tab
 * buttons show tile 0 when selected and tile 1 otherwise, while pressable buttons show tile 1
 * while held. loadTabs selects the first tab itself, and switchTab keeps mTabIndex in step with
 * the tile shown. It calls onUnloadTab for the old tab before onLoadTab for the new one, so
 * subclasses can swap tab content.
 */
package com.rentevo.restaurant.glo.restaurant.popup;

import com.rentevo.restaurant.glo.MainActivity;
import com.rentevo.restaurant.glo.restaurant.Hall;

import java.util.ArrayList;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class PopupTabScene extends PopupScene implements IPopupTabScene {
	// ===========================================================
	// Constants
	// ===========================================================

	private static final String TAG = "PopupTabScene";

	// ===========================================================
	// Fields
	// ===========================================================
	
	private BitmapTextureAtlas mBackgroundTextureAtlas;
	private TextureRegion mBackgroundTextureRegion;
	private org.anddev.andengine.entity.sprite.Sprite mBackgroundSprite;
	
	private BitmapTextureAtlas mCancelButtonTextureAtlas;
	private TiledTextureRegion mCancelButtonTextureRegion;
	private AnimatedSprite mCancelButtonSprite;
	
	private ArrayList< BitmapTextureAtlas > mPagingButtonsTextureAtlas;
	private ArrayList< TiledTextureRegion > mPagingButtonsTextureRegion;
	private ArrayList< AnimatedSprite > mPagingButtonsSprite;
	
	private ArrayList< BitmapTextureAtlas > mTabButtonsTextureAtlas;
	private ArrayList< TiledTextureRegion > mTabButtonsTextureRegion;
	private ArrayList< AnimatedSprite > mTabButtonsSprite;

	/**
	 * Set from the number of tab asset paths in loadTabs; tab indices run from 0 to mTabCount - 1.
	 */
	protected int mTabCount;
	/**
	 * Index of the selected tab, or -1 before the first selection, which tells switchTab there is
	 * no old tab to unload.
	 */
	protected int mTabIndex;
	
	// ===========================================================
	// Constructors
	// ===========================================================

	public PopupTabScene( final int pPopupSceneType, final IPopupSceneListener pPopupSceneListener, Hall pHall, Scene pParentScene ) {
		super( pPopupSceneType, pPopupSceneListener, pHall, pParentScene );
	}
	
	// ===========================================================
	// Methods
	// ===========================================================

	@Override
	public void loadBackground( String pAssetBasePath, String pResourcePathBackground, int[] pRectBackground ) {
		// The factory's asset base path is shared static state, so it is set again right before
		// each asset load instead of relying on an earlier call.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath( pAssetBasePath );
		// The background image must fit in 1024 by 512 pixels; only the first two entries of
		// pRectBackground are read, as the sprite's x and y.
		mBackgroundTextureAtlas = new BitmapTextureAtlas( 1024, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA );
		mBackgroundTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset( this.mBackgroundTextureAtlas, mMainActivity, pResourcePathBackground, 0, 0 );
		mMainActivity.getEngine().getTextureManager().loadTexture( this.mBackgroundTextureAtlas );
		mBackgroundSprite = new Sprite( pRectBackground[ 0 ], pRectBackground[ 1 ], mBackgroundTextureRegion );
		mBackgroundSprite.setZIndex( getZIndex() );
		this.attachChild( mBackgroundSprite );
	}

	/**
	 * Loads a two-tile cancel button; for example a 128 by 64 image gives two 64 by 64 frames,
	 * with the right one shown while pressed. Releasing the button closes the popup and then
	 * reports the cancel to the listener with this scene's type.
	 */
	@Override
	public void loadCancelButton( String fimageFolder, String pResourcePathCancelButton, int[] pRectCancelButton ) {
		// Cancel Button
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath( fimageFolder );
		mCancelButtonTextureAtlas = new BitmapTextureAtlas( 128, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA );
		mCancelButtonTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset( this.mCancelButtonTextureAtlas, mMainActivity, pResourcePathCancelButton, 0, 0, 2, 1 );
		mMainActivity.getEngine().getTextureManager().loadTexture( this.mCancelButtonTextureAtlas );
		this.mCancelButtonSprite = new AnimatedSprite( pRectCancelButton[ 0 ], pRectCancelButton[ 1 ], this.mCancelButtonTextureRegion ) {
			@Override
			public boolean onAreaTouched( final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY ) {
				boolean bEat = false;
				if( pSceneTouchEvent.isActionDown() ) {
					setCurrentTileIndex( 1 );
				} else if( pSceneTouchEvent.isActionUp() ) {
					setCurrentTileIndex( 0 );
					close();
					mPopupSceneListener.onCanceled( PopupTabScene.this, mPopupSceneType );
				} else {
					// Down and up return false and leave the event unconsumed; only other actions,
					// such as moves, are consumed.
					bEat = true;
				}
				return bEat;
			}
		};
		mCancelButtonSprite.setZIndex( getZIndex() );
		this.attachChild( mCancelButtonSprite );
		this.registerTouchArea( mCancelButtonSprite );		
	}
	
	/**
	 * Always builds exactly two paging buttons, so pResourcePaths and pRectsPagingButtons need at
	 * least two entries each. Each rect supplies only x and y, and each image must fit a 128 by
	 * 128 atlas.
	 */
	@Override
	public void loadPagingButtons( String pAssetBasePath, String[] pResourcePaths, ArrayList<int[]> pRectsPagingButtons ) {
		final int BUTTON_COUNT = 2;
		mPagingButtonsTextureAtlas = new ArrayList< BitmapTextureAtlas >( BUTTON_COUNT );
		mPagingButtonsTextureRegion = new ArrayList< TiledTextureRegion >( BUTTON_COUNT );
		mPagingButtonsSprite = new ArrayList< AnimatedSprite >( BUTTON_COUNT );
		
		BitmapTextureAtlas textureAtlas;
		TiledTextureRegion textureRegion;
		AnimatedSprite spriteButton;
		for( int i = 0 ; i < BUTTON_COUNT ; ++i ) {
			BitmapTextureAtlasTextureRegionFactory.setAssetBasePath( pAssetBasePath );
			textureAtlas = new BitmapTextureAtlas( 128, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA );
			mPagingButtonsTextureAtlas.add( textureAtlas );
			textureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset( textureAtlas, mMainActivity, pResourcePaths[ i ], 0, 0, 2, 1 );
			mPagingButtonsTextureRegion.add( textureRegion );
			mMainActivity.getEngine().getTextureManager().loadTexture( textureAtlas );
			
			int[] rect = pRectsPagingButtons.get( i );
			spriteButton = new AnimatedSprite( rect[ 0 ], rect[ 1 ], textureRegion ) {
				@Override
				public boolean onAreaTouched( final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY ) {
					// Touches only flip the pressed tile and are always consumed; no paging action
					// starts here.
					if( pSceneTouchEvent.isActionDown() ) {
						setCurrentTileIndex(1);
					} else if( pSceneTouchEvent.isActionUp() ) {
						setCurrentTileIndex(0);
					}
					return true;
				}
			};
			spriteButton.setZIndex( getZIndex() );
			mPagingButtonsSprite.add( spriteButton );
			this.attachChild( spriteButton );	
			this.registerTouchArea( spriteButton );
		}
	}

	/**
	 * Each tab rect is read as x, y, width, height, and the last two size the tab's own atlas, so
	 * the image must fit within them. pRectsTabButton needs an entry for each path. An empty path
	 * array ends in an IndexOutOfBoundsException at the first-tab selection.
	 */
	@Override
	public void loadTabs( String pAssetBasePath, String[] pResourcePathTabs, ArrayList<int[]> pRectsTabButton ) {
		mTabCount = pResourcePathTabs.length;
		mTabButtonsTextureAtlas = new ArrayList< BitmapTextureAtlas >( mTabCount );
		mTabButtonsTextureRegion = new ArrayList< TiledTextureRegion >( mTabCount );
		mTabButtonsSprite = new ArrayList< AnimatedSprite >( mTabCount );
		
		BitmapTextureAtlas textureAtlas;
		TiledTextureRegion textureRegion;
		AnimatedSprite spriteButton;
		for( int i = 0 ; i < mTabCount ; ++i ) {
			BitmapTextureAtlasTextureRegionFactory.setAssetBasePath( pAssetBasePath );
			int[] rectTabButton = pRectsTabButton.get( i );
			textureAtlas = new BitmapTextureAtlas( rectTabButton[2], rectTabButton[3], TextureOptions.BILINEAR_PREMULTIPLYALPHA );
			mTabButtonsTextureAtlas.add( textureAtlas );
			textureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset( textureAtlas, mMainActivity, pResourcePathTabs[ i ], 0, 0, 2, 1 );
			mTabButtonsTextureRegion.add( textureRegion );
			mMainActivity.getEngine().getTextureManager().loadTexture( textureAtlas );
			
			spriteButton = new AnimatedSprite( rectTabButton[0], rectTabButton[1], textureRegion ) {
				@Override
				public boolean onAreaTouched( final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY ) {
					if( pSceneTouchEvent.isActionDown() ) {
						// Selection happens on touch down; the release does nothing.
						switchTab( this );
					} else {
						if( pSceneTouchEvent.isActionUp() ) {
							
						}
					}
					return true;
				}
			};
			// Every tab starts on the unselected tile until switchTab marks one as selected.
			spriteButton.setCurrentTileIndex(1);
			spriteButton.setZIndex( getZIndex() );
			mTabButtonsSprite.add( spriteButton );
			
			// layoutTab runs after the sprite is stored in mTabButtonsSprite but before it is
			// attached, so an override can position or size it first.
			layoutTab(i);
			
			this.attachChild( spriteButton );
			this.registerTouchArea( spriteButton );
		}
		
		// Front-to-back traversal gives a touch to the topmost area under it. Touch area binding
		// keeps later move and up events with the area that took the down.
		this.setOnAreaTouchTraversalFrontToBack();
		this.setTouchAreaBindingEnabled( true );
		
		// Resetting to -1 makes the first switchTab treat tab 0 as new and skip the unload step;
		// it also plays the tab sound through onLoadTab.
		mTabIndex = -1;
		switchTab( mTabButtonsSprite.get( 0 ) );		
	}
	
	@Override
	public void switchTab( AnimatedSprite pTabButtonSprite ) {
		
		// Finds the tab by identity; a sprite not in the list falls through with index 0 and
		// selects the first tab.
		int nTabNewIndex = 0;
		for( int i = 0 ; i < mTabButtonsSprite.size() ; ++i ) {
			if( pTabButtonSprite == mTabButtonsSprite.get(i) ) {
				nTabNewIndex = i;
				break;
			}
		}
		
		// Selecting the current tab again does nothing, so no unload, load or sound happens.
		if( nTabNewIndex < mTabCount && mTabIndex != nTabNewIndex ) {
			if( mTabIndex >= 0 ) {
				final int nTabOldIndex = mTabIndex;
				AnimatedSprite tabButtonSprite = mTabButtonsSprite.get( nTabOldIndex );
				tabButtonSprite.setCurrentTileIndex(1);
				onUnloadTab( nTabOldIndex );
			}
			mTabIndex = nTabNewIndex;
			AnimatedSprite tabButtonSprite = mTabButtonsSprite.get( mTabIndex );
			tabButtonSprite.setCurrentTileIndex(0);
			onLoadTab( mTabIndex );
			// Re-sorting applies z-indexes, including to any children the load hook attached.
			this.sortChildren();
		}
	}
	
	@Override
	public void layoutTab( final int pTabIndex ) {
		
	}
	
	@Override
	public void onLoadTab( final int pTabIndex ) {
		// Plays on every switch, including the automatic first selection in loadTabs.
		mMainActivity.playSound( MainActivity.SoundType.TabSound );
	}
	
	@Override
	public void onUnloadTab( final int pTabIndex ) {
		
	}
}

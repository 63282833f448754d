/*
 * Abstract base for AndEngine popup scenes that draw over a parent scene through the activity's
 * zoom camera. The constructor records the popup type and listener and places the scene above its
 * parent. open attaches the scene as the parent's child and reports onLoaded with the type, and
 * close backs out of it; subclasses supply the content.
 */
package com.rentevo.restaurant.glo.restaurant.popup;

import com.rentevo.restaurant.glo.MainActivity;
import com.rentevo.restaurant.glo.restaurant.Hall;

import org.anddev.andengine.entity.scene.CameraScene;
import org.anddev.andengine.entity.scene.Scene;

public abstract class PopupScene extends CameraScene implements IPopupScene {
	
	private static final String TAG = "PopupScene";

	public static final int PopupSceneType_Base = 0;
	public static final int PopupSceneType_TabBase = 1;
	public static final int PopupSceneType_Menu = 2;
	public static final int PopupSceneType_Comminity = 3;
	public static final int PopupSceneType_Info = 4;
	public static final int PopupSceneType_Shop = 5;
	public static final int PopupSceneType_Gift = 6;

	
	public interface IPopupSceneListener {
		public void onSelected(int selectType, int selectID, String selectedItem);
		public void onLoaded(PopupScene scene, int popupType);
		public void onCanceled(PopupScene scene, int popupType);
	}
	
	protected int mPopupSceneType;
	protected IPopupSceneListener mPopupSceneListener;
	protected MainActivity mMainActivity;
	protected Scene mParentScene;
	protected Hall mHall;
	
	public PopupScene(int pPopupSceneType, IPopupSceneListener pPopupSceneListener, Hall pHall, Scene pParentScene) {
		super(pHall.getMainActivity().getZoomCamera());
		
		mPopupSceneType = pPopupSceneType;
		mPopupSceneListener = pPopupSceneListener;
		mHall = pHall;
		mMainActivity = pHall.getMainActivity();
		mParentScene = pParentScene;
		
		// With its background disabled, the popup lets the parent scene show through behind it.
		this.setBackgroundEnabled(false);
		// Setting the z-index 100 above the parent keeps the popup ordered in front of it.
		this.setZIndex(pParentScene.getZIndex() + 100);
	}
	
	@Override
	public void open() {
		// Drawing is not modal, so the parent keeps rendering. Updates and touches are modal and
		// go only to the popup.
		mParentScene.setChildScene(this, false, true, true);
		// The listener is notified after the scene is attached, so it receives a scene that is
		// already showing.
		mPopupSceneListener.onLoaded(this, mPopupSceneType);
	}
	
	@Override
	public void close() {
		// back() detaches this scene from its parent; the listener is not notified here.
		back();
	}
}

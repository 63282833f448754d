// Stand-in for AndEngine GLES1 (plain, no drawing).
package org.anddev.andengine.extension.input.touch.controller;

import org.anddev.andengine.extension.input.touch.exception.MultiTouchException;
import org.anddev.andengine.input.touch.controller.ITouchController;

public class MultiTouchController implements ITouchController {
	/**
	 * Never throws, unlike AndEngine's Android-version check.
	 */
	public MultiTouchController() throws MultiTouchException {
	}
}

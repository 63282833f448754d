// Stand-in for AndEngine GLES1 (plain, no drawing).
package org.anddev.andengine.input.touch.controller;

public interface ITouchController {
}

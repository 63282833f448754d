// Stand-in for AndEngine GLES1 (plain, no drawing).
package org.anddev.andengine.extension.input.touch.exception;

public class MultiTouchException extends Exception {
}

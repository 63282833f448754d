// Stand-in for AndEngine GLES1 (plain, no drawing).
package org.anddev.andengine.engine.options.resolutionpolicy;

public class FillResolutionPolicy implements IResolutionPolicy {
}

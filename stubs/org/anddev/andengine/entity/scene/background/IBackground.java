// Stand-in for AndEngine GLES1 (plain, no drawing).
package org.anddev.andengine.entity.scene.background;

public interface IBackground {
}

// Stand-in for AndEngine GLES1 (plain, no drawing).
package org.anddev.andengine.opengl.texture;

public interface ITexture {
}

// Stand-in for AndEngine GLES1 (plain, no drawing).
package org.anddev.andengine.opengl.buffer;

public class BufferObject {
}

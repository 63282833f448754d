// Stand-in for AndEngine GLES1 (plain, no drawing).
package org.anddev.andengine.entity.scene.menu.item;

import org.anddev.andengine.entity.shape.IShape;

public interface IMenuItem extends IShape {
}

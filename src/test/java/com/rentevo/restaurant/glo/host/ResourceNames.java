package com.rentevo.restaurant.glo.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Lets getIdentifier take a name in reference form ("@array/name") as Android's asset manager does;
 * Robolectric's answers 0 for it. Named in robolectric.properties.
 */
@Implements(Resources.class)
public class ResourceNames extends ShadowResources
{
	@RealObject
	private Resources mResources;

	@Implementation
	protected int getIdentifier(String pName, String pType, String pPackage)
	{
		return reflector(Direct_.class, mResources).getIdentifier(pName.startsWith("@") ? pName.substring(1) : pName, pType, pPackage);
	}

	@ForType(Resources.class)
	interface Direct_
	{
		@Direct
		int getIdentifier(String pName, String pType, String pPackage);
	}
}

package com.rentevo.restaurant.glo.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/**
 * Lets TabHost run its real code: Robolectric's own ShadowTabHost keeps the tab buttons to itself, so
 * getTabWidget().getChildAt(i) would be null in every tab popup. Named in robolectric.properties.
 */
@Implements(TabHost.class)
public class RealTabHost extends org.robolectric.shadows.ShadowViewGroup
{
	/** The real TabSpec as well. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec
	{
	}
}

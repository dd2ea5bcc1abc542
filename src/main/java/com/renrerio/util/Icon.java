/*
 * Serializable icon contract: a TypefaceManager iconic typeface plus an integer value.
 */
package com.renrerio.util;

import java.io.Serializable;

public interface Icon extends Serializable {

	TypefaceManager.IconicTypeface getIconicTypeface();
	int getIconUtfValue();
}

/*
 * Fills the {width}, {height} and {dpr} placeholders of an image URL template.
 */
package com.nornera.android.engagement.private_;

import android.support.annotation.Nullable;

import com.nornera.android.core.util.Validator;

final class UrlTemplates
{

	static String formatTemplate(@Nullable String template, int widthDp, int heightDp, float density)
	{
		if (Validator.isNullOrEmpty(template))
		{
			return template;
		}
		// For example, a URL containing {width} with widthDp 44 gets "44", and density 2.0 yields
		// "2.0".
		return template.replace("{width}", String.valueOf(widthDp))
				.replace("{height}", String.valueOf(heightDp))
				.replace("{dpr}", String.valueOf(density));
	}

}

package com.nornera.android.ads;

import com.nornera.android.core.annotations.ApiAccess;

/**
 * Hosts video ads; declared in the manifest apart from AdActivity so it can have its own
 * configuration.
 */
@ApiAccess
public class VideoAdActivity extends AdActivity
{
}

package com.nornera.android.ads;

import android.support.v4.content.FileProvider;

/**
 * Shares the pictures an ad saved, under the authority "<package>.com.nornera.android.ads.provider".
 */
public class PictureFileProvider extends FileProvider
{
}

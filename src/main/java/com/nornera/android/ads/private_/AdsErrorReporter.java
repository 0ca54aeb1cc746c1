/*
 * Logs each signing error it receives under the tag and AdErrorReporter category given at
 * construction, with a final flag of false; when the logger is null, every error is dropped.
 */
package com.nornera.android.ads.private_;

import com.nornera.android.ads.core.AdErrorReporter;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.network.SignErrorListener;

public class AdsErrorReporter implements SignErrorListener
{

    private Logger logger;
    private AdErrorReporter.Category category;
    private String tag;

    public AdsErrorReporter(Logger logger, AdErrorReporter.Category category, String tag)
    {
        this.logger = logger;
        this.category = category;
        this.tag = tag;
    }

    @Override
    public void onError(Throwable throwable)
    {
        if (logger != null)
        {
            logger.logError(tag, throwable, category, false);
        }
    }
}

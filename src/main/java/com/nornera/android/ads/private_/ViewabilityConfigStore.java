/*
 * JSON-mapped store of viewability thresholds whose fields stay null when absent;
 * toViewabilityConfig hands them to the builder, which replaces each null with its default, and
 * resetValues nulls all three so the next conversion yields only defaults.
 */
package com.nornera.android.ads.private_;

import com.nornera.android.core.network.JsonModel;

public class ViewabilityConfigStore extends JsonModel
{

    @JsonModel.JsonField(name = "ad_view_time")
    private Integer adViewTimeMillis;

    @JsonModel.JsonField(name = "video_time")
    private Integer videoTimeMillis;

    @JsonModel.JsonField(name = "view_ratio")
    private Float viewRatio;

    public ViewabilityConfig toViewabilityConfig()
    {
        return new ViewabilityConfig.ViewabilityConfigBuilder()
                .withAdViewTimeMillis(adViewTimeMillis)
                .withVideoTimeMillis(videoTimeMillis)
                .withViewRatio(viewRatio)
                .build();
    }

    public void resetValues()
    {
        adViewTimeMillis = null;
        videoTimeMillis = null;
        viewRatio = null;
    }


}

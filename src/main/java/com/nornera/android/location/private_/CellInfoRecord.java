/*
 * Maps a CellTowerInfo to a JsonModel and back. The integer network type becomes a text name on
 * the way in and an integer again on the way out, while the cell identifiers, area code and signal
 * strength pass through unchanged.
 */
package com.nornera.android.location.private_;

import android.support.annotation.NonNull;

import com.nornera.android.core.network.JsonModel;

public class CellInfoRecord
        extends JsonModel
{
    @JsonField (name = "network_type")
    private String networkType;

    @JsonField (name = "cell_id")
    private int cellId;

    @JsonField (name = "area_code")
    private int areaCode;

    @JsonField (name = "cell_signal_strength")
    private int signalStrength;

    @JsonField (name = "mcc")
    private int mcc;

    @JsonField (name = "mnc")
    private int mnc;

    public CellInfoRecord()
    {
    }

    public CellInfoRecord(@NonNull CellTowerInfo cellInfo)
    {
        // Only types 1, 2 and 3 get a name; any other value leaves networkType null, and
        // toCellInfo then sets no type on the rebuilt info.
        switch (cellInfo.getNetworkType())
        {
            case 1:
                networkType = "gsm";
                break;
            case 3:
                networkType = "wcdma";
                break;
            case 2:
                networkType = "lte";
                break;
        }
        cellId = cellInfo.getCellId();
        areaCode = cellInfo.getAreaCode();
        signalStrength = cellInfo.getSignalStrength();
        mcc = cellInfo.getMcc();
        mnc = cellInfo.getMnc();
    }

    @NonNull
    public CellTowerInfo toCellInfo()
    {
        CellTowerInfo cellInfo = new CellTowerInfo();
        if (networkType != null)
        {
            // This table must stay in step with the constructor's: gsm to 1, lte to 2, wcdma to 3.
            // An unknown name is ignored just like null.
            switch (networkType)
            {
                case "gsm":
                    cellInfo.setNetworkType(1);
                    break;
                case "lte":
                    cellInfo.setNetworkType(2);
                    break;
                case "wcdma":
                    cellInfo.setNetworkType(3);
                    break;
            }
        }

        cellInfo.setCellId(cellId);
        cellInfo.setAreaCode(areaCode);
        cellInfo.setSignalStrength(signalStrength);
        cellInfo.setMcc(mcc);
        cellInfo.setMnc(mnc);

        return cellInfo;
    }
}

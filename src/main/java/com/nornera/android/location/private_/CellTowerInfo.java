/*
 * Holds one cell tower reading as plain ints: network type, cell id, area code, signal in dBm, MCC
 * and MNC. It is filled either from one of the three platform CellInfo types or field by field
 * through the setters. Each CellInfo constructor stamps a fixed network type code and copies the
 * identity and signal values as the platform reports them, including its unknown markers. isValid
 * then decides whether a reading is usable. equals and hashCode compare all six fields, so two
 * readings of the same tower with different signal strengths are distinct.
 */
package com.nornera.android.location.private_;

import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;

public class CellTowerInfo
{

    private int networkType;

    private int cellId;

    private int areaCode;

    private int signalStrength;

    private int mcc;

    private int mnc;

    /**
     * Leaves every field at 0, which isValid rejects until the setters fill cellId, areaCode, mcc
     * and a negative signal.
     */
    public CellTowerInfo()
    {
    }

    public CellTowerInfo(CellInfoGsm cellInfo)
    {
        CellIdentityGsm identity = cellInfo.getCellIdentity();
        CellSignalStrengthGsm signal = cellInfo.getCellSignalStrength();

        // Code 1 marks GSM; the LTE and WCDMA constructors use 2 and 3.
        this.networkType = 1;
        this.cellId = identity.getCid();
        this.areaCode = identity.getLac();
        // Stored unchecked; a value outside -150..-1 dBm, such as Integer.MAX_VALUE, later makes
        // isValid false.
        this.signalStrength = signal.getDbm();
        this.mcc = identity.getMcc();
        this.mnc = identity.getMnc();
    }

    public CellTowerInfo(CellInfoLte cellInfo)
    {
        CellIdentityLte identity = cellInfo.getCellIdentity();
        CellSignalStrengthLte signal = cellInfo.getCellSignalStrength();

        this.networkType = 2;
        // LTE has no CID/LAC pair, so the cell identity and tracking area code fill the same two
        // fields that GSM and WCDMA fill with CID and LAC.
        this.cellId = identity.getCi();
        this.areaCode = identity.getTac();
        this.signalStrength = signal.getDbm();
        this.mcc = identity.getMcc();
        this.mnc = identity.getMnc();
    }

    public CellTowerInfo(CellInfoWcdma cellInfo)
    {
        CellIdentityWcdma identity = cellInfo.getCellIdentity();
        CellSignalStrengthWcdma signal = cellInfo.getCellSignalStrength();

        this.networkType = 3;
        this.cellId = identity.getCid();
        this.areaCode = identity.getLac();
        this.signalStrength = signal.getDbm();
        this.mcc = identity.getMcc();
        this.mnc = identity.getMnc();
    }

    public int getNetworkType()
    {
        return this.networkType;
    }

    public int getCellId()
    {
        return this.cellId;
    }

    public int getAreaCode()
    {
        return this.areaCode;
    }

    public int getSignalStrength()
    {
        return this.signalStrength;
    }

    public int getMcc()
    {
        return this.mcc;
    }

    public int getMnc()
    {
        return this.mnc;
    }

    /**
     * Stores any value; codes other than 1 to 3 are kept as given, and isValid does not look at
     * this field.
     */
    public void setNetworkType(int networkType)
    {
        this.networkType = networkType;
    }

    public void setCellId(int cellId)
    {
        this.cellId = cellId;
    }

    public void setAreaCode(int areaCode)
    {
        this.areaCode = areaCode;
    }

    public void setSignalStrength(int signalStrength)
    {
        this.signalStrength = signalStrength;
    }

    public void setMcc(int mcc)
    {
        this.mcc = mcc;
    }

    public void setMnc(int mnc)
    {
        this.mnc = mnc;
    }

    /**
     * Checks ranges and markers on five fields but never networkType. Example: cellId 12345,
     * areaCode 100, mcc 310, mnc 0, signal -95 gives true; the same with mcc 0 gives false.
     */
    public boolean isValid()
    {
        // Integer.MAX_VALUE is the platform's marker for an unknown value, and 0 is also rejected.
        // MCC must be 1–999 and MNC 0–999. Signal must be negative and at least -150 dBm; for example,
        // -95 passes and 0 fails.
        return this.cellId != Integer.MAX_VALUE &&
                this.cellId != 0 &&
                this.areaCode != Integer.MAX_VALUE &&
                this.areaCode != 0 &&
                this.mcc > 0 && this.mcc <= 999 &&
                this.mnc >= 0 && this.mnc <= 999 &&
                this.signalStrength >= -150 && this.signalStrength < 0;
    }


    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        CellTowerInfo that = (CellTowerInfo) o;

        if (this.networkType != that.networkType)
        {
            return false;
        }
        if (this.cellId != that.cellId)
        {
            return false;
        }
        if (this.areaCode != that.areaCode)
        {
            return false;
        }
        // Signal strength is part of equality, so the same cell read at -80 and at -81 dBm
        // compares unequal.
        if (this.signalStrength != that.signalStrength)
        {
            return false;
        }
        if (this.mcc != that.mcc)
        {
            return false;
        }
        return this.mnc == that.mnc;
    }

    @Override
    public int hashCode()
    {
        // Folds the same six fields that equals compares with multiplier 31, so equal objects hash
        // equally; int overflow wraps silently. Example: type 2 and cellId 5 give 31*2+5 = 67
        // before areaCode is folded in.
        int result = this.networkType;
        result = 31 * result + this.cellId;
        result = 31 * result + this.areaCode;
        result = 31 * result + this.signalStrength;
        result = 31 * result + this.mcc;
        result = 31 * result + this.mnc;
        return result;
    }


    @Override
    public String toString()
    {
        return "MobileNetworkInfo{" +
                "networkType=" + this.networkType +
                ", cellId=" + this.cellId +
                ", areaCode=" + this.areaCode +
                ", signalStrength=" + this.signalStrength +
                ", mcc=" + this.mcc +
                ", mnc=" + this.mnc +
                '}';
    }
}

/*
 * Value key naming a cell by cell id, area code, mcc and mnc, taken from a CellTowerInfo through
 * MobileNetworkKeyBuilder. It has no getters, so outside code can only compare, hash or print it.
 * Two keys are equal exactly when all four ints match.
 */
package com.nornera.android.location.private_;

public class MobileNetworkKey
{

  private int cellId;

  private int areaCode;

  private int mcc;

  private int mnc;

  /**
   * cellTowerInfo must be non-null; its four values are copied as they are, with no range check.
   */
  public static MobileNetworkKey fromMobileNetworkInfo(CellTowerInfo cellTowerInfo)
  {
    return new MobileNetworkKeyBuilder()
        .setCellId(cellTowerInfo.getCellId())
        .setAreaCode(cellTowerInfo.getAreaCode())
        .setMcc(cellTowerInfo.getMcc())
        .setMnc(cellTowerInfo.getMnc())
        .build();
  }

  private MobileNetworkKey(MobileNetworkKeyBuilder builder)
  {
    this.cellId = builder.cellId;
    this.areaCode = builder.areaCode;
    this.mcc = builder.mcc;
    this.mnc = builder.mnc;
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

    MobileNetworkKey that = (MobileNetworkKey) o;

    if (cellId != that.cellId)
    {
      return false;
    }
    if (areaCode != that.areaCode)
    {
      return false;
    }
    if (mcc != that.mcc)
    {
      return false;
    }
    return mnc == that.mnc;

  }

  @Override
  public int hashCode()
  {
    // Folds the four ints in order with multiplier 31: cellId 1, areaCode 2, mcc 3 and mnc 4 give
    // ((1*31+2)*31+3)*31+4 = 31810. Overflow simply wraps, which does no harm to a hash.
    int result = cellId;
    result = 31 * result + areaCode;
    result = 31 * result + mcc;
    result = 31 * result + mnc;
    return result;
  }

  @Override
  public String toString()
  {
    return "MobileNetworkKey{" +
        "cellId=" + cellId +
        ", areaCode=" + areaCode +
        ", mcc=" + mcc +
        ", mnc=" + mnc +
        '}';
  }

  /**
   * Any field left unset stays 0, and that 0 still takes part in equality.
   */
  public static class MobileNetworkKeyBuilder
  {
    private int cellId;
    private int areaCode;
    private int mcc;
    private int mnc;

    public MobileNetworkKeyBuilder()
    {
    }

    public MobileNetworkKeyBuilder setCellId(int cellId)
    {
      this.cellId = cellId;
      return this;
    }

    public MobileNetworkKeyBuilder setAreaCode(int areaCode)
    {
      this.areaCode = areaCode;
      return this;
    }

    public MobileNetworkKeyBuilder setMcc(int mcc)
    {
      this.mcc = mcc;
      return this;
    }

    public MobileNetworkKeyBuilder setMnc(int mnc)
    {
      this.mnc = mnc;
      return this;
    }

    public MobileNetworkKey build()
    {
      return new MobileNetworkKey(this);
    }
  }
}

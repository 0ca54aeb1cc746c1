/*
 * Holds one immutable snapshot of GPS, Wi-Fi and mobile-network scans plus two timestamps,
 * assembled through the nested FingerprintBuilder. Callers set any subset of fields on the builder
 * and call build, which copies the builder's current values into a new Fingerprint. Later builder
 * changes do not affect fingerprints already built, so one builder can produce several variants.
 * Scans left unset stay null and timestamps stay 0, and equals, hashCode and toString all tolerate
 * those nulls.
 */
package com.nornera.android.location.private_;

public class Fingerprint
{
    private GpsScan gpsScan;
    private WifiScan wifiScan;
    private MobileNetworkScan mobileNetworkScan;
    private long    elapsedTimestamp;
    private long    currentTimestamp;

    /**
     * Private, so FingerprintBuilder.build is the only way to create an instance. It copies field
     * references, so the scan objects are shared with the builder rather than duplicated.
     */
    private Fingerprint(FingerprintBuilder builder)
    {
        gpsScan = builder.gpsScan;
        wifiScan = builder.wifiScan;
        mobileNetworkScan = builder.mobileNetworkScan;
        elapsedTimestamp = builder.elapsedTimestamp;
        currentTimestamp = builder.currentTimestamp;
    }

    public GpsScan getGpsScan()
    {
        return gpsScan;
    }

    public WifiScan getWifiScan()
    {
        return wifiScan;
    }

    public MobileNetworkScan getMobileNetworkScan()
    {
        return mobileNetworkScan;
    }

    public long getElapsedTimestamp()
    {
        return elapsedTimestamp;
    }

    public long getCurrentTimestamp()
    {
        return currentTimestamp;
    }

    /**
     * Two fingerprints are equal only when all five fields match, so the same scans stamped with
     * different timestamps compare unequal.
     */
    @Override
    public boolean equals(Object o)
    {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;

        Fingerprint that = (Fingerprint) o;

        if(elapsedTimestamp != that.elapsedTimestamp) return false;
        if(currentTimestamp != that.currentTimestamp) return false;
        if(gpsScan != null ? !gpsScan.equals(that.gpsScan) : that.gpsScan != null) return false;
        if(wifiScan != null ? !wifiScan.equals(that.wifiScan) : that.wifiScan != null)
        {
            return false;
        }
        return mobileNetworkScan != null ? mobileNetworkScan.equals(that.mobileNetworkScan) : that.mobileNetworkScan == null;

    }

    @Override
    public int hashCode()
    {
        int result = gpsScan != null ? gpsScan.hashCode() : 0;
        result = 31 * result + (wifiScan != null ? wifiScan.hashCode() : 0);
        result = 31 * result + (mobileNetworkScan != null ? mobileNetworkScan.hashCode() : 0);
        // Folds each 64-bit timestamp into 32 bits by XOR-ing its high half onto its low half, the
        // same scheme Long.hashCode uses.
        result = 31 * result + (int) (elapsedTimestamp ^ (elapsedTimestamp >>> 32));
        result = 31 * result + (int) (currentTimestamp ^ (currentTimestamp >>> 32));
        return result;
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder("Fingerprint{");
        sb.append("gpsScan=").append(gpsScan);
        sb.append(", wifiScan=").append(wifiScan);
        sb.append(", mobileNetworkScan=").append(mobileNetworkScan);
        sb.append(", elapsedTimestamp=").append(elapsedTimestamp);
        sb.append(", currentTimestamp=").append(currentTimestamp);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Mutable and unsynchronized. Each setter returns this so calls can be chained, for example
     * new FingerprintBuilder().setWifiScan(w).setCurrentTimestamp(t).build().
     */
    public static class FingerprintBuilder
    {
        private GpsScan gpsScan;
        private WifiScan wifiScan;
        private MobileNetworkScan mobileNetworkScan;
        private long    elapsedTimestamp;
        private long    currentTimestamp;

        public FingerprintBuilder setGpsScan(GpsScan gpsScan)
        {
            this.gpsScan = gpsScan;
            return this;
        }

        public FingerprintBuilder setWifiScan(WifiScan wifiScan)
        {
            this.wifiScan = wifiScan;
            return this;
        }

        public FingerprintBuilder setMobileNetworkScan(MobileNetworkScan mobileNetworkScan)
        {
            this.mobileNetworkScan = mobileNetworkScan;
            return this;
        }

        public FingerprintBuilder setElapsedTimestamp(long elapsedTimestamp)
        {
            this.elapsedTimestamp = elapsedTimestamp;
            return this;
        }

        public FingerprintBuilder setCurrentTimestamp(long currentTimestamp)
        {
            this.currentTimestamp = currentTimestamp;
            return this;
        }

        public Fingerprint build()
        {
            return new Fingerprint(this);
        }
    }
}

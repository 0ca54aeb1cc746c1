/*
 * Pairs a RegisterDeviceConfig with an int version; two instances are equal only when both parts
 * are.
 */
package com.nornera.android.engagement.private_;

public class VersionedConfig
{

  private RegisterDeviceConfig config;
  private int version;

  public VersionedConfig(RegisterDeviceConfig config, int version)
  {
    this.config = config;
    this.version = version;
  }

  public RegisterDeviceConfig getConfig()
  {
    return config;
  }

  public int getVersion()
  {
    return version;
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
    VersionedConfig that = (VersionedConfig) o;

    // config.equals is called directly, so the left-hand instance must hold a non-null config.
    return config.equals(that.getConfig()) && version == that.version;

  }

  @Override
  public int hashCode()
  {
    // Example: version 2 with a null config gives 31*2+0 = 62.
    int result = version;
    result = 31 * result + (config != null ? config.hashCode() : 0);
    return result;
  }
}

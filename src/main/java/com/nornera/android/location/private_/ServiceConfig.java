/*
 * Holds the service settings: how long an idle service lives, whether a foreground service is
 * used, and a set of disabled country codes. The no-argument constructor takes all defaults
 * through resetToDefaults. The three-argument constructor falls back to the same defaults for each
 * null argument. Instances compare and hash by all three values.
 */
package com.nornera.android.location.private_;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class ServiceConfig
{
  /**
   * Three minutes, that is 180000 ms.
   */
  public static final long defaultIdleServiceLifespan = TimeUnit.MINUTES.toMillis(3); //ms

  /**
   * Duplicates in the literal list, such as "GI", collapse into one element of the HashSet. This
   * one static set is shared by reference by every config that takes the default.
   */
  public static final Set<String> defaultDisabledCountryIsos =
      new HashSet<>(Arrays.asList(
          "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE",
          "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE",
          "GB", "GF", "GP", "MQ", "ME", "YT", "RE", "MF", "GI", "AX", "PM", "GL", "BL", "SX",
          "AW", "CW", "WF", "PF", "NC", "TF", "AI", "BM", "IO", "VG", "KY", "FK", "MS", "PN",
          "SH", "GS", "TC",
          "AD", "LI", "MC", "SM", "VA", "JE", "GG", "GI", "CH"
          ));

  private long idleServiceLifespan;
  private boolean foregroundServiceEnabled;
  private Set<String> disabledCountryIsos;

  public ServiceConfig()
  {
    resetToDefaults();
  }

  /**
   * A null argument selects its default, so new ServiceConfig(null, false, null) gets 180000 ms,
   * false and the default set. A non-null set is stored as given, not copied.
   */
  public ServiceConfig(Long idleServiceLifespan, Boolean foregroundServiceEnabled,
                       Set<String> disabledCountryIsos)
  {
    this.idleServiceLifespan = idleServiceLifespan != null
        ? idleServiceLifespan
        : defaultIdleServiceLifespan;

    this.foregroundServiceEnabled =
        foregroundServiceEnabled != null
            ? foregroundServiceEnabled
            : true;

    this.disabledCountryIsos =
        disabledCountryIsos == null
            ? ServiceConfig.defaultDisabledCountryIsos
            : disabledCountryIsos;
  }

  public long getIdleServiceLifespan()
  {
    return idleServiceLifespan;
  }

  public boolean isForegroundServiceEnabled()
  {
    return foregroundServiceEnabled;
  }

  public Set<String> getDisabledCountryIsos()
  {
    return disabledCountryIsos;
  }

  /**
   * Must assign the same values the three-argument constructor uses for nulls, so the two
   * construction paths agree.
   */
  protected void resetToDefaults()
  {
    this.idleServiceLifespan = defaultIdleServiceLifespan;
    this.foregroundServiceEnabled = true;
    this.disabledCountryIsos = ServiceConfig.defaultDisabledCountryIsos;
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

    ServiceConfig that = (ServiceConfig) o;

    if (idleServiceLifespan != that.idleServiceLifespan)
    {
      return false;
    }
    if (foregroundServiceEnabled != that.foregroundServiceEnabled)
    {
      return false;
    }
    return disabledCountryIsos != null ? disabledCountryIsos.equals(that.disabledCountryIsos) :
        that.disabledCountryIsos == null;
  }

  @Override
  public int hashCode()
  {
    // Folds the 64-bit lifespan into 32 bits by XOR of its high and low halves. For 180000 ms the
    // high half is zero, so the starting value is 180000.
    int result = (int) (idleServiceLifespan ^ (idleServiceLifespan >>> 32));
    result = 31 * result + (foregroundServiceEnabled ? 1 : 0);
    result = 31 * result + (disabledCountryIsos != null ? disabledCountryIsos.hashCode() : 0);
    return result;
  }

  @Override
  public String toString()
  {
    return "ServiceConfig{" +
        "idleServiceLifespan=" + idleServiceLifespan +
        ", foregroundServiceEnabled=" + foregroundServiceEnabled +
        ", disabledCountryIsos=" + disabledCountryIsos +
        '}';
  }
}

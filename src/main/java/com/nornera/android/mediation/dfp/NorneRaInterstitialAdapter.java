package com.nornera.android.mediation.dfp;

/**
 * NorneRa's interstitial adapter for Google mediation, identifying its
 * requests with the DFP request agent.
 */
public class NorneRaInterstitialAdapter extends com.nornera.android.mediation.google.NorneRaInterstitialAdapter {

  /**
   * Same agent value as the DFP banner adapter, so both ad formats report one origin.
   */
  private final static String REQUEST_AGENT = "dfp";

  public NorneRaInterstitialAdapter() {
    super(REQUEST_AGENT);
  }
}

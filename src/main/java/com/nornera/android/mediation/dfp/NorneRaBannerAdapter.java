package com.nornera.android.mediation.dfp;

/**
 * NorneRa's banner adapter for Google mediation, identifying its requests
 * with the DFP request agent.
 */
public class NorneRaBannerAdapter extends com.nornera.android.mediation.google.NorneRaBannerAdapter {

  /**
   * The agent string passed to the Google mediation base adapter to mark these requests as DFP.
   */
  private final static String REQUEST_AGENT = "dfp";

  public NorneRaBannerAdapter() {
    super(REQUEST_AGENT);
  }
}

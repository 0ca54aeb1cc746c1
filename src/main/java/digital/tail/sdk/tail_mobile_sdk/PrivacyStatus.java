/*
 * Two privacy choices: the user opted in or opted out.
 */
package digital.tail.sdk.tail_mobile_sdk;

public enum PrivacyStatus{
    OPT_IN,
    OPT_OUT
}

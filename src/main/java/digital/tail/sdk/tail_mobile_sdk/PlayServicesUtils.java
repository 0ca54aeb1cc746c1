/*
 * Empty class with no members, fields or methods yet.
 */
package digital.tail.sdk.tail_mobile_sdk;

public class PlayServicesUtils {
}

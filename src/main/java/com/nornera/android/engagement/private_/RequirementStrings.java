/*
 * Maps a requirement's numeric type to localized strings: a label, a yes/no status and, for unmet
 * requirements, a troubleshooting hint. Types 1 to 7 stand for internet, location, Wi-Fi, location
 * permissions, push provider, privacy consent and engage user. Any other type yields an empty
 * string from the label and hint methods.
 */
package com.nornera.android.engagement.private_;

import android.content.Context;

import com.nornera.android.engagement.R;

public class RequirementStrings
{
    /**
     * Returns an empty string for a satisfied requirement whatever its type; for example, type 2
     * unsatisfied gives the location troubleshooting text, while type 2 satisfied gives an empty
     * string.
     */
    public static String getTroubleshootingMessage( Requirement requirement, Context context )
    {
        String message = "";

        if (!requirement.isSatisfied())
        {
            switch (requirement.getType())
            {
                case 1:
                    message =
                            context.getResources().getString(R.string.ilm_connectivity_troubleshooting);
                    break;
                case 2:
                    message =
                            context.getResources().getString(R.string.ilm_location_troubleshooting);
                    break;
                case 3:
                    message = context.getResources().getString(R.string.ilm_wifi_troubleshooting);
                    break;
                case 4:
                    message =
                            context.getResources().getString(R.string.ilm_permissions_troubleshooting);
                    break;
                case 5:
                    message =
                        context.getResources().getString(R.string.ilm_push_provider_troubleshooting);
                    break;
                case 6:
                    message =
                        context.getResources().getString(R.string.ilm_privacy_troubleshooting);
                    break;
                case 7:
                    message =
                        context.getResources().getString(R.string.ilm_user_troubleshooting);
                    break;
                // Unknown types keep the empty message.
                default:
                    break;
            }
        }

        return message;
    }

    /**
     * Depends only on the satisfied flag, so every type, known or not, gets a yes or a no.
     */
    public static String getStatusText( Requirement requirement, Context context )
    {
        String statusText =
                requirement.isSatisfied() ? context.getResources().getString(R.string.ilm_yes) : context
                        .getResources().getString(R.string.ilm_no);
        return statusText;
    }

    /**
     * Chooses by type alone and ignores the satisfied flag; the cases are ordered differently from
     * the troubleshooting switch but map the same type numbers to the same topics.
     */
    public static String getRequirementLabel( Requirement requirement, Context context )
    {
        String requirementLabel = "";

        switch (requirement.getType())
        {
            case 3:
                requirementLabel = context.getResources().getString(R.string.ilm_wifi_enabled);
                break;
            case 2:
                requirementLabel = context.getResources().getString(R.string.ilm_location_enabled);
                break;
            case 1:
                requirementLabel =
                        context.getResources().getString(R.string.ilm_internet_available);
                break;
            case 4:
                requirementLabel =
                        context.getResources().getString(R.string.ilm_permissions_granted);
                break;
            case 5:
                requirementLabel =
                    context.getResources().getString(R.string.ilm_push_provider_set);
                break;
            case 6:
                requirementLabel =
                    context.getResources().getString(R.string.ilm_privacy_consent_given);
                break;
            case 7:
                requirementLabel =
                    context.getResources().getString(R.string.ilm_engage_user_set);
                break;
            // Unknown types keep an empty label, so their table row starts with an empty cell.
            default:
                break;
        }
        return requirementLabel;
    }
}

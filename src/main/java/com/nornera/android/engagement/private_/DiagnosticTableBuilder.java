/*
 * Turns a requirement list into a string table of label, yes/no status and troubleshooting text,
 * beneath a localized header row.
 */
package com.nornera.android.engagement.private_;

import android.content.Context;

import com.nornera.android.engagement.R;

import java.util.List;

public class DiagnosticTableBuilder {
    public String[][] buildTable( Context context, List<Requirement> requirements )
    {
        // One row per requirement plus the header row at index 0; seven requirements give an 8 by
        // 3 table, and an empty list gives only the headers.
        String table[][] = new String[requirements.size() + 1][3];
        table[0][0] = context.getResources().getString(R.string.ilm_requirements_header);
        table[0][1] = context.getResources().getString(R.string.ilm_status_header);
        table[0][2] = context.getString(R.string.ilm_troubleshooting_header);

        // Row i holds requirement i - 1 because row 0 is taken by the headers.
        for (int i = 1; i <= requirements.size(); i++)
        {
            Requirement requirement = requirements.get(i - 1);
            table[i][0] = RequirementStrings.getRequirementLabel(requirement, context);
            table[i][1] = RequirementStrings.getStatusText(requirement, context);
            table[i][2] = RequirementStrings.getTroubleshootingMessage(requirement, context);
        }

        return table;
    }
}

/*
 * Polls a requirements provider on the background pool and logs a formatted status table whenever
 * the requirement list changes. It stops itself once every requirement except the engage user one
 * is met. start and stop toggle an atomic running flag, so repeated calls do nothing, and the
 * polling task can call stop from its own thread.
 */
package com.nornera.android.engagement.private_;

import android.content.Context;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.network.Task;
import com.nornera.android.core.network.ThreadPools;
import com.nornera.android.engagement.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class RequirementsDiagnostics {
    /**
     * Thirty seconds by default; the value is read when start builds the task, so changing it
     * later does not affect a task already running.
     */
    @VisibleForTesting
    static long checkIntervalMillis = TimeUnit.SECONDS.toMillis(30);
    private DiagnosticTableBuilder tableBuilder;
    private Task task;
    @VisibleForTesting AtomicBoolean running;
    /**
     * Starts empty, so the first check logs a table unless the provider itself returns an empty
     * list.
     */
    @VisibleForTesting List<Requirement> lastRequirements;
    private RequirementsProvider requirementsProvider;

    public RequirementsDiagnostics(Context context, RequirementsProvider provider, DiagnosticTableBuilder tableBuilder)
    {
        CoreContext.setContext(context);
        this.tableBuilder = tableBuilder;
        this.requirementsProvider = provider;
        this.running = new AtomicBoolean(false);
        this.lastRequirements = new ArrayList<>();
    }

    public void start()
    {
        // Only the call that flips running from false to true creates a task, so a second start
        // while running does nothing.
        if (running.compareAndSet(false, true))
        {
            task = Task.builder()
                    .setScheduler(ThreadPools.getBackgroundPool())
                    .addRunnableStep(new Runnable() {
                        @Override
                        public void run() {
                            checkRequirements();
                        }
                    })
                    .setInterval(checkIntervalMillis)
                    .buildAndStart();
        }
    }

    public void stop()
    {
        if (running.compareAndSet(true, false))
        {
            task.cancel();
        }
    }

    private void checkRequirements()
    {
        try
        {
            List<Requirement> requirements = requirementsProvider.getRequirements();
            // List equality compares element by element with Requirement.equals, so a change in
            // any type, satisfied flag or order triggers a new log.
            if (!lastRequirements.equals(requirements))
            {
                lastRequirements = requirements;
                logStatus();
            }
            // Evaluated on every run, even when nothing changed, so the task stops as soon as the
            // conditions hold.
            if (allRequirementsMet())
            {
                stop();
                DevLogger.i("All In Loco Engage requirements satisfied. Stopping diagnostics.");
            }
        }
        catch (Throwable t)
        {
            DevLogger.w("Failed to verify requirements", t);
        }
    }

    private void logStatus() {
        String text = buildTable(lastRequirements);
        if (text != null) {
            DevLogger.i(text);
        }
    }

    private String buildTable(List<Requirement> requirements) {
        String[][] table = tableBuilder.buildTable(CoreContext.getContext(), requirements);
        String title = CoreContext.getContext().getResources().getString(R.string.ilm_diagnostic_table_title);
        return TableFormatter.format(title, table);
    }

    /**
     * An empty list counts as all met; for example, only type 7 unmet gives true, while type 5
     * unmet gives false.
     */
    private boolean allRequirementsMet()
    {
        boolean satisfied = true;
        for (Requirement requirement : lastRequirements)
        {
            // The engage user requirement does not block the diagnostics from stopping
            if (requirement.getType() == 7)
            {
                continue;
            }
            satisfied = satisfied && requirement.isSatisfied();
        }
        return satisfied;
    }
}

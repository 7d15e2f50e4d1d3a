/*
 * Schedules a reminder as a JobScheduler job that carries its message strings. When the job runs,
 * onStartJob passes them to AlarmReceiver.notify.
 */
package net.lanranor.notification;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import java.util.ArrayList;
import java.util.Arrays;

/** Shows a reminder at its time (Android 8 and later schedule it as a job). */
public class NotificationJobService extends JobService {
    private static final String MESSAGE = "message";

    /**
     * The id is the job id; JobScheduler replaces a pending job that has the same id. A time
     * already past gives a latency of 0, so a time 5000 ms ago runs as soon as possible.
     */
    public void scheduleJob(Context context, ArrayList<String> message, long atMillis, int id) {
        PersistableBundle extras = new PersistableBundle();
        extras.putStringArray(MESSAGE, message.toArray(new String[0]));
        JobInfo job = new JobInfo.Builder(id, new ComponentName(context, NotificationJobService.class))
                .setMinimumLatency(Math.max(0, atMillis - System.currentTimeMillis()))
                .setExtras(extras)
                .build();
        ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(job);
    }

    /**
     * Takes the same id that was passed to scheduleJob.
     */
    public void cancelJob(Context context, int id) {
        ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancel(id);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        AlarmReceiver.notify(this, new ArrayList<>(Arrays.asList(params.getExtras().getStringArray(MESSAGE))));
        // Returning false reports that the work ended synchronously, so jobFinished is not needed.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks the system not to reschedule a job that was stopped.
        return false;
    }
}

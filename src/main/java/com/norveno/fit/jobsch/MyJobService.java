package com.norveno.fit.jobsch;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import com.norveno.fit.activity.BluetoothLeService;

/**
 * Periodic job scheduled by BluetoothLeService.startJobSch: each run starts BluetoothLeService
 * (a no-op while it is running, a restart after it was killed) and finishes at once.
 */
public class MyJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        startService(new Intent(this, BluetoothLeService.class));
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}

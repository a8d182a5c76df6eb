package com.norveno.fit.dfu;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * For now this service does not have nothing more than the DfuBaseService.
 */
public class DfuService extends DfuBaseService {
    /**
     * Tapping the progress notification opens NotificationActivity.
     */
    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return NotificationActivity.class;
    }
}

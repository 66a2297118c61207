/*
 * Ignores the intent's action and extras: every broadcast it gets is passed straight to
 * BaseRingtoneActivity.toggleAdvanceRingtoneService with the receiving context.
 */
package com.calterix.ringtonemanagerbyrvsharedv.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.ringtone.actions.BaseRingtoneActivity;

/**
 * Enabled by RVRingtoneManagerService. Starts the service again, e.g. after boot, unless the
 * advance ringtone system is disabled.
 */
public class ReceiverOne extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        BaseRingtoneActivity.toggleAdvanceRingtoneService(context);
    }
}

// Stand-in for the radio framework's base activity (not served).
package com.thisisaim.framework.controller.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;

import com.thisisaim.framework.player.StreamingApplication;

import java.util.Observable;
import java.util.Observer;

public class AimChromecastActivity extends Activity implements Observer {

    public StreamingApplication app;
    public Activity thisActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (StreamingApplication) getApplication();
        thisActivity = this;
    }

    @Override
    public void update(Observable observable, Object data) {
    }

    public Context getContext() {
        return this;
    }

    public void stopStreaming() {
        app.stopStreaming();
    }

    /**
     * Gives the platform FragmentManager, where androidx's
     * FragmentActivity.getSupportFragmentManager() gives an androidx FragmentManager.
     */
    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }
}

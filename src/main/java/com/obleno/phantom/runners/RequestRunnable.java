/*
 * Runs an ad request on whatever thread executes it, then posts the end notification through a
 * Handler bound to the looper of the thread that built this runnable.
 */
package com.obleno.phantom.runners;

import android.os.Handler;

import com.obleno.phantom.internal.AdRequestInterface;

public class RequestRunnable implements Runnable {
    private AdRequestInterface ariInterface;
    private Handler handler = new Handler();

    public RequestRunnable(AdRequestInterface ariInterface) {
      this.ariInterface = ariInterface;
    }

    @Override
    public void run() {
      ariInterface.adRequest();
      handler.post(new Runnable() {
        @Override
        public void run() {
          ariInterface.sayAdRequestEnded();
        }
      });
    }
  }

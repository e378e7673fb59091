/*
 * A Handler-posted task that reaches its activity through a weak reference, so a pending post does
 * not hold the activity; run skips onRun once cancelled or once the activity is collected.
 */
package tunein.activities;

import android.os.Handler;

import java.lang.ref.WeakReference;

public abstract class ActivityRunnable<T> implements Runnable {
   private WeakReference<T> mActivityRef;
   private boolean mCancelled;

   public ActivityRunnable(final T activity) {
      this.mCancelled = false;
      this.mActivityRef = null;
      this.mActivityRef = new WeakReference<T>(activity);
   }

   public void cancel() {
      this.mCancelled = true;
   }

   protected abstract void onRun(T activity);

   public void run() {
      if(!this.mCancelled) {
         Object activity = this.mActivityRef.get();
         if(activity != null) {
            this.onRun((T)activity);
         }
      }

   }

   public void schedule(Handler handler, long delayMillis) {
      handler.postDelayed(this, delayMillis);
   }

   public void unschedule(Handler handler) {
      // The flag is never reset, so after this the instance stays inert even if posted again.
      this.cancel();
      handler.removeCallbacks(this);
   }
}

/*
 * Tracks whether the app is in the foreground by counting activities that have been started but
 * not yet stopped, using the lifecycle callbacks it registers for itself in the constructor. When
 * a start takes the count from zero to one, every listener is told the app went foreground. When a
 * stop brings the count back to zero, every listener is told it went background. isInForeground
 * reads the same counter. Listeners are kept in a plain list, so a listener added twice is
 * notified twice.
 */
package com.brasavo.smarty.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ApplicationStatusMonitor implements Application.ActivityLifecycleCallbacks {


  public interface ApplicationRunningStatusListener {
    void applicationWentForeground();
    void applicationWentBackground();
  }

  private static final Logger logger = LoggerFactory.getLogger(ApplicationStatusMonitor.class);
  private int numOfStartedActivities;
  private List<ApplicationRunningStatusListener> listeners;

  public ApplicationStatusMonitor(Application application) {
    this(application,0);
  }
 
 
  /**
   * The starting count lets a caller that is created while an activity is already started pass 1.
   * The first matching stop then reports background. The list is created before registering, so it
   * exists by the time any callback reaches the notify loops.
   */
  public ApplicationStatusMonitor(Application application, int numOfStartedActivities) {
    this.numOfStartedActivities = numOfStartedActivities;
    listeners = new ArrayList<>();
    application.registerActivityLifecycleCallbacks(this);
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle bundle) {
    logger.debug("ActivityCreated. activity: {}", activity);
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
    logger.debug("ActivityDestroyed. activity: {}", activity);
  }

  @Override
  public void onActivityPaused(Activity activity) {
    logger.debug("ActivityPaused. activity: {}", activity);
  }

  @Override
  public void onActivityResumed(Activity activity) {
    logger.debug("ActivityResumed. activity: {}", activity);
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    //NOP
  }

  @Override
  public void onActivityStarted(Activity activity) {
    logger.debug("ActivityStared. activity: {}", activity);
    // The flag is read before the increment, so only the 0→1 step notifies. For example, 0 gives
    // true, the count becomes 1 and listeners hear foreground. A second start goes from 1 to 2 and
    // notifies no one.
    boolean isFirstStarted = numOfStartedActivities == 0;
    ++numOfStartedActivities;
    if (isFirstStarted) {
      logger.debug("App went foreground.");
      for(ApplicationRunningStatusListener listener : listeners) {
        listener.applicationWentForeground();
      }
    }
  }

  @Override
  public void onActivityStopped(Activity activity) {
    logger.debug("ActivityStopped. activity: {}", activity);
    // Only the step that lands exactly on zero notifies. Stopping the last of two started
    // activities (2→1→0) reports background once.
    --numOfStartedActivities;
    if (numOfStartedActivities == 0) {
      logger.debug("App went background.");
      for(ApplicationRunningStatusListener listener : listeners) {
        listener.applicationWentBackground();
      }

    }
  }

  /**
   * Any positive count means at least one start has not yet been matched by a stop.
   */
  public boolean isInForeground() {
    return numOfStartedActivities > 0;
  }

  public void addListener(ApplicationRunningStatusListener listener) {
    listeners.add(listener);
  }

  public void removeListener(ApplicationRunningStatusListener listener) {
    listeners.remove(listener);
  }

  public boolean containsListener(ApplicationRunningStatusListener listener){
    return listeners.contains(listener);
  }
}

/*
 * Bridges a Unity game to the Play in-app review API. One shared wrapper holds the review manager
 * and the last ReviewInfo it fetched. Each public entry point posts its work to the activity's UI
 * thread, waits on the returned Task and logs the outcome; when callbacks are allowed, it sends a
 * flattened result map back to a Unity object through UnitySendMessage. RequestReviewInfo only
 * caches ReviewInfo, LaunchPreCachedReviewFlow shows the dialog from that cache, and
 * LaunchReviewFlow does both steps in one pass. Empty callback class or method names are replaced
 * by fixed default names before anything is sent.
 */
package com.brasavo.rtgmanager;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.brasavo.rtgmanager.utils.DataConverter;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

public class RTGWrapper {
    private static final String TAG = "RTGWrapper";
    /**
     * Lazily created shared instance. Both instance() and getInstance() fill this same field, so
     * whichever accessor runs first creates the object every caller then shares.
     */
    private static RTGWrapper sInstance = null;

    /**
     * Captured once in the constructor from UnityPlayer.currentActivity. All UI-thread posting and
     * every launchReviewFlow call use this reference. The wrapper must therefore be created after
     * Unity has set its current activity; if it is still null, the constructor throws on
     * getApplicationContext.
     */
    private Activity activity;
    ReviewManager manager;
    /**
     * Stays null until a review-flow request succeeds. RequestReviewInfo and LaunchReviewFlow
     * write it from their completion listeners, and LaunchPreCachedReviewFlow reads it.
     */
    ReviewInfo reviewInfo;

    /**
     * Creates the instance on first use with a plain null check and no locking. getInstance below
     * performs the same creation inside a synchronized block.
     */
    public static RTGWrapper instance() {
        if (sInstance == null) {
            sInstance = new RTGWrapper();
        }
        return sInstance;
    }

    //Alternative method for thread safe
    public static RTGWrapper getInstance() {
        // Double-checked creation. The outer check skips the lock once the instance exists. The
        // inner check, taken under the class lock, stops two threads that both saw null from each
        // building their own wrapper.
        if (sInstance == null) {
            synchronized (RTGWrapper.class) {
                if (sInstance == null) {
                    sInstance = new RTGWrapper();
                }
            }
        }
        return sInstance;
    }
    //Constructor
    public RTGWrapper() {
        activity = UnityPlayer.currentActivity;
        manager = ReviewManagerFactory.create(activity.getApplicationContext());
    }

    public Activity GetCurrentActivity() {
        return activity;
    }

    /**
     * Delivery to Unity always goes through the UI thread. The final parameters are captured by
     * the Runnable, which may run after this method has returned.
     */
    private void SendUnityMessage(final String callbackClassName, final String callbackMethodName, final String convertedMapToString) {
        // Post the message to the UI thread
        GetCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Run the UnitySendMessage on UIThread
                // parameters: 1st -> classWithCallback, 2nd -> methodFromClassToBeCalled, 3rd -> StringContainedWithAllParams
                UnityPlayer.UnitySendMessage(callbackClassName, callbackMethodName, convertedMapToString);
            }
        });
    }

    /**
     * Builds a two-entry map and returns it as one string via DataConverter, whose format is
     * defined there. For example, (false, "ReviewInfo is null!") becomes {result_bool=false,
     * msg_string=ReviewInfo is null!} before conversion. Success paths also pass their status text
     * in the errorMessage parameter, so msg_string is not limited to errors.
     */
    public String getConvertedResultStringMap(boolean isSuccessful, final String errorMessage) {
        final String REQUEST_RESULT_KEY = "result_bool";
        final String REQUEST_MESSAGE_KEY = "msg_string";

        // Create the hashmap to be returned with UnitySendMessage
        Map<String, String> requestResult = new HashMap<String, String>();

        // We send the result of the operation in a bool format (true or false)
        requestResult.put(REQUEST_RESULT_KEY, isSuccessful ? "true" : "false");

        // We send any error message (in case of unsuccessful operation)
        requestResult.put(REQUEST_MESSAGE_KEY, errorMessage);

        // Let's call the converter from DataConverter Class
        DataConverter dataConverter = DataConverter.instance();

        // let's return the command to convert the map into a string format
        return dataConverter.convertMapIntoString(requestResult);
    }

    /**
     * True only when callbacks are enabled and both names are non-empty; for example, (true,
     * "AndroidRTGCallback", "") gives false. The callers pass names that already had defaults
     * substituted for empty values, so in their use the result mostly follows areCallbacksEnabled.
     */
    public boolean CanISendCallback(boolean areCallbacksEnabled, String unityCallbackClassName, String unityCallbackMethodName) {
        return areCallbacksEnabled && !unityCallbackClassName.isEmpty() && !unityCallbackMethodName.isEmpty();
    }

    /**
     * Fetches a ReviewInfo and caches it without showing any UI. The cached value is what a later
     * LaunchPreCachedReviewFlow call needs.
     */
    public void RequestReviewInfo(boolean areCallbacksEnabled, String unityCallbackClassName, String unityCallbackMethodName) {
        String finalClassUnityCallbackName = unityCallbackClassName.isEmpty() 
            ? "AndroidRTGCallback" 
            : unityCallbackClassName;

        String finalMethodUnityCallbackName = unityCallbackMethodName.isEmpty() 
            ? "RequestReviewInfoCallback" 
            : unityCallbackMethodName;

        GetCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Recreates the manager if it was cleared. The constructor normally sets it, so
                // this only acts if the field is null.
                if(manager==null)
                    manager = ReviewManagerFactory.create(GetCurrentActivity().getApplicationContext());

                // Asynchronous request; the outcome arrives only in the listener below, and this
                // method returns before it completes.
                Task<ReviewInfo> requestFlow = manager.requestReviewFlow();

                requestFlow.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                    @Override
                    public void onComplete(Task<ReviewInfo> task) {
                        String result;
                        if (task.isSuccessful()) {
                            // We can get the ReviewInfo object
                            reviewInfo = task.getResult();

                            result = "taskRequest isSuccessful: true";
                            Log.d(TAG, "RequestReviewInfo: " + result);

                            if(CanISendCallback(areCallbacksEnabled, finalClassUnityCallbackName, finalClassUnityCallbackName)) {
                                String convertedResultStringMap = getConvertedResultStringMap(true, result);
                                SendUnityMessage(finalClassUnityCallbackName, finalMethodUnityCallbackName, convertedResultStringMap);
                            }
                        } else {
                            // There was some problem, log or handle the error code.
                            int reviewErrorCode = ((ReviewException) task.getException()).getErrorCode();
                            String reviewErrorMessage = task.getException().getMessage();

                            result = "reviewErrorCode: " + reviewErrorCode + " reviewErrorMessage: " + reviewErrorMessage;
                            Log.d(TAG, "RequestReviewInfo: " + result);

                            if(CanISendCallback(areCallbacksEnabled, finalClassUnityCallbackName, finalMethodUnityCallbackName)) {
                                String convertedResultStringMap = getConvertedResultStringMap(false, reviewErrorMessage);
                                SendUnityMessage(finalClassUnityCallbackName, finalMethodUnityCallbackName, convertedResultStringMap);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows the review dialog from a previously cached ReviewInfo, so RequestReviewInfo must have
     * succeeded earlier. Without a cached value it reports failure at once and never posts to the
     * UI thread.
     */
    public void LaunchPreCachedReviewFlow(boolean areCallbacksEnabled, String unityCallbackClassName, String unityCallbackMethodName) {
        String finalClassUnityCallbackName = unityCallbackClassName.isEmpty() 
            ? "AndroidRTGCallback" 
            : unityCallbackClassName;

        String finalMethodUnityCallbackName = unityCallbackMethodName.isEmpty() 
            ? "LaunchReviewInfoCallback" 
            : unityCallbackMethodName;

        String errorResult;

        // This check runs on the caller's thread before anything is posted. The failure callback
        // sent here still reaches Unity via the UI thread through SendUnityMessage.
        if(reviewInfo == null) {
            errorResult = "ReviewInfo is null!";
            if(CanISendCallback(areCallbacksEnabled, finalClassUnityCallbackName, finalClassUnityCallbackName)) {
                String convertedResultStringMap = getConvertedResultStringMap(false, errorResult);
                SendUnityMessage(finalClassUnityCallbackName, finalMethodUnityCallbackName, convertedResultStringMap);
            }
            Log.d(TAG, "LaunchPreCachedReviewFlow: reviewInfo is null");
            return;
        }

        GetCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(manager==null)
                    manager = ReviewManagerFactory.create(GetCurrentActivity().getApplicationContext());

                // launchReviewFlow needs the Activity that hosts the dialog, plus the ReviewInfo
                // cached earlier.
                Task<Void> launchFlow = manager.launchReviewFlow(activity, reviewInfo);

                launchFlow.addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // The launch outcome is only reported in this text. The result_bool flag
                        // passed to getConvertedResultStringMap below is true regardless of the
                        // launch outcome.
                        String result = "taskLaunch isSuccessful: " + (task.isSuccessful() ? "true" : "false");
                        Log.d(TAG, "LaunchPreCachedReviewFlow: taskRequest isSuccessful: true" + ", " + result);

                        if(CanISendCallback(areCallbacksEnabled, finalClassUnityCallbackName, finalClassUnityCallbackName)) {
                            String convertedResultStringMap = getConvertedResultStringMap(true, result);
                            SendUnityMessage(finalClassUnityCallbackName, finalMethodUnityCallbackName, convertedResultStringMap);
                        }
                    }
                });
            }
        });
    }

    /**
     * Requests a fresh ReviewInfo, then launches the dialog from inside the request's completion
     * listener, so both steps happen in order in one call. The default names are resolved inside
     * the posted Runnable rather than on the caller's thread.
     */
    public void LaunchReviewFlow(boolean areCallbacksEnabled, String unityCallbackClassName, String unityCallbackMethodName) {
        GetCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(manager==null)
                    manager = ReviewManagerFactory.create(GetCurrentActivity().getApplicationContext());

                // Class name to receive the callback, or the default one
                String finalClassUnityCallbackName = unityCallbackClassName.isEmpty() 
                    ? "AndroidRTGCallback" 
                    : unityCallbackClassName;

                // Method name to receive the callback, or the default one
                String finalMethodUnityCallbackName = unityCallbackMethodName.isEmpty() 
                    ? "LaunchReviewInfoCallback" 
                    : unityCallbackMethodName;

                Task<ReviewInfo> requestFlow = manager.requestReviewFlow();

                requestFlow.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                    @Override
                    public void onComplete(Task<ReviewInfo> task) {
                        String result;
                        // Request has completed, let's check if the task was successful
                        if (task.isSuccessful()) {
                            // Task was successful, get the ReviewInfo object
                            reviewInfo = task.getResult();

                            // We create the new task to actually show the message on UI View
                            Task<Void> launchFlow = manager.launchReviewFlow(activity, reviewInfo);
                            // Attach callback to our launchFlow task
                            launchFlow.addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(Task<Void> task) {
                                    // Show the result message in which stage the task is
                                    String result = "taskLaunch isSuccessful: " + (task.isSuccessful() ? "true" : "false");
                                    Log.d(TAG, "LaunchReviewFlow: taskRequest isSuccessful: true" + ", " + result);

                                    if(CanISendCallback(areCallbacksEnabled, finalClassUnityCallbackName, finalClassUnityCallbackName)) {
                                        String convertedResultStringMap = getConvertedResultStringMap(true, result);
                                        SendUnityMessage(finalClassUnityCallbackName, finalMethodUnityCallbackName, convertedResultStringMap);
                                    }
                                }
                            });
                        }
                        else {
                            // There was some problem, log or handle the error code.
                            int reviewErrorCode = ((ReviewException) task.getException()).getErrorCode();
                            String reviewErrorMessage = task.getException().getMessage();

                            result = "taskRequest failed! ReviewErrorCode: " + reviewErrorCode + " reviewErrorMessage: " + reviewErrorMessage;
                            Log.d(TAG, "LaunchReviewFlow: " + result);

                            if(CanISendCallback(areCallbacksEnabled, finalClassUnityCallbackName, finalClassUnityCallbackName)) {
                                String convertedResultStringMap = getConvertedResultStringMap(false, reviewErrorMessage);
                                SendUnityMessage(finalClassUnityCallbackName, finalMethodUnityCallbackName, convertedResultStringMap);
                            }
                        }
                    }
                });
            }
        });
    }

}

package com.calvofen.sdk.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.calvofen.CalvofenSDK;
import com.calvofen.promise.Promise;
import com.calvofen.sdk.network.endpoints.IRestApiScreenShare;
import com.calvofen.sdk.services.conference.information.ConferenceInformation;
import com.calvofen.sdk.services.conference.promises.StartScreensharePromise;
import com.calvofen.sdk.services.conference.promises.StopScreenSharePromise;
import com.calvofen.sdk.services.holder.ServiceProviderHolder;
import com.calvofen.sdk.services.screenshare.RequestScreenSharePermissionEvent;
import com.calvofen.sdk.utils.ScreenHelper;

/**
 * Requests the screen capture permission and starts or stops screen sharing in the current
 * conference with a chosen capture size.
 */
public class ScreenShareService extends AbstractCalvofenService<IRestApiScreenShare> {

    private static final String TAG = ScreenShareService.class.getSimpleName();

    /**
     * Request code matched in onActivityResult to recognise the capture permission result.
     */
    private static final int REQUEST_SCREEN_CAPTURE = 0x2A0;
    /**
     * Used only when no screen size has been set.
     */
    private static final int DEFAULT_WIDTH = 640;
    private static final int DEFAULT_HEIGHT = 480;
    private Point mLastPoint;

    private Intent mLastData;
    private int mLastResultCode;

    public ScreenShareService(final SdkEnvironmentHolder holder) {
        super(holder, new ServiceProviderHolder.Builder()
                .setService(IRestApiScreenShare.class)
                .setEventBus(holder.calvofenSdk.getEventBus())
                .setClient(holder.calvofenHttp)
                .build());
        // Failure to read the screen size is only printed, and the default size applies.
        try {
            Point point = ScreenHelper.getScreenSize(holder.calvofenSdk.getApplicationContext());

            // Squares the size to the longer side, for example 1080x1920 becomes 1920x1920, so the
            // size does not depend on orientation.
            int max = Math.max(point.x, point.y);
            point.x = max;
            point.y = max;

            setScreenSizeInformation(point);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Deprecated
    public void toggleScreenShare() {
        if (isScreenShareOn()) {
            stopScreenShare()
                    .then((result, solver) -> Log.d(TAG, "onSuccess: toggleScreenShare " + result))
                    .error(manageError());
        } else {
            CalvofenSDK.screenShare().sendRequestStartScreenShare();
        }
    }
    /** User methods **/

    /**
     * Attention, you should have an Intent from the {@link ScreenShareService#onActivityResult(int, int, Intent)}
     *
     * @param screenShareIntent the Intent of the result
     * @return a promise with the result
     */
    public Promise<Boolean> startScreenShare(final Intent screenShareIntent) {
        int width;
        int height;
        // The stored point gives width and height. Otherwise the capture falls back to 640x480.
        if (null != mLastPoint) {
            width = mLastPoint.x;
            height = mLastPoint.y;
        } else {
            width = DEFAULT_WIDTH;
            height = DEFAULT_HEIGHT;
        }

        return new StartScreensharePromise(CalvofenSDK.conference(),
                CalvofenSDK.mediaDevice(),
                getService(),
                CalvofenSDK.conference().getCurrentConference(),
                getEventBus(),
                screenShareIntent,
                width,
                height)
                .createPromise();
    }

    public Promise<Boolean> stopScreenShare() {
        return new StopScreenSharePromise(CalvofenSDK.conference(),
                CalvofenSDK.mediaDevice(),
                getService(),
                CalvofenSDK.conference().getCurrentConference(),
                getEventBus())
                .createPromise();
    }

    /**
     * Set the screen size used when starting the screen share
     *
     * @param point the size that the screen share should be
     */
    public ScreenShareService setScreenSizeInformation(Point point) {
        // Keeps the caller's Point itself, so later changes to it change the share size.
        Log.d(TAG, "sendUserPermissionRequest: set the screenshare dimension to " + point.x + "x" + point.y);
        this.mLastPoint = point;
        return this;
    }

    public void sendRequestStartScreenShare() {
        getEventBus().post(new RequestScreenSharePermissionEvent());
    }

    /**
     * Method to start the user launch of the permission chooser.
     *
     * @param activity the activity that is currently created.
     * @return true if the chooser has been launched
     */
    public boolean sendUserPermissionRequest(Activity activity) {
        return sendUserPermissionRequest(activity, false);
    }


    /**
     * Method to start the user launch of the permission chooser.
     * <p>
     * The result is delivered to the activity, to be forwarded to
     * {@link #onActivityResult(int, int, Intent)}
     *
     * @param activity the activity that is currently created.
     * @param setSize  true to use the screen size of the activity as the screen share size
     * @return true if the chooser has been launched
     */
    public boolean sendUserPermissionRequest(Activity activity, boolean setSize) {
        if (setSize) {
            Point point = ScreenHelper.getScreenSize(activity);

            int max = Math.max(point.x, point.y);
            point.x = max;
            point.y = max;

            setScreenSizeInformation(point);
        }

        //Media projection version
        if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
            MediaProjectionManager projectionManager = (MediaProjectionManager)
                    activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);

            activity.startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_SCREEN_CAPTURE);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Starts the screen share with the data received in {@link #onActivityResult(int, int, Intent)}
     * once the rights have been granted. The data is consumed by this call.
     */
    public void consumeRightsToScreenShare() {
        // right has been granted => do so
        if (mLastResultCode == Activity.RESULT_OK && null != mLastData) {
            // start screen share capture
            startScreenShare(mLastData)
                    .then((result, solver) -> {
                        Log.d(TAG, "onCall: starting screen share");
                    }).error(Throwable::printStackTrace);
            // Cleared so a second call does not start again. It is cleared without waiting for the
            // start to finish. mLastResultCode keeps its value.
            mLastData = null;
        }
    }

    /**
     * To use on the activity onActivityResult method
     *
     * @param requestCode the request requestCode of screen capture
     * @param resultCode  resultCode to check if GRANTED or not
     * @param data        the data for the promise intent.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are ignored and return false.
        if (requestCode == REQUEST_SCREEN_CAPTURE) {
            // A denial notifies the conference service and returns false.
            if (Activity.RESULT_OK == resultCode) {
                mLastResultCode = resultCode;
                mLastData = data;
                return true;
            } else {
                // Manage denied request
                CalvofenSDK.conference().onParticipantCanceledScreenShare();
            }
        }

        return false;
    }
    /** User methods end **/

    public Point getScreenSize(Context context) {
        // Returns 0x0 when no window manager is available.
        Point size = new Point();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            display.getSize(size);
        }

        return size;
    }

    /**
     * Keeps the aspect ratio with the height set to max. For example, 1920x1080 with max 720 gives
     * 1280x720. A height of zero or less returns an unscaled copy.
     */
    public Point getScreenSizeScaled(Point point, int max) {
        Point pointScaled = new Point(point);

        int x = point.x;
        int y = point.y;

        if (0 < y) {
            pointScaled.y = max;
            pointScaled.x = (int) (max * x * 1.0f / y);
        }

        return pointScaled;
    }


    /**
     * False when there is no current conference.
     */
    private boolean isScreenShareOn() {
        ConferenceInformation info = CalvofenSDK.conference().getCurrentConference();
        return null != info && info.isScreenShareOn();
    }
}

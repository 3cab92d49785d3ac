/*
 * Connects a camera handed in by the caller to this surface view. The holder callback that the
 * constructor registers drives everything: the camera is attached when the surface appears, and
 * the preview is restarted with the frame and focus callbacks on every surface change. Nothing is
 * done when the surface goes away.
 */
package kz.fentabex.egov.mgov.components;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Shows the camera preview and hands its frames to the scanner callback. The owner opens and
 * releases the camera.
 */
public class QRCodeCameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private final Camera mCamera;
    private final Camera.PreviewCallback mPreviewCallback;
    private final Camera.AutoFocusCallback mAutoFocusCallback;

    public QRCodeCameraPreview(Context context, Camera camera, Camera.PreviewCallback previewCallback,
                               Camera.AutoFocusCallback autoFocusCallback) {
        super(context);
        mCamera = camera;
        mPreviewCallback = previewCallback;
        mAutoFocusCallback = autoFocusCallback;
        // Without this registration, surfaceCreated and surfaceChanged never run and the camera
        // never draws here.
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Errors are only printed, so a failure leaves an empty preview and no message for the
            // user.
            mCamera.setPreviewDisplay(holder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restarts the preview on the new surface, turned for the portrait screen.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        try {
            // Stopping first lets each surface change restart the preview from the same steps,
            // however many changes arrive.
            mCamera.stopPreview();
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(holder);
            mCamera.setPreviewCallback(mPreviewCallback);
            mCamera.startPreview();
            // Focus is asked only once the preview runs, and it runs one pass per surface change;
            // its result goes to the callback given to the constructor.
            mCamera.autoFocus(mAutoFocusCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}

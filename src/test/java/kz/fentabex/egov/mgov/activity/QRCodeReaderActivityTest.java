/*
 * Tests the QR scanner on the SR_03 service form: the IIN scan button opens QRCodeReaderActivity,
 * a built camera frame holding a QR code is fed to its preview callback, and the decoded lines
 * fill the form's IIN and licence fields. frame(...) builds that frame at the preview size the
 * camera reports. The first test grants the camera and storage before opening; the second grants
 * nothing up front and relies on the scanner's own request.
 */
package kz.fentabex.egov.mgov.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.utils.ServiceListManager;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

@RunWith(RobolectricTestRunner.class)
public class QRCodeReaderActivityTest {
    /** A camera frame (Y800: one grey byte a pixel) showing a QR code of the text. */
    private static byte[] frame(String text, int w, int h) throws Exception {
        // The code is a square h by h, so it fits the frame's height; columns from h onward stay
        // white.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, h, h);
        // Sized for a YUV 4:2:0 frame: the w*h grey plane plus half as many chroma bytes, which
        // stay zero; for 640 by 480 that is 307200 plus 153600, so 460800 bytes.
        byte[] y = new byte[w * h * 3 / 2];
        for (int r = 0; r < h; r++)
            for (int c = 0; c < w; c++) y[r * w + c] = (byte) (c < h && m.get(c, r) ? 0 : 255);
        return y;
    }

    @Test
    public void theLicenceCheckScansTheHoldersIinAndLicenceNumber() throws Exception {
        Screen.signIn("850314300122", "Qwerty123");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Screen s = new Screen(BaseServiceActivity.class, ServiceListManager.getServiceIntentInternal(app, ServicePrefixEnum.SR_03.get()));
        QRCodeReaderActivity qr = (QRCodeReaderActivity) s.click("iin_qrcode_reader_button").front();
        SurfaceView preview = (SurfaceView) ((FrameLayout) qr.findViewById(R.id.cameraPreview)).getChildAt(0);
        // Reports a 480 by 640 surface to every callback, as a laid-out surface would, so the
        // activity can start its camera preview.
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) c.surfaceChanged(preview.getHolder(), 0, 480, 640);
        Camera camera = Camera.open(0);
        // The frame is built at this size so the decoder reads it with the dimensions it expects.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The text has three lines; the form's fields are filled from the first two.
        qr.previewCallback.onPreviewFrame(frame("850314300122\nLC-0042\nКАЗАХСТАН", size.width, size.height), camera);
        // Settles so the scanner can close and the form come back to the front.
        s.settle();
        assertEquals(BaseServiceActivity.class, s.front().getClass());
        assertEquals("850314300122", ((EditText) s.find("iin_edittext")).getText().toString());
        assertEquals("LC-0042", ((EditText) s.find("license_edittext")).getText().toString());
    }

    @Test
    public void theCameraGrantedAtTheScannersRequestIsEnoughToScan() throws Exception {
        Screen.signIn("850314300122", "Qwerty123");
        Application app = RuntimeEnvironment.getApplication();
        Screen s = new Screen(BaseServiceActivity.class, ServiceListManager.getServiceIntentInternal(app, ServicePrefixEnum.SR_03.get()));
        s.click("iin_qrcode_reader_button");   // the scanner asks for the camera only, and the user allows it
        // With no permission granted beforehand, the scanner still opens.
        assertEquals(QRCodeReaderActivity.class, s.front().getClass());
        QRCodeReaderActivity qr = (QRCodeReaderActivity) s.front();
        SurfaceView preview = (SurfaceView) ((FrameLayout) qr.findViewById(R.id.cameraPreview)).getChildAt(0);
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) c.surfaceChanged(preview.getHolder(), 0, 480, 640);
        Camera camera = Camera.open(0);
        Camera.Size size = camera.getParameters().getPreviewSize();
        qr.previewCallback.onPreviewFrame(frame("850314300122\nLC-0042\nКАЗАХСТАН", size.width, size.height), camera);
        s.settle();
        // The grant given at the scanner's request is enough for the scan to fill the IIN.
        assertEquals("850314300122", ((EditText) s.find("iin_edittext")).getText().toString());
    }
}

/*
 * Scans barcodes from the live camera preview and hands the decoded text back to the calling
 * activity. onCreate asks for the CAMERA permission where runtime permissions apply. initCamera
 * then opens the camera, sets up a zbar ImageScanner and attaches a QRCodeCameraPreview wired to
 * the shared preview and autofocus callbacks. Each preview frame is scanned. On a hit the preview
 * stops and the text is returned as RESULT_OK under ExtrasUtils.EXTRA_CODE_READER before the
 * activity finishes. The previewing flag is shared by the frame callback, the autofocus loop and
 * the lifecycle methods, and onPause releases the camera while onResume rebuilds it.
 */
package kz.fentabex.egov.mgov.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.components.QRCodeCameraPreview;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class QRCodeReaderActivity extends BaseActivity {

    /**
     * Set once a code has been decoded; the refresh button only restarts scanning while this is
     * true.
     */
    private boolean barcodeScanned = false;
    /**
     * Gates the autofocus loop: doAutoFocus requests focus only while this is true, so clearing it
     * ends the loop after the pending post runs.
     */
    private boolean previewing = true;
    ImageScanner imageScanner;
    private Handler autoFocusHandler;

    TextView scanResultText;
    ButtonWithLoader refreshButton;

    private Camera mCamera;
    private QRCodeCameraPreview mPreview;

    /**
     * Runs on autoFocusHandler one second after each focus attempt; with autoFocusCallback it
     * keeps refocusing for as long as previewing stays true.
     */
    private Runnable doAutoFocus = new Runnable() {
        @Override
        public void run() {
            if (previewing)
                mCamera.autoFocus(autoFocusCallback);
        }
    };

    Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();

            // Y800 is zbar's single 8-bit grey plane, so only the first width*height bytes of the
            // frame are read as the image.
            Image barcode = new Image(size.width, size.height, "Y800");
            barcode.setData(data);

            // scanImage returns the number of symbols found; zero means nothing was decoded in
            // this frame.
            int result = imageScanner.scanImage(barcode);

            if (result != 0) {
                // The preview and its callback are stopped before results are read, so no further
                // frames reach the scanner.
                previewing = false;
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();

                SymbolSet syms = imageScanner.getResults();
                for (Symbol sym : syms) {
                    // The raw symbol text goes through fixEncoding, and the text shown in the view
                    // is what goes into the result extra.
                    scanResultText.setText(fixEncoding(sym.getData()));
                    barcodeScanned = true;
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra(ExtrasUtils.EXTRA_CODE_READER, scanResultText.getText().toString());
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
            }
        }
    };

    // Mimic continuous auto-focusing
    Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // Schedules the next focus request instead of focusing at once, so focusing runs about
            // once per second.
            autoFocusHandler.postDelayed(doAutoFocus, 1000);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrcode_view);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ActionBar mBar = getSupportActionBar();
        mBar.setDisplayUseLogoEnabled(false);
        mBar.setDisplayShowTitleEnabled(true);
        mBar.setTitle(getString(R.string.title_button_back));
        mBar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        mBar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.icn_android_back_arrow_1));

        autoFocusHandler = new Handler();

        // From Android M the CAMERA permission is granted at runtime. If it is not yet held, the
        // camera starts later in onRequestPermissionsResult, whose check uses the same request
        // code 110.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 110);
            } else {
                initCamera();
            }
        } else {
            initCamera();
        }

        scanResultText = (TextView) findViewById(R.id.scanText);
        refreshButton = (ButtonWithLoader) findViewById(R.id.refresh_button);
        refreshButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Acts only after a successful scan. The preview callback is registered again
                // because the scan cleared it, and previewing is set before autoFocus so the focus
                // loop keeps going.
                if (barcodeScanned) {
                    barcodeScanned = false;
                    scanResultText.setText("Scanning...");
                    mCamera.setPreviewCallback(previewCallback);
                    mCamera.startPreview();
                    previewing = true;
                    mCamera.autoFocus(autoFocusCallback);
                }
            }
        });
    }

    private void initPreview() {
        // The preview view receives both callbacks and needs mCamera already opened, which
        // initCamera ensures by calling this last.
        mPreview = new QRCodeCameraPreview(this, mCamera, previewCallback,
                autoFocusCallback);
        FrameLayout preview = (FrameLayout) findViewById(R.id.cameraPreview);
        preview.addView(mPreview);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The camera starts only when CAMERA is held. Otherwise
        // the activity closes without setting a result.
        if (requestCode == 110) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                initCamera();
            } else {
                QRCodeReaderActivity.this.finish();
            }
        }
    }

    private void initCamera() {
        mCamera = getCameraInstance();
        imageScanner = new ImageScanner();
        // X_DENSITY and Y_DENSITY of 3 make zbar scan every third column and row, trading
        // thoroughness for speed.
        imageScanner.setConfig(0, Config.X_DENSITY, 3);
        imageScanner.setConfig(0, Config.Y_DENSITY, 3);

        initPreview();
    }

    @Override
    public void onPause() {
        super.onPause();
        releaseCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the camera only if an earlier start succeeded (mPreview is set), onPause has
        // since released it, and permission is still held. The old preview view is removed first
        // because initCamera adds a new one, and previewing is reset because releaseCamera cleared
        // it.
        if (mCamera == null && mPreview != null
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            ((FrameLayout) findViewById(R.id.cameraPreview)).removeView(mPreview);
            previewing = true;
            initCamera();
        }
    }

    /**
     * A safe way to get an instance of the Camera object.
     */
    public static Camera getCameraInstance() {
        Camera c = null;
        try {
            // Opens the camera with id 0; any failure is printed and null is returned, so callers
            // get null when the camera cannot be opened.
            c = Camera.open(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return c;
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // previewing is cleared first so a queued doAutoFocus skips autoFocus. The callback is
            // removed before release, and the field is nulled so onResume knows to reopen.
            previewing = false;
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Encodes the string to Shift_JIS bytes and, if they pass validUTF8, decodes them again as
     * UTF-8; otherwise the input is returned unchanged. For "ABC" the bytes 41 42 43 are plain
     * ASCII, so the same text comes back. A missing charset is rethrown as IllegalStateException.
     */
    public static String fixEncoding(String latin1) {
        try {
            byte[] bytes = latin1.getBytes("Shift_JIS");
            if (validUTF8(bytes)) return new String(bytes, "UTF-8");
            return latin1;
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException("No Shift_JIS or UTF-8: " + e.getMessage());
        }
    }

    /**
     * Checks only the byte layout of UTF-8. An optional EF BB BF mark is skipped, each lead byte
     * fixes how many continuation bytes follow, and each continuation must be 10xxxxxx. For D0 9F,
     * D0 & E0 is C0, so one trailer is expected, and 9F & C0 is 80, giving true.
     */
    public static boolean validUTF8(byte[] input) {
        int i = 0;
        // Check for BOM
        if (input.length >= 3 && (input[0] & 0xFF) == 0xEF
                && (input[1] & 0xFF) == 0xBB & (input[2] & 0xFF) == 0xBF) {
            i = 3;
        }

        int end;
        for (int j = input.length; i < j; ++i) {
            // The byte is sign-extended to int, but every test masks low bits, so they still see
            // the original bit pattern.
            int octet = input[i];
            if ((octet & 0x80) == 0) {
                continue; // ASCII
            }

            // Check for UTF-8 leading byte
            if ((octet & 0xE0) == 0xC0) {
                end = i + 1;
            } else if ((octet & 0xF0) == 0xE0) {
                end = i + 2;
            } else if ((octet & 0xF8) == 0xF0) {
                end = i + 3;
            } else {
                // A byte that is neither ASCII nor a 2, 3 or 4 byte lead, such as a stray
                // continuation byte, makes the whole input invalid.
                return false;
            }

            while (i < end) {
                i++;
                if (i >= input.length) {
                    // Truncated sequence at the end of input
                    return false;
                }
                octet = input[i];
                if ((octet & 0xC0) != 0x80) {
                    // Not a valid trailing byte
                    return false;
                }
            }
        }
        return true;
    }
}

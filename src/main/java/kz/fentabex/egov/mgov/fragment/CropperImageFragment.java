/*
 * Lets the user crop the image at a Uri to a square and hands a 300 by 300 pixel result to the
 * fragment that opened the cropper. newInstance stores the Uri and a request code in the arguments
 * and sets the parent as the target fragment. onCreateView reads these back, starts loading the
 * image into the CropImageView in the background and wires both buttons to onClick. When loading
 * succeeds the view switcher shows its second child; when it fails an error is shown and the
 * fragment closes. Accept crops, scales and passes the bitmap through SendPictureHandler before
 * closing, while reject only closes.
 */
package kz.fentabex.egov.mgov.fragment;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ViewSwitcher;

import com.theartofdev.edmodo.cropper.CropImageView;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.application.MGovApplication;
import kz.fentabex.egov.mgov.components.ButtonLoginWithLoader;
import kz.fentabex.egov.mgov.fragment.personal_dossie.UserDetailsFragmentV2;
import kz.fentabex.egov.mgov.utils.Constants;
import kz.fentabex.egov.mgov.utils.GlobalUtils;

public class CropperImageFragment extends BaseFragment implements View.OnClickListener {

    /**
     * These are the argument keys, prefixed with the package name. newInstance writes the values
     * and onCreateView reads them back under the same keys.
     */
    private static final String EXTRA_FILE_ABSOLUTE_PATH = MGovApplication.PACKAGE_NAME + ".extra.FILE_ABSOLUTE_PATH";
    private static final String EXTRA_REQUEST_CODE = MGovApplication.PACKAGE_NAME + ".extra.REQUEST_CODE";

    /**
     * Shows child 1 only after the image has loaded; until then child 0 stays displayed.
     */
    private ViewSwitcher mViewSwitcher;
    private CropImageView mCropImageView;
    private Uri mFileAbsolutePath;
    private String mRequestCode;

    public CropperImageFragment() {
    }

    /**
     * The parent is held as the target fragment, which the fragment manager keeps when the fragment
     * is made again. Only instances built here have it, and accepting a crop needs it.
     */
    public static CropperImageFragment newInstance(Uri filePath, String requestCode, UserDetailsFragmentV2 parentFragment) {
        CropperImageFragment fragment = new CropperImageFragment();
        fragment.setTargetFragment(parentFragment, 0);

        Bundle arguments = new Bundle();
        arguments.putParcelable(EXTRA_FILE_ABSOLUTE_PATH, filePath);
        arguments.putString(EXTRA_REQUEST_CODE, requestCode);
        fragment.setArguments(arguments);

        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cropper_image, container, false);
        Bundle arguments = getArguments();
        // Arguments exist only when the fragment was built through newInstance. The constructor
        // alone leaves getArguments null, and this line would then throw.
        mFileAbsolutePath = (Uri) arguments.getParcelable(EXTRA_FILE_ABSOLUTE_PATH);
        mRequestCode = arguments.getString(EXTRA_REQUEST_CODE);

        mCropImageView = (CropImageView) view.findViewById(R.id.image_cropper_view);
        // The fixed 10:10 ratio keeps the crop frame square, so the later scale to 300 by 300
        // keeps the picture's proportions.
        mCropImageView.setFixedAspectRatio(true);
        mCropImageView.setAspectRatio(10, 10);

        // запускаем процесс загрузки изображения
        mCropImageView.setImageUriAsync(mFileAbsolutePath);

        // прослушиваем событие когда изображение будет обработано
        mCropImageView.setOnSetImageUriCompleteListener(new CropImageView.OnSetImageUriCompleteListener() {
            @Override
            public void onSetImageUriComplete(CropImageView view, Uri uri, Exception e) {
                // Switches to the second child only when loading succeeded. Otherwise there is
                // nothing to crop: the error is shown and the cropper closes, as reject would.
                if (e == null) {
                    mViewSwitcher.setDisplayedChild(1);
                } else {
                    GlobalUtils.showErrorDialog(getString(R.string.error_please_try_again), getActivity());
                    closeFragment();
                }
            }
        });

        // прослушиваем событие когда изображение будет вырезано
        mCropImageView.setOnCropImageCompleteListener(new CropImageView.OnCropImageCompleteListener() {
            @Override
            public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
                Constants.logMessage("onCropImageComplete");
            }
        });

        mViewSwitcher = (ViewSwitcher) view.findViewById(R.id.viewSwitcher);

        ButtonLoginWithLoader accpetBnt = (ButtonLoginWithLoader) view.findViewById(R.id.crop_accepted_button);
        accpetBnt.setOnClickListener(this);

        ButtonLoginWithLoader rejectBnt = (ButtonLoginWithLoader) view.findViewById(R.id.crop_rejected_button);
        rejectBnt.setOnClickListener(this);

        final ViewTreeObserver viewTreeObserver = mCropImageView.getViewTreeObserver();
        // The listener detaches itself on the first layout pass and does nothing else. From API 16
        // it uses removeOnGlobalLayoutListener, and below that the older
        // removeGlobalOnLayoutListener.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= 16) {
                    mCropImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mCropImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }


            }
        });

        return view;
    }

    /**
     * Pops the back stack and also removes this fragment in its own transaction with a close
     * transition. Accept, reject and a failed image load all close through this same path.
     */
    private void closeFragment() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        getFragmentManager().popBackStack();
        ft.remove(this);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        ft.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.crop_accepted_button:
                // The target set in newInstance must implement SendPictureHandler, or this cast
                // throws ClassCastException. A fragment made without newInstance has no target, so
                // handler is null here.
                SendPictureHandler handler = (SendPictureHandler) getTargetFragment();
                Bitmap cropImageBitmap = mCropImageView.getCroppedImage();

                Matrix matrix = new Matrix();
                // Each side is scaled to 300 px on its own. For a 1200 by 1200 crop both factors
                // are 0.25 and the result is 300 by 300. A crop that is not quite square, say 601
                // by 600, still comes out at 300 by 300 with slightly different factors.
                float scaleX = 300f / cropImageBitmap.getWidth();
                float scaleY = 300f / cropImageBitmap.getHeight();
                matrix.postScale(scaleX, scaleY);

                // The final true argument turns on filtering, so the downscaled bitmap is smoothed
                // rather than sampled pixel by pixel.
                Bitmap resized = Bitmap.createBitmap(cropImageBitmap, 0, 0, cropImageBitmap.getWidth(), cropImageBitmap.getHeight(), matrix, true);

                // The parent gets the bitmap before closeFragment runs, while this fragment is
                // still in place.
                handler.sendPictureCallback(resized);

                closeFragment();
                break;
            case R.id.crop_rejected_button:
                closeFragment();
                break;
        }
    }

    /**
     * Implemented by the fragment passed to newInstance, which receives the resized square crop.
     */
    public interface SendPictureHandler {

        void sendPictureCallback(Bitmap bitmap);
    }
}

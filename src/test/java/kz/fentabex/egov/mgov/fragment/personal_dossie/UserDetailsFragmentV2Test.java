/*
 * Robolectric tests of the personal dossier home screen against the stub server. They cover the
 * profile fields and per-section statuses, a section that is not subscribed, a section that needs
 * an EDS sign-in, the location header once location permission is granted, and the phone-change
 * button. The avatar tests fake a camera or gallery answer with a small PNG written by png, accept
 * the cropper, and read the uploaded picture back from the server's user record through
 * avatarWidth. A gallery file that cannot be read, deleting the picture, and a crop accepted after
 * the activity is recreated are also covered.
 */
package kz.fentabex.egov.mgov.fragment.personal_dossie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import kz.fentabex.egov.mgov.Screen;
import kz.fentabex.egov.mgov.activity.ActivationActivity;
import kz.fentabex.egov.mgov.activity.HomeActivity;
import kz.fentabex.egov.mgov.activity.NearbyActivity;
import kz.fentabex.egov.mgov.model.personal_dossie.SectionsEnum;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import stubserver.Server;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class UserDetailsFragmentV2Test {
    @Test
    public void dossierHomeShowsProfileAndSectionStatuses() throws Exception {
        String t = Dossier.open("920721400454", "Dana2024pass").show();
        // Each value is looked for with quotes around it, so it must be a whole text on screen,
        // not just part of a longer one.
        for (String v : new String[]{"ДАНА АХМЕТОВА", "920721400454", "21.07.1992", "Female", "Kazakhstan"}) assertTrue(v, t.contains("\"" + v + "\""));
        // (?s) lets .* cross the dump's newlines; the pattern also fixes the order, Real estate
        // before Licences, with each title followed by its textViewStatus view.
        assertTrue(t, t.matches("(?s).*\"Real estate\"\\s+textViewStatus \\w+ \"Enabled\".*\"Licences\"\\s+textViewStatus \\w+ \"Disabled\".*"));
        // A locked section shows imageViewLock right after its title, and no text starting with
        // mSign may appear anywhere in the dump.
        assertTrue(t, t.matches("(?s).*\"Driving licence\"\\s+imageViewLock .*") && !t.contains("\"mSign"));
    }

    @Test
    public void sectionNotSubscribedSaysSoAndOneWithoutPermissionLeadsToEds() throws Exception {
        Screen s = Dossier.open("920721400454", "Dana2024pass");
        assertTrue(Dossier.section(s, SectionsEnum.PP_TRANSPORT).contains("You are not subscribed to the vehicles section."));
        // back returns from the first section to the dossier before the second section is opened.
        s.back();
        assertTrue(Dossier.section(s, SectionsEnum.PP_DRIVER_LICENSE).contains("Your driving licence is shown only to users signed in with an EDS key."));
        s.click("Sign in with EDS");
        assertEquals(ActivationActivity.class, s.front().getClass());
        // getBooleanExtra defaults to false, so the assertion holds only if the activation screen
        // was started with goToEds set to true.
        assertTrue(s.front().getIntent().getBooleanExtra("goToEds", false));
    }

    @Test
    public void headerShowsWhereThePhoneIsOnceTheAppMayReadItsLocation() throws Exception {
        // The session is built by hand rather than through Dossier.open, so location permission
        // can be granted before HomeActivity starts and the dossier is opened from its menu.
        Screen.startServer();
        Screen.signIn(Dossier.IIN, Dossier.PASSWORD);
        SharedPreferencesUtils.setWelcomeScreenShown(RuntimeEnvironment.getApplication(), true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);   // as on the Nearby map
        Screen s = new Screen(HomeActivity.class, null).click("action_personal_dossier");
        // The expected address keeps its trailing space, so the comparison is exact.
        assertEquals(s.show(), "г. Алматы, пр. Абая ", ((TextView) s.find("current_location_texview")).getText().toString());
        assertEquals(NearbyActivity.class, s.click("show_map_button").front().getClass());
    }

    @Test
    public void theHeadersPhoneButtonLeadsThroughThePhoneChange() throws Exception {
        Screen s = Dossier.open(Dossier.IIN, Dossier.PASSWORD).click("change_phone_number_button");
        s.type("mobile", "7019998877").click("sign");
        assertEquals(s.show(), "77019998877", ((TextView) s.find("textViewMyPhoneNumber")).getText().toString());
    }

    @Test
    public void avatarFromCameraIsCroppedAndUploaded() throws Exception {
        Screen s = Dossier.open(Dossier.IIN, Dossier.PASSWORD);
        Application app = RuntimeEnvironment.getApplication();
        // Camera and storage permissions are granted first, so taking a photo runs without a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        // Registering an activity for ACTION_IMAGE_CAPTURE gives the capture intent something to
        // resolve to in the test's package manager.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        s.click("imageView1").click("Take a photo");
        // Exactly one file must exist in the app's pictures directory, the target the app prepared
        // for the photo before the camera is started.
        File[] shot = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, shot.length);
        // The file is filled with a 100x80 PNG, standing in for the picture a camera would write
        // there.
        png(shot[0]);
        // RESULT_OK with null data matches a camera that wrote into the supplied file instead of
        // returning the image in the intent.
        shadowOf(s.front()).receiveResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK, null);
        s.settle().click("crop_accepted_button");
        // The source image is 100 pixels wide, so an upload 300 pixels wide shows the cropped
        // picture is resized before it is sent.
        assertEquals(300, avatarWidth());
    }

    /**
     * Writes a blank 100x80 ARGB_8888 bitmap as PNG; the quality argument of 100 has no effect on
     * lossless PNG, and try-with-resources closes the stream.
     */
    private static void png(File f) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Picks the file as the gallery's answer to "Choose from gallery". */
    private static void fromGallery(Screen s, File f) {
        // Only read access is granted here, which is all a gallery pick needs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        s.click("imageView1").click("Choose from gallery");
        // The answer carries the file's URI as its data, the shape a gallery pick returns.
        shadowOf(s.front()).receiveResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    /**
     * Reads the avatar field of the stub server's user record as Base64, decodes it to PNG bytes
     * and then to a bitmap, and returns its width; it throws if no readable image is stored.
     */
    private static int avatarWidth() {
        byte[] png = Base64.decode(Server.str(Server.user(Dossier.IIN), "avatar"), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(png, 0, png.length).getWidth();
    }

    @Test
    public void aGalleryPictureThatCannotBeReadShowsAnErrorInsteadOfTheCropper() throws Exception {
        Screen s = Dossier.open(Dossier.IIN, Dossier.PASSWORD);
        // The server's current avatar is kept so the last assertion can show that the failed pick
        // uploaded nothing.
        Object avatar = Server.user(Dossier.IIN).get("avatar");
        fromGallery(s, new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png"));   // e.g. removed since the gallery listed it
        s.settle();
        assertTrue(s.show(), s.show().contains("Something went wrong. Please try again"));
        assertNull(s.show(), s.find("crop_accepted_button"));
        assertEquals(avatar, Server.user(Dossier.IIN).get("avatar"));
    }

    @Test
    public void avatarFromGalleryIsCroppedAndUploadedThenDeleted() throws Exception {
        Screen s = Dossier.open(Dossier.IIN, Dossier.PASSWORD);
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        png(f);
        fromGallery(s, f);
        s.settle();
        s.click("crop_accepted_button");
        assertEquals(300, avatarWidth());
        // Delete picture must clear the avatar field on the server, not just the image on screen.
        s.click("imageView1").click("Delete picture");
        assertNull(Server.user(Dossier.IIN).get("avatar"));
    }

    @Test
    public void aCropAcceptedAfterThePhoneTurnedIsStillUploaded() throws Exception {
        Screen s = Dossier.open(Dossier.IIN, Dossier.PASSWORD);
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        png(f);
        fromGallery(s, f);
        // The Screen's private stack of activity controllers is read by reflection; recreating the
        // top one imitates a rotation while the cropper is open.
        List<ActivityController<?>> stack = ReflectionHelpers.getField(s, "stack");
        stack.get(stack.size() - 1).recreate();
        // settle lets the recreated activity restore its state before the crop is accepted.
        s.settle().click("crop_accepted_button");
        assertEquals(300, avatarWidth());
    }
}

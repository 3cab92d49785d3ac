package kz.fentabex.egov.mgov.fragment.personal_dossie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import kz.fentabex.egov.mgov.Screen;
import stubserver.Server;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class UserDetailsFragmentV2Test {
    @Test
    public void avatarFromGalleryIsCroppedAndUploadedThenDeleted() throws Exception {
        Screen s = Dossier.open(Dossier.IIN, Dossier.PASSWORD);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        s.click("imageView1").click("Choose from gallery");
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(s.front()).receiveResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        s.settle();
        s.click("crop_accepted_button");
        byte[] png = Base64.decode(Server.str(Server.user(Dossier.IIN), "avatar"), Base64.DEFAULT);
        assertEquals(300, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
        s.click("imageView1").click("Delete picture");
        assertNull(Server.user(Dossier.IIN).get("avatar"));
    }
}

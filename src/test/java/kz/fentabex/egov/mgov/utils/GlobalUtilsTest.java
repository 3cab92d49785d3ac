package kz.fentabex.egov.mgov.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.security.cert.X509Certificate;

import kz.fentabex.egov.mgov.Screen;
import stubserver.KeyFiles;
import stubserver.Server;

@RunWith(RobolectricTestRunner.class)
public class GlobalUtilsTest {
    private File key;

    @Before
    public void makeKey() throws Exception {
        Screen.startServer();
        key = KeyFiles.create("920721400454", "KeyPass123", Files.createTempFile("eds", ".p12").toFile());
    }

    @After
    public void dropKey() { key.delete(); }

    @Test
    public void theSignedXmlVerifiesAndNamesTheUsersCertificate() throws Exception {
        String signed = GlobalUtils.signXML("<login><iin>920721400454</iin></login>", key.getPath(), "KeyPass123");
        X509Certificate cert = Server.verifySigned(signed);
        assertEquals("920721400454", Server.certIin(cert));
    }

    @Test
    public void aWrongKeyPasswordIsRefused() {
        try {
            GlobalUtils.signXML("<login/>", key.getPath(), "Wrong");
            fail();
        } catch (Exception expected) {
        }
    }
}

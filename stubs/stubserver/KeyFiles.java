// Stand-in for a citizen's EDS key from the national certification authority: makes a PKCS#12 file
// with an RSA 2048 key and a self-signed certificate (CN=name, SERIALNUMBER=IIN<iin>,
// digitalSignature and nonRepudiation, as the app checks for signing) for a user of the stand-in server's data set.
package stubserver;

import com.google.gson.JsonObject;

import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Date;

public class KeyFiles {

    /** Writes FILE (PKCS#12, protected by PASSWORD) for the data-set user IIN and returns it. */
    public static File create(String iin, String password, File file) throws Exception {
        JsonObject u = Server.user(iin);
        if (u == null) throw new IllegalArgumentException("no user " + iin + " in the data set");
        BouncyCastleProvider bc = new BouncyCastleProvider();
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA", bc);
        gen.initialize(2048, new SecureRandom());
        KeyPair pair = gen.generateKeyPair();
        String name = (Server.str(u, "lastname") + " " + Server.str(u, "firstname")).trim();
        org.bouncycastle.asn1.x500.X500Name subject = new X500NameBuilder(BCStyle.INSTANCE)
                .addRDN(BCStyle.CN, name).addRDN(BCStyle.SERIALNUMBER, "IIN" + iin).build();
        long now = System.currentTimeMillis();
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(subject, BigInteger.valueOf(now),
                new Date(now - 86400000L), new Date(now + 365 * 86400000L), subject, pair.getPublic());
        builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
        X509Certificate cert = new JcaX509CertificateConverter().setProvider(bc)
                .getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").setProvider(bc).build(pair.getPrivate())));
        KeyStore store = KeyStore.getInstance("PKCS12", bc);
        store.load(null, null);
        store.setKeyEntry("RSA" + iin, pair.getPrivate(), password.toCharArray(), new X509Certificate[]{cert});
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            store.store(out, password.toCharArray());
        }
        return file;
    }

    /** KeyFiles IIN PASSWORD FILE */
    public static void main(String[] args) throws Exception {
        System.out.println(create(args[0], args[1], new File(args[2])).getAbsolutePath());
    }
}

// Stands in for the crypto library's CryptoPro OIDs. Its two GOST 34.310-2004 names are not in BouncyCastle
// and not in the code: they take BouncyCastle's nearest GOST R 34.10-2001 OIDs (only KalkanGOST3410GTPublicKey uses them).
package kz.gov.quaberex.kalkan.asn1.cryptopro;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public interface CryptoProObjectIdentifiers extends org.bouncycastle.asn1.cryptopro.CryptoProObjectIdentifiers {
    ASN1ObjectIdentifier gostR3411_94_with_gostR34310_2004 = gostR3411_94_with_gostR3410_2001;
    ASN1ObjectIdentifier gostR3411_GT = gostR3411_94_CryptoProParamSet;
}

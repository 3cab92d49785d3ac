/*
 * Holds one shared GOST public key and converts it between a raw byte blob with an optional
 * 16-byte header, an ASN.1 SubjectPublicKeyInfo, separate X and Y coordinate arrays and hex text.
 * Each setter replaces keyBlob and bitlen, then calls updateDependencies, which recomputes X, Y,
 * the whole-blob integer and the hex string, so the getters reflect only the last setter called.
 * getKey rebuilds a header-prefixed blob from the current header fields and keyBlob. getInstance
 * hands every caller the same lazily created object, so all callers share and overwrite this
 * state.
 */
package kz.gov.quaberex.kalkan.jce.provider;

import java.io.IOException;
import java.math.BigInteger;

import kz.gov.quaberex.kalkan.asn1.ASN1EncodableVector;
import kz.gov.quaberex.kalkan.asn1.ASN1InputStream;
import kz.gov.quaberex.kalkan.asn1.ASN1OctetString;
import kz.gov.quaberex.kalkan.asn1.DERBitString;
import kz.gov.quaberex.kalkan.asn1.DERNull;
import kz.gov.quaberex.kalkan.asn1.DEROctetString;
import kz.gov.quaberex.kalkan.asn1.cryptopro.CryptoProObjectIdentifiers;
import kz.gov.quaberex.kalkan.asn1.cryptopro.GOST3410PublicKeyAlgParameters;
import kz.gov.quaberex.kalkan.asn1.x509.AlgorithmIdentifier;
import kz.gov.quaberex.kalkan.asn1.x509.SubjectPublicKeyInfo;
import kz.gov.quaberex.kalkan.util.ByteUtils;

public class KalkanGOST3410GTPublicKey {
    private static KalkanGOST3410GTPublicKey instance;
    /**
     * Header defaults that getKey writes when no header has been read; only setKeyBlob(byte[])
     * changes them, so the other setters keep whatever header the last parsed blob left.
     */
    private byte bType = 0x06;
    private byte bVersion = 2;
    private byte[] reserved = {0, 0};
    private int algID = 0xAA3A;
    private int magic = 0x31434500;
    /**
     * Bit count of keyBlob; every setter sets it to eight times the stored byte length, and getKey
     * writes it into the header.
     */
    private int bitlen;
    private byte[] keyBlob;
    private BigInteger keyX = null;
    private BigInteger keyY = null;
    private BigInteger keyBlobBigInt = null;
    private String keyString = null;

    private KalkanGOST3410GTPublicKey() {

    }

    public static KalkanGOST3410GTPublicKey getInstance() {
        if (instance == null) {
            instance = new KalkanGOST3410GTPublicKey();
        }
        return instance;
    }

    /**
     * The blob needs at least two bytes, and bType and bVersion are taken from them even when no
     * header follows.
     */
    public void setKeyBlob(byte[] keyBlob) {
        bType = keyBlob[0];
        bVersion = keyBlob[1];

        // A 16-byte header (type, version, reserved, algID, magic, bitlen) precedes the key;
        // otherwise a 64-byte key follows the first two bytes
        if (bType == 0x06 && bVersion == 2) {
            reserved = ByteUtils.copyByte(keyBlob, 2, 2);
            algID = ByteUtils.byteToInt(keyBlob, 4);
            magic = ByteUtils.byteToInt(keyBlob, 8);
            int blobBitlen = ByteUtils.byteToInt(keyBlob, 12);
            // Integer division truncates, so a header bitlen of 515 copies 64 bytes; with an
            // 80-byte blob, 512 bits needs 64 bytes and 64 are available after the header, so it
            // passes.
            if (blobBitlen < 0 || blobBitlen / 8 > keyBlob.length - 16) {
                throw new IllegalArgumentException("invalid public key length");
            }
            bitlen = blobBitlen;
            this.keyBlob = new byte[bitlen / 8];
            this.keyBlob = ByteUtils.copyByte(keyBlob, 16, bitlen / 8);
        } else {
            // Takes the 64 bytes right after the two leading bytes, so the blob must be at least
            // 66 bytes long. bitlen follows the copied key length.
            this.keyBlob = ByteUtils.copyByte(keyBlob, 2, 64);
            bitlen = this.keyBlob.length * 8;
        }

        updateDependencies();
    }

    /**
     * Treats the BIT STRING contents as an encoded OCTET STRING; a read failure becomes
     * IllegalArgumentException, while another object type fails the cast. Header fields are left
     * unchanged.
     */
    public void setKeyBlob(SubjectPublicKeyInfo spki) {
        DERBitString bits = spki.getPublicKeyData();
        ASN1InputStream aIn = new ASN1InputStream(bits.getBytes());
        ASN1OctetString oct;
        try {
            oct = (ASN1OctetString) aIn.readObject();
        } catch (IOException e) {
            throw new IllegalArgumentException("error recovering public key");
        }
        byte[] bytes = oct.getOctets();
        bitlen = bytes.length * 8;
        keyBlob = new byte[bitlen / 8];
        keyBlob = ByteUtils.copyByte(bytes, 0, bitlen / 8);

        updateDependencies();
    }

    /**
     * Wraps the bare keyBlob, without the 16-byte header, in an OCTET STRING next to the GOST
     * parameter set.
     */
    public SubjectPublicKeyInfo getKeySubject() {
        GOST3410PublicKeyAlgParameters params = new GOST3410PublicKeyAlgParameters(CryptoProObjectIdentifiers.gostR3411_94_with_gostR34310_2004, CryptoProObjectIdentifiers.gostR3411_GT);
        SubjectPublicKeyInfo subjectPublicKeyInfo = new SubjectPublicKeyInfo(new AlgorithmIdentifier(CryptoProObjectIdentifiers.gostR3411_94_with_gostR34310_2004, params.getDERObject()), new DEROctetString(keyBlob));
        return subjectPublicKeyInfo;
    }

    /**
     * Unlike getKeySubject, this puts the header-prefixed getKey output into a BIT STRING and uses
     * NULL parameters.
     */
    public ASN1EncodableVector getKeyASN() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        AlgorithmIdentifier algorithmIdentifier = new AlgorithmIdentifier(CryptoProObjectIdentifiers.gostR3411_94_with_gostR34310_2004, new DERNull());
        DERBitString bitString = new DERBitString(this.getKey());
        v.add(algorithmIdentifier);
        v.add(bitString);
        return v;
    }

    public void setKey(byte[] key) {
        // Stores the bytes as given; header fields are kept from any earlier parse.
        bitlen = key.length * 8;
        keyBlob = new byte[bitlen / 8];
        keyBlob = ByteUtils.copyByte(key, 0, bitlen / 8);

        updateDependencies();
    }

    /**
     * Lays out type, version, reserved, algID, magic and bitlen before the key; the 16 header
     * bytes fit only when reserved holds two bytes and each intToByte result four.
     */
    public byte[] getKey() {
        byte[] key = new byte[keyBlob.length + 16];

        key[0] = bType;
        key[1] = bVersion;
        for (int i = 0; i < reserved.length; i++) {
            key[i + 2] = reserved[i];
        }
        int adder = 2 + reserved.length;
        byte[] tmpBytes;
        // Each int is converted to bytes and then reversed before copying, so the header holds the
        // reverse of intToByte's byte order.
        tmpBytes = ByteUtils.inverseCopyByte(ByteUtils.intToByte(algID),
                0, ByteUtils.intToByte(algID).length);
        for (int i = 0; i < tmpBytes.length; i++) {
            key[i + adder] = tmpBytes[i];
        }

        adder += tmpBytes.length;
        tmpBytes = ByteUtils.inverseCopyByte(ByteUtils.intToByte(magic),
                0, ByteUtils.intToByte(magic).length);
        for (int i = 0; i < tmpBytes.length; i++) {
            key[i + adder] = tmpBytes[i];
        }

        adder += tmpBytes.length;
        tmpBytes = ByteUtils.inverseCopyByte(ByteUtils.intToByte(bitlen), 0, ByteUtils.intToByte(bitlen).length);
        for (int i = 0; i < tmpBytes.length; i++) {
            key[i + adder] = tmpBytes[i];
        }

        adder += tmpBytes.length;
        for (int i = 0; i < keyBlob.length; i++) {
            key[i + adder] = keyBlob[i];
        }
        return key;
    }

    public int getAlgID() {
        return algID;
    }

    public BigInteger getKeyBlob() {
        return keyBlobBigInt;
    }

    public byte[] getKeyBlobByte() {
        return keyBlob;
    }

    public BigInteger getKeyX() {
        return keyX;
    }

    public BigInteger getKeyY() {
        return keyY;
    }

    public String keyToStr() {
        return keyString;
    }

    /**
     * Stores X followed by Y, so getKeyXAsByteArray and getKeyYAsByteArray split them back only
     * when both have equal length.
     */
    public void setKeyBlob(byte[] keyBlobX, byte[] keyBlobY) {
        bitlen = (keyBlobX.length + keyBlobY.length) * 8;
        keyBlob = new byte[keyBlobX.length + keyBlobY.length];
        for (int i = 0; i < keyBlobX.length; i++) {
            keyBlob[i] = keyBlobX[i];
        }
        for (int i = 0; i < keyBlobY.length; i++) {
            keyBlob[keyBlobX.length + i] = keyBlobY[i];
        }

        updateDependencies();
    }

    /**
     * Drops the first byte of each array and leaves the stored key unchanged; two 33-byte arrays
     * give 64 bytes, and an empty array makes the size negative.
     */
    public byte[] getBlobByte(byte[] keyBlobX, byte[] keyBlobY) {
        byte[] key = new byte[keyBlobX.length + keyBlobY.length - 2];
        int i = 0;
        for (int j = 1; j < keyBlobX.length; j++) {
            key[i] = keyBlobX[j];
            i++;
        }

        for (int j = 1; j < keyBlobY.length; j++) {
            key[i] = keyBlobY[j];
            i++;
        }

        return key;
    }

    /**
     * Same test that selects the header branch in setKeyBlob(byte[]); rawKey needs at least two
     * bytes.
     */
    public boolean checkOpenKeyBlob(byte[] rawKey) {
        return rawKey[0] == 0x06 && rawKey[1] == 2;
    }

    /**
     * Y is the second half, byte-reversed; with an odd length such as 65, half is 32, so Y reads
     * bytes 32 to 63 and the last byte is never used.
     */
    public byte[] getKeyYAsByteArray() {
        return ByteUtils.inverseCopyByte(keyBlob, keyBlob.length / 2, keyBlob.length / 2);
    }

    public byte[] getKeyXAsByteArray() {
        return ByteUtils.inverseCopyByte(keyBlob, 0, keyBlob.length / 2);
    }

    /**
     * Signum 1 keeps every value non-negative; X and Y come from reversed halves, but
     * keyBlobBigInt reads the blob in stored order.
     */
    private void updateDependencies() {
        byte[] keyXByte = getKeyXAsByteArray();
        keyX = new BigInteger(1, keyXByte);

        byte[] keyYByte = getKeyYAsByteArray();
        keyY = new BigInteger(1, keyYByte);
        keyBlobBigInt = new BigInteger(1, keyBlob);
        keyString = ByteUtils.array2hex(keyBlob);
    }
}

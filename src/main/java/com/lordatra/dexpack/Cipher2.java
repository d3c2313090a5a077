package com.lordatra.dexpack;

import android.util.Base64;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public final class Cipher2 {
    private static int counter;
    private static int shiftCounter = 1;
    private static Cipher2 instance;
    private static char[] keyChars = {};
    private String secret;

    private Cipher2(String str) {
        this.secret = str;
    }

    public static Cipher2 getInstance() {
        int counter2 = 49 + counter;
        shiftCounter = counter2 % 128;
        boolean exists;
        if (counter2 % 2 != 0) {
            exists = instance != null;
        } else {
            Cipher2 current = instance;
            int i2 = 42 / 0;
            exists = current != null;
        }
        if (!exists) {
            try {
                instance = new Cipher2(decodeString(new int[]{}, false, "").intern());
            } catch (Exception e) {
                return null;
            }
        }
        Cipher2 result = instance;
        int counter3 = 35 + counter;
        shiftCounter = counter3 % 128;
        int i3 = counter3 % 2;
        return result;
    }

    private SecretKey deriveKey() throws NoSuchAlgorithmException, InvalidKeySpecException {
        SecretKey generateSecret = SecretKeyFactory.getInstance(decodeString(new int[]{}, true, "").intern()).generateSecret(new PBEKeySpec(this.secret.toCharArray(), this.secret.getBytes(), 20, 256));
        int counter2 = 59 + shiftCounter;
        counter = counter2 % 128;
        if (!(counter2 % 2 != 0)) {
            return generateSecret;
        }
        throw null;
    }

    public final String encrypt(String str) throws Exception {
        Cipher instance2 = Cipher.getInstance(decodeString(new int[]{}, true, "").intern());
        instance2.init(1, deriveKey());
        String str2 = new String(Base64.encodeToString(instance2.doFinal(str.getBytes()), 0));
        int counter2 = 67 + counter;
        shiftCounter = counter2 % 128;
        int i = counter2 % 2;
        return str2;
    }

    public final String decrypt(String str) throws Exception {
        Cipher instance2 = Cipher.getInstance(decodeString(new int[]{}, true, "").intern());
        instance2.init(2, deriveKey());
        String str2 = new String(instance2.doFinal(Base64.decode(str.getBytes(), 0)));
        int counter2 = 61 + shiftCounter;
        counter = counter2 % 128;
        int i = counter2 % 2;
        return str2;
    }

    private static String decodeString(int[] iArr, boolean z, String str) {
        try {
            char[] cArr;
            int i;
            int i2;
            byte[] bArr = str != null ? str.getBytes("") : null;
            int i3 = iArr[0];
            int i4 = iArr[1];
            int i5 = iArr[2];
            int i6 = iArr[3];
            char[] cArr2 = new char[i4];
            System.arraycopy(keyChars, i3, cArr2, 0, i4);
            if (bArr != null) {
                int counter2 = 43 + shiftCounter;
                counter = counter2 % 128;
                if (counter2 % 2 != 0) {
                    cArr = new char[i4];
                    i = 0;
                    i2 = 1;
                } else {
                    cArr = new char[i4];
                    i = 0;
                    i2 = 0;
                }
                while (i < i4) {
                    cArr[i] = bArr[i] == 1 ? (char) (((cArr2[i] << 1) + 1) - i2) : (char) ((cArr2[i] << 1) - i2);
                    i2 = cArr[i];
                    i++;
                    int counter3 = shiftCounter + 81;
                    counter = counter3 % 128;
                    int i7 = counter3 % 2;
                }
                cArr2 = cArr;
            }
            if (i6 > 0) {
                char[] cArr3 = new char[i4];
                System.arraycopy(cArr2, 0, cArr3, 0, i4);
                System.arraycopy(cArr3, 0, cArr2, i4 - i6, i6);
                System.arraycopy(cArr3, i6, cArr2, 0, i4 - i6);
            }
            if (z) {
                char[] cArr4 = new char[i4];
                int i8 = 0;
                while (true) {
                    if (!(i8 < i4)) {
                        break;
                    }
                    cArr4[i8] = cArr2[(i4 - i8) - 1];
                    i8++;
                    int counter4 = counter + 99;
                    shiftCounter = counter4 % 128;
                    int i9 = counter4 % 2;
                }
                cArr2 = cArr4;
            }
            if (i5 > 0) {
                int counter5 = counter + 111;
                shiftCounter = counter5 % 128;
                int i10 = counter5 % 2;
                int i11 = 0;
                while (false ^ (i11 < i4)) {
                    cArr2[i11] = (char) (cArr2[i11] - iArr[2]);
                    i11++;
                }
            }
            return new String(cArr2);
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    public static byte[] xorBytes(byte[] bArr, byte[] bArr2) {
        int i = shiftCounter;
        int i2 = i + 67;
        counter = i2 % 128;
        if (i2 % 2 == 0) {
            if (!(bArr == null)) {
                if (!(bArr2 == null)) {
                    byte[] bArr3 = new byte[bArr2.length];
                    int length = bArr2.length;
                    int length2 = bArr.length;
                    int i4 = 0;
                    int i5 = 0;
                    while (i4 < length) {
                        if (!(length2 != i5)) {
                            int counter2 = 121 + shiftCounter;
                            counter = counter2 % 128;
                            int i6 = counter2 % 2;
                            i5 = 0;
                        }
                        bArr3[i4] = (byte) (bArr2[i4] ^ bArr[i5]);
                        i4++;
                        i5++;
                    }
                    return bArr3;
                }
            }
            int i7 = i + 55;
            counter = i7 % 128;
            if (i7 % 2 != 0) {
                int i8 = 57 / 0;
            }
            return bArr2;
        }
        throw null;
    }

    // Rethrows checked exceptions (such as an unsupported charset) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

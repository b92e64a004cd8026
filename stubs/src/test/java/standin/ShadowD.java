// Stands in for the native library libdxdtx behind com.component.dxdtxutils.lib.D, which can't be
// had: the host (Robolectric) supplies this shadow of D (robolectric.properties: shadows,
// instrumentedPackages). It skips D's System.loadLibrary and implements only the natives that
// DXDtxUtils calls, with a reversible cipher of the stand-in's own (AES-GCM, a key of its own,
// text in and Base64 out): _free(text) encrypts, _rand(text) decrypts (null when it can't read
// the text). The vendor API stand-in encrypts and decrypts with the same cipher and key.
package standin;

import com.component.dxdtxutils.lib.D;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(D.class)
public class ShadowD {
    /** The stand-in library's key. */
    public static final byte[] KEY = key("stand-in libdxdtx");

    private static final SecureRandom random = new SecureRandom();

    @Implementation
    protected static void __staticInitializer__() {
        // no native library to load
    }

    @Implementation
    protected static String _free(String text) {
        return encrypt(text, KEY);
    }

    @Implementation
    protected static String _rand(String text) {
        return decrypt(text, KEY);
    }

    /** A 128-bit AES key made from a text. */
    public static byte[] key(String text) {
        try {
            return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)), 16);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Base64 of a random 12-byte IV and the AES-GCM cipher text of the UTF-8 text; null for null. */
    public static String encrypt(String text, byte[] key) {
        if (text == null) {
            return null;
        }
        try {
            byte[] iv = new byte[12];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] out = Arrays.copyOf(iv, iv.length + sealed.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The text that encrypt made with this key; null when the text is missing or unreadable. */
    public static String decrypt(String text, byte[] key) {
        try {
            byte[] in = Base64.getDecoder().decode(text.trim());
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, in, 0, 12));
            return new String(cipher.doFinal(in, 12, in.length - 12), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}

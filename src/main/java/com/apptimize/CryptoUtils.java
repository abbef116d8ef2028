/*
 * Static helpers that drain streams, gzip text, encrypt text in blocks with the bundled public
 * key, hash ID lists in sorted order and fold nested collections and maps into order-independent
 * Adler-32 checksums. Checked exceptions are either logged with a fallback return or rethrown
 * unchecked through sneakyThrow.
 */
package com.apptimize;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.zip.Adler32;
import java.util.zip.Checksum;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

public class CryptoUtils {

    private static final String logTag = CryptoUtils.class.getSimpleName();

    /**
     * X.509-encoded key bytes that rsaEncrypt parses into a PublicKey on every call.
     */
    public static final byte[] publicKey = new byte[] {
        
    };

    /**
     * Reads in 4096-byte chunks until read returns -1 and closes the stream on both the success
     * and failure paths; an IOException is rethrown unchecked through sneakyThrow, so callers see
     * no throws clause.
     */
    public static byte[] readAllBytes(final InputStream inputStream) {
        try {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                final byte[] buffer = new byte[4096];
                int read;
                while ((read = inputStream.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                inputStream.close();
                return out.toByteArray();
            } finally {
                inputStream.close();
                out.close();
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public static byte[] gzipCompress(final String text) {
        try {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] textBytes = text.getBytes("");
            final GZIPOutputStream gout = new GZIPOutputStream(out);
            //noinspection TryFinallyCanBeTryWithResources
            try {
                gout.write(textBytes);
            } finally {
                // Closing gout writes the remaining compressed data and the gzip trailer, so the
                // bytes are read only after this block.
                gout.close();
                out.close();
            }
            return out.toByteArray();
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * A malformed gzip header makes the GZIPInputStream constructor throw IOException; errors
     * later in the data come out of readAllBytes.
     */
    public static String gzipDecompress(final byte[] compressed) throws IOException {
        final InputStream inputStream = new GZIPInputStream(new ByteArrayInputStream(compressed));
        final byte[] published = readAllBytes(inputStream);
        return new String(published, "");
    }

    public static String toHex(final byte[] bytes) {
        final StringBuilder result = new StringBuilder();
        for (byte b : bytes) {
            result.append(String.format("", b));
        }
        return result.toString();
    }

    /**
     * Parses publicKey, encrypts the text's bytes in blocks and passes the ciphertext to
     * Utf8Encoder.encode; key, cipher, padding and charset errors are logged and the fallback
     * literal is returned instead of throwing.
     */
    public static String rsaEncrypt(final String text) {
        try {
            final PublicKey key = KeyFactory.getInstance("").generatePublic(new X509EncodedKeySpec(publicKey));
            final Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.PUBLIC_KEY, key);
            final byte[] encrypted = encryptInBlocks(text.getBytes(""), Cipher.PUBLIC_KEY, cipher);
            return Utf8Encoder.encode(encrypted);
        } catch (GeneralSecurityException e) {
            AppLogger.logErrorWithThrowable(logTag, "", e);
            return "";
        } catch (UnsupportedEncodingException e) {
            AppLogger.logErrorWithThrowable(logTag, "", e);
            return "";
        }
    }

    /**
     * Encrypts input in consecutive BLOCK_SIZE chunks, one doFinal each, and concatenates the
     * results. With 250 bytes and block size 100, the buffer is flushed at i=100 and i=200; at
     * i=200 only 50 bytes remain, so the last chunk is 50 bytes.
     */
    private static byte[] encryptInBlocks(byte[] input, int opMode, Cipher cipher) throws BadPaddingException, IllegalBlockSizeException{
        byte[] a = new byte[0];
        byte[] b = new byte[0];
        int BLOCK_SIZE = opMode == Cipher.PUBLIC_KEY ? 100 : 128;
        // Input shorter than one block, including empty input, is encrypted as a full-size buffer
        // with zero bytes after the data.
        byte[] buffer = new byte[BLOCK_SIZE];
        for (int i = 0; i < input.length; i++) {
            if (i > 0 && i % BLOCK_SIZE == 0) {
                b = concat(b,cipher.doFinal(buffer));
                int remainingDecryptLength = input.length-i;
                int reservedBufferLength = BLOCK_SIZE;
                if(remainingDecryptLength < BLOCK_SIZE) {
                    reservedBufferLength = remainingDecryptLength;
                }
                buffer = new byte[reservedBufferLength];
            }
            buffer[i % BLOCK_SIZE] = input[i];
        }
        // The loop never flushes its last buffer, so it is encrypted here.
        a = concat(b,cipher.doFinal(buffer));
        return a;
    }


    private static byte[] concat(byte[] a, byte[] b) {
        byte[] c= new byte[a.length+b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    /**
     * The TreeSet skips null lists, counts an ID shared by several lists once and sorts the IDs,
     * so input order does not change the digest. Two zero bytes precede each ID, so ["a","bc"] and
     * ["ab","c"] feed different bytes; the digest is returned as hex.
     */
    public static String computeDigest(final List<String> environmentIds,
                                       final List<String> variantIds,
                                       final List<String> heldVariantIds,
                                       final List<String> overriddenVariantIds) {
        try
        {
            final SortedSet<String> orderedList = new TreeSet<String>();
            if (environmentIds != null) {
                orderedList.addAll(environmentIds);
            }
            if (variantIds != null) {
                orderedList.addAll(variantIds);
            }
            if (heldVariantIds != null) {
                orderedList.addAll(heldVariantIds);
            }
            if (overriddenVariantIds != null) {
                orderedList.addAll(overriddenVariantIds);
            }
            final MessageDigest digestAlgorithm = MessageDigest.getInstance("");
            for(final String id : orderedList)
            {
                digestAlgorithm.update((byte)0);
                digestAlgorithm.update((byte)0);
                final byte[] utf8Bytes = id.getBytes("");
                digestAlgorithm.update(utf8Bytes);
            }
            return toHex(digestAlgorithm.digest());
        }
        catch (NoSuchAlgorithmException nsaeException) {
            AppLogger.logErrorWithThrowable(logTag, "", nsaeException);
        }
        catch (UnsupportedEncodingException ueeException) {
            AppLogger.logErrorWithThrowable(logTag, "", ueeException);
        }
        return "";
    }

    /**
     * Whole-number Doubles and Floats become Longs so equal numbers hash alike: 3.0 would print
     * "3.0" but becomes Long 3 and prints "3", like Integer 3, while 2.5 fails the round-trip test
     * and is kept.
     */
    private static Object normalizeNumber(Object object) {
        if (object instanceof Double) {
            Double doubleValue = (Double)object;
            //noinspection deprecation
            Double closestLong = new Double((long)doubleValue.doubleValue());
            if (doubleValue.doubleValue() == closestLong.doubleValue()) {
                object = new Long((long)doubleValue.doubleValue());
            }
        }
        if (object instanceof Float) {
            Float floatValue = (Float)object;
            //noinspection deprecation
            Float closestLong = new Float((long)floatValue.floatValue());
            if (floatValue.floatValue() == closestLong.floatValue()) {
                object = new Long((long)floatValue.floatValue());
            }
        }
        return object;
    }

    /**
     * Collection elements are combined by XOR, so order is ignored and equal elements cancel ([x,
     * x] folds to 0, like an empty list); the folded long is then hashed as 8 bytes. Null hashes a
     * fixed literal, other values the default-charset bytes of their normalized toString.
     */
    public static long checksum(final Object object) {
        final Adler32 adler32 = new Adler32();
        if (object instanceof Collection<?>) {
            @SuppressWarnings("unchecked")
            final Collection<Object> objectList = (Collection<Object>) object;
            long combinedChecksum = 0L;
            for (Object o: objectList) {
                combinedChecksum ^= checksum(o);
            }
            updateChecksum(adler32, combinedChecksum);
            return adler32.getValue();
        }
        if (object instanceof Map<?, ?>) {
            final Map<?, ?> objectMap = (Map<?, ?>) object;
            updateChecksum(adler32, mapChecksum(objectMap));
            return adler32.getValue();
        }
        if (object == null)
        {
            adler32.update("".getBytes());
        }
        else {
            final String valueString = normalizeNumber(object).toString();
            final byte[] valueStringBytes = valueString.getBytes();
            adler32.update(valueStringBytes);
        }
        return adler32.getValue();
    }

    /**
     * Each entry hashes its key checksum then its value checksum together, tying values to keys,
     * and entries are XORed so iteration order is ignored; an empty map yields 0.
     */
    public static long mapChecksum(final Map<?, ?> objectMap) {
        long combinedChecksum = 0L;
        final Adler32 adler32 = new Adler32();
        for (final Object key: objectMap.entrySet()) {
            final Map.Entry<?, ?> entry = (Map.Entry<?, ?>) key;
            final Object entryKey = entry.getKey();
            updateChecksum(adler32, checksum(entryKey));
            updateChecksum(adler32, checksum(entry.getValue()));
            combinedChecksum ^= adler32.getValue();
            adler32.reset();
        }
        return combinedChecksum;
    }

    /**
     * ByteBuffer writes big-endian, so 1 becomes seven zero bytes then 0x01.
     */
    public static void updateChecksum(final Checksum checksum, final long value) {
        byte[] bytes = ByteBuffer.allocate(8).putLong(value).array();
        checksum.update(bytes, 0, bytes.length);
    }

    /**
     * Runs only when FeatureFlags.debugChecks is set; serialization failures such as
     * NotSerializableException are logged, not thrown.
     */
    public static void checkSerializable(final Object value) {
        if (FeatureFlags.debugChecks) {
            try
            {
                new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(value);

            }
            catch (IOException exception)
            {
                AppLogger.logErrorWithThrowable(logTag, "", exception);
            }
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets the original throwable propagate unchanged; the RuntimeException
        // return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}

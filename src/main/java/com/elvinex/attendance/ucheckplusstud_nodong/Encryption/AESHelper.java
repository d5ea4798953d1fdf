/*
 * Encrypts and decrypts files or byte arrays with AES in CBC mode with PKCS5 padding. The key is
 * built either from a SHA-256 hash of a string or from the string's raw UTF-8 bytes, and the IV
 * comes from a string's UTF-8 bytes. The public encrypt and decrypt methods check their arguments
 * and hand the work to one of two private crypt overloads, each of which sets up a new Cipher per
 * call. Every checked crypto or I/O exception from that work becomes a false return.
 */
package com.elvinex.attendance.ucheckplusstud_nodong.Encryption;

import android.text.TextUtils;

import com.google.common.hash.Hashing;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESHelper {

	/**
	 * CBC needs the same IV for encryption and decryption, and PKCS5 padding makes the output a
	 * whole number of 16-byte blocks: a 20-byte input encrypts to 32 bytes, and a 32-byte input to
	 * 48.
	 */
	private final static String transformation = "AES/CBC/PKCS5Padding";
	private final static String algorithm = "AES";

	/**
	 * For AES the IV string must be 16 bytes in UTF-8; any other length makes Cipher.init throw
	 * InvalidAlgorithmParameterException, which the public methods turn into false.
	 */
	private static AlgorithmParameterSpec makeIV(final String iv) throws UnsupportedEncodingException{
		return new IvParameterSpec(iv.getBytes(Charset.forName("UTF-8")));
	}

	@SuppressWarnings("deprecation")
	public static Key makeHashKey(final String key) {
		try {
			// SHA-256 always yields 32 bytes, so the resulting key is a 256-bit AES key whatever
			// the length of the input string.
			byte[] keyBytes = Hashing.sha256().hashString(key, Charset.forName("UTF-8")).asBytes();
			return new SecretKeySpec(keyBytes, algorithm);
		}
		catch(IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * Uses the string's UTF-8 bytes directly, so only strings of 16, 24 or 32 bytes give a usable
	 * AES key; other lengths still return a key here but fail at Cipher.init, and encrypt or
	 * decrypt then return false. An empty string makes SecretKeySpec throw, so null is returned.
	 */
	public static Key makeKey(final String key){
		try {
			final byte[] keyBytes = key.getBytes(Charset.forName("UTF-8"));
			return new SecretKeySpec(keyBytes, algorithm);
		} 
		catch(IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * Returns false without opening any file when the key is null, the IV is empty, the input file
	 * does not exist or out is null; otherwise the output file is created or overwritten by crypt.
	 */
	public static boolean encrypt(final Key key, final String iv, final File in, final File out) {
		if (key == null || TextUtils.isEmpty(iv) || !in.exists() || out == null)
			return false;
		try {
			crypt(Cipher.ENCRYPT_MODE, in, out, key, iv);		    	
			return true;
		} 
		catch (InvalidKeyException | IOException  | IllegalBlockSizeException |	NoSuchAlgorithmException |	InvalidAlgorithmParameterException |
			   BadPaddingException |	ShortBufferException | NoSuchPaddingException e) {
			return false;
		}
	}
	public static boolean decrypt(final Key key, final String iv, final File in, final File out) {
		if (key == null || TextUtils.isEmpty(iv) || !in.exists() || out == null)
			return false;
		try {
			crypt(Cipher.DECRYPT_MODE, in, out, key, iv);
			return true;
		} 
		catch (InvalidKeyException | IOException  | IllegalBlockSizeException | NoSuchAlgorithmException |	InvalidAlgorithmParameterException |
				BadPaddingException | ShortBufferException | NoSuchPaddingException e) {
			return false;
		}	
	}

	/**
	 * Writes to out only when the argument checks pass and the cipher produces at least one byte;
	 * an empty input array is rejected up front rather than encrypted.
	 */
	public static boolean encrypt(final Key key, final String iv, final byte[] in, final ByteArrayOutputStream out) {
		if (key == null || TextUtils.isEmpty(iv) || in == null || in.length < 1 || out == null)
			return false;
		try {
			byte[] bResult = crypt(Cipher.ENCRYPT_MODE, in, key, iv);
			if (bResult != null && bResult.length > 0) {
				out.write(bResult);
				return true;
			}

		} 
		catch (InvalidKeyException | IOException  | IllegalBlockSizeException |	NoSuchAlgorithmException |	InvalidAlgorithmParameterException |
				BadPaddingException |	ShortBufferException | NoSuchPaddingException e) {
		}
		return false;
	}
    
	public static boolean decrypt(final Key key, final String iv, final byte[] in, final ByteArrayOutputStream out) {
		if (key == null || TextUtils.isEmpty(iv) || in == null || in.length < 1 || out == null)
			return false;
		try {
			byte[] bResult = crypt(Cipher.DECRYPT_MODE, in, key, iv);
			// An empty result, such as decrypting ciphertext whose plaintext was empty, is
			// reported as false and nothing is written.
			if (bResult != null && bResult.length > 0) {
				out.write(bResult);
				return true;
			}
		} 
		catch (InvalidKeyException | IOException  | IllegalBlockSizeException | NoSuchAlgorithmException |	InvalidAlgorithmParameterException |
				BadPaddingException | ShortBufferException | NoSuchPaddingException e) {
		}	
		return false;
	}
    
	private static void crypt(final int mode, final File in, final File out, final Key key, final String iv) throws 	NoSuchAlgorithmException, 
																													NoSuchPaddingException, 
																													InvalidKeyException, 
																													InvalidAlgorithmParameterException, 
																													IOException,
																													IllegalBlockSizeException, 
																													BadPaddingException, 
																													ShortBufferException {
					
		Cipher cipher = Cipher.getInstance(transformation);
		cipher.init(mode, key, makeIV(iv));
		FileInputStream inStream = new FileInputStream(in);
		FileOutputStream outStream;
		// If the output file cannot be opened, the input stream is closed here before rethrowing,
		// because the finally block below is not yet in effect.
		try {
			outStream = new FileOutputStream(out);
		} catch (IOException e) {
			inStream.close();
			throw e;
		}
		ByteBuffer inBuffer = ByteBuffer.allocate(4096);
		// The output buffer is larger than the input buffer because update can return bytes held
		// back from the previous call along with the new ones, so one pass may emit more than 4096
		// bytes.
		ByteBuffer outBuffer = ByteBuffer.allocate(8192);
		FileChannel inChannel = inStream.getChannel();
		FileChannel outChannel = outStream.getChannel();
		
		inBuffer.clear();
		outBuffer.clear();
						
		try {
			while (true) {
				int size = inChannel.read(inBuffer);
				if (size == -1)
					break;
				// A zero-byte read just loops again; only -1 from the channel ends the loop.
				if (size == 0)
					continue;
				inBuffer.flip();
				// update returns how many bytes it wrote. Setting the limit to that count leaves
				// the position at that count, so flip then gives position 0 and limit n, and only
				// the new output is written.
				outBuffer.limit(cipher.update(inBuffer, outBuffer));
				outBuffer.flip();
				while (outBuffer.hasRemaining())
					outChannel.write(outBuffer);
				inBuffer.clear();
				outBuffer.clear();
			}	
			// On encryption doFinal emits the last padded block; on decryption it checks and
			// strips the padding, and a wrong key or IV typically surfaces here as
			// BadPaddingException.
			byte[] bResult = cipher.doFinal();
			outBuffer.limit(bResult.length);
			outBuffer.put(bResult);
			outBuffer.flip();
			
			while (outBuffer.hasRemaining())
				outChannel.write(outBuffer);	
			inBuffer.clear();
			outBuffer.clear();
		}
		catch (IOException  | BadPaddingException |	ShortBufferException | IllegalBlockSizeException e) {
			throw e;
		}	
		finally {
			// Both channels and both streams are closed whether the loop completes or throws.
			inChannel.close();
			outChannel.close();		
			inStream.close();
			outStream.close();				
		}					
	}

	private static byte[] crypt(final int mode, final byte[] in, final Key key, final String iv) throws NoSuchAlgorithmException, 
																							NoSuchPaddingException, 
																							InvalidKeyException, 
																							InvalidAlgorithmParameterException, 
																							IOException,
																							IllegalBlockSizeException, 
																							BadPaddingException, 
																							ShortBufferException {
		Cipher cipher = Cipher.getInstance(transformation);
		cipher.init(mode, key, makeIV(iv));
		// The whole array goes through one doFinal call, so the input and the result are both held
		// in memory at once.
		return cipher.doFinal(in);
	}
	
}

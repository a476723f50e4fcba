/*
 * Holds key material for two schemes: an AES key in m_Skey used by encode and decode, and an RSA
 * 2048 key pair with Base64 strings of its modulus and exponents. The AES key must be set first,
 * by CreateRandomKey, Test or SetKey(String); with no key, encode and decode catch the failure and
 * return null. encode emits Base64 of the random CBC IV followed by the ciphertext, and decode
 * splits that same layout apart, so the two work as a pair. Only CreateKey fills the RSA fields,
 * and the four-string SetKey replaces the strings alone.
 */
package jp.daldabex.network;

import android.util.Base64;

import java.security.AlgorithmParameters;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

import jp.daldabex.DebugLog;

public class CustomCipher
{
	/**
	 * CBC needs the IV again on decryption, which is why encode prepends it so decode can recover
	 * it.
	 */
	private final String transformation = "AES/CBC/PKCS5Padding";

	Key m_Skey;

	/**
	 * AES の鍵作成
	 * @param key 鍵長
	 */
	public static Key CreateAESKey(int key)
	{
		KeyGenerator kgen;
		Key skey;
		try
        {
			kgen = KeyGenerator.getInstance("AES");
			// Any failure here, such as an unsupported key length, becomes an unchecked
			// RuntimeException, unlike the other methods, which swallow their errors.
			kgen.init(key, SecureRandom.getInstance("SHA1PRNG"));
			skey = kgen.generateKey();
			return skey;
        }
        catch (Exception e)
        {
        	throw new RuntimeException(e);
        }
	}

	/*****************************************************************
	*
	* RSA 2048のキー生成
	*
	*****************************************************************/
	RSAPublicKeySpec m_publicKeySpec = null;
	RSAPublicKey m_publicKey = null; //公開鍵
	RSAPrivateKeySpec m_privateKeySpec = null;
	RSAPrivateKey m_privateKey = null; //秘密鍵

	String m_pubModules = null; //BASE64 Module
	String m_pubExponent = null; //BASE64 Exponent

	String m_priModules = null; //同じく
	String m_priExponent = null; //同じく

	/**
	 * Exceptions are swallowed, so after a failure some fields stay null or keep values from an
	 * earlier call, and the caller cannot tell success from failure.
	 */
	public void CreateKey()
	{
		try {
			//キーペアの生成
			KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
			keyGen.initialize(2048);

			KeyPair keyPair = keyGen.generateKeyPair();
			final KeyFactory keyFact = KeyFactory.getInstance("RSA");

			//公開鍵
			m_publicKeySpec =  keyFact.getKeySpec(keyPair.getPublic(), RSAPublicKeySpec.class);
			DebugLog.d("publicKeySpec", "publicKeySpec:" + m_publicKeySpec);

			//公開鍵
			m_publicKey = (RSAPublicKey) keyFact.generatePublic(m_publicKeySpec);
			DebugLog.d("publicKey", "publicKey:" + m_publicKey);

			//秘密鍵
			m_privateKeySpec =  keyFact.getKeySpec(keyPair.getPrivate(), RSAPrivateKeySpec.class);

			//秘密鍵
			m_privateKey = (RSAPrivateKey) keyFact.generatePrivate(m_privateKeySpec);

			//オープン鍵はModules base64で変換
			m_pubModules  = Base64.encodeToString(m_publicKeySpec.getModulus().toByteArray(), Base64.DEFAULT);

			//オープン鍵はExponent base64で変換
			m_pubExponent  = Base64.encodeToString(m_publicKeySpec.getPublicExponent().toByteArray(), Base64.DEFAULT);
			DebugLog.d("pubModules","\npubModules: " + m_pubModules);
			DebugLog.d("pubExponent","\npubExponent: " + m_pubExponent);

			// toByteArray gives signed big-endian bytes, so a 2048-bit modulus with its top bit
			// set yields 257 bytes with a leading zero; whoever reads these strings must accept
			// that sign byte.
			m_priModules  = Base64.encodeToString(m_privateKeySpec.getModulus().toByteArray(), Base64.DEFAULT);

			m_priExponent  = Base64.encodeToString(m_privateKeySpec.getPrivateExponent().toByteArray(), Base64.DEFAULT);
		} catch (Exception e1) { }
		DebugLog.d("priExponent", "------------------------------");
		return;
	}

	public void CreateRandomKey()
	{
		// AES鍵作成
		m_Skey = CreateAESKey(NetworkConstants.AES_KEY_SIZE);
		return;
    }

	/**
	 * Stores only the four strings; m_publicKey and m_privateKey are not rebuilt from them and
	 * keep their previous values.
	 */
	public void SetKey(String PubModules, String PubExponent, String PriModules, String PriExponent)
	{
		this.m_pubModules = PubModules;
		this.m_pubExponent = PubExponent;
		this.m_priModules = PriModules;
		this.m_priExponent = PriExponent;
		return;
	}

	/**
	 * テスト用
	 */
	public void Test()
	{

		// AES鍵作成
		m_Skey = CreateAESKey(NetworkConstants.AES_KEY_SIZE);

		// Round-trips a fixed string through encode and decode under a fresh random key; a failure
		// at either step is logged as null.
		DebugLog.d("ChiperTest", "DecordTest:" + decode(encode("ほげほげ")));

		return;
	}

	/**
	 * Chiperに鍵のセット
	 * @param Key
	 */
	public void SetKey(String Key)
	{
    	// The string's bytes in the default charset become the raw key, so they must number 16, 24
    	// or 32; other lengths fail only later, when encode or decode initialises the cipher, and
    	// those then return null.
    	m_Skey = new SecretKeySpec(Key.getBytes(),"AES");
    	return;
	}

	/**
	 * デコードテスト用
	 * @param data 先頭にIVを付けたBASE64データ
	 * @return 復号した文字列、失敗時はnull
	 */
	public String decode(String data)
	{
		String ret_data = null;
		Cipher chiper;
		try
		{
			chiper = Cipher.getInstance(transformation);
			int blockSize = chiper.getBlockSize();
			byte[] r = Base64.decode(data, Base64.DEFAULT);

			AlgorithmParameters param=AlgorithmParameters.getInstance("AES");
			// AlgorithmParameters.init expects the ASN.1 encoding of the IV: tag 4 (OCTET STRING),
			// then the length, then the IV bytes. For AES the block size is 16, so temp is 18
			// bytes.
			byte[] temp = new byte[blockSize + 2];
			temp[0] = 4;
			temp[1] = (byte)blockSize;
			System.arraycopy(r, 0, temp, 2, blockSize);
			param.init(temp);
			chiper.init(Cipher.DECRYPT_MODE, m_Skey, param);

			// Everything after the IV is ciphertext: 48 decoded bytes give a 16-byte IV and 32
			// bytes to decrypt. Bad padding or a wrong key throws here and leaves ret_data null.
			byte[] e = chiper.doFinal(r, blockSize, r.length - blockSize);

			ret_data = new String(e, "UTF-8");

			DebugLog.d("ChiperTest", "Decord:" + ret_data);
		}
		catch (Exception e){
		}
		return ret_data;
	}

	/**
	 * エンコードテスト用
	 * @param data 平文
	 * @return IVを先頭に付けたBASE64データ、失敗時はnull
	 */
	public String encode(String data)
	{
		String ret_data = null;
		Cipher chiper;
		try
		{
			chiper = Cipher.getInstance(transformation);
			// With no parameters given, the provider picks a random IV, which getIV then reads
			// back.
			chiper.init(Cipher.ENCRYPT_MODE, m_Skey);
			byte[] iv = chiper.getIV();
			byte[] e = chiper.doFinal(data.getBytes());

			// Layout is IV then ciphertext: a 5-byte input pads to 16 bytes, so temp holds 32
			// bytes before Base64 encoding.
			byte[] temp = new byte[iv.length + e.length];
			System.arraycopy(iv, 0, temp, 0, iv.length);
			System.arraycopy(e, 0, temp, iv.length, e.length);

			ret_data = Base64.encodeToString(temp, Base64.DEFAULT);
			DebugLog.d("ChiperTest", "encode:" + ret_data);
		}
		catch (Exception e1) { }
		return ret_data;
	}
}

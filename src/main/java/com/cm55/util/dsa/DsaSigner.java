package com.cm55.util.dsa;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

/**
 * 署名
 */
public class DsaSigner {

	/**
	 * バッファの署名を取得する
	 *
	 * @param message バッファ
	 * @param privateKey プライベートキー
	 * @return 署名
	 */
	public static byte[] sign(byte[] message, PrivateKey privateKey)
	throws NoSuchAlgorithmException, InvalidKeyException, SignatureException {

    //DSAによる署名・検証を行うSignatureオブジェクトの作成
    Signature sigInst = Signature.getInstance("DSA");

    //秘密鍵privateKeyを使って初期化する
    sigInst.initSign(privateKey);

    //署名対象となるデータmessageを加える
    sigInst.update(message);

    // verify accepts only these exact bytes, checked against the public key that pairs with
    // privateKey. Each call creates its own Signature because the object holds state between
    // update and sign.
    return sigInst.sign();
	}

	/**
	 *  署名を検証する。
	 *  @param message		署名されたバッファ
	 *  @param signature		上記バッファの署名バイト列
	 *  @param publicKey		公開鍵
	 *  @return 署名が適切ならtrue
	 */
	public static boolean verify(byte[] message, byte[] signature, PublicKey publicKey)
	throws SignatureException, InvalidKeyException, NoSuchAlgorithmException  {
    //DSAによる署名・検証を行うSignatureオブジェクトの作成
    Signature sigInst = Signature.getInstance("DSA");

    //公開鍵publicKeyを使って初期化する
    sigInst.initVerify(publicKey);

    //検証対象となるデータmessageを加える
    sigInst.update(message);

    //引数として渡されたsignatureが示す署名を、元となるデータ(message)に対して検証
    return sigInst.verify(signature);
	}
}

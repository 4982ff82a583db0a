/*
 * Declares decrypting a data string and getters for a secret key and a sign key.
 */
package calvovia.common2.loader;

public interface Decoder {

    String decryptData(String data);

    String getSecretKey();

    String getSignKey();

}

/*
 * XORs each byte of src in place with every byte of the key's default-charset encoding, and
 * returns src itself.
 */
package com.brivarix.plane;

public class XorUtil {
	public static byte[] xorBytes(byte[] src,String strKey) {
	    // 将字符串转换为字节数组
	    byte[] keyData = strKey.getBytes();

	    // 每个数据字节依次与密钥的所有字节异或
	    for (int i= 0 ; i< src.length ; i++) {
	        for (int j = 0; j < keyData.length; j++) {
	          src[i] = (byte) (src[i] ^ keyData[j]);
	        }
	    }

	    return src;
	  }
}

package com.mivato.jmessagemodule.util;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * loginKey 解密
 * loginKey = Base64(RSA/ECB/PKCS1Padding(公钥, UTF-8 "publicText\nsecret"))
 */
public class RSA {
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    /**
     * 应用私钥 (PKCS#8, Base64)
     */
    private static final String PRIVATE_KEY =
            "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQCUQTvDWtqS4xYm/XrotCRSZ/3YA/MqE0w6seC1gHqUOtlv"
            + "H4YSFQJ3sQ5oJDUcBl7E5xtZuaVcJqlDDWjzvBkNBJoYXJnon34VknrOnl0orNElmZ2K171zwFF0xwDaD1uQd8Et1FeRf1NF"
            + "RetjhPzhopUg3fzV5tgmwpCiTI2dIk5HIMdbdSHz2d+adkz7+hfVnbWkC5olv8ZJpp/DHOjzorVKxkvPNhurWuiKTLFXnH/M"
            + "AwEaTagl4eRIklcAfw3KUagMYVDCaohhVN+MaokvQEBSk1TjImn2QUvmVPY2LFPLJbfkT3yGw1OvhZQvPyVY1hgphJjBy972"
            + "UK8M/wRBAgMBAAECggEAD3wEvvG1VJQtUyM0fCucg5Li+3XmJuXfF15OxwZFR0giP63+NdNF77Rpec0WUvgDW/N7ctKmB8rt"
            + "8Nfst1BVGXv6kELTvG00IRKsivoVZtMuAQxbXQ4NdpKGr3i9iQkDmkI3xg6gmsy+qMSVwk44j2SIyOcGqlyzBNFbg+gU/m1X"
            + "J07V1kM+jfqaKhLmMy2cYkl0l8Uw1Q4nTY29HTSmRTH8UPj/9Uv69bJ/wv0VBR5cTvnA6v+I2Jt5tOf2pzIuHc//h9qTR4tV"
            + "i/6tvJ83DSfe6X//OGZ3KD4tXMdFvDfExcPXfLK2cpX1XLy2+jWDvzcM+Iqf4+fAX5ewOSeY8QKBgQDEQUcu86WowgTRA+n/"
            + "Crc/Obg9FkiOUUGHZrVUcF+9yJ4jcIojZFiQ+JE+Xox8V0/AYuc0BQ1Kg+2F7vRjbIwb4DXrrKc5sIlxb1Br29qcWmIcHnOo"
            + "CNsxpejyUMRIadOrzPUVHg5UtlO+SWK95zGanSUm26MusyVXdgXra0jqPQKBgQDBYymM2GrgHCJ3/f4tByWdtV8ZSePJIy6u"
            + "8k/tc88aRO0Z4FG9cY/tmEqtEeBLqGWHEwMyOICWLOtX8MLOeLp1v4sZUT/TcmwGjVRPXQ0AYKuTHelrPSylO3ayHFRVjehY"
            + "f7gWbluqltzd9yswFKXCgYrc5jlcpfuHMGd+csgWVQKBgDRbZe40uiFHgZlxfd+4sCKB95D0fO7a5qyEziN0x1YOS4IQ6AmB"
            + "H8+tQLJu7vPNJ02gFSZfoqgagieVFEXiE47sRfZV3VcardBBbicYRD4qLrpptVlC45dfN8JNoc/fy8StrUSw/AnFipndYiZf"
            + "o3AoNF0lg2dWC8RFjFa+DHnRAoGAVVrtNes3kN8aH5gNndYvtiIdbU39qgNLUZBF0upwmImflPI7YcBD5Hx5SVZAh2Q2G546"
            + "pOnnZ2FAJrpvYS5MLjhyrqP75dn08BdlBPpvCKGiWPa01c5UbEGIrChw2KofyR/mIpBnCS45Igc8GqaiWu1OWx2KZ+gi0pJ8"
            + "u4Tx51kCgYEAovx7Gs5P5f8W9zvpzuI+CUqRLsmUSy43s2Rf2CAgYbe4E/v8SclcnERU2SvosF0Rq4uV6QeGFnp2VxD8pN/L"
            + "y7aR84P4V8buYUTxznLHJEBoesp2I8cR5zYXgp8HAN3OZD4mlXCW3VbQBND1Bufdm0Xhcdb5kSu4awl65OtoUT4=";

    /**
     * 解析loginKey
     *
     * @param loginKey 服务端下发的loginKey
     * @return {publicText, secret}；loginKey为空或无法解密、拆分时返回null
     */
    public static String[] getKey(String loginKey) {
        if (TextUtils.isEmpty(loginKey)) {
            return null;
        }
        try {
            byte[] keyBytes = Base64.decode(PRIVATE_KEY, Base64.DEFAULT);
            PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            String text = new String(cipher.doFinal(Base64.decode(loginKey, Base64.DEFAULT)), StandardCharsets.UTF_8);
            int index = text.indexOf('\n');
            if (index <= 0) {
                return null;
            }
            return new String[]{text.substring(0, index), text.substring(index + 1)};
        } catch (Exception e) {
            return null;
        }
    }
}

package com.example.yizhihui.configgateway.util;

import java.nio.charset.StandardCharsets;

public class ByteUtil {
    /** 字符串按 UTF-8 转字节 (SSID、密码、用户 id 都这样传给花盒) */
    public static byte[] getBytesByString(String string) {
        return string.getBytes(StandardCharsets.UTF_8);
    }
}

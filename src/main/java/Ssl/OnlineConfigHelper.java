/*
 * Static helpers shared by the online-config classes: prefix-tagged encryption for stored
 * payloads, plain decryption for server responses, small private-file read and write helpers,
 * lenient JSON-to-map parsing, and log tagging. encodeWithPrefix and decryptWithPrefix work as a
 * pair, the ActivityStack prefix marking a value as encrypted so unprefixed or empty values pass
 * through unchanged.
 */
package Ssl;

import android.content.Context;
import android.text.TextUtils;

import codec.StringDecoder;

import com.common.common.ActivityStack;
import com.common.common.utils.CryptUtil;
import com.common.common.utils.LogUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

class OnlineConfigHelper {


    // 加解密密钥
    private static final String aesKey = StringDecoder.decode(new byte[]{}, new byte[]{});


    // 加密数据并添加前缀
    public static String encodeWithPrefix(String value) {
        // The prefix is prepended after encryption, so decryptWithPrefix strips exactly
        // prefix.length() characters before decrypting.
        return ActivityStack.getCryptPrefix() + CryptUtil.encrypt(value, aesKey);
    }

    // 去掉前缀并解密数据，没有前缀时原样返回
    public static String decryptWithPrefix(String value) {
        String prefix = ActivityStack.getCryptPrefix();
        // An empty value, or one without the prefix, is returned as is.
        if (!TextUtils.isEmpty(value) && value.startsWith(prefix)) {
            String encryptedPart = value.substring(prefix.length());
            return CryptUtil.decrypt(encryptedPart, aesKey, "0000000000000000");
        }
        return value;
    }

    // 解密数据（不带前缀）
    public static String decrypt(String value) {
        // Used for server responses, which carry no prefix; the key and IV match
        // decryptWithPrefix.
        return CryptUtil.decrypt(value, aesKey, "0000000000000000");
    }

    // 删除本地文件
    public static boolean deleteLocalFile(Context context, String fileName) {
        // deleteFile works in the app's private files directory, the same directory that
        // fileExists, writeLocalFile and readLocalFile use.
        return context.deleteFile(fileName);
    }

    // 判断本地文件是否存在
    public static boolean fileExists(Context context, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        return file.exists();
    }

    // 写入本地文件
    public static void writeLocalFile(Context context, String fileName, String data) {
        FileOutputStream fos = null;
        try {
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            // Uses the platform default charset, and MODE_PRIVATE replaces any existing content.
            fos.write(data.getBytes());
        } catch (Exception e) {
            // A failed write deletes the partial file so a later read does not see truncated data.
            deleteLocalFile(context, fileName);
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 读取本地文件
    public static String readLocalFile(Context context, String fileName) {
        StringBuilder sb = new StringBuilder();
        FileInputStream fis = null;
        try {
            fis = context.openFileInput(fileName);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(isr);
            String line;
            // readLine drops line terminators, so multi-line content comes back joined without
            // newlines; a missing file throws an IOException and yields the empty string.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    // 解析 JSON 字符串为 Map
    public static Map<String, Object> parseJsonToMap(String jsonString) {
        Map<String, Object> map;
        if (TextUtils.isEmpty(jsonString)) {
            return new HashMap<>();
        } else {
            try {
                // Gson maps JSON numbers to Double in an Object map, so {"n":1} gives n -> 1.0.
                map = new Gson().fromJson(jsonString, new TypeToken<Map<String, Object>>() {
                }.getType());
                // fromJson returns null for input such as "null", so an empty map is substituted;
                // every path returns a non-null map.
                if (map == null) {
                    map = new HashMap<>();
                }
            } catch (Exception e) {
                logMessage("JSON转ObjectMap失败: " + e.getMessage());
                map = new HashMap<>();
            }
        }
        return map;
    }

    // 记录日志（通用 tag）
    public static void logMessage(String message) {
        LogUtils.log("COM-NewOnlineParams", message);
    }

    // 记录游戏回调日志
    public static void logGameCallback(String message) {
        LogUtils.log("COM-NewOnlineParams_gameCallback", message);
    }
}

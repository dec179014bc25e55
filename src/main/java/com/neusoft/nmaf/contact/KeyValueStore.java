package com.neusoft.nmaf.contact;

import android.text.TextUtils;

import com.neusoft.androidlib.util.CipherHelper;
import com.neusoft.nmaf.crypto.DesCipher;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.config.AppConfig;
import com.neusoft.snap.utils.JsonUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 简单加密键值存储
 *
 */
public class KeyValueStore {

    /**
     * 是否使用外存
     */
    private boolean useExternalDir = false;

    /**
     * 是否加密访问
     */
    private boolean encryptEnabled = true;

    /**
     * 储存名称
     */
    private String storeName = "default";

    /**
     * 键值映射
     */
    private Map<String, Object> values = new HashMap<String, Object>();
    /**
     * 编写器
     */
    private Editor editor = null;

    /**
     * 构造函数
     *
     * @param storeName      存储名称
     * @param useExternalDir 是否使用外存
     * @param encryptEnabled 是否加密访问
     */
    public KeyValueStore(String storeName, boolean useExternalDir, boolean encryptEnabled) {
        this.useExternalDir = useExternalDir;
        this.encryptEnabled = encryptEnabled;
        load(storeName);
    }

    /**
     * 构造函数
     *
     * @param storeName 存储名称
     */
    public KeyValueStore(String storeName) {
        this(storeName, false);
    }

    /**
     * 构造函数
     *
     * @param storeName      存储名称
     * @param useExternalDir 是否使用外存
     */
    public KeyValueStore(String storeName, boolean useExternalDir) {
        this(storeName, useExternalDir, true);
    }

    /**
     * 读取储存文件内容
     *
     * @param storeName 存储名称
     */
    public void load(String storeName) {
        this.storeName = storeName;
        File storeFile = getStoreFile(storeName);
        if (storeFile.exists()) {
            String storeText = FileUtils.readFileText(storeFile);
            //进行解密
            if (encryptEnabled) {
                // 先尝试解密, 结果为空时再使用设备密钥解密
                String forbidKeyResult = CipherHelper.getInstance(SnapApplication.getInstance()).decrypt(storeText);
                if (TextUtils.isEmpty(forbidKeyResult)) {
                    storeText = DesCipher.decrypt(DesCipher.deviceKey(SnapApplication.getInstance()), storeText);
                } else {
                    storeText = forbidKeyResult;
                }
            }
            if (CommonUtils.isNotBlank(storeText)) {
                values = JsonUtils.fromJson(storeText, Map.class);
            }
            if (values == null) {
                values = new HashMap<String, Object>();
            }
        }
    }

    /**
     * 获取存储文件对象
     *
     * @param storeName 存储名称
     * @return 存储文件对象
     */
    public File getStoreFile(String storeName) {
        File baseDir;
        if (useExternalDir)
            baseDir = AppConfig.getExternalDir();
        else
            baseDir = AppConfig.getInternalDir();
        return new File(baseDir, "keyvalue_" + storeName + ".txt");
    }

    /**
     * 获取字符串
     *
     * @param key      关键字
     * @param defValue 默认值
     * @return 字符串值
     */
    public String getString(String key, String defValue) {
        String ret = (String) values.get(key);
        return ret == null ? defValue : ret;
    }

    /**
     * 获取逻辑值
     *
     * @param key      关键字
     * @param defValue 默认值
     * @return 逻辑值
     */
    public boolean getBoolean(String key, boolean defValue) {
        Boolean ret = (Boolean) values.get(key);
        return ret == null ? defValue : ret.booleanValue();
    }

    /**
     * 返回更新编写器
     *
     * @return 更新编写器
     */
    public Editor edit() {
        if (editor == null) {
            editor = new Editor();
        }
        return editor;
    }

    /**
     * 内部键值更新编写类
     *
     */
    public class Editor {
        /**
         * 保存字符串
         *
         * @param key   关键字
         * @param value 字符串值
         * @return 编写器
         */
        public Editor putString(String key, String value) {
            values.put(key, value);
            return this;
        }

        /**
         * 保存逻辑值
         *
         * @param key   关键字
         * @param value 逻辑值
         * @return 编写器
         */
        public Editor putBoolean(String key, boolean value) {
            values.put(key, value);
            return this;
        }

        /**
         * 保存更改
         *
         * @return 编写器
         */
        public Editor commit() {
            File storeFile = getStoreFile(storeName);
            String storeTxt = JsonUtils.toJson(values);
            // 需要时加密
            storeTxt = (encryptEnabled ? CipherHelper.getInstance(SnapApplication.getInstance()).encrypt(storeTxt) : storeTxt);
            FileUtils.writeText(storeFile, storeTxt);
            return this;
        }

        /**
         * 去除
         *
         * @param key 键
         * @return 编写器
         */
        public Editor remove(String key) {
            values.remove(key);
            return this;
        }
    }
}

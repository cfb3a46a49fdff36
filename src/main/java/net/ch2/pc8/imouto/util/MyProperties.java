/*
 * Properties with a default-taking string getter and int access stored as decimal text, so int
 * values survive a store and load.
 */
package net.ch2.pc8.imouto.util;

import java.util.Properties;

/**
 * 設定ファイル(configuration/config)の内容。
 * 既定値つきの取得と、int値の取得・設定ができる。
 */
public class MyProperties extends Properties {

    public String get(String key, String defaultValue) {
        return getProperty(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        String value = getProperty(key);
        // A value that isn't a number makes Integer.parseInt throw NumberFormatException instead
        // of returning the default.
        return (value == null) ? defaultValue : Integer.parseInt(value);
    }

    public void putInt(String key, int value) {
        setProperty(key, String.valueOf(value));
    }
}

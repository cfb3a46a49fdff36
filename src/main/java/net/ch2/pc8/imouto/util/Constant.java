/*
 * Gathers shared string constants: directory and file names, icon file names, and configuration
 * keys for window positions and a directory name.
 */
package net.ch2.pc8.imouto.util;

/**
 * Classname: Constant
 * <p>
 * Filename:  Constant.java
 * </p>
 * <p>
 * Description:  定数をまとめておくクラス。
 * </p>
 */
public final class Constant {
    //=========================================================================
    // Imouto共通定数
    //=========================================================================
    public static final String DIRECTORY_IMOUTO = "imouto/";
    /**
     * Both directory values end with a slash, so a file name appended to either one needs no extra
     * separator.
     */
    public static final String DIRECTORY_CONFIG = "configuration/";
    
    /**
     * The value already begins with the DIRECTORY_CONFIG text, so prefixing it with
     * DIRECTORY_CONFIG would repeat that segment.
     */
    public static final String FILE_CONFIG = "configuration/config";
    public static final String FILE_RSS_LIST = "rss";
    public static final String FILE_LOG = "logfile.log";

    //=========================================================================
    // アイコン定数
    //=========================================================================
    public static final String ICON_TITLE = "icon.gif";
    /**
     * The title, tray and exit icons all name the same file, so changing one constant leaves the
     * others unchanged.
     */
    public static final String ICON_TRAY = "icon.gif";
    public static final String ICON_EXIT = "icon.gif";
    
    //=========================================================================
    // 設定項目定数
    //=========================================================================
    public static final String DESKTOP_SHELL_X_POSITION = "desktopShell.x";
    /**
     * Keys come in x and y pairs, one pair for each shell.
     */
    public static final String DESKTOP_SHELL_Y_POSITION = "desktopShell.y";
    public static final String TALK_SHELL_X_POSITION = "talkShell.x";
    public static final String TALK_SHELL_Y_POSITION = "talkShell.y";
    public static final String IMOUTO_DIRECTORY_NAME = "imouto.directoryName";

}

/*
 * Static helpers with a private constructor; the one helper lists a package's direct classes
 * through ListPackageContents.
 */
package net.ch2.pc8.imouto.util;

import com.sun.java.forum.util.ListPackageContents;

/**
 * 雑多な処理をまとめておくクラス。
 */
public final class MyUtil {

    private MyUtil() {
    }

    /**
     * クラスパス上にある、指定パッケージ直下の全クラスを返す。
     * パッケージのクラスが一度読み込まれている必要がある(Package.getPackageで探すため)。
     * @param packageName パッケージ名
     * @return パッケージ直下のクラス
     */
    public static Class[] listPackageContents(String packageName) {
        // Package.getPackage only knows packages from which a class is already loaded, hence the
        // precondition.
        ListPackageContents contents = new ListPackageContents(Package.getPackage(packageName), false);
        return (Class[])contents.getPackageContents().toArray(new Class[0]);
    }
}

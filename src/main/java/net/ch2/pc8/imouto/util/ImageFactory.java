package net.ch2.pc8.imouto.util;

import java.io.FileNotFoundException;
import java.util.TreeMap;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.ImageData;

/**
 * Classname: ImageFactory
 * <p>
 * Filename:  ImageFactory.java
 * </p>
 * <p>
 * Description: 画像読み込みを一元的に管理するクラス。
 *   一度読み込んだ画像はすべてsingletonでキャッシングする。
 *   一度読み込みすれば二度と読みに行かない。
 * </p>
 */
public class ImageFactory {
    // 画像のキャッシュ用マップ
    private static TreeMap imageMap = new TreeMap();
    
    private static ImageFactory instance = new ImageFactory();
    private ImageFactory() {
        
    }
    
    public static ImageFactory getInstance() {
        return instance; 
    }
    
    /**
     * getImageData
     * <p>
     * Method:    getImageData
     * </p>
     * <p>
     * Describe:  引数に渡された画像ファイルパスから画像の元を返す。
     *   ただし、すでに一度読み込んだ画像の場合はキャッシングから返す。
     *   尚、画像指定がすくりーんに対する画像の場合
     *   つまり画像ファイル名が4ケタの連番で始まっているパターン（0001.png）
     *   であれば最初の画像の0000.pngが返るようになる。
     * </p>
     * <p>
     * Param:     @param filePath 読み込みたい画像ファイルへのパス
     * </p>
     * <p>
     * Return:    @return 画像のデータ情報
     * </p>
     */
    public static ImageData getImageData (String filePath) {
        // The cache is keyed by the exact path string, so "a.png" and "./a.png" are loaded
        // separately. A null path throws from TreeMap.
        ImageData imageData = (ImageData)imageMap.get(filePath);
        if (imageData == null) {
            try {
                imageData = new ImageData(filePath);
                // Only successful loads are cached, so a missing file is retried on every call.
                imageMap.put(filePath, imageData);
            }
            catch(SWTException swte) {
                if (swte.getCause() instanceof FileNotFoundException) {
                    // スクリーンに対する画像だった場合は0000.pngのイメージを返す
                    filePath = filePath.replaceFirst("[0-9]{4}", "0000");
                    // The fallback is looked up only in the cache, so the 0000 image must already
                    // have been loaded once.
                    imageData = (ImageData)imageMap.get(filePath);
                    if (imageData == null) {
                        throw swte;
                    }
                } else {
                    // A file that cannot be read as an image is reported, not returned as null.
                    throw swte;
                }
            }
        }
        return imageData;
    }
}

package net.ch2.pc8.imouto.ui;

import java.io.File;

/**
 * One entry: text to type plus an optional voice file. The voice is null only when the
 * one-argument constructor is used.
 */
public class Word {

//タイピング文字列
    private String typing;
    //対応する音声データ。無くてもよい。
    private File voice;

    /**
     * インスタンスを作成します。
     * @param typing タイピング文字列
     * @param voice 発声する音声ファイル
     */
    public Word(String typing, File voice) {
        this.typing = typing;
        this.voice = voice;
    }

    /**
     * インスタンスを作成します。
     * @param typing タイピング文字列
     * @param voice 発声する音声ファイルの名前
     */
    public Word(String typing, String voice) {
      this.typing = typing;
      // This only names the file. It need not exist at this point.
      this.voice = new File(voice);	
    }
    
    public Word(String typing) {
    	this.typing = typing;
    	this.voice = null;
    }
    

    /**
     * タイピング文字列の取得用メソッドです。
     * @return タイピング文字列
     */
    public String getTyping(){
        return this.typing;
    }

    /**
     * 音声ファイルの取得のためのメソッドです。
     * このメソッドは音声ファイルが null の場合もあります。
     * @return 音声ファイル
     */
    public File getVoice(){
        return this.voice;
    }
}

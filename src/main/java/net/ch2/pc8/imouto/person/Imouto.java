/*
 * Models the sister character, of whom any number may exist. Every talk call sets her face on the
 * mediator first and then passes the message, an optional voice file and the display flags to
 * mediator.talk, with this instance as the speaker. greet chooses one of three greetings from the
 * local hour. kiduku answers the brother's message on a newly started ImoutoWritingThread.
 */
package net.ch2.pc8.imouto.person;

import java.util.Calendar;

import net.ch2.pc8.imouto.Mediator;
import net.ch2.pc8.imouto.person.thread.ImoutoWritingThread;

import org.eclipse.swt.graphics.Color;

/**
 * 妹を表すクラス。
 * このクラスからなるインスタンスを、何人つくってもいい。
 */
public class Imouto extends Person {
    
    /* 表情 */
    public static final String FACE_SU = "0000";        /* 素顔 */
    public static final String FACE_TERE = "0001";      /* てれ */
    public static final String FACE_ODOROKI = "0002";   /* おどろき */
    public static final String FACE_FUAN = "0003";      /* ふあん */
    public static final String FACE_OCHIKOMI = "0004";  /* おちこみ */
    public static final String FACE_HOHOEMI = "0005";   /* ほほえみ */
    public static final String FACE_ME_TOZI = "0006";   /* めとじ */
    public static final String FACE_IKARI = "0007";     /* いかり */
    public static final String FACE_REISYO = "0008";    /* れいしょう */
    public static final String FACE_TERE_IKARI = "0009";/* てれいかり */   
    
    /**
     * Holds the thread from the most recent kiduku call. It is null until the first call, and each
     * later call replaces it without waiting for the earlier thread.
     */
    private ImoutoWritingThread imoutoWritingThread;

    public Imouto(Mediator mediator, String name, Color color) {
        super(mediator, name, color);
    }
    
    public ImoutoWritingThread getImoutoWritingThread() {
        return imoutoWritingThread;
    }
    
    /**
     * 発言する
     * @param faceID 表示させたい妹の表情のID
     * @param message 発言内容
     * @param isStart この発言が始めての発言か(今までの発言を消すか)
     * @param doLineFeed 発言内容にそのまま改行するか
     */
    public void talk(String faceID, String message, boolean isStart, boolean doLineFeed) {
        // Same as the five-argument talk with no voice file.
        this.talk(faceID, message, null, isStart, doLineFeed);
    }
    
    /**
     * 発言する
     * @param faceID 表示させたい妹の表情のID
     * @param message 発言内容
     * @param voiceFileName 音声ファイル名
     * @param isStart この発言が始めての発言か(今までの発言を消すか)
     * @param doLineFeed 発言内容にそのまま改行するか
     */    
    public void talk(String faceID, String message, String voiceFileName, boolean isStart, boolean doLineFeed) {
        mediator.setImoutoFace(faceID); //妹の表情は最初にsetしておく
        
        // The mediator receives this instance as the speaker.
        mediator.talk(this, message, voiceFileName, isStart, doLineFeed);
    }
        
    /**
     * お兄ちゃんの発言に気付いたことを通知する。
     * @param message お兄ちゃんの発言
     */
    public void kiduku(String message) {
        // Each call starts a separate thread, so two quick messages can be answered at the same
        // time. A null or empty message makes that thread's run throw, not this method.
        imoutoWritingThread = new ImoutoWritingThread(mediator, message);
        imoutoWritingThread.start();
    }
    
    public String toString() {
        return getName();
    }
    
    /**
     * 時間帯に応じたあいさつをする。
     */
    public void greet() {
        Calendar now = Calendar.getInstance();
        int h = now.get(Calendar.HOUR_OF_DAY);
        // Hours 5 to 11 give the morning greeting and hours 12 to 18 the only greeting with a
        // voice file. Anything else, 19 to 4, gets the last greeting; for example 4:30 gives h = 4
        // and falls to the else branch.
        if(h >= 5 && h < 12)
            talk(FACE_HOHOEMI, "おはよ、おにーちゃん。", true, true);
        else if(h >= 12 && h < 19)
            talk(FACE_SU, "やっほーなのだ！", "yahho-nanoda.mp3", true, true);
        else
            talk(FACE_HOHOEMI, "おかえりなさい！おにーちゃん。", true, true);
    }
}

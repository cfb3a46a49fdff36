/*
 * Answers one message from the brother on its own thread. Imouto.kiduku builds and starts it, and
 * run rejects a null or empty message. It then picks a reply by exact string match and speaks it
 * through the inherited talk methods, which wait 100 ms per character and then run on the display
 * thread. Finally it records the shared lastTalkTime.
 */
package net.ch2.pc8.imouto.person.thread;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.ch2.pc8.imouto.Mediator;
import net.ch2.pc8.imouto.person.Imouto;

/**
 * 妹をちゃんとしたスレッドで働かせるためのクラス。
 */
public class ImoutoWritingThread extends ImoutoTalkThreadBase {
    
    /* お兄ちゃんの発言記録用変数 */
    private String onichanMessage;
    
    public ImoutoWritingThread(Mediator mediator, String onichanMessage) {
        super(mediator);
        this.onichanMessage = onichanMessage;
        // Every instance gets the same name, so the base equals and hashCode treat all writing
        // threads as equal.
        this.setName(this.getClass().getName());
    }
    
    public void run() {
        // The exception is thrown on this new thread, so the caller of start never sees it, and
        // lastTalkTime is left unchanged.
        if(this.onichanMessage == null || this.onichanMessage.length() == 0)
            throw new IllegalArgumentException();
        
        //とりあえずこんなかんじで気付くことができる
        this.inputMessage();
        
        // Set after the reply ends, so checkWindow in the other threads counts its 20 s from the
        // end of the reply.
        lastTalkTime = System.currentTimeMillis();
    }
    
    /**
     * お兄ちゃんの発言に応じて返事をする
     */
    private void inputMessage() {
        // Only exact matches count; text with extra spaces falls through to the last branch.
        if(onichanMessage.equals("やあ")) {
            this.talk(Imouto.FACE_HOHOEMI, "こんにちは、おにーちゃん。");
        }
        else if(onichanMessage.equals("おい")) {
            this.talk(Imouto.FACE_IKARI, "なによー。");
        }
        else if(onichanMessage.equals("ばいばい")) {
            this.talk(Imouto.FACE_HOHOEMI, "ばいばーい！");
            // Pauses 1 500 ms on this thread, so the farewell is visible before ExitThread exits.
            try {
                Thread.sleep(1500);
            } catch(InterruptedException ie){}
            mediator.getDisplay().syncExec(new ExitThread());
        }
        else if(onichanMessage.equals("今何時？")) {
            // The h pattern gives a 12-hour clock with no AM or PM marker; at 15:05 the reply
            // reads 3時5分.
            SimpleDateFormat sdf = new SimpleDateFormat("h時m分");
            // The first part starts a new talk without a line feed, and the second part continues
            // it with isStart false.
            super.talk(Imouto.FACE_ME_TOZI, "えーと...", true, false);
            super.talk(Imouto.FACE_SU, sdf.format(new Date()) + "だよ～。", false, true);
        }
        else {
            super.talk(Imouto.FACE_SU, "きづいたよー。", "onichan_question.mp3");
        }
    }
    
    public String outline() {
        return "おにーちゃんの発言に返事をする部品です。";
    }
}

/*
 * Announces each full hour on its own thread. Once a second it reads the clock, and in minute 0 of
 * hours 6 to 23 it speaks the hour through noWaitTalk, which opens the talk window first. talkHour
 * limits this to one announcement per hour. Each loop ends with checkWindow, which closes the
 * window once more than 20 s have passed since the shared lastTalkTime.
 */
package net.ch2.pc8.imouto.person.thread.user;

import java.util.Calendar;
import java.util.GregorianCalendar;

import net.ch2.pc8.imouto.Mediator;
import net.ch2.pc8.imouto.person.Imouto;
import net.ch2.pc8.imouto.person.thread.ImoutoTalkThreadBase;
import net.ch2.pc8.imouto.util.Debugger;

/**
 * オクロック通知クラス。
 */
public class ImoutoOClockTalkThread extends ImoutoTalkThreadBase {
    
    /* 割り込まれたらtrueにして、スレッドを終了する */
    private boolean stop;
    
    /* 発言した時間(時間)を記録しておく変数 */
    private int talkHour;

    public ImoutoOClockTalkThread(Mediator mediator) {
        super(mediator);
        this.setName("O'Clock通知");
    }
    
    public void run() {
        lastTalkTime = System.currentTimeMillis(); //最後にしゃべった時間を記録しておく
        // Starting at -1 matches no hour, so the first full hour after start is announced.
        talkHour = -1;
        
        while(!stop) {
            Calendar nowCalendar = GregorianCalendar.getInstance();
            long now = nowCalendar.getTimeInMillis();
            
            int h = nowCalendar.get(Calendar.HOUR_OF_DAY);
            int m = nowCalendar.get(Calendar.MINUTE);
            
            // Minute 0 spans about 60 one-second loops, and talkHour != h lets only the first of
            // them speak. For example, 9:00:00 speaks and 9:00:01 through 9:00:59 skip.
            if(m == 0 && talkHour != h) {
                talkHour = h;
                // Hours 0 to 5 have no case, so they stay silent but still set talkHour.
                switch(h) {
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                    super.noWaitTalk(Imouto.FACE_HOHOEMI, h + "時になったよ、おにーちゃん。");
                    // now was read before speaking, so the recorded time is the start of this
                    // loop.
                    lastTalkTime = now;
                    break;
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                    // Converts to a 12-hour clock; h = 15 gives 3.
                    super.noWaitTalk(Imouto.FACE_HOHOEMI, (h - 12) + "時だよ、おにーちゃん。");
                    lastTalkTime = now;
                    break;                    
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                    // h = 20 gives 8.
                    super.noWaitTalk(Imouto.FACE_HOHOEMI, "おにーちゃん" + (h - 12) + "時だよー。");
                    lastTalkTime = now;
                    break;                    
                }
            }
            
            try {
                Thread.sleep(1000);
            } catch(InterruptedException ie) {
                // An interrupt sets stop, and the loop still runs checkWindow once more before
                // ending.
                this.stop = true;
            }
            
            super.checkWindow();
        }
        
        Debugger.debug("スレッド" + this.getName() + "が終了します...");
    }
    
    public String outline() {
        return "おにーちゃんに時間、教えてあげる！";
    }
}

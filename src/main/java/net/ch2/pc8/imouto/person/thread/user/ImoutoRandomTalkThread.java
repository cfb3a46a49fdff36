/*
 * Speaks a random line from a file on a low-priority thread, with more than 70 s between turns.
 * Each turn rereads the file, so edits take effect without a restart, picks one line after a
 * shuffle and speaks it through noWaitTalk. Once a second it calls checkWindow, and an interrupt
 * sets stop and ends the loop.
 */
package net.ch2.pc8.imouto.person.thread.user;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;

import net.ch2.pc8.imouto.Mediator;
import net.ch2.pc8.imouto.person.Imouto;
import net.ch2.pc8.imouto.person.thread.ImoutoTalkThreadBase;
import net.ch2.pc8.imouto.util.Constant;
import net.ch2.pc8.imouto.util.Debugger;

/**
 * おにーちゃんにいつもは話しかけないくせに、
 * いきなり発言する部品のクラスです。
 */
public class ImoutoRandomTalkThread extends ImoutoTalkThreadBase {
    
    /**
     * Time of this thread's last turn, used for the 70 s spacing and advanced even when nothing
     * was said.
     */
    private long lastTalkTimeThis;
    private boolean stop;
    
    public ImoutoRandomTalkThread(Mediator mediator) {
        super(mediator);
        // Runs at the lowest thread priority.
        this.setPriority(Thread.MIN_PRIORITY);
        this.setName("ランダムトーク");
    }
    
    public void run() {
        lastTalkTime = System.currentTimeMillis(); //最後にしゃべった時間を記録しておく
        lastTalkTimeThis = lastTalkTime;
        
        while(!stop) {
            long now = System.currentTimeMillis();
            Debugger.debug("差: " + (now - lastTalkTime));
            Debugger.debug("lTT: " + lastTalkTime);

            // The first turn comes more than 70 s after start.
            if(now - lastTalkTimeThis > 70 * 1000) {                
                // With no line to say, she stays quiet until the next turn.
                String message = this.getRandomTalkMessage();
                if(message != null) {
                    super.noWaitTalk(Imouto.FACE_SU, message);
                    // Only a spoken line updates the shared time, so a turn with nothing to say
                    // does not keep the talk window open.
                    lastTalkTime = now;
                }
                // Always advanced, so an empty file is retried every 70 s rather than every
                // second.
                lastTalkTimeThis = now;
            }
            
            try {
                sleep(1000);
            } catch(InterruptedException ie) {
                stop = true;
            }
            super.checkWindow();
        }
        
        Debugger.debug("スレッド" + this.getName() + "が終了します...");
    }
    
    public String outline() {
        return "おにーちゃんとおしゃべりしたいなー。。";
    }
    
    /**
     * 注意：先頭が#の行は、読み込まない。
     * @return　#から始まらない発言用文字列. そのような行がなければnull.
     */
    private String getRandomTalkMessage() {
        ArrayList<String> list = new ArrayList<String>();
        
        try {
            // Reads the file named random under the sister's directory as UTF-8; a missing file
            // prints a stack trace and leads to null.
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(Constant.DIRECTORY_IMOUTO + mediator.getImoutoDirectoryName() + "/random"), "UTF-8"));
            String line;
            while((line = br.readLine()) != null) {
                if(line.length() == 0 || line.charAt(0) == '#') continue;
                list.add(line);
            }
            br.close();
        } catch(FileNotFoundException fnfe) {
            fnfe.printStackTrace();
        } catch(IOException ioe) {
            ioe.printStackTrace();
        }
        
        if(list.isEmpty()) return null;
        // Shuffling and then taking the first element picks each line with equal chance; duplicate
        // lines are picked more often.
        Collections.shuffle(list);
        return list.get(0);
    }
    
}

package net.ch2.pc8.imouto.person.thread;

import net.ch2.pc8.imouto.Mediator;
import net.ch2.pc8.imouto.util.Debugger;

/**
 * 妹の独り言を設定するときのためのクラス.
 */
public abstract class ImoutoTalkThreadBase extends Thread {
    
    protected Mediator mediator;
    
    protected OpenThread openThread; 
    protected DisposeThread disposeThread;  
    
    /* 最後に発言した時間 */
    protected static long lastTalkTime;
    
    
    /* デフォルトコンストラクタ禁止 */
    private ImoutoTalkThreadBase() {}
    
    /**
     * コンストラクタ.
     * @param mediator
     */
    protected ImoutoTalkThreadBase(Mediator mediator) {
        // The open and dispose runnables are built once per thread and reused for every call.
        this.mediator = mediator;
        this.openThread = this.new OpenThread();
        this.disposeThread = this.new DisposeThread();
    }
    
    /**
     * lastTalkTimeの時刻から20秒より長く発言がないと、
     * 会話ウィンドウを閉じる.
     */
    protected void checkWindow() {
        // lastTalkTime is static and shared by every subclass, so talk from any thread keeps the
        // window open. It closes only after none has talked for over 20 000 ms.
        long currentTime = System.currentTimeMillis();
        
        Debugger.debug(String.valueOf(currentTime - lastTalkTime));

        if(currentTime - lastTalkTime > 20 * 1000) {
            // This uses the no-argument DisposeThread, so millisec is 0. syncExec runs it on the
            // SWT display thread and blocks the caller until it is done.
            mediator.getDisplay().syncExec(this.disposeThread);
        }
    }
    
    /**
     * 部品の概要(なにするやつなの？とか、聞かれちゃったとき用)
     * @return　概要
     */
    public abstract String outline();
    
    
    
    /**
     * 妹のチャット(スレッドからよぶときよう)
     * @param faceId 顔文字のID
     * @param imoutoMessage 妹の発言
     */
    protected void talk(String faceId, String imoutoMessage) {
        // Defaults are no voice, isStart true to clear earlier messages, and doLineFeed true.
        this.talk(faceId, imoutoMessage, null, true, true);
    }
    
    /**
     * 妹のチャット(スレッドからよぶときよう)
     * @param faceId 顔文字のID
     * @param imoutoMessage 妹の発言
     * @param voiceFileName 音声ファイル名
     */
    protected void talk(String faceId, String imoutoMessage, String voiceFileName) {
        this.talk(faceId, imoutoMessage, voiceFileName, true, true);
    }
    
    /**
     * 妹のチャット(スレッドからよぶときよう)
     * @param faceId 顔文字のID
     * @param imoutoMessage 妹の発言
     * @param isStart この発言が始めての発言か(今までの発言を消すか)
     * @param doLineFeed 発言内容にそのまま改行するか
     */
    protected void talk(String faceId, String imoutoMessage, boolean isStart, boolean doLineFeed) {
        this.talk(faceId, imoutoMessage, null, isStart, doLineFeed);
    }
    
    /**
     * 妹のチャット(スレッドからよぶときよう)
     * @param faceId 顔文字のID
     * @param imoutoMessage 妹の発言
     * @param voiceFileName 音声ファイル名
     * @param isStart この発言が始めての発言か(今までの発言を消すか)
     * @param doLineFeed 発言内容にそのまま改行するか
     */    
    protected void talk(String faceId, String imoutoMessage, String voiceFileName, boolean isStart, boolean doLineFeed) {
        // Waits 100 ms per character on this thread, so a 10-character message waits 1 000 ms
        // while the display thread goes on. An interrupt cuts the wait short, and the message is
        // still spoken.
        try {
            //発言の長さに応じて待つ
            Thread.sleep(imoutoMessage.length() * 100);
        } catch(InterruptedException ie){}
        // syncExec blocks this thread until the TalkThread has finished.
        mediator.getDisplay().syncExec(new TalkThread(faceId, imoutoMessage, voiceFileName, isStart, doLineFeed));
    }
    
    /**
     * 妹のチャット(スレッドからよぶときよう)。発言の長さに応じて待たない
     * @param faceId 顔文字のID
     * @param imoutoMessage 妹の発言
     */
    protected void noWaitTalk(String faceId, String imoutoMessage) {
        this.noWaitTalk(faceId, imoutoMessage, null, true, true);
    }
    
    /**
     * 妹のチャット(スレッドからよぶときよう)。発言の長さに応じて待たない
     * @param faceId 顔文字のID
     * @param imoutoMessage 妹の発言
     * @param voiceFileName 音声ファイル名
     */
    protected void noWaitTalk(String faceId, String imoutoMessage, String voiceFileName) {
        this.noWaitTalk(faceId, imoutoMessage, voiceFileName, true, true);
    }
    
    /**
     * 妹のチャット(スレッドからよぶときよう)。発言の長さに応じて待たない
     * @param faceId 顔文字のID
     * @param imoutoMessage 妹の発言
     * @param isStart この発言が始めての発言か(今までの発言を消すか)
     * @param doLineFeed 発言内容にそのまま改行するか
     */
    protected void noWaitTalk(String faceId, String imoutoMessage, boolean isStart, boolean doLineFeed) {
        this.noWaitTalk(faceId, imoutoMessage, null, isStart, doLineFeed);
    }
    
    /**
     * @param faceId 顔文字のID
     * @param imoutoMessage 妹の発言
     * @param voiceFileName 音声ファイル名
     * @param isStart この発言が始めての発言か(今までの発言を消すか)
     * @param doLineFeed 発言内容にそのまま改行するか
     */
    protected void noWaitTalk(String faceId, String imoutoMessage, String voiceFileName, boolean isStart,
            boolean doLineFeed) {
        //もし途中で妹のチャットが閉じている場合は、開く。
        
        NoWaitTalkThread noWaitTalkThread = new NoWaitTalkThread(faceId, imoutoMessage,
                voiceFileName, isStart, doLineFeed);

        // The window is opened first, so the message appears even after checkWindow has closed it.
        // Both steps run on the display thread in this order.
        mediator.getDisplay().syncExec(this.openThread);
        mediator.getDisplay().syncExec(noWaitTalkThread);
        
        noWaitTalkThread = null;
    }
    
    /**
     * Despite the name, this is a Runnable run through syncExec, not a separate thread.
     */
    public class TalkThread implements Runnable {
        String faceID;
        String imoutoMessage;
        String voiceFileName;
        boolean isStart;
        boolean doLineFeed;

        public TalkThread(String faceID, String imoutoMessage, String voiceFileName,
                boolean isStart, boolean doLineFeed) {
            this.faceID = faceID;
            this.imoutoMessage = imoutoMessage;
            this.voiceFileName = voiceFileName;
            this.isStart = isStart;
            this.doLineFeed = doLineFeed;
        }

        public void run() {
            mediator.getImouto().talk(this.faceID,
                    this.imoutoMessage,
                    this.voiceFileName,
                    this.isStart,
                    this.doLineFeed);
        }
    }
    
    /**
     * 妹のチャットを終了させるときに使うスレッド
     */
    public class ExitThread implements Runnable {
        public void run() {
            mediator.exit();
        }
    }
    
    /**
     * 待たずに妹に発言させるときに使うスレッド
     */
    public class NoWaitTalkThread implements Runnable {
        String faceID;
        String imoutoMessage;
        String voiceFileName;
        boolean isStart;
        boolean doLineFeed;

        NoWaitTalkThread(String faceID, String imoutoMessage, String voiceFileName,
                boolean isStart, boolean doLineFeed) {
            this.faceID = faceID;
            this.imoutoMessage = imoutoMessage;
            this.voiceFileName = voiceFileName;
            this.isStart = isStart;
            this.doLineFeed = doLineFeed;
        }

        public void run() {
            mediator.getImouto().talk(this.faceID,
                    this.imoutoMessage,
                    this.voiceFileName,
                    this.isStart,
                    this.doLineFeed);
        }
    }
    
    public class OpenThread implements Runnable {
        public void run() {
            mediator.openTalkShell();
        }
    }
    
    public class DisposeThread implements Runnable {
        int millisec;
        
        public DisposeThread() {}
        
        public DisposeThread(int millisec) {
            this.millisec = millisec;
        }
        
        /**
         * Loops until more than millisec ms have passed. With the default of 0, that means until
         * the clock moves on by at least 1 ms.
         */
        public void run() {
            //millisecだけ待ってから閉じる。
            long start = System.currentTimeMillis();
            while(System.currentTimeMillis() - start <= this.millisec);
            
            mediator.disposeTalkShell();
        }
    }
    
    /**
     * Equality and hashCode both use only the thread name, so two instances with the same name
     * count as equal.
     */
    public boolean equals(Object obj) {
    	if(!(obj instanceof ImoutoTalkThreadBase))
    		return false;
    	
    	ImoutoTalkThreadBase t = (ImoutoTalkThreadBase)obj;
    	
        if(t.getName().equals(this.getName()))
        	return true;
        else
        	return false;
    }

    /**
     * スレッド名のハッシュコード
     */
    public int hashCode() {
    	return this.getName().hashCode();
    }
    
}

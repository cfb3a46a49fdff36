/*
 * Reads a list of feed URLs once at start. It then repeatedly loads every feed with Jena, gathers
 * all rss:item resources in shuffled order, and speaks one item's title and link at most once
 * every 4 minutes through noWaitTalk. It keeps its own lastTalkTimeThis for that spacing, while
 * also writing the shared static lastTalkTime that checkWindow uses to close the talk window. The
 * thread ends only when it is interrupted during one of its sleeps.
 */
package net.ch2.pc8.imouto.person.thread.user;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.util.FileManager;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RSS;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import net.ch2.pc8.imouto.Mediator;
import net.ch2.pc8.imouto.person.Imouto;
import net.ch2.pc8.imouto.person.thread.ImoutoTalkThreadBase;
import net.ch2.pc8.imouto.util.Constant;
import net.ch2.pc8.imouto.util.Debugger;

/**
 * rssを定期的にお兄ちゃんに知らせるスレッド。
 */
public class ImoutoRSSTalkThread extends ImoutoTalkThreadBase {
    
    /**
     * This thread's own last-spoken time. Talk from other threads changes only the shared
     * lastTalkTime, so it does not shift the 4-minute spacing here.
     */
    private long lastTalkTimeThis;
    
    public ImoutoRSSTalkThread(Mediator mediator) {
        super(mediator);
        this.setName("RSSリーダー");
    }
    
    /**
     * Reads the list file under the sister's directory with the platform default charset and keeps
     * each non-comment line as a URL, in shuffled order.
     */
    private String[] createRSSURLs() {
        ArrayList<String> newsList = new ArrayList<String>();
        
        String[] rssURLs = new String[0];
        
        try {
            BufferedReader br = new BufferedReader(new FileReader(Constant.DIRECTORY_IMOUTO + mediator.getImoutoDirectoryName() + "/" + Constant.FILE_RSS_LIST));
            String line;
            
            while((line = br.readLine()) != null) {
                // Blank lines and lines whose first character is # are skipped; a line starting
                // with a space and then # is kept.
                if(line.length() == 0 || line.charAt(0) == '#') continue;
                newsList.add(line);
            }
            br.close();
            
            Collections.shuffle(newsList);
            rssURLs = newsList.toArray(new String[0]);
            return rssURLs;
        } catch(FileNotFoundException fnfe) {
            fnfe.printStackTrace();
        } catch(IOException ioe) {
            ioe.printStackTrace();
        }
        // Returns an empty array if the file cannot be opened or read.
        return rssURLs;
    }
    
    /*
     * 各RSSのitemを集めて、シャッフルして返す。
     */
    private Resource[] getResources(String[] rssURLs) {
        ArrayList<Resource> resourceList = new ArrayList<Resource>();
        
        // An empty URL array yields an empty resource array, which sends run into its 4-minute
        // wait.
        for(int i = 0; i < rssURLs.length; i++) {
            String url = rssURLs[i];
            // Every round reloads all feeds through Jena's FileManager and collects subjects typed
            // rss:item.
            // A feed that cannot be loaded is skipped for this round.
            try {
                Model m = FileManager.get().loadModel(url);
                ResIterator resIterator = m.listSubjectsWithProperty(RDF.type, RSS.item);
                while(resIterator.hasNext()) {
                    resourceList.add(resIterator.nextResource());
                }
            } catch(RuntimeException re) {
                re.printStackTrace();
            }
        }
        
        // Items from all feeds are shuffled together, so items from different feeds come out
        // interleaved.
        Collections.shuffle(resourceList);
        
        return resourceList.toArray(new Resource[0]);
    }
    
    public void run() {
        lastTalkTime = System.currentTimeMillis(); //最後にしゃべった時間を記録しておく
        lastTalkTimeThis = lastTalkTime;
        
        /* 起動のタイミングでURLの一覧を読み込む */
        String rssURLs[] = this.createRSSURLs();
        
        /* interruptedExceptionだけで止めさせるので */
        while(true) {
            // Each pass fetches the feeds again, so items already spoken can be spoken again in a
            // later pass.
            Resource[] resources = this.getResources(rssURLs);
        
            int i = 0;
            // i advances only when an item is spoken, so the loop polls once a second until the
            // spacing has passed.
            while(i < resources.length) {
                long now = System.currentTimeMillis();
                Debugger.debug("差: " + (now - lastTalkTime));
                Debugger.debug("lTT: " + lastTalkTime);
                
                // The check needs strictly more than 240 000 ms. With one-second polls, an item
                // spoken at t = 0 s is followed by the next one at about t = 241 s, and the first
                // item comes over 4 minutes after start.
                if(now - lastTalkTimeThis > 60 * 4 * 1000) {
                    Statement title = resources[i].getProperty(RSS.title);
                    Statement link = resources[i].getProperty(RSS.link);
                
                    // Speaks the title, then a line break, then the link.
                    super.noWaitTalk(Imouto.FACE_SU, "ねぇねぇ、" + title.getString() + " だって。\n" + link.getString());
                    lastTalkTime = now;
                    lastTalkTimeThis = lastTalkTime;
                    i++;
                }
                
                // An interrupt here returns at once and skips checkWindow.
                try { sleep(1000); }
                catch(InterruptedException ie) {
                    Debugger.debug("スレッド" + this.getName() + "が終了します...");
                    return;
                }
                
                super.checkWindow();
            }
            
            // With no items, waits as long as between two items before fetching the feeds again.
            if(resources.length == 0) {
                try { sleep(60 * 4 * 1000); }
                catch(InterruptedException ie) {
                    Debugger.debug("スレッド" + this.getName() + "が終了します...");
                    return;
                }
            }
        }
    }
    
    public String outline() {
        return "インターネットで見たニュースをおにーちゃんに知らせてあげるよ。";
    }
}

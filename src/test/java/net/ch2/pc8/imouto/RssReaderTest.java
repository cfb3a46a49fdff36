/*
 * Checks that the RSS reader reads the feeds listed in the character's rss file, skips its # line,
 * and tells an item's title and then its link in the log. The feed is a local RSS 1.0 file with a
 * single item, so only one exact log is possible. The wait allows up to 250 seconds for the part
 * to speak.
 */
package net.ch2.pc8.imouto;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class RssReaderTest extends MediatorTestBase {

    private static final String FEED = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
        + "<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" xmlns=\"http://purl.org/rss/1.0/\">\n"
        + "  <channel rdf:about=\"https://example.com/\"><title>t</title><link>https://example.com/</link></channel>\n"
        + "  <item rdf:about=\"https://example.com/test\">\n"
        + "    <title>テストの記事</title><link>https://example.com/test</link>\n"
        + "  </item>\n"
        + "</rdf:RDF>\n";

    @Test
    public void rssReaderTellsAnItemOfTheListedFeedWithItsLink() throws Throwable {
        Files.write(Paths.get("feed.rdf"), FEED.getBytes("UTF-8"));
        Files.write(Paths.get("imouto/default/rss"), "# feeds\nfeed.rdf\n".getBytes("UTF-8"));
        start(() -> {
            choose(true, "部品", "RSSリーダー");
            // equals rather than contains, so the title sentence and the link line must be the
            // whole log.
            waitUntil("the news", 250000, () -> log().equals("ねぇねぇ、テストの記事 だって。\nhttps://example.com/test\n"));
        });
    }
}

/*
 * A StyledText for the chat log that finds http and https URLs with one regular expression.
 * createHyperLink underlines every match as a link. A left-button mouse-up over a match opens that
 * URL with the platform's program launcher. Both paths rescan the whole text each time, so no list
 * of link positions has to be kept in step with the log.
 */
package net.ch2.pc8.imouto.ui;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * 発言ログ用のテキストエリア。
 * ログ中のURLをリンクにして、クリックされたらブラウザで開きます。
 */
public class MyStyledText extends StyledText {

    /** http/httpsのURL */
    private static final Pattern URL_PATTERN =
        Pattern.compile("https?://[-_.!~*'()a-zA-Z0-9;/?:@&=+$,%#]+");

    public MyStyledText(Composite parent, int style) {
        super(parent, style);
        addListener(SWT.MouseUp, new Listener() {
            //リンクの上で左クリックされたらブラウザで開く
            public void handleEvent(Event e) {
                int offset = getOffsetAtPoint(new Point(e.x, e.y));
                // getOffsetAtPoint gives -1 where no character lies under the pointer, so clicks
                // on blank space, and any button but the first, are ignored.
                if (e.button != 1 || offset == -1) return;
                Matcher matcher = URL_PATTERN.matcher(getText());
                while (matcher.find()) {
                    // The match end is exclusive: for a URL at offsets 10 to 29, end() is 30, so
                    // 29 opens it and 30 does not.
                    if (matcher.start() <= offset && offset < matcher.end()) {
                        Program.launch(matcher.group());
                    }
                }
            }
        });
    }

    /**
     * ログ中のすべてのURLに、文字色はそのままでリンクのスタイルをつけます。
     * setStyleRangesのあとに呼ぶこと。
     */
    public void createHyperLink() {
        Matcher matcher = URL_PATTERN.matcher(getText());
        while (matcher.find()) {
            StyleRange base = getStyleRangeAtOffset(matcher.start());
            // Cloning the range already at the URL's start keeps the colour that setStyleRanges
            // gave it, which is why this must run after that call; where no range exists, a fresh
            // StyleRange is used.
            StyleRange link = (base == null) ? new StyleRange() : (StyleRange)base.clone();
            link.start = matcher.start();
            link.length = matcher.end() - matcher.start();
            link.underline = true;
            link.underlineStyle = SWT.UNDERLINE_LINK;
            setStyleRange(link);
        }
    }
}

/*
 * Stand-in for the BorderLayout of a book's SWT samples, which no registry serves. Written from
 * its callers (Mediator, TalkShell): a child whose BorderData region is 1 is docked along the
 * bottom at its preferred height; every other child fills the rest of the client area.
 */
package com.asprise.books.javaui.ch06;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

public class BorderLayout extends Layout {

    /** Layout data naming a child's region: 1 is the bottom edge, any other value the centre. */
    public static class BorderData {
        final int region;

        public BorderData(int region) {
            this.region = region;
        }
    }

    private static boolean isBottom(Control control) {
        Object data = control.getLayoutData();
        return data instanceof BorderData && ((BorderData) data).region == 1;
    }

    protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
        int width = 0, height = 0;
        Control[] children = composite.getChildren();
        for (int i = 0; i < children.length; i++) {
            Point size = children[i].computeSize(wHint, SWT.DEFAULT, flushCache);
            width = Math.max(width, size.x);
            height += size.y;
        }
        return new Point(wHint == SWT.DEFAULT ? width : wHint, hHint == SWT.DEFAULT ? height : hHint);
    }

    protected void layout(Composite composite, boolean flushCache) {
        Rectangle area = composite.getClientArea();
        int bottom = area.y + area.height;
        Control[] children = composite.getChildren();
        for (int i = 0; i < children.length; i++) {
            if (isBottom(children[i])) {
                int height = children[i].computeSize(area.width, SWT.DEFAULT, flushCache).y;
                bottom -= height;
                children[i].setBounds(area.x, bottom, area.width, height);
            }
        }
        for (int i = 0; i < children.length; i++) {
            if (!isBottom(children[i])) {
                children[i].setBounds(area.x, area.y, area.width, Math.max(0, bottom - area.y));
            }
        }
    }
}

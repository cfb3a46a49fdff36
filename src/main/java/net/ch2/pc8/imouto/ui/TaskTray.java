/*
 * Puts an icon in the system tray that gives access to the application. A right-click asks the
 * Mediator to show the popup menu, and a default selection (double-click) brings the desktop
 * window to the front. dispose releases the item, its image and the tray.
 */
package net.ch2.pc8.imouto.ui;

import net.ch2.pc8.imouto.Mediator;
import net.ch2.pc8.imouto.util.Constant;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.TrayItem;

public class TaskTray {
    private Tray tray;
    private TrayItem trayItem;

    /**
     * インスタンスを作成します。
     * @param mediator この制御（デスクトップ上ウィンドウ）の中枢
     */
    public TaskTray(final Mediator mediator) {
        this.tray = mediator.getDisplay().getSystemTray();
        this.trayItem = new TrayItem(this.tray,SWT.NONE);
        this.trayItem.setToolTipText("偽いもうとデスクトップ");

        // No field keeps this image; dispose gets it back through the item's getImage.
        Image trayImage = new Image(mediator.getDisplay(), Constant.ICON_TRAY);

        this.trayItem.setImage(trayImage);
        this.trayItem.addListener(SWT.MenuDetect, new Listener() {
            //右クリックで popup menu        	
            public void handleEvent(Event event) {
            	// Opens the same popup menu as a right-click on the desktop window.
            	mediator.displayPopupMenu();
            }
        });
        this.trayItem.addSelectionListener(new SelectionAdapter() {
            //ダブルクリックでアプリケーションを前面に
            public void widgetDefaultSelected(SelectionEvent event) {
                mediator.getShellOfDesktopShell().forceActive();
            }
        });
    }

    /**
     * リソース管理のためのメソッドです。
     * このクラスの利用者が最後に呼ばなければいけません。
     */
    public void dispose(){
        // The item is disposed before the tray that holds it, and its image after it.
        Image trayImage = this.trayItem.getImage();
        this.trayItem.dispose();
        // The image is read before the item is disposed, because a disposed widget can no longer
        // be queried.
        trayImage.dispose();
        this.tray.dispose();
    }
}

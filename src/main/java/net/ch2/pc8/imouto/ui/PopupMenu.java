/*
 * Builds the desktop window's right-click popup menu and routes each selection to the Mediator.
 * The constructor creates three top-level items. The first is a radio submenu with one item per
 * directory the Mediator lists. The second is a check submenu with one item per class in the user
 * thread package whose direct superclass is ImoutoTalkThreadBase. The third is an exit item. Every
 * submenu item and the exit item use this object as listener, so widgetSelected tells them apart
 * by identity or by parent menu. The map ties each check item to its thread object, so checking
 * starts that thread and unchecking stops it.
 */
package net.ch2.pc8.imouto.ui;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

import net.ch2.pc8.imouto.Mediator;
import net.ch2.pc8.imouto.person.thread.ImoutoTalkThreadBase;
import net.ch2.pc8.imouto.person.thread.user.Dummy;
import net.ch2.pc8.imouto.util.Constant;
import net.ch2.pc8.imouto.util.MyUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class PopupMenu implements SelectionListener {

    /**
     * この制御（デスクトップ上ウィンドウ）の中枢
     */
    private Mediator mediator;
    /**
     * ポップアップ・メニュー
     */
    private Menu menu;

    /** デスクトップ上ウィンドウのサイズを変更するポップアップメニュー */
    private MenuItem changeSizeItem;

    private MenuItem imoutoItem;
    private MenuItem threadItem;
    private MenuItem exitItem;
    private Menu imoutoMenu;
    /**
     * Holds one radio item per directory, in the order getImoutoDirectories returns them;
     * selectNowImoutoMenuItem searches this array by label.
     */
    private MenuItem[] imoutoMenuItems;
    private Menu threadMenu;
    /**
     * Holds one check item per discovered thread class, in discovery order; each one is also a key
     * in map.
     */
    private MenuItem[] threadMenuItems;

    /**
     * Maps each check item of the 部品 submenu to the thread instance built for it. It is filled
     * in the constructor, and widgetSelected puts a new instance for a part that ran before.
     */
    private HashMap map;

    /**
     * インスタンスを作成します。
     * @param mediator この制御（デスクトップ上ウィンドウ）の中枢
     */
    public PopupMenu(Mediator mediator) {
        this.mediator = mediator;
        // The menu is parented on the desktop window's shell, so it belongs to that window.
        this.menu = new Menu(mediator.getShellOfDesktopShell(), SWT.POP_UP);

        this.imoutoItem = new MenuItem(this.menu, SWT.CASCADE);
        this.imoutoMenu = new Menu(this.imoutoItem);
        this.imoutoItem.setMenu(this.imoutoMenu);
        this.imoutoItem.setText("いもうと");
        // The relative file name is resolved against the process working directory.
        this.imoutoItem.setImage(new Image(null, "icon.gif"));

        // Each radio item's label is the directory name, and widgetSelected passes that label to
        // changeImouto, so the label doubles as the lookup key.
        File[] imoutoDirectories = mediator.getImoutoDirectories();
        this.imoutoMenuItems = new MenuItem[imoutoDirectories.length];
        for (int i = 0; i < imoutoDirectories.length; i ++) {
            this.imoutoMenuItems[i] = new MenuItem(this.imoutoMenu, SWT.RADIO);
            this.imoutoMenuItems[i].setText(imoutoDirectories[i].getName());
            this.imoutoMenuItems[i].addSelectionListener(this);
        }

        this.threadItem = new MenuItem(this.menu, SWT.CASCADE);
        this.threadMenu = new Menu(this.threadItem);
        this.threadItem.setMenu(this.threadMenu);
        this.threadItem.setText("部品");
        this.threadItem.setImage(new Image(null, "icon.gif"));
        //サブクラス列挙のために使われるだけ
        new Dummy();

        //"net.ch2.pc8.imouto.person.thread.user"パッケージ下の全クラスを列挙。
        Class[] classes = MyUtil.listPackageContents("net.ch2.pc8.imouto.person.thread.user");

        //メニュー項目の名前を一旦このArrayListに貯める
        ArrayList threadMenuItemList = new ArrayList();

        //ImoutoTalkThreadBase型(Mediatorにinjections)がほしい。
        ArrayList imoutoTalkThreadBaseList = new ArrayList();

        //受け取ったクラスそれぞれにインスタンスを作ってnameを表示。
        for (int i = 0; i < classes.length; i ++) {
            //スーパークラスとして"ImoutoTalkThreadBase"を持つことが条件
            //つまり、"net.ch2.pc8.imouto.person.thread.ImoutoTalkThreadBase"という
            //クラスを継承するクラスを動的抽出
            Class superClass = classes[i].getSuperclass();
            // Only direct subclasses qualify; a class that extends another subclass of
            // ImoutoTalkThreadBase is not listed.
            if (superClass.equals(ImoutoTalkThreadBase.class)) {
                //クラス名からインスタンスを動的構築。
                ImoutoTalkThreadBase imoutoTalkThreadBase = null;
                try {
                	// getConstructor finds only public constructors, so each qualifying class
                	// needs a public constructor taking exactly one Mediator.
                	Constructor constructor = classes[i].getConstructor(new Class[] {Mediator.class});
                    imoutoTalkThreadBase =
                    (ImoutoTalkThreadBase)constructor.newInstance(new Object[] {mediator});
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
                //インスタンスの名前を後のメニュー項目表示のために取得。
                threadMenuItemList.add(imoutoTalkThreadBase.getName());        //メニュー項目表示のため名前を取得
                imoutoTalkThreadBaseList.add(imoutoTalkThreadBase);    //後ほどマップの値として格納。
                //MenuItemから対応するスレッドをとりだせるようにするため。
            }
        }
        //ArrayListを指定サイズのArrayに変換。
        String[] threadMenuItemElements = (String[])threadMenuItemList.toArray(new String[0]);
        ImoutoTalkThreadBase[] imoutoTalkThreadBaseElements =
            (ImoutoTalkThreadBase[])imoutoTalkThreadBaseList.toArray(new ImoutoTalkThreadBase[0]);

        //threadMenuItemElementsの数に合わせてthreadMenuItemsを生成し、選択可のメニューアイテムを生成。
        this.threadMenuItems = new MenuItem[threadMenuItemElements.length];

        //mapを生成。
        this.map = new HashMap();

        // Pairs menu item i with instance i, so map keys are the MenuItem objects themselves.
        for (int i = 0; i < this.threadMenuItems.length; i ++) {
            this.threadMenuItems[i] = new MenuItem(this.threadMenu, SWT.CHECK);
            this.threadMenuItems[i].setText(threadMenuItemElements[i]);
            this.threadMenuItems[i].addSelectionListener(this);
            //MenuItemからスレッドが取り出せるようにするためマップにセット。
            map.put(this.threadMenuItems[i], imoutoTalkThreadBaseElements[i]);
        }

        this.exitItem = new MenuItem(this.menu, SWT.PUSH);
        this.exitItem.setText("おしまい");
        this.exitItem.setImage(new Image(null, Constant.ICON_EXIT));
        this.exitItem.addSelectionListener(this);
    }

    /**
     * 指定されたいもうとと対応するメニュー項目を選択状態にします。
     * @param imoutoDirectoryName いもうと・ディレクトリの名前
     */
    public void selectNowImoutoMenuItem(String imoutoDirectoryName) {
        // Selects the first item whose label equals the name exactly; if no label matches, nothing
        // changes.
        for (int i = 0; i < this.imoutoMenuItems.length; i ++) {
            if (this.imoutoMenuItems[i].getText().equals(imoutoDirectoryName)) {
                this.imoutoMenuItems[i].setSelection(true);
                break;
            }
        }
    }

    /**
     * ポップアップ・メニューの表示非表示を切り替えます。
     * @param b ポップアップ・メニューを表示するならtrue、しないならfalse
     */
    public void setVisible(boolean b) {
        this.menu.setVisible(b);
    }

    /**
     * デフォルト選択のwidgetはありません。
     * @see SelectionListener#widgetDefaultSelected(SelectionEvent)
     */
    public void widgetDefaultSelected(SelectionEvent se) {
    }

    /**
     * メニューを選択されたときのリアクション。
     * @see SelectionListener#widgetSelected(SelectionEvent)
     */
    public void widgetSelected(SelectionEvent se) {
        // The cast holds because this listener is only registered on MenuItems.
        MenuItem menuItem = (MenuItem)se.getSource();
        if (menuItem == this.changeSizeItem) {
            this.mediator.changeDesktopSize();
        } else if (menuItem == this.exitItem) {
            this.mediator.exit();
        } else if(menuItem.getParent() == this.imoutoMenu) {
            //menuItem = いもうとメニュー
            this.mediator.changeImouto(menuItem.getText());
        } else if (menuItem.getParent() == this.threadMenu) {
            //menuItem = 部品メニュー
            //メニューに登録済みのスレッドを取り出す。
            //「取り出す」とは言っても実際はインスタンス同士で代入するだけ。
            ImoutoTalkThreadBase imoutoTalkThreadBase = (ImoutoTalkThreadBase)map.get(menuItem);
            // SWT has already toggled a check item when the event fires, so getSelection gives the
            // new state: true means start, false means stop.
            if (menuItem.getSelection()) {
                //スレッドは一度しか開始できないので、一度動いた部品は新しく作り直す。
                if (imoutoTalkThreadBase.getState() != Thread.State.NEW) {
                    try {
                        imoutoTalkThreadBase = (ImoutoTalkThreadBase)imoutoTalkThreadBase.getClass()
                            .getConstructor(new Class[] {Mediator.class}).newInstance(new Object[] {mediator});
                    } catch (ReflectiveOperationException e) {
                        e.printStackTrace();
                    }
                    // The new instance replaces the old one in map, so a later uncheck stops the
                    // thread that is actually running.
                    map.put(menuItem, imoutoTalkThreadBase);
                }
                this.mediator.startThread(imoutoTalkThreadBase);
            } else {
                //選択が解除された場合
                this.mediator.stopThread(imoutoTalkThreadBase);
            }
        }
    }
}

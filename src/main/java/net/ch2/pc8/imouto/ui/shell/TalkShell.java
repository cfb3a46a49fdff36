/*
 * A dialog window for conversation, with a read-only styled text area above and a one-line input
 * field below. Ctrl+Enter sends non-empty input to the Mediator as talk from getOnichan, and Esc
 * or Ctrl+W closes the window. appendTextArea appends coloured text and keeps one style range per
 * append, positioned by the running offset textCount, then re-applies all ranges; modifyText
 * scrolls to the end. Window moves notify the Mediator, and disposal resets the face while the
 * desktop window still exists.
 */
package net.ch2.pc8.imouto.ui.shell;

import com.asprise.books.javaui.ch06.BorderLayout;

import java.util.ArrayList;

import net.ch2.pc8.imouto.Mediator;
import net.ch2.pc8.imouto.person.Imouto;
import net.ch2.pc8.imouto.ui.MyStyledText;
import net.ch2.pc8.imouto.util.Debugger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class TalkShell implements Listener, KeyListener, ModifyListener {

    /**
     * この制御（デスクトップ上ウィンドウ）の中枢
     */
    private Mediator mediator;
    
    /**
     * このオブジェクトの内部ウィンドウ
     */
    private Shell shell;
    
    /**
     * 発言・応答を表示するテキストエリア。
     */
    private MyStyledText textArea;
    
    /**
     * スタイルRangeを保持するArrayList。
     */
    private ArrayList rangesList;

    /**
     * マスターの入力エリア
     */
    private Text inputText;
    
    /**
     * 表示されているテキスト数。
     * disposeで初期化されます。
     */
    private int textCount;
    
    /**
     * インスタンスを作成します。
     * @param mediator この制御（デスクトップ上ウィンドウ）の中枢
     */
    public TalkShell(Mediator mediator) {
        this.mediator = mediator;
        this.shell = new Shell(this.mediator.getDisplay(), SWT.DIALOG_TRIM);
    
        this.shell.addListener(SWT.Move, this);
        this.shell.addListener(SWT.Dispose, this);
        
        this.shell.setSize(300, 200);
    
        //上段のテキストエリア
        this.textArea = new MyStyledText(this.shell,
                SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
        this.textArea.setEditable(false);
        // The BorderData values place the text area and the input field in different regions of
        // the BorderLayout; they take effect only once setLayout has been given that layout.
        this.textArea.setLayoutData(new BorderLayout.BorderData(2));
        this.textArea.addModifyListener(this);
        
        //下段の入力エリア
        this.inputText = new Text(this.shell, SWT.SINGLE | SWT.BORDER);
        //入力文字数の上限を設定。
        this.inputText.setTextLimit(100);
        this.inputText.setLayoutData(new BorderLayout.BorderData(1));
        this.inputText.addKeyListener(this);
        this.inputText.setText("Ctrl-Enterで話しかけてね。");
        this.inputText.setFocus();
        // The hint text is selected, so the first keystroke replaces it.
        this.inputText.selectAll();
    }
    
    /**
     * このShellのShell自身を取得します。
     * @return Shellそのもの
     */
    public Shell getShell(){
        return this.shell;
    }

    /**
     * このTalkShellのレイアウトをセットします。
     * @param borderLayout レイアウト・ボーダー
     */
    public void setLayout(BorderLayout borderLayout){
        this.shell.setLayout(borderLayout);
    }

    /**
     * このTalkShellの内部ウィンドウのテキストをセットします。
     * @param string 内部ウィンドウのテキスト
     */
    public void setText(String string){
        this.shell.setText(string);
    }

    /**
     * このTalkShellのタイトルバーのイメージをセットします。
     * @param image 当該TalkShellのタイトルバーのイメージ
     */
    public void setImage(Image image){
        this.shell.setImage(image);
    }

    /**
     * このTalkShellを表示・アクティブ状態にします。
     */
    public void open(){
        this.shell.open();
    }

    /**
     * このTalkShellのロケーションをセットします。
     * @param x デスクトップの左上を原点とするX座標。ピクセル単位。
     * @param y デスクトップの左上を原点とするY座標。ピクセル単位。
     */
    public void setLocation(int x, int y){
        this.shell.setLocation(x, y);
    }

    /**
     * このTalkShellのロケーションを取得します。
     * @return このTalkShellのロケーション
     */
    public Point getLocation(){
        return this.shell.getLocation();
    }

    /**
     * イベントハンドラです。
     * @param event イベント
     */
    public void handleEvent(Event event) {
        Debugger.debug(event);

        switch(event.type){        
            case SWT.Move:
              // Every Move event notifies the Mediator, including each step of dragging the
              // window.
              mediator.notifyToChangeConfig();
              break;
            case SWT.Dispose:
              // Skips the face change once the desktop window is already disposed.
              if(!mediator.isDesktopShellDisposed()) {
                mediator.setImoutoFace(Imouto.FACE_SU);
              }
              break;
        }
    }

    public void setImeInputMode(int mode){
        this.shell.setImeInputMode(mode);
    }

    public boolean isDisposed(){
        return this.shell.isDisposed();
    }

    public boolean isOpen(){
        return (! this.isDisposed());
    }

    public void dispose() {
        this.shell.dispose();
        
        // Resets the offset and drops the ranges, so the next appendTextArea starts at offset 0
        // and recreates the list.
        this.textCount = 0;
        this.rangesList = null;
        System.gc();
    }

    /**
     * 入力されたキーを取得します。
     * @param e キーボードから入力された文字列
     */
    public void keyPressed(KeyEvent e) {
        // The exact match means Ctrl alone; Ctrl+Shift+Enter does not send.
        switch(e.stateMask){
            case SWT.CTRL:
                switch(e.keyCode){
                    case SWT.CR:
                        // Empty input is ignored, and sending does not clear the field;
                        // clearInputText does that separately.
                        if(this.inputText.getText().length() != 0) {
                            //会話事項を送信。
                        this.mediator.talk(this.mediator.getOnichan(),
                                this.inputText.getText(),
                                true,
                                true);
                        }
                        break;
                    case 'w':
                        this.shell.dispose();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // This check is separate from the Ctrl switch, so Esc closes the window with or without
        // modifiers.
        switch(e.keyCode){
            case SWT.ESC:
                this.shell.dispose();
                break;
            default :
              break;
            }
    }

    public void keyReleased(KeyEvent e) {
        //現在何もすることなし
    }

    /**
     * テキストエリアが変更されたとき、末尾が見えるようにします。
     */
    public void modifyText(ModifyEvent e) {
        // Moving the caret to the end and calling showSelection scrolls the newest text into view.
        this.textArea.setCaretOffset(this.textArea.getText().length());
        this.textArea.showSelection();
    }

    /**
     * テキストエリアに対する
     * インクリメンタルなAppendを提供します。
     * 
     */
    public void appendTextArea(Color color, String appendText){
        
        if (this.rangesList == null) {
            this.rangesList = new ArrayList();
        }

        StyleRange insertRange = new StyleRange();
        this.textArea.append(appendText);

        //テキストが現れる都度
        //新たに作る。
        insertRange.start = textCount; 
        int count = appendText.length();
        this.textCount += count;
        insertRange.length = count;
        //テキストの色もつけておく。
        insertRange.foreground = color;
        
        this.rangesList.add(insertRange);
        // All ranges are set again on each append, so earlier colours stay; the array grows by one
        // range per call.
        this.textArea.setStyleRanges((StyleRange[])this.rangesList.toArray(new StyleRange[0]));
        
        this.textArea.createHyperLink();
        
        insertRange = null;
        
    }

    /**
     * 入力テキストをクリアします。
     */
    public void clearInputText(){
        this.inputText.setText("");
    }

    /**
     * 入力テキストのEnabled状態を設定します。
     * @param b 使用可能にするならtrue、さもなければfalse
     */
    public void setInputText(boolean b){
        this.inputText.setEnabled(b);
    }
}

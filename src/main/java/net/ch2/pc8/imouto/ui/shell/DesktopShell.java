/*
 * Shows an image in a borderless window whose shape follows the image's non-transparent pixels. It
 * turns mouse, key and menu events into window drags and Mediator calls. setImage supplies the
 * image that paintControl draws and the region that clips the window; dispose frees both. A drag
 * starts in mouseDown, which records the grab point and the starting location. mouseMove then
 * slides the window horizontally, and mouseUp reports a finished move to the Mediator; Esc during
 * a drag restores the starting location.
 */
package net.ch2.pc8.imouto.ui.shell;

import net.ch2.pc8.imouto.Mediator;
import net.ch2.pc8.imouto.util.Constant;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * デスクトップ上ウィンドウ。
 * このウィンドウの各種イベントも処理します。
 */
public class DesktopShell
  implements Listener, KeyListener, MouseListener, MouseMoveListener, PaintListener {

    /**
     * この制御（デスクトップ上ウィンドウ）の中枢
     */
    private Mediator mediator;

    /**
     * ShellのControl。
     * @see org.eclipse.swt.widgets.Shell
     */
    private Shell shell;
    
    /**
     * Shellの表示領域(透過色以外の部分)。
     */
    private Region region;

    /**
     * 自身のイメージ。
     */
    private Image image;

    /**
     * ウィンドウ・ドラッグ時の、最初にクリックされた点
     */
    private Point origin;
    /**
     * ドラッグのはじめのウィンドウロケーション。
     * ドラッグを取り消す時（Escキーを押す）に使う。
     */
    private Point originLocation;
    
    /**
     * Set only by mouseMove during a drag and cleared by mouseUp and Esc, so a click without
     * movement does not report a change.
     */
    private boolean isMoved;
    
    /**
     * インスタンスを作成します。
     * @param mediator この制御（デスクトップ上ウィンドウ）の中枢
     */
    public DesktopShell(Mediator mediator) {
        this.mediator = mediator;
        // NO_TRIM leaves no border or title bar, so the region alone gives the window its shape;
        // NO_BACKGROUND skips clearing before paint, and paintControl draws the whole image
        // instead.
        this.shell = new Shell(mediator.getDisplay(), SWT.NO_TRIM | SWT.NO_BACKGROUND);
        this.shell.setText("偽");
        //一応設定しておく。
        this.shell.setImage(new Image(null,new ImageData(Constant.ICON_TITLE)));
        GridLayout gridLayout = new GridLayout();
        this.shell.setLayout(gridLayout);

        this.shell.addKeyListener(this);
        this.shell.addMouseListener(this);
        this.shell.addMouseMoveListener(this);
        this.shell.addPaintListener(this);

        // A right-click arrives as MenuDetect and is handled in handleEvent.
        this.shell.addListener(SWT.MenuDetect, this);
    }

    /**
     * デスクトップウィンドウの表示位置を変更します。
     * @param newX 変更後のX座標
     * @param newY 変更後のY座標
     */
    public void setLocation(int newX, int newY) {
        this.shell.setLocation(newX, newY);
    }

    /**
     * このShellを返却します。
     * @return Shell
     */
    public Shell getShell(){
        return this.shell;
    }

    /**
     * このイメージを返却します。
     * @return Image
     */
    public Image getImage(){
        return this.image;
    }
    
    /**
     * このデスクトップウィンドウを表示します。
     */
    public void open() {
        this.shell.open();
    }
    
    /**
     * このデスクトップウィンドウのDispose状態をチェックします。
     * @return このデスクトップウィンドウのDispose状態
     */
    public boolean isDisposed() {
        return this.shell.isDisposed();
    }
    
    /**
     * このウィンドウをDisposeします。
     */
    public void dispose(){
                // The icon is read before the shell is disposed, because it cannot be queried
                // afterwards; the null checks cover the case where setImage was never called.
                Image icon = this.shell.getImage();
                this.shell.dispose();
                icon.dispose();
                if (this.region != null) {
                    this.region.dispose();
                }
                if (this.image != null) {
                    this.image.dispose();
                }
    }

    /**
     * このウィンドウをアクティブにします。
     */
    public void forceActive(){
        this.shell.forceActive();
    }

    /**
     * 「偽」イメージをセットします。
     * 左上のピクセルの色を透過色として扱います。
     * @param imageData 「偽」のイメージデータ
     */
    public void setImage(ImageData imageData){
        
        this.image = new Image(this.mediator.getDisplay(), imageData);
        
        this.region = new Region();
        
        // Every pixel whose value equals the top-left pixel is treated as transparent.
        int transparentPixelVal = imageData.getPixel(0,0);

        //列ごとに透過色でない部分をregionに追加
        for(int x = 0; x < imageData.width; x ++) {
            // Marks the start of the current opaque run in this column.
            int y1 = 0;

            for(int y2 = 0; y2 < imageData.height; y2 ++) {
              // A transparent pixel closes the run y1..y2-1. Example: height 6 with row 3
              // transparent adds (x,0,1,3) at y2=3 and sets y1=4.
              if(imageData.getPixel(x, y2) == transparentPixelVal) {
                if(y1 != y2)
                  region.add(x, y1, 1, y2 - y1);
                // When y1 already equals y2, the run is empty and only y1 advances.
                y1 = y2 + 1;
              }
            }

            // Closes a run that reaches the bottom edge; in the example above this adds (x,4,1,2).
            // If the last pixel is transparent, y1 already equals the height and nothing is added.
            if(imageData.getPixel(x, imageData.height - 1) != transparentPixelVal)
              region.add(x, y1, 1, imageData.height - y1);
        }
        
        this.shell.setSize(imageData.width, imageData.height);
        // Transparent pixels are left out of the window, so clicks on them do not reach this
        // shell.
        this.shell.setRegion(region);
        this.shell.redraw();
    }

    /**
     * このデスクトップ・ウィンドウのロケーションを取得します。
     * @return このデスクトップ・ウィンドウのロケーション
     */
    public Point getLocation(){
        return this.shell.getLocation();
    }

        /**
         * 左ダブルクリックのイベント。
         */
        public void mouseDoubleClick(MouseEvent e)
        {
            // Button 1 is the left button.
            if (e.button == 1)
            {
                //左ダブルクリック
                mediator.openTalkShell();
            }
        }

        /**
         * 描画イベント。
         *
         * @see PaintListener#paintControl(PaintEvent)
         */
        public void paintControl(PaintEvent e) {
            //自身のImageオブジェクトすなわち「偽」
            e.gc.drawImage(image, 0, 0);
        }

        /**
         * ドラッグの始点を取得します。
         * マウスが押下された場合に呼ばれます。
         * origin および originLocation をそれぞれセットします。
         * このときドラッグをrevert（取り消し）可能にするための
         * originLocationをセットします。
         */
        public void mouseDown(MouseEvent e)
        {
            // e.x and e.y are relative to the window, so origin is the grab offset inside it.
            if (e.button == 1) {
                //left button
                //ドラッグの始点を保持。表示座標。
                this.origin = new Point(e.x, e.y);
                //ドラッグ取消し用の、ドラッグ始点のウィンドウ位置設定
                this.originLocation = shell.getShell().getLocation();
            }
        }

        /**
         * このウィンドウのドラッグの状態を「終了」します。
         * マウスが押上された場合に呼ばれます。
         */
        public void mouseUp(MouseEvent e)
        {
            // Only a left-button release after real movement asks the Mediator to record the new
            // position.
            if (e.button == 1 && this.isMoved) {
                //left button
                mediator.notifyToChangeConfig();
            }
            //ドラッグ始点のクリア
            this.origin = null;
            this.isMoved = false;                
        }

        /**
         * マウスの移動を検出するイベント。
         * ドラッグ中(originがあるとき)のみ、ウィンドウを移動します。
         */
        public void mouseMove(MouseEvent e)
        {
            if (this.origin != null)
            {
                //現在のドラッグ中のイベント位置
                Point current = mediator.getDisplay().map(this.shell.getShell(), null, e.x, e.y);
                //x軸方向にのみ動く
                this.shell.setLocation(current.x - this.origin.x, this.originLocation.y);
                this.isMoved = true;
            }
        }

        /**
         * デスクトップ上ウィンドウに対するメニューのイベントを処理します。
         * このウィンドウに対して右クリックが行われた時のみ、イベントを処理します。
         */
        public void handleEvent(Event event)
        {
            if (event.type == SWT.MenuDetect /*右クリック*/)
            {
              //ポップアップメニュー
                mediator.displayPopupMenu();
            }
        }

        /**
         * ドラッグ中のEscでドラッグを取り消し、Ctrl-Wで終了します。
         */
        public void keyPressed(KeyEvent e) {
            // The exact match means the left button is held with no modifier. Clearing isMoved
            // here means the following mouseUp reports nothing.
            if (e.stateMask == SWT.BUTTON1 && e.keyCode == SWT.ESC) {
                this.shell.setLocation(this.originLocation.x, this.originLocation.y);
                this.origin = null;
                this.isMoved = false;                
            }
            // The comparison needs Ctrl alone; 'w' compares against the lowercase character code
            // that SWT uses for letter keys.
            if (e.stateMask == SWT.CTRL && e.keyCode == 'w') {
                mediator.exit();
            }
        }

        public void keyReleased(KeyEvent e) {
        }

}

package net.ch2.pc8.imouto.util;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Classname: Debugger
 * <p>
 * Filename:  Debugger.java
 * </p>
 * <p>
 * Description: デバッグ用クラス
 * </p>
 */
public class Debugger
{
    /**
     * Compile-time false, so both debug methods print and write nothing.
     */
    private static final boolean isDebug = false;
    private static final boolean writeFile = false;

    static SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss:SSS");
    static FileWriter fw;

    private Debugger()
    {
        
    }

    /**
     * Objectの文字列表現をデバッグLogに出力する。
     * </p>
     * @param message String or int '"This is Debug!!"'
     */
    public static void debug (Object message)
    {
        if (isDebug)
        {
            System.out.println(sdf.format(new Date()) + " " + message);
            // Adds a blank line after each console message.
            System.out.println();
            if (writeFile)
            {
            	try
				{
            		// The file entry gets no line break, unlike the console output.
            		fw.write(sdf.format(new Date()) + " " + message);
            		fw.flush();
				} catch (IOException e)
				{
					// Write errors are only printed, so debug never throws because of them.
					e.printStackTrace();
				}
            }
        }
        
    }

    /**
     * Objectの配列をそのままDebugLogに書き出そうとする。
     * </p>
     * @param messages Object[] ;"Object message[] = {"HogeHoge", "1234", "Hashhash"}"
     */
    public static void debug (Object[] messages)
    {
        if (isDebug)
        {
            // Elements are joined without separators, so {"a", "1"} prints "a1".
            for (int i = 0; i < messages.length; i++)
            {
                System.out.print(messages[i]);
            }
            System.out.println();
            
        }
    }
    

}

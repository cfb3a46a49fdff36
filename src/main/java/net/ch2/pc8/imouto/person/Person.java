/*
 * Holds a speaker's name and the colour of their log text, plus the mediator given at
 * construction; the subclasses read name and colour through the getters.
 */
package net.ch2.pc8.imouto.person;

import net.ch2.pc8.imouto.Mediator;

import org.eclipse.swt.graphics.Color;

/**
 * 会話する人。妹とお兄ちゃんの共通部分。
 */
public abstract class Person {

    /**
     * Left protected so subclasses can reach the mediator directly; no getter exposes it.
     */
    protected Mediator mediator;

    /* 名前 */
    private String name;

    /* 発言の文字色 */
    private Color color;

    public Person(Mediator mediator, String name, Color color) {
        this.mediator = mediator;
        this.name = name;
        this.color = color;
    }

    public String getName() {
        return name;
    }

    public Color getColor() {
        return color;
    }
}

/*
 * Represents the brother as a Person built from a mediator, name and color, printed as its name.
 */
package net.ch2.pc8.imouto.person;

import net.ch2.pc8.imouto.Mediator;

import org.eclipse.swt.graphics.Color;

/**
 * お兄ちゃん
 */
public class Onichan extends Person {

    public Onichan(Mediator mediator, String name, Color color) {
        super(mediator, name, color);
    }
    
    public String toString() {
        return getName();
    }
}

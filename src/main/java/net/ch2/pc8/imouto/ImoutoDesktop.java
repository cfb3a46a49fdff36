/*
 * Starts the application by building a Mediator and running its event loop.
 */
package net.ch2.pc8.imouto;

public class ImoutoDesktop {
	
	public static void main(String[] args) {
		new Mediator().init();
	}
}

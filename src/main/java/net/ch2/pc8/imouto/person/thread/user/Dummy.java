/*
 * Declares an empty class with no members.
 */
package net.ch2.pc8.imouto.person.thread.user;

public class Dummy {}

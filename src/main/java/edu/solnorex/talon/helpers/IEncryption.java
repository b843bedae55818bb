/*
 * Two-way string encryption; SessionHandler stores the password through it.
 */
package edu.solnorex.talon.helpers;

public interface IEncryption {
    String encrypt(String plaintext);
    String decrypt(String ciphertext);
}

package com.lordatra.dexpack;

/**
 * The substitution tables of XteaCipher. Like the other encoded tables of this copy of the SDK, their
 * data is not part of it.
 */
public final class CipherTables {
    public static final CipherTables tables = new CipherTables();

    public final int[][] sboxes = {};
}

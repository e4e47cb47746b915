/*
 * Pairs an account field type with whether it may be edited; PSEUDO is the only type.
 */
package com.melnebex.utils;

public class AccountField {
    private final AccountFieldType type;
    private final boolean editable;

    public AccountField(AccountFieldType type, boolean editable) {
        this.type = type;
        this.editable = editable;
    }

    public enum AccountFieldType {
        PSEUDO
    }
}

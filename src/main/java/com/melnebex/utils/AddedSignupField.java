/*
 * An enum with no constants, so no value of it exists.
 */
package com.melnebex.utils;

public enum AddedSignupField {
}

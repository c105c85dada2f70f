/*
 * The three possible outcomes of checking a member attribute value: AVAILABLE, DUPLICATE or
 * INVALID.
 */
package com.brareno.core.internal.model;

public enum MemberAttirbuteDupCheckResult {
    AVAILABLE, DUPLICATE, INVALID;
}

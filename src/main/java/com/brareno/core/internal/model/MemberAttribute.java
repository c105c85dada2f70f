package com.brareno.core.internal.model;

/**
 * Member attributes that can be checked for duplicates or changed.
 */
public enum MemberAttribute {
	EMAIL, NICKNAME, PASSWORD
}

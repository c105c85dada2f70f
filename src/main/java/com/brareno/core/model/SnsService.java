/*
 * Fixed set of four service constants; name() gives each code as written.
 */
package com.brareno.core.model;

public enum SnsService {
    FB, TWT, WEIBO, KAIXIN
}

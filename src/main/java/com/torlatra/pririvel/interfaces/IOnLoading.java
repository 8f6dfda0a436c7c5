/*
 * Declares no methods, so any class can implement it freely.
 */
package com.torlatra.pririvel.interfaces;

public interface IOnLoading {
}

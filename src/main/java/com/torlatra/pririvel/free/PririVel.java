/*
 * Subclass of com.torlatra.pririvel.PririVel in the free package that adds no members of its own.
 */
package com.torlatra.pririvel.free;

public class PririVel extends com.torlatra.pririvel.PririVel{
}

package com.torlatra.pririvel.beta;

/**
 * Inherits all behaviour from the base PririVel under the beta package.
 */
public class PririVel extends com.torlatra.pririvel.PririVel {

}

/*
 * Declares MeshInterface, an empty interface with no methods or constants.
 */
package com.syritia.meshapp.activity;

public interface MeshInterface {
}

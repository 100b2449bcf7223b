/*
 * Keeps one mutable string in a process-wide singleton, readable and writable from anywhere.
 */
package com.galneria.live.activities

object CheckVersionJ {
    var checkVersion =""
}
